/*
 * Ad-side check that reports whether the fragment behind the popup still has an active UI, read
 * fresh on each call.
 */
package app.game.compare;

import app.ad.base.AdCallable;

public class ScreenStateCallable implements AdCallable<Boolean> {
    public final PopupRunnable popup;

    @Override
    public Boolean call() {
        return popup.listener.fragment.isUiActive();
    }

    public ScreenStateCallable(PopupRunnable popup) {
        this.popup = popup;
    }
}
