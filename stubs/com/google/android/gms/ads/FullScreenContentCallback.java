// Stand-in for com.google.android.gms.ads.FullScreenContentCallback (Google Mobile Ads).
package com.google.android.gms.ads;

/**
 * Unlike the real class, this stub has no onAdClicked.
 */
public abstract class FullScreenContentCallback {
    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdImpression() {
    }
}
