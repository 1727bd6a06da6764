/*
 * Holds the shared state of one ad loader: the id list, the id in use, the listener, and the
 * loading and cancelled flags. A subclass's load picks the next id with pickAdUnitId, sets loading
 * and starts a request whose callback ends in onLoaded or onFailed. onFailed retries on the main
 * thread until the list runs out, and destroy stops both pending retries and deliveries.
 */
package app.ad.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Loads ads of one kind from a comma-separated list of ad unit ids, tried in order.
 */
public abstract class BaseAdLoader<T> {
    public final String adIds;
    public String adUnitId;
    public AdEventListener<AdHolder<T>> listener;
    public boolean loading;
    public boolean cancelled;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public BaseAdLoader(String adIds) {
        this.adIds = adIds;
    }
    /**
     * The id after previous, or the first one when previous is null, unknown or the last.
     */
    public String pickAdUnitId(String ids, String previous) {
        if(TextUtils.isEmpty(ids)){
            return null;
        }
        String[] list = ids.split(",");
        // The loop stops before the last entry, so matching the last id falls through to list[0]
        // and the rotation wraps: with "a,b,c", the id after "c" is "a".
        for(int i = 0; i < list.length - 1; i++){
            if(list[i].equals(previous)){
                return list[i + 1];
            }
        }
        return list[0];
    }
    public boolean hasNextAdId(String ids, String current) {
        if(TextUtils.isEmpty(ids)){
            return false;
        }
        String[] list = ids.split(",");
        // True while current sits before the end: for "a,b,c", "a" and "b" give true, while "c" or
        // an unknown id gives false.
        for(int i = 0; i < list.length - 1; i++){
            if(list[i].equals(current)){
                return true;
            }
        }
        return false;
    }
    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }
    public abstract void load(Context context);
    /**
     * A loaded ad reaches the listener unless the loader was destroyed meanwhile.
     */
    public void onLoaded(T ad) {
        loading = false;
        if(!cancelled && listener != null){
            listener.onLoaded(new AdHolder<T>(ad));
        }
    }
    /**
     * While another ad unit id remains, it is tried after 2 s; only the failure on the last id
     * reaches the listener.
     */
    public void onFailed(Context context, int errCode, String reason) {
        loading = false;
        // The retry's load calls pickAdUnitId, which moves on to the id after adUnitId.
        if(hasNextAdId(adIds, adUnitId)){
            postDelayed(() -> {
                if(!cancelled){
                    load(context);
                }
            }, 2000);
            return;
        }
        if(listener != null){
            listener.onError(errCode, reason);
        }
    }
    public void destroy() {
        cancelled = true;
        listener = null;
        // Removes every retry still pending on this loader's handler.
        handler.removeCallbacksAndMessages(null);
    }
}
