/*
 * Delivers the tracker's attribution info to an AttributionCallback.
 */
package lib.tracking.sdk;

/**
 * Posted to the main looper: hands the tracker's attribution info to the callback.
 */
public class AttributionResponseRunnable implements Runnable {
    public final AttributionTracker tracker;
    public final AttributionCallback callback;

    public AttributionResponseRunnable(AttributionTracker tracker, AttributionCallback callback) {
        this.tracker = tracker;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The map is read from the tracker when run() executes, not when the runnable is built, so
        // it holds whatever the tracker has by then.
        this.callback.onAttributionInfo(this.tracker.attributionInfo);
    }
}
