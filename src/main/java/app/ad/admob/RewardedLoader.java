/*
 * Starts AdMob rewarded-ad loads for one ad unit id at a time. RewardedLoaderListener reports back
 * to BaseAdLoader, which hands the ad on or retries with the next id.
 */
package app.ad.admob;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;

import app.ad.base.BaseAdLoader;

/**
 * Loads one rewarded ad per call, choosing an ad unit id from adIds.
 */
public class RewardedLoader extends BaseAdLoader<RewardedAd> {
    public RewardedLoader(String adIds) {
        super(adIds);
    }
    public void load(Context context) {
        // Advances from the last id used, so repeated loads rotate: with adIds "a,b" the calls
        // take "a", then "b", then "a".
        adUnitId = pickAdUnitId(adIds, adUnitId);
        if(TextUtils.isEmpty(adUnitId)){
            if(listener != null) {
                listener.onError(-3, " TYPE_REWARDED_ADMOB 没初始化");
            }
            return;
        }
        // RewardedLoaderListener clears this on load or on failure.
        this.loading = true;
        RewardedAd.load(context, adUnitId, new AdRequest.Builder().build(), new RewardedLoaderListener(this, context));
    }
}
