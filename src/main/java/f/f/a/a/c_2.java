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
public final class c_2 extends UnifiedNativeAdMapper {
	public c_2(UnifiedNativeAd ad) {
		setHeadline(ad.getHeadline());
		setImages(ad.getImages());
		setBody(ad.getBody());
		setIcon(ad.getIcon());
		setCallToAction(ad.getCallToAction());
		setAdvertiser(ad.getAdvertiser());
		setStarRating(ad.getStarRating());
		setStore(ad.getStore());
		setPrice(ad.getPrice());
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
		// Both registered view kinds end in a NullPointerException
		if (container instanceof zzg) {
			throw null;
		} else {
			if (zze.zza.get(container) != null) {
				throw null;
			}
		}
	}
}
