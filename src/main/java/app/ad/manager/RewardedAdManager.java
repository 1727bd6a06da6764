/*
 * Shows AdMob rewarded ads and reports to a callback whether the user earned the reward. Loaded
 * ads queue in readyAds in order of arrival. showReward shows the oldest one, or else parks the
 * callback, condition and activity and starts a load, so that RewardedAdListener can show the next
 * ad or fail the request. The result reaches rewardCallback after the ad closes, and getInstance
 * rebuilds the manager once needsReset is set.
 */
package app.ad.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.quaravia.libs.advert.R;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.umeng.analytics.MobclickAgent;

import app.ad.admob.RewardedLoader;
import app.ad.base.AdCallable;
import app.ad.base.AdHolder;
import app.ad.base.AdEventListener;
import app.callback.ResultCallback;
import app.game.common.util.Analytics;
import app.util.NetworkUtil;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * 激励广告管理器
 */
public class RewardedAdManager {
    public static RewardedAdManager instance;
    /**
     * Loaded ads not yet shown, oldest first.
     */
    public final LinkedList<AdHolder<RewardedAd>> readyAds = new LinkedList<>();
    public RewardedLoader loader;
    public boolean needsReset;
    public AdHolder<RewardedAd> currentAd;
    public ResultCallback<Boolean> rewardCallback;
    /**
     * Checked when an ad loads for a parked request; true lets that ad show automatically.
     */
    public AdCallable<Boolean> rewardCondition;
    public Activity pendingActivity;
    public AdEventListener<AdHolder<RewardedAd>> listener;
    public AdEventListener<AdHolder<RewardedAd>> adListener = new RewardedAdListener(this);
    public RewardedAdManager() {
        String adIds = Analytics.getConfig("app_vid_admob_ad_id");
        loader = new RewardedLoader(adIds);
        loader.listener = adListener;
    }
    /**
     * Sends one analytics event with a single parameter; any exception is swallowed so that
     * logging cannot interrupt the caller.
     */
    public static void logEvent(String event, String keyName, String value){
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put(keyName, value);
            MobclickAgent.onEventObject(Analytics.appContext, event, params);
        } catch(Exception e){
        }
    }
    public static synchronized RewardedAdManager getInstance(){
        if(instance == null || instance.needsReset) {
            instance = new RewardedAdManager();
        }
        return instance;
    }
    public void loadDelayed(Context context, long delayMillis,
                            boolean force){
        // A Handler created without a looper uses the calling thread's looper, so this must run on
        // a thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                load(context, force);
            }
        }, delayMillis);
    }
    public boolean hasReadyAd() {
        return !readyAds.isEmpty();
    }
    public void load(Context context, boolean force){
        // A queued ad is enough, so no load starts while one is ready.
        if(hasReadyAd()){
            return;
        }
        if(this.loader == null){
            return;
        }
        if(!this.loader.loading || force){
            this.loader.load(context);
        }
    }
    public void showReward(final Activity activity, final ResultCallback<Boolean> rewardCallback,
                           AdCallable<Boolean> rewardCondition) {
        String key = Analytics.getPageName(activity);
        String eventValue = "";
        if(hasReadyAd()){
            showReadyAd(activity, rewardCallback);
            eventValue = "showreward";
        } else {
            // With no ad yet, the request is parked for RewardedAdListener, which shows the next
            // loaded ad or reports false on error.
            this.rewardCallback = rewardCallback;
            this.rewardCondition = rewardCondition;
            this.pendingActivity = activity;
            load(activity, false);
            if(NetworkUtil.isConnected(activity)){
                Toast.makeText(activity, R.string.reward_loading, Toast.LENGTH_LONG).show();
                eventValue = "noreward";
            } else {
                Toast.makeText(activity, R.string.reward_loading_noNet, Toast.LENGTH_LONG).show();
                eventValue = "nonet";
            }
        }
        // Logs showreward, noreward or nonet under the activity's page name.
        logEvent("isRewardOk", key, eventValue);
    }
    public void showReadyAd(Activity activity, ResultCallback<Boolean> rewardCallback){
        if(hasReadyAd()){
            // Takes the oldest ready ad; its earned-reward listener marks the reward through
            // adListener.onImpression.
            currentAd = readyAds.pollFirst();
            if(currentAd != null) {
                currentAd.ad.show(activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(RewardItem rewardItem) {
                        if(adListener != null) {
                            adListener.onImpression();
                        }
                    }
                });
                // Stored after show so that onClosed can later deliver the result through
                // RewardDismissContinuation.
                this.rewardCallback = rewardCallback;
                return;
            }
        }
        // With no ad to show, the caller learns at once that no reward was earned.
        rewardCallback.onResult(false);
    }
}
