package app.ad.admob;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Maps full-screen events onto the loader's listener. A failed show is passed on as onClosed.
 */
public class InterstitialCallback extends FullScreenContentCallback {
    public final InterstitialLoaderListener loadListener;
    public InterstitialCallback(InterstitialLoaderListener loadListener) {
        this.loadListener = loadListener;
    }
    @Override
    public void onAdFailedToShowFullScreenContent(AdError e) {
        super.onAdFailedToShowFullScreenContent(e);
        // The ad ends unshown: as on dismissal, InterstitialAdManager runs the callback held from showAd.
        if(loadListener.loader.listener != null){
            loadListener.loader.listener.onClosed();
        }
    }
    /**
     * Dismissal becomes onClosed, which in InterstitialAdManager runs the callback held from
     * showAd.
     */
    public void onAdDismissedFullScreenContent() {
        super.onAdDismissedFullScreenContent();
        if(loadListener.loader.listener != null){
            loadListener.loader.listener.onClosed();
        }
    }
    /**
     * Showing the ad is reported to the listener as onClicked.
     */
    public void onAdShowedFullScreenContent(){
        super.onAdShowedFullScreenContent();
        if(loadListener.loader.listener != null){
            loadListener.loader.listener.onClicked();
        }
    }
    public void onAdImpression(){
        super.onAdImpression();
        if(loadListener.loader.listener != null){
            loadListener.loader.listener.onImpression();
        }
    }
}
