package app.async;

import app.ad.manager.callback.AdCallable;

/**
 * Gives the ad manager the adapter's current attach state.
 */
public class AdReadyCallback implements AdCallable {
    public final LevelLaunchTask task;

    public AdReadyCallback(LevelLaunchTask launchTask) {
        task = launchTask;
    }

    @Override
    public Object call() {
        // true while the adapter is still attached to its list
        return !task.clickListener.adapter.detached;
    }
}
