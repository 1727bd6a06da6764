/*
 * Reports the outcome of an interstitial load for a mediation adapter to its listener. On success
 * it stores the ad on the adapter, attaches a MediationInterstitialContentCallback built from the
 * same adapter and listener, and only then reports the load; on failure it only forwards the
 * error.
 */
package f.f.a.a;

import com.google.ads.mediation.AbstractAdViewAdapter;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;

public final class MediationInterstitialLoadCallback extends InterstitialAdLoadCallback {

	public final AbstractAdViewAdapter adapter;
	public final MediationInterstitialListener listener;

	public MediationInterstitialLoadCallback(AbstractAdViewAdapter adapter, MediationInterstitialListener listener) {
		this.adapter = adapter;
		this.listener = listener;
	}

	@Override
	public final void onAdLoaded(InterstitialAd interstitialAd) {
		// The ad is stored on the adapter before onAdLoaded, so the listener can show it right
		// away.
		adapter.mInterstitialAd = interstitialAd;
		// A new content callback is made for each loaded ad.
		MediationInterstitialContentCallback interstitialContentCallback = new MediationInterstitialContentCallback(adapter, listener);
		// Set before reporting the load, so open and close events reach the listener.
		interstitialAd.setFullScreenContentCallback(interstitialContentCallback);
		listener.onAdLoaded(adapter);
	}

	@Override
	public final void onAdFailedToLoad(LoadAdError error) {
		// On failure mInterstitialAd is left unset.
		listener.onAdFailedToLoad(adapter, error);

	}
}
