/*
 * Sets the tracker's request queue to ready.
 */
package lib.tracking.sdk;

/**
 * Runs on the SDK thread after getInstance and marks the tracker's request queue ready, which
 * the deeplink and attribution requests wait for.
 */
public class StartRunnable implements Runnable {
    public final AttributionTracker tracker;

    public StartRunnable(AttributionTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        // The write goes through an AtomicBoolean, so threads reading isReady see it without extra
        // locking.
        this.tracker.requestQueue.isReady.set(true);
    }
}
