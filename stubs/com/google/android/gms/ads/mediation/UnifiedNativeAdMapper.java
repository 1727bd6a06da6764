// Stand-in for com.google.android.gms.ads.mediation.UnifiedNativeAdMapper (Google Mobile Ads).
package com.google.android.gms.ads.mediation;

import android.view.View;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAd;

import java.util.List;
import java.util.Map;

/**
 * Only setters exist here, so stored values cannot be read back; the SDK class also has matching
 * getters such as getHeadline.
 */
public abstract class UnifiedNativeAdMapper {
    private String headline;
    private List<NativeAd.Image> images;
    private String body;
    private NativeAd.Image icon;
    private String callToAction;
    private String advertiser;
    private Double starRating;
    private String store;
    private String price;
    private Object adObject;
    private boolean overrideImpressionRecording;
    private boolean overrideClickHandling;
    private VideoController videoController;

    public final void setHeadline(String headline) {
        this.headline = headline;
    }

    public final void setImages(List<NativeAd.Image> images) {
        this.images = images;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    public final void setIcon(NativeAd.Image icon) {
        this.icon = icon;
    }

    public final void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public final void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }

    public final void setStarRating(Double starRating) {
        this.starRating = starRating;
    }

    public final void setStore(String store) {
        this.store = store;
    }

    public final void setPrice(String price) {
        this.price = price;
    }

    public final void zzd(Object adObject) {
        this.adObject = adObject;
    }

    public final void setOverrideImpressionRecording(boolean override) {
        this.overrideImpressionRecording = override;
    }

    public final void setOverrideClickHandling(boolean override) {
        this.overrideClickHandling = override;
    }

    public final void zze(VideoController videoController) {
        this.videoController = videoController;
    }

    public void trackViews(View containerView, Map<String, View> clickableAssetViews, Map<String, View> nonclickableAssetViews) {
    }
}
