/*
 * Starts AdMob interstitial loads for one ad unit id at a time. Results come back through
 * InterstitialLoaderListener into BaseAdLoader, which hands the ad on or retries with the next id.
 */
package app.ad.admob;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import app.ad.base.BaseAdLoader;

/**
 * Loads one interstitial per call, choosing an ad unit id from adIds.
 */
public class InterstitialLoader extends BaseAdLoader<InterstitialAd> {
    public InterstitialLoader(String adIds) {
        super(adIds);
    }
    public void load(Context context) {
        // Advances from the last id used, so repeated calls rotate: with adIds "a,b" the first
        // call takes "a", the next takes "b", then "a" again.
        adUnitId = pickAdUnitId(adIds, adUnitId);
        if(TextUtils.isEmpty(adUnitId)){
            if(listener != null) {
                listener.onError(-3, " TYPE_INTERSTITIAL_ADMOB 没初始化");
            }
            return;
        }
        // InterstitialLoaderListener clears this on load or on failure.
        this.loading = true;
        InterstitialAd.load(context, adUnitId, new AdRequest.Builder().build(), new InterstitialLoaderListener(this, context));
    }
}
