// Stand-in for com.google.android.gms.ads.formats.zzg (Google Mobile Ads internal): a native ad view type.
package com.google.android.gms.ads.formats;

public interface zzg {
    void setNativeAd(UnifiedNativeAd ad);
}
