/*
 * Forwards an interstitial's show and dismiss events to a mediation listener, always naming the
 * same adapter as the source; other full-screen events are not overridden and reach no listener
 * here.
 */
package f.f.a.a;

import com.google.ads.mediation.AbstractAdViewAdapter;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;

/**
 * Maps full-screen events to the mediation listener: shown becomes opened, dismissed becomes
 * closed.
 */
public final class MediationInterstitialContentCallback extends FullScreenContentCallback {

	public final AbstractAdViewAdapter adapter;
	public final MediationInterstitialListener listener;

	public MediationInterstitialContentCallback(AbstractAdViewAdapter adapter, MediationInterstitialListener listener) {
		this.adapter = adapter;
		this.listener = listener;
	}

	@Override
	public final void onAdDismissedFullScreenContent() {
		// The listener is given the adapter, not the ad.
		listener.onAdClosed(adapter);
	}

	@Override
	public final void onAdShowedFullScreenContent() {
		listener.onAdOpened(adapter);

	}
}
