/*
 * Keeps one interstitial ready to show and queues any extra loaded ads. Ads come from an
 * InterstitialLoader whose events pass through adListener: the first fresh ad becomes currentAd
 * and later ones wait in pendingAds. preload promotes a waiting ad or starts a load, and showAd
 * shows currentAd and stores the caller's callback. The close event clears currentAd and then runs
 * that callback. getInstance rebuilds the manager once needsReset is set.
 */
package app.ad.manager;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import app.ad.admob.InterstitialLoader;
import app.ad.base.AdHolder;
import app.ad.base.AdEventListener;
import app.game.common.util.Analytics;
import app.main.RemoteConfigManager;
import app.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

// 插屏广告管理器
public class InterstitialAdManager {
    /**
     * Shared manager, replaced by getInstance when it is null or when needsReset is true.
     */
    public static InterstitialAdManager instance;
    public final List<AdHolder<InterstitialAd>> pendingAds = new ArrayList<>();
    public InterstitialLoader loader;
    public AdHolder<InterstitialAd> currentAd;
    public Runnable pendingAction;
    public boolean needsReset;
    public AdEventListener<AdHolder<InterstitialAd>> listener;
    /**
     * Receives every loader event; it fills currentAd or pendingAds and drives the close sequence.
     */
    public final AdEventListener<AdHolder<InterstitialAd>> adListener =
        new AdEventListener<AdHolder<InterstitialAd>>() {
            @Override
            public void onError(int errCode, String reason) {
                if(listener != null){
                    listener.onError(errCode, reason);
                }
            }

            @Override
            public void onLoaded(AdHolder<InterstitialAd> adHolder) {
                // A stale currentAd is replaced, but a fresh one is kept and the new ad waits in
                // pendingAds.
                if(currentAd == null || isExpired(currentAd)){
                    currentAd = adHolder;
                    if(listener != null) {
                        listener.onLoaded(currentAd);
                    }
                } else {
                    pendingAds.add(adHolder);
                }
            }

            @Override
            public void onClicked() {
                if(listener != null) {
                    listener.onClicked();
                }
            }

            @Override
            public void onClosed() {
                // Detaches the callback from the finished ad and drops the ad, so the next showAd
                // needs a new ad from preload or a load.
                if(currentAd != null){
                    currentAd.ad.setFullScreenContentCallback(null);
                    currentAd = null;
                }
                if(listener != null) {
                    listener.onClosed();
                }
                // The callback from showAd runs after the listener is told, and it may itself show
                // another ad.
                if(pendingAction != null){
                    Runnable action = pendingAction;
                    pendingAction.run();
                    // An action that showed another ad has stored that ad's callback; it stays.
                    if(pendingAction == action){
                        pendingAction = null;
                    }
                }
            }

            @Override
            public void onImpression() {
                if(listener != null) {
                    listener.onImpression();
                }
            }
        };
    public InterstitialAdManager(){
        String adIds = Analytics.getConfig("main_admob_interstitial_ids");
        loader = new InterstitialLoader(adIds);
        loader.listener = adListener;
    }
    public static synchronized InterstitialAdManager getInstance() {
        if (instance == null || instance.needsReset){
            instance = new InterstitialAdManager();
        }
        return instance;
    }
    public boolean isExpired(AdHolder<InterstitialAd> ad) {
        return ad != null && ad.isExpired(RemoteConfigManager.getInstance().remoteConfig.getLong("main_interstitial_expri"));
    }
    public void preload(Context context, boolean force) {
        // Example: pendingAds holding A (expired), B (fresh) and C gives currentAd B; A and B are
        // removed and C stays. If every ad is expired, all of them are removed and no load starts
        // on this call.
        if(pendingAds.size() > 0){
            List<AdHolder<InterstitialAd>> toRemove = new ArrayList<>();
            for(AdHolder<InterstitialAd> ad : pendingAds){
                toRemove.add(ad);
                if(!isExpired(ad)){
                    currentAd = ad;
                    if(listener != null) {
                        listener.onLoaded(currentAd);
                    }
                    break;
                }
            }
            synchronized(pendingAds){
                pendingAds.removeAll(toRemove);
            }
        } else {
            if(this.loader == null){
                return;
            }
            // force starts a new load even while one is already running.
            if(!this.loader.loading || force){
                this.loader.load(context);
            }
        }
    }
    public void showAd(Activity activity, Runnable callback){
        // Without a ready ad or a network connection, the callback runs at once, so the caller
        // continues without waiting.
        if(currentAd != null &&
            NetworkUtil.isConnected(activity)) {
            currentAd.ad.show(activity);
            pendingAction = callback;
        } else {
            callback.run();
        }
    }
}
