/*
 * Holds the context and preference store for queued requests, plus a ready flag shared across
 * threads.
 */
package lib.tracking.sdk.network;

import android.content.Context;

import app.galdelia.queue.SharedPrefStore;
import lib.tracking.sdk.QueueListener;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The tracker's request queue: not ready until the tracker's StartRunnable has run.
 */
public class NetworkQueue {
    public final Context context;
    public final SharedPrefStore store;
    /**
     * Not final and not set by the constructor, so it stays null until assigned.
     */
    public QueueListener listener;
    /**
     * Starts false; StartRunnable sets it true.
     */
    public final AtomicBoolean isReady = new AtomicBoolean(false);

    public NetworkQueue(Context context, SharedPrefStore store) {
        this.context = context;
        this.store = store;
    }
}
