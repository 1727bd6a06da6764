package app.ad.admob;

import android.content.Context;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.ad.base.AdHolder;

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
        loader.loading = false;
        if(loader.cancelled){
            return;
        }
        ad.setFullScreenContentCallback(new InterstitialCallback(this));
        if(loader.listener != null){
            loader.listener.onLoaded(new AdHolder<InterstitialAd>(ad));
        }
    }
    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        loader.loading = false;
        // Only the failure on the last id reaches the listener.
        if(loader.hasNextAdId(loader.adIds, loader.adUnitId)){
            loader.postDelayed(() -> {
                if(!loader.cancelled){
                    loader.load(context);
                }
            }, 2000);
            return;
        }
        if(loader.listener != null){
            loader.listener.onError(error.getCode(), "TYPE_INTERSTITIAL_ADMOB onAdFailedToLoad " + error.getMessage());
        }
    }
}
