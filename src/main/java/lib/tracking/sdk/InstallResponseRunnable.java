/*
 * Delivers the tracker's deeplink result to a DeeplinkCallback.
 */
package lib.tracking.sdk;

/**
 * Posted to the main looper: hands the tracker's response params to the deeplink callback.
 */
public class InstallResponseRunnable implements Runnable {
    public final AttributionTracker tracker;
    public final DeeplinkCallback callback;
    public final boolean isFirstLaunch;

    public InstallResponseRunnable(AttributionTracker tracker, DeeplinkCallback callback, boolean isFirstLaunch) {
        this.tracker = tracker;
        this.callback = callback;
        this.isFirstLaunch = isFirstLaunch;
    }

    @Override
    public void run() {
        // responseParams and nonOrganic are read from the tracker at run time, while isFirstLaunch
        // is the value fixed at construction.
        this.callback.onDeeplink(this.tracker.responseParams, this.tracker.nonOrganic, this.isFirstLaunch);
    }
}
