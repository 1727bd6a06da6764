/*
 * Its one method gets the response params plus the non-organic and first-launch flags.
 */
package lib.tracking.sdk;

import java.util.Map;

/**
 * Receives, on the main thread, the server's answer to "eventGetDeeplink".
 */
public interface DeeplinkCallback extends ResponseCallback {
    void onDeeplink(Map<String, String> params, boolean nonOrganic, boolean isFirstLaunch);
}
