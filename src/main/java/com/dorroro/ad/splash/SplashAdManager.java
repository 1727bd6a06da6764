/*
 * Loads and shows an AdMob app-open ad, driven by activity callbacks and process lifecycle events.
 * Creating an activity whose class is listed in splashActivities starts a load. Each process
 * ON_START tries to show the ad over the most recently started or resumed activity. The fields
 * currentActivity, isLoading, appOpenAd and loadTime are shared between these lifecycle callbacks
 * and the ad load and show callbacks. A show posts ToggleState(true) just before it starts and
 * ToggleState(false) once the ad is on screen or fails to show. Dismissal drops the ad and starts
 * the next load.
 */
package com.dorroro.ad.splash;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import app.ads.model.ToggleState;
import app.callback.ResultCallback;
import app.game.common.util.Analytics;
import app.util.NetworkUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SplashAdManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    /**
     * Matched by exact runtime class in onActivityCreated, so a subclass of a listed activity does
     * not trigger a load.
     */
    public static final List<Class> splashActivities = new ArrayList<>();
    public final Application application;
    public Activity currentActivity;
    /**
     * Set while a request is in flight and cleared by both load callbacks, so overlapping loadAd
     * calls send only one request.
     */
    public boolean isLoading;
    public AppOpenAd appOpenAd = null;
    /**
     * Wall-clock milliseconds of the last successful load; it stays 0 until the first load
     * succeeds.
     */
    public long loadTime = 0;

    static {
        splashActivities.add(com.quaravia.finddiff.game.SplashActivity.class);
    }

    /**
     * Registers this one instance for both per-activity callbacks and process lifecycle events, so
     * everything below runs without further wiring.
     */
    public SplashAdManager(final Application application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public boolean isAdReady() {
        // 1000 * 60 * 60 * 4 = 14,400,000 ms, which fits in an int; an ad loaded at time T counts
        // as ready until T + 14,400,000.
        return appOpenAd != null && (new Date().getTime() - loadTime < (1000 * 60 * 60 * 4));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        boolean isSplashActivity = false;

        for (Class splashActivity : splashActivities) {
            if (splashActivity == activity.getClass()) {
                isSplashActivity = true;
                break;
            }
        }

        if (isSplashActivity) {
            loadAd();
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // currentActivity follows the latest started or resumed activity; onStart hands it to
        // showAd.
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        this.currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared when any activity is destroyed, whichever one it is; a later onStart then passes
        // null and showAd reports false.
        currentActivity = null;
    }

    public void loadAd() {
        // Returns early when a fresh ad is held or a load is running, so calls from showAd and
        // lifecycle events never stack requests.
        if (isAdReady() || isLoading) {
            return;
        }
        isLoading = true;

        AppOpenAd.AppOpenAdLoadCallback loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        super.onAdLoaded(ad);
                        isLoading = false;
                        appOpenAd = ad;
                        // This starts the 4-hour validity window checked by isAdReady.
                        loadTime = (new Date()).getTime();
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        isLoading = false;
                    }
                };
        AdRequest request = new AdRequest.Builder().build();
        // The ad unit id is read from the config under the key admob_splash_ad_id on every load.
        String adUnitId = Analytics.getConfig("admob_splash_ad_id");

        AppOpenAd.load(application, adUnitId, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    public void showAd(Activity activity, ResultCallback<Boolean> callback) {
        // Any failed check reports false and calls loadAd. Example: a ready ad with a finishing
        // activity gives false, and loadAd returns at once because the ad is still ready, so it is
        // kept for the next try.
        if (!isAdReady() || activity == null
                || activity.isFinishing() || activity.isDestroyed()
                || !NetworkUtil.isConnected(activity)) {
            if (callback != null) callback.onResult(false);

            loadAd();
            return;
        }

        EventBus.getDefault().post(new ToggleState(true));

        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                if (callback != null) callback.onResult(true);

                // Clearing the ad first makes isAdReady false, so the following loadAd really
                // sends a new request.
                appOpenAd = null;
                loadAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);

                // appOpenAd is left in place here, so another show can be tried while it is still
                // within its window.
                EventBus.getDefault().post(new ToggleState(false));

                if (callback != null) callback.onResult(false);
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();

                EventBus.getDefault().post(new ToggleState(false));
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }
        });

        appOpenAd.show(activity);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // Runs when the whole process comes to the foreground; with no callback, the result of the
        // attempt is ignored.
        showAd(currentActivity, null);
    }
}
