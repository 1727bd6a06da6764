/*
 * Performs the asset copy synchronously, then notifies and stops itself, so it never stays running
 * after one start request.
 */
package com.quaravia.finddiff.game;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.db.AssetDatabaseHelper;

/**
 * Prepares the level database from assets/db/diffrences.db before anything opens it, then tells
 * SplashActivity through the local broadcast "com.diffs.DB_SETUP".
 */
public class DbCreateService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread, so the copy blocks it, and the broadcast goes
        // out only after the copy returns.
        new AssetDatabaseHelper(getApplicationContext()).copyDatabaseFromAssets();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.diffs.DB_SETUP"));
        // stopSelf(startId) stops only if no newer start arrived; START_NOT_STICKY keeps a killed
        // service from being restarted.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
