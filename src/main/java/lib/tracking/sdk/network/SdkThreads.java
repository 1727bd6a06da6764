/*
 * Static shared SDK state plus a blank-text check.
 */
package lib.tracking.sdk.network;

/**
 * Static holder of the SDK: the SDK's handler thread, and the blank-text check SdkConfig uses.
 */
public class SdkThreads {
    public static Thread thread;

    public static boolean isBlank(String text) {
        // True for null, "" and whitespace-only text such as "  ".
        return text == null || text.trim().isEmpty();
    }
}
