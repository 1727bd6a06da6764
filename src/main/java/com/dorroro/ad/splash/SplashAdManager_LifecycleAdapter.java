/*
 * Forwards process lifecycle events to SplashAdManager without reflection. Only ON_START reaches
 * onStart, and the onAny pass does nothing.
 */
package com.dorroro.ad.splash;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

/**
 * Adapter for com.dorroro.ad.splash.SplashAdManager.
 */
public class SplashAdManager_LifecycleAdapter implements GeneratedAdapter {
    public final SplashAdManager mReceiver;

    public SplashAdManager_LifecycleAdapter(SplashAdManager receiver) {
        mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // With a logger present, onStart runs only if approveCall allows it for this event.
            if (!hasLogger || logger.approveCall("onStart", 1)) {
                mReceiver.onStart();
            }
            return;
        }
    }
}
