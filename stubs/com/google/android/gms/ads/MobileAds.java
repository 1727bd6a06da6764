// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.internal.AdService;

public class MobileAds {
    private MobileAds() {
    }

    /** There are no mediation adapters to start, so initialisation completes with an empty status. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            AdService.post(() -> listener.onInitializationComplete(new InitializationStatus() {
            }));
        }
    }
}
