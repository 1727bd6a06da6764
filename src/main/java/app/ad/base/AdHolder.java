package app.ad.base;

/**
 * A loaded ad and the time it was loaded.
 */
public class AdHolder<T> {
    public T ad;
    public final long loadTime;
    public AdHolder(T ad) {
        this.ad = ad;
        this.loadTime = System.currentTimeMillis();
    }
    /**
     * The limit is in milliseconds, as the expiry values in remote config.
     */
    public boolean isExpired(long limit) {
        return System.currentTimeMillis() - loadTime > limit;
    }
}
