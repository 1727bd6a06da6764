/*
 * Three final values filled by InstallReferrerFetcher.parseReferrer. Note the constructor order:
 * referrer, then install begin, then click time.
 */
package app.referrer.client;

/**
 * The install referrer as read from the referrer service; times are in seconds.
 */
public class ReferrerDetails {
    public final String referrer;
    public final long installBegin;
    public final long referrerClick;

    public ReferrerDetails(String referrer, long installBegin, long referrerClick) {
        this.referrer = referrer;
        this.installBegin = installBegin;
        this.referrerClick = referrerClick;
    }
}
