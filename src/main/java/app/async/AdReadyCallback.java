package app.async;

import app.ad.base.AdCallable;

/**
 * Gives the ad manager the adapter's current attach state.
 */
public class AdReadyCallback implements AdCallable<Boolean> {
    public final LevelLaunchTask task;

    public AdReadyCallback(LevelLaunchTask launchTask) {
        task = launchTask;
    }

    @Override
    public Boolean call() {
        // true while the adapter is still attached to its list
        return !task.clickListener.adapter.detached;
    }
}
