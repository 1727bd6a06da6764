package lib.tracking.sdk;

/**
 * A callback passed to AttributionTracker.executeCallbackEvent: a DeeplinkCallback or an
 * AttributionCallback.
 */
public interface ResponseCallback {
}
