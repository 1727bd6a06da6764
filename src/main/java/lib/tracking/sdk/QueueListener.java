/*
 * Holds only a back reference to its AttributionTracker and has no behaviour of its own.
 */
package lib.tracking.sdk;

/**
 * Listener of the tracker's NetworkQueue; keeps the tracker it belongs to.
 */
public class QueueListener {
    public final AttributionTracker tracker;

    public QueueListener(AttributionTracker tracker) {
        this.tracker = tracker;
    }
}
