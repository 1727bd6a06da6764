// Stand-in for the Google Mobile Ads service side (play-services-ads internals): answers loads and posts callbacks.
package com.google.android.gms.ads.internal;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.LoadAdError;

import java.util.function.Supplier;

public final class AdService {
    public static final String DOMAIN = "com.google.android.gms.ads";

    private AdService() {
    }

    /** Every callback reaches the app later on the main thread, never inside the call that caused it. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** A request for a blank ad unit id fails as invalid; any other unit is filled with a new ad. */
    public static <T> void load(String adUnitId, AdLoadCallback<T> callback, Supplier<T> ad) {
        LoadAdError error = check(adUnitId);
        post(() -> {
            if (error != null) {
                callback.onAdFailedToLoad(error);
            } else {
                callback.onAdLoaded(ad.get());
            }
        });
    }

    /** A request for a blank ad unit id is invalid; any other unit is filled. */
    public static LoadAdError check(String adUnitId) {
        if (adUnitId == null || adUnitId.trim().isEmpty()) {
            return new LoadAdError(1, "Invalid request: missing ad unit id", DOMAIN);
        }
        return null;
    }
}
