/*
 * Turns rewarded loader events into RewardedAdManager state. Loaded ads are queued, and one is
 * shown at once to a parked showReward request whose condition holds; an error resolves such a
 * request with false. rewardEarned is set on the earned-reward path and read after close by
 * RewardDismissContinuation.
 */
package app.ad.manager;

import com.google.android.gms.ads.rewarded.RewardedAd;

import app.ad.base.AdHolder;
import app.ad.base.AdEventListener;
import app.task.Task;

public class RewardedAdListener implements AdEventListener<AdHolder<RewardedAd>>{
    public final RewardedAdManager manager;
    public boolean rewardEarned;
    public RewardedAdListener(RewardedAdManager manager){
        this.manager = manager;
        rewardEarned = false;
    }
    public void onError(int errCode, String reason){
        if(manager.listener != null){
            manager.listener.onError(errCode, reason);
        }
        // A showReward call still waiting for an ad learns that none came.
        if(manager.rewardCondition != null && manager.rewardCallback != null){
            manager.rewardCondition = null;
            manager.pendingActivity = null;
            manager.rewardCallback.onResult(false);
            manager.rewardCallback = null;
        }
    }
    public void onLoaded(AdHolder<RewardedAd> adHolder){
        // Each new ad starts with no reward earned.
        rewardEarned = false;
        manager.readyAds.addLast(adHolder);
        if(manager.listener != null) {
            manager.listener.onLoaded(adHolder);
        }
        // The parked request is shown only when its condition returns true; otherwise the request
        // keeps waiting and the ad stays queued.
        if(manager.rewardCondition != null
            && manager.rewardCondition.call()
            && manager.rewardCallback != null){
            manager.rewardCondition = null;
            manager.showReadyAd(manager.pendingActivity, manager.rewardCallback);
            manager.pendingActivity = null;
        }
    }
    public void onClicked(){
        if(manager.listener != null) {
            manager.listener.onClicked();
        }
    }
    public void onClosed(){
        if(manager.listener != null) {
            manager.listener.onClosed();
        }
        // deliver the reward result on the main thread shortly after the ad closes
        Task.delay(500).continueWith(new RewardDismissContinuation(this), Task.MAIN_EXECUTOR);
        // The closed ad is cleared right away, before the delayed result runs, so the manager no
        // longer holds it.
        if(manager.currentAd != null){
            manager.currentAd.ad.setFullScreenContentCallback(null);
            manager.currentAd = null;
        }
    }
    public void onImpression() {
        if(manager.listener != null) {
            manager.listener.onImpression();
        }
        // Called from the earned-reward listener in RewardedAdManager, so true means the user
        // earned the reward.
        rewardEarned = true;
    }
}
