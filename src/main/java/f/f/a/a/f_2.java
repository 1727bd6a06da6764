package f.f.a.a;

import com.google.ads.mediation.AbstractAdViewAdapter;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;

/**
 * Maps full-screen events to the mediation listener: shown becomes opened, dismissed becomes
 * closed.
 */
public final class f_2 extends FullScreenContentCallback {

	public final AbstractAdViewAdapter a;
	public final MediationInterstitialListener b;

	public f_2(AbstractAdViewAdapter adapter, MediationInterstitialListener listener) {
		this.a = adapter;
		this.b = listener;
	}

	@Override
	public final void onAdDismissedFullScreenContent() {
		b.onAdClosed(a);
	}

	@Override
	public final void onAdShowedFullScreenContent() {
		b.onAdOpened(a);

	}
}
