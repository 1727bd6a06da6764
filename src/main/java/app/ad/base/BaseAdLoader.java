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
    public AdListener2<AdHolder<T>> listener;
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
    public void destroy() {
        cancelled = true;
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
