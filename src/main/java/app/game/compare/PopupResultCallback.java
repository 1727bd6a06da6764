/*
 * Receives the rewarded-ad outcome. On true it opens the pending level and schedules the next
 * rewarded ad to load after 1500 ms.
 */
package app.game.compare;

import app.ad.manager.RewardedAdManager;
import app.callback.ResultCallback;

public class PopupResultCallback implements ResultCallback {
    public final PopupRunnable popup;

    @Override
    public void onResult(Object o) {
        // The result is cast to Boolean, and false leaves the level unopened and loads no new ad.
        if ((Boolean) o) {
            CompareImagesFragment fragment = popup.listener.fragment;
            fragment.openLevel(popup.record, true, false);
            RewardedAdManager.getInstance().loadDelayed(popup.listener.fragment.getContext(), 1500L, false);
        }
    }
    public PopupResultCallback(PopupRunnable popup) {
        this.popup = popup;
    }
}
