/*
 * Turns every broadcast this receiver gets into a new HomeEvent posted on the default EventBus,
 * without reading the intent.
 */
package com.dorroro.ad.splash;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ads.model.HomeEvent;

import org.greenrobot.eventbus.EventBus;

public class HomeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        EventBus.getDefault().post(new HomeEvent());
    }
}
