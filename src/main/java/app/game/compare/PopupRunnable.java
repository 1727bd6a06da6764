/*
 * Starts the rewarded-ad flow for one level. It asks the shared ad manager to show a reward and
 * passes in a callback that opens the level on success, plus a check of whether the fragment's UI
 * is still active.
 */
package app.game.compare;

import app.ad.manager.RewardedAdManager;
import app.progress.LevelRecord;

public class PopupRunnable implements Runnable {
    public final LevelClickListener listener;
    public final LevelRecord record;

    public PopupRunnable(LevelClickListener listener, LevelRecord record) {
        this.listener = listener;
        this.record = record;
    }

    @Override
    public void run() {
        RewardedAdManager adManager = RewardedAdManager.getInstance();

        PopupResultCallback resultCallback = new PopupResultCallback(this);
        ScreenStateCallable stateCallable = new ScreenStateCallable(this);

        // Both helpers reach the fragment and the level record back through this instance.
        adManager.showReward(this.listener.fragment.getActivity(), resultCallback, stateCallable);

    }

}
