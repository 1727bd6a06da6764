/*
 * Forwards full-screen events of a rewarded ad to the listener of loadListener's loader, and maps
 * both a failed show and a dismissal to onClosed.
 */
package app.ad.admob;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public class RewardedCallback extends FullScreenContentCallback {
    public final RewardedLoaderListener loadListener;
    public RewardedCallback(RewardedLoaderListener loadListener) {
        super();
        this.loadListener = loadListener;
    }
    @Override
    public void onAdFailedToShowFullScreenContent(AdError e) {
        super.onAdFailedToShowFullScreenContent(e);
        // The ad ends unshown: onClosed still delivers the reward result and drops the ad.
        if(this.loadListener.loader.listener != null){
            this.loadListener.loader.listener.onClosed();
        }
    }
    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
        if(this.loadListener.loader.listener != null){
            this.loadListener.loader.listener.onClosed();
        }
    }
    @Override
    public void onAdShowedFullScreenContent(){
        super.onAdShowedFullScreenContent();
        if(this.loadListener.loader.listener != null){
            this.loadListener.loader.listener.onClicked();
        }
    }
    /**
     * Impressions are not forwarded here; the reward is signalled through the earned-reward
     * listener that RewardedAdManager passes to show.
     */
    @Override
    public void onAdImpression(){
        super.onAdImpression();
    }
}
