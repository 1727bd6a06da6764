// Stand-in for com.google.android.gms.ads.mediation.MediationInterstitialListener (Google Mobile Ads).
package com.google.android.gms.ads.mediation;

import com.google.android.gms.ads.AdError;

/**
 * Lacks the SDK's onAdClicked and onAdLeftApplication callbacks.
 */
public interface MediationInterstitialListener {
    void onAdLoaded(MediationInterstitialAdapter adapter);

    void onAdFailedToLoad(MediationInterstitialAdapter adapter, AdError error);

    void onAdOpened(MediationInterstitialAdapter adapter);

    void onAdClosed(MediationInterstitialAdapter adapter);
}
