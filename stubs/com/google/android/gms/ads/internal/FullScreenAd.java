// Stand-in for the full-screen ad base of Google Mobile Ads (interstitial, rewarded, app-open): one show per ad.
package com.google.android.gms.ads.internal;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public abstract class FullScreenAd {
    public final String adUnitId;
    private FullScreenContentCallback callback;
    private boolean shown;

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Shown, impression, then (after the user's part, e.g. a reward) dismissed; a second show fails. */
    protected void present(Activity activity, Runnable whileShown) {
        final boolean again = shown;
        shown = true;
        AdService.post(() -> {
            FullScreenContentCallback c = callback;
            if (c == null) {
                return;
            }
            if (again) {
                c.onAdFailedToShowFullScreenContent(new AdError(3, "The ad has already been shown.", AdService.DOMAIN));
                return;
            }
            c.onAdShowedFullScreenContent();
            c.onAdImpression();
            // Unlike a real ad, which stays up until the user closes it, dismissal comes on its
            // own on the next main-thread turn, right after the whileShown step.
            AdService.post(() -> {
                if (whileShown != null) {
                    whileShown.run();
                }
                if (callback != null) {
                    callback.onAdDismissedFullScreenContent();
                }
            });
        });
    }
}
