/*
 * Stamps an ad with the elapsed-realtime clock, which keeps counting through sleep and ignores
 * wall-clock changes, so age checks hold.
 */
package app.ad.base;

import android.os.SystemClock;

/**
 * A loaded ad and the time it was loaded.
 */
public class AdHolder<T> {
    public T ad;
    public final long loadTime;
    public AdHolder(T ad) {
        this.ad = ad;
        this.loadTime = SystemClock.elapsedRealtime();
    }
    /**
     * The limit is in milliseconds, as the expiry values in remote config.
     */
    public boolean isExpired(long limit) {
        // The comparison is strictly greater, so an ad exactly limit ms old still counts as fresh.
        return SystemClock.elapsedRealtime() - loadTime > limit;
    }
}
