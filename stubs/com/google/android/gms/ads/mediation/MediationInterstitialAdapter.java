// Stand-in for com.google.android.gms.ads.mediation.MediationInterstitialAdapter (Google Mobile Ads); a type only here.
package com.google.android.gms.ads.mediation;

/**
 * Declares no methods here, unlike the SDK interface, which has request and show methods.
 */
public interface MediationInterstitialAdapter {
}
