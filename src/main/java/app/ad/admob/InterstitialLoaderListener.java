/*
 * Receives the outcome of one interstitial load and passes it back to the InterstitialLoader that
 * started it. The Context is kept so that a retry can start the next load.
 */
package app.ad.admob;

import android.content.Context;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Hands a loaded interstitial to the loader's listener; a failure moves on to the next ad unit id.
 */
public class InterstitialLoaderListener extends InterstitialAdLoadCallback {
    public final InterstitialLoader loader;
    public final Context context;
    public InterstitialLoaderListener(InterstitialLoader loader, Context context) {
        this.loader = loader;
        this.context = context;
    }
    @Override
    public void onAdLoaded(InterstitialAd ad) {
        // The full-screen callback is attached before onLoaded hands the ad on, so it is already
        // in place before anything can show the ad.
        ad.setFullScreenContentCallback(new InterstitialCallback(this));
        loader.onLoaded(ad);
    }
    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        loader.onFailed(context, error.getCode(), "TYPE_INTERSTITIAL_ADMOB onAdFailedToLoad " + error.getMessage());
    }
}
