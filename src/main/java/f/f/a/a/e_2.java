package f.f.a.a;

import com.google.ads.mediation.AbstractAdViewAdapter;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;

public final class e_2 extends InterstitialAdLoadCallback {

	public final AbstractAdViewAdapter a;
	public final MediationInterstitialListener b;

	public e_2(AbstractAdViewAdapter adapter, MediationInterstitialListener listener) {
		this.a = adapter;
		this.b = listener;
	}

	@Override
	public final void onAdLoaded(InterstitialAd interstitialAd) {
		// The ad is stored on the adapter before onAdLoaded, so the listener can show it right
		// away.
		a.mInterstitialAd = interstitialAd;
		f_2 interstitialContentCallback = new f_2(a, b);
		// Set before reporting the load, so open and close events reach the listener.
		interstitialAd.setFullScreenContentCallback(interstitialContentCallback);
		b.onAdLoaded(a);
	}

	@Override
	public final void onAdFailedToLoad(LoadAdError code) {
		// On failure mInterstitialAd is left unset.
		b.onAdFailedToLoad(a, code);

	}
}
