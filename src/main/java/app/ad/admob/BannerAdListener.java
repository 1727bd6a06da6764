/*
 * Receives AdMob events for one banner request and forwards them to the BannerAd's listener. It
 * clears the loader's loading flag on both success and failure, and it withholds a loaded view if
 * the banner was cancelled. On a failed load it schedules a BannerRetryTask while another ad id
 * remains, and reports the error only once no id is left.
 */
package app.ad.admob;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import app.ad.base.AdHolder;
import app.util.StringUtils;

/**
 * 横幅广告监听器
 */
public class BannerAdListener extends AdListener {
    public final BannerAd banner;
    public final Context context;
    public final AdView view;
    public BannerAdListener(BannerAd banner, Context context, AdView view) {
        super();
        this.banner = banner;
        this.context = context;
        this.view = view;
    }
    public void onAdLoaded(){
        banner.loading = false;
        // A cancelled banner drops the loaded view without telling the listener.
        if(banner.cancelled){
            return;
        }
        if(banner.listener != null){
            banner.listener.onLoaded(new AdHolder<AdView>(view));
        }
    }
    public void onAdFailedToLoad(LoadAdError error) {
        super.onAdFailedToLoad(error);
        banner.loading = false;
        // While another id remains, the listener retries in 2000 ms instead of reporting, so the
        // listener sees only the last failure.
        if(banner.hasNextAdId(banner.adIds, banner.adUnitId)){
            banner.postDelayed(new BannerRetryTask(this), 2000);
            return;
        }
        if(banner.listener != null){
            banner.listener.onError(error.getCode(), StringUtils.builder("TYPE_BANNER_ADMOB onAdFailedToLoad ")
                .append(error.getMessage()).toString());
        }
    }
    public void onAdImpression() {
        if(banner.listener != null){
            banner.listener.onImpression();
        }
    }
    public void onAdClicked() {
        if(banner.listener != null){
            banner.listener.onClicked();
        }
    }
    public void onAdClosed() {
        if(banner.listener != null){
            banner.listener.onClosed();
        }
    }
}
