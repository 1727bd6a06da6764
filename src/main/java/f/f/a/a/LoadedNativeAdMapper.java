/*
 * Fills the mediation mapper once, in the constructor, with every field of a loaded
 * UnifiedNativeAd, and later hands that same ad to the view the SDK asks it to track. The kept ad
 * is what ties the shown view back to the loaded ad, since impressions and clicks are handled here
 * rather than by the SDK.
 */
package f.f.a.a;

import android.view.View;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.zze;
import com.google.android.gms.ads.formats.zzg;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;

import java.util.Map;

/**
 * Mapper filled from a loaded UnifiedNativeAd when constructed.
 */
public final class LoadedNativeAdMapper extends UnifiedNativeAdMapper {
	// The ad this mapper was filled from; trackViews hands it to the view that shows it.
	public final UnifiedNativeAd ad;

	public LoadedNativeAdMapper(UnifiedNativeAd ad) {
		this.ad = ad;
		setHeadline(ad.getHeadline());
		setImages(ad.getImages());
		setBody(ad.getBody());
		setIcon(ad.getIcon());
		setCallToAction(ad.getCallToAction());
		setAdvertiser(ad.getAdvertiser());
		setStarRating(ad.getStarRating());
		setStore(ad.getStore());
		setPrice(ad.getPrice());
		// Passed through unchanged, as the named fields above are.
		zzd(ad.zza());
		// These flags make this mapper, not the SDK, responsible for recording impressions and
		// handling clicks.
		setOverrideImpressionRecording(true);
		setOverrideClickHandling(true);
		zze(ad.getVideoController());
	}

	@Override
	public final void trackViews(View container, Map<String, View> clickableAssets,
			Map<String, View> nonClickableAssets) {
		// A native ad view, or a view registered for one, is handed the ad it shows.
		if (container instanceof zzg) {
			((zzg) container).setNativeAd(ad);
		} else {
			// When the container is neither kind and has no entry here, the ad goes to no view;
			// the two asset maps are never read.
			if (zze.zza.get(container) != null) {
				zze.zza.get(container).setNativeAd(ad);
			}
		}
	}
}
