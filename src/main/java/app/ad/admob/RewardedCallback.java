package app.ad.admob;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Same mapping as for interstitials, except impressions are not passed on. RewardedAdManager marks
 * the reward through its own earned-reward listener instead.
 */
public class RewardedCallback extends FullScreenContentCallback {
    public final RewardedLoaderListener holder;
    public RewardedCallback(RewardedLoaderListener holder) {
        super();
        this.holder = holder;
    }
    @Override
    public void onAdFailedToShowFullScreenContent(AdError e1) {
        super.onAdFailedToShowFullScreenContent(e1);
        // The ad ends unshown: onClosed still delivers the reward result and drops the ad.
        if(this.holder.loader.listener != null){
            this.holder.loader.listener.onClosed();
        }
    }
    @Override
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
        if(this.holder.loader.listener != null){
            this.holder.loader.listener.onClosed();
        }
    }
    @Override
    public void onAdShowedFullScreenContent(){
        super.onAdShowedFullScreenContent();
        if(this.holder.loader.listener != null){
            this.holder.loader.listener.onClicked();
        }
    }
    @Override
    public void onAdImpression(){
        super.onAdImpression();
    }
}
