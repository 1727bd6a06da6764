/*
 * Loads one AdMob banner for the current ad unit id. load picks the id, builds an AdView sized to
 * the screen, attaches a BannerAdListener, requests an ad and logs a request event. On failure the
 * listener may call load again after a delay, so each call picks the id again from the configured
 * list.
 */
package app.ad.admob;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.umeng.analytics.MobclickAgent;

import app.ad.base.BaseAdLoader;

public class BannerAd extends BaseAdLoader<AdView> {
    public BannerAd(String adIds) {
        super(adIds);
    }
    public void load(Context context) {
        // The id is recomputed from adIds and the previous id on every call, so a retry from
        // BannerAdListener gets a freshly picked id.
        adUnitId = pickAdUnitId(adIds, adUnitId);
        // With no usable id, nothing is requested and the loading flag is not set; the listener
        // gets code -3.
        if(TextUtils.isEmpty(adUnitId)){
            if(listener != null) {
                listener.onError(-3, " TYPE_BANNER_ADMOB 没初始化");
            }
            return;
        }
        this.loading = true;
        AdView adView = new AdView(context);
        adView.setAdUnitId(adUnitId);
        AdSize adSize;
        // Adaptive sizing needs the Activity's display, so any other context falls back to a smart
        // banner.
        if(!(context instanceof Activity)) {
            adSize = AdSize.SMART_BANNER;
        } else {
            Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
            DisplayMetrics outMetrics = new DisplayMetrics();
            display.getMetrics(outMetrics);

            float widthPixels = outMetrics.widthPixels;
            float density = outMetrics.density;

            // The width is converted to dp and truncated: 1080 px at density 2.75 gives 392.
            int adWidth = (int) (widthPixels / density);
            adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
        }
        adView.setAdSize(adSize);
        adView.setBackgroundColor(Color.TRANSPARENT);
        adView.setAdListener(new BannerAdListener(this, context, adView));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        MobclickAgent.onEvent(context, "ad_banner_admob_req");
    }

}
