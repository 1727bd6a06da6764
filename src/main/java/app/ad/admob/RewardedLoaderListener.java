/*
 * Receives the outcome of one rewarded load and returns it to the RewardedLoader that started it.
 * The Context is kept for a retry on the next ad unit id.
 */
package app.ad.admob;

import android.content.Context;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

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
        // Attached before onLoaded passes the ad on, so full-screen events are covered from the
        // first show.
        ad.setFullScreenContentCallback(new RewardedCallback(this));
        loader.onLoaded(ad);
    }
    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        loader.onFailed(context, error.getCode(), "TYPE_REWARDED_ADMOB onAdFailedToLoad " + error.getMessage());
    }
}
