package app.referrer;

import app.referrer.client.InstallReferrerFetcher;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Fetches the install referrer and counts the latch down either in the callback or at once if
 * fetching cannot start.
 */
public class InstallCheckTask implements Runnable {

    public final ReferrerParams tracker;

    public final CountDownLatch latch;

    public InstallCheckTask(ReferrerParams tracker, CountDownLatch latch) {
        this.tracker = tracker;
        this.latch = latch;
    }

    @Override
    public void run() {
        InstallReferrerFetcher fetcher = new InstallReferrerFetcher(tracker.context);
        fetcher.listener = new InstallReferrerFetcher.ReferrerCallback() {
            @Override
            public void onReferrerParams(Map<String, String> params) {
                // The secondary listener is notified before the primary one here.
                // A null listener is skipped, as in ReferrerParams, so the latch is still released.
                if (tracker.secondaryListener != null) {
                    tracker.secondaryListener.onReferrer(params);
                }
                if (tracker.primaryListener != null) {
                    tracker.primaryListener.onReferrer(params);
                }
                latch.countDown();
            }
        };
        // Release the latch right away when fetching could not start
        if (!fetcher.connect()) {
            latch.countDown();
        }
    }

}
