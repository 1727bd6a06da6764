// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads): a FrameLayout that shows a plain placeholder creative.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.internal.AdService;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Unlike the real AdView, no ad is fetched: a blank unit id fails, any other unit gets a plain
     * coloured view, and both outcomes are reported later on the main thread.
     */
    public void loadAd(AdRequest request) {
        LoadAdError error = AdService.check(adUnitId);
        AdService.post(() -> {
            if (error != null) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(error);
                }
                return;
            }
            float density = getResources().getDisplayMetrics().density;
            View creative = new View(getContext());
            creative.setBackgroundColor(Color.rgb(0x4c, 0xaf, 0x50));
            removeAllViews();
            addView(creative, new LayoutParams(adSize.width > 0 ? Math.round(adSize.width * density) : LayoutParams.MATCH_PARENT,
                    Math.round((adSize.height > 0 ? adSize.height : 50) * density)));
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }
}
