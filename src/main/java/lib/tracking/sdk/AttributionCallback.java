/*
 * Its one method is given the attribution fields as a string-to-string map.
 */
package lib.tracking.sdk;

import java.util.Map;

/**
 * Receives, on the main thread, the attribution fields of "eventGetAttributionInfo".
 */
public interface AttributionCallback extends ResponseCallback {
    void onAttributionInfo(Map<String, String> attributionInfo);
}
