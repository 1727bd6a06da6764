package app.ad.admob;

import android.content.Context;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import app.ad.base.AdHolder;

/**
 * Hands a loaded rewarded ad to the loader's listener; a failure moves on to the next ad unit id.
 */
public class RewardedLoaderListener extends RewardedAdLoadCallback {
    public final RewardedLoader loader;
    public final Context context;
    public RewardedLoaderListener(RewardedLoader loader, Context context) {
        this.loader = loader;
        this.context = context;
    }
    @Override
    public void onAdLoaded(RewardedAd ad) {
        loader.loading = false;
        if(loader.cancelled){
            return;
        }
        ad.setFullScreenContentCallback(new RewardedCallback(this));
        if(loader.listener != null){
            loader.listener.onLoaded(new AdHolder<RewardedAd>(ad));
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
            loader.listener.onError(error.getCode(), "TYPE_REWARDED_ADMOB onAdFailedToLoad " + error.getMessage());
        }
    }
}
