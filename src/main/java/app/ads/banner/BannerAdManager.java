/*
 * Keeps one banner ad ready for display, queueing extra loaded banners and loading more only when
 * nothing usable is held. refresh re-delivers a fresh current banner, else promotes the first
 * unexpired queued one, else starts a load if the remote switch allows; every result reaches the
 * outside through listener.
 */
package app.ads.banner;

import android.content.Context;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.google.android.gms.ads.AdView;

import app.game.common.util.Analytics;
import app.ad.admob.BannerAd;
import app.ad.base.AdHolder;
import app.ad.base.AdEventListener;
import app.main.RemoteConfigManager;

import java.util.ArrayList;
import java.util.List;

public class BannerAdManager {
    public static BannerAdManager instance;
    public BannerAd adLoader;
    public AdHolder<AdView> currentAd;
    public final List<AdHolder<AdView>> pendingAds = new ArrayList<>();
    /**
     * When set, the next getInstance call discards this manager and builds a new one with a new
     * loader.
     */
    public boolean dirty;
    public AdEventListener<AdHolder<AdView>> listener;

    public BannerAdManager() {
        String adIds = Analytics.getConfig("main_admob_banner_ids");
        adLoader = new BannerAd(adIds);
        adLoader.listener = new AdEventListener<AdHolder<AdView>>() {
            @Override
            public void onLoaded(AdHolder<AdView> ad) {
                // A banner that arrives while a still-fresh one is current is queued rather than
                // replacing it.
                if (currentAd == null || isExpired(currentAd)) {
                    currentAd = ad;
                    if (listener != null) listener.onLoaded(ad);
                } else {
                    pendingAds.add(ad);
                }
            }

            @Override
            public void onImpression() {
                if (listener != null) listener.onImpression();
            }

            @Override
            public void onClosed() {
                if (listener != null) listener.onClosed();
                // Cleared after forwarding, so the next refresh falls through to the queue or to a
                // new load.
                currentAd = null;
            }

            @Override
            public void onClicked() {
                if (listener != null) listener.onClicked();
            }

            @Override
            public void onError(int errorCode, String message) {
                if (listener != null) listener.onError(errorCode, message);
            }
        };
    }

    /**
     * A null ad counts as not expired, so callers test for null first.
     */
    public boolean isExpired(AdHolder<AdView> ad) {
        return ad != null && ad.isExpired(RemoteConfigManager.getInstance().remoteConfig.getLong("main_banner_expri"));
    }

    public void refresh(Context context, boolean forced) {
        if (currentAd != null && !isExpired(currentAd)) {
            // An Android view can have only one parent, so the banner is detached from its old
            // container before listener is given it to place again.
            final ViewParent parent = currentAd.ad.getParent();
            if (parent instanceof ViewGroup)
                ((ViewGroup) parent).removeView(currentAd.ad);
            if (listener != null) {
                listener.onLoaded(currentAd);
            }
        } else if (pendingAds.size() > 0) {
            List<AdHolder<AdView>> toRemove = new ArrayList<>();
            // Each visited entry is dropped, expired ones included: with [A expired, B fresh, C],
            // A and B are removed, B becomes current and C stays. If all are expired, the queue
            // empties and this call starts no load.
            for (AdHolder<AdView> ad : pendingAds) {
                toRemove.add(ad);
                if (!isExpired(ad)) {
                    currentAd = ad;
                    if (listener != null) listener.onLoaded(ad);
                    break;
                }
            }
            synchronized (pendingAds) {
                pendingAds.removeAll(toRemove);
            }
        } else {
            boolean enabled = RemoteConfigManager.getInstance().remoteConfig.getBoolean("main_admob_banner_eb");
            if (!enabled) {
                return;
            }
            // A loader still loading is not asked again unless forced.
            if (adLoader != null && (!adLoader.loading || forced)) {
                adLoader.load(context);
            }
        }
    }

    public static synchronized BannerAdManager getInstance() {
        if (instance == null || instance.dirty) instance = new BannerAdManager();
        return instance;
    }
}
