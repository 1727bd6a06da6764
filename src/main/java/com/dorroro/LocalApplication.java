/*
 * Runs once per process, before any activity starts. instance is set first so that other code can
 * reach the application. FirebaseApp is initialized before the remote config task starts, and the
 * ads SDK and splash ad manager are created in between.
 */
package com.dorroro;

import android.app.Application;
import android.os.Build;

import com.dorroro.ad.splash.SplashAdManager;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import app.main.AdsInitListener;
import app.main.RemoteConfigFetcher;
import app.main.RemoteConfigManager;

/**
 * The manifest's application: keeps itself in {@link #instance}, owns the app-open ad manager,
 * starts the ads SDK and the remote config fetch (on the default FirebaseApp, set up here too).
 */
public class LocalApplication extends Application {
    public static LocalApplication instance;
    public SplashAdManager splashAdManager;

    public static boolean isAndroid7OrNewer() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FirebaseApp.initializeApp(this);
        MobileAds.initialize(this, new AdsInitListener(this));
        splashAdManager = new SplashAdManager(this);
        // Tasks.call with no executor posts the fetcher to the main thread, so it runs after
        // onCreate returns.
        Tasks.call(new RemoteConfigFetcher(RemoteConfigManager.getInstance()));
    }
}
