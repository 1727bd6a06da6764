package app.game.compare;

import app.ad.manager.callback.AdCallable;

public class ScreenStateCallable implements AdCallable {
    public final PopupRunnable popup;

    @Override
    public Object call() {
        // Answers the ad manager with whether the fragment's UI is still active.
        return popup.listener.fragment.isUiActive();
    }

    public ScreenStateCallable(PopupRunnable myField) {
        this.popup = myField;
    }
}
