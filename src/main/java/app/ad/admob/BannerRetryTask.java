/*
 * Runs the delayed banner retry, calling load again with the original context unless the banner
 * was cancelled in the meantime.
 */
package app.ad.admob;

public class BannerRetryTask implements Runnable {
    public final BannerAdListener listener;
    public BannerRetryTask(BannerAdListener listener) {
        this.listener = listener;
    }
    public void run() {
        if(!listener.banner.cancelled){
            listener.banner.load(listener.context);
        }
    }
}
