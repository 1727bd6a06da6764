/*
 * A named HandlerThread whose handler field stays null until it is assigned after construction.
 */
package lib.tracking.sdk.network.thread;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The SDK's background thread; handler is set by AttributionTracker once the looper runs.
 */
public class SdkHandlerThread extends HandlerThread {
    public Handler handler;

    public SdkHandlerThread(String name) {
        super(name);
    }
}
