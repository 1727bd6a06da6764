// Stand-in for com.google.android.gms.ads.formats.zze (Google Mobile Ads internal): the views registered as native ad views.
package com.google.android.gms.ads.formats;

import android.view.View;

import java.util.WeakHashMap;

public final class zze {
    public static final WeakHashMap<View, zze> zza = new WeakHashMap<>();
    public UnifiedNativeAd nativeAd;

    public void setNativeAd(UnifiedNativeAd ad) {
        nativeAd = ad;
    }
}
