// Stand-in for com.google.ads.mediation.AbstractAdViewAdapter (Google Mobile Ads); its helpers live in f.f.a.a, so the field is public.
package com.google.ads.mediation;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;

public abstract class AbstractAdViewAdapter implements MediationInterstitialAdapter {
    public InterstitialAd mInterstitialAd;
}
