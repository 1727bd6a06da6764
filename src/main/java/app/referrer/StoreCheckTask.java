package app.referrer;

import app.referrer.client.InstallReferrerFetcher;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Connects the second fetcher and passes its parameters only to the primary listener.
 */
public class StoreCheckTask implements Runnable {

    public final ReferrerParams tracker;

    public final CountDownLatch latch;

    public StoreCheckTask(ReferrerParams tracker, CountDownLatch latch) {
        this.tracker = tracker;
        this.latch = latch;
    }

    @Override
    public void run() {
        InstallReferrerFetcher client = new InstallReferrerFetcher(tracker.context);
        client.listener = new InstallReferrerFetcher.ReferrerCallback() {
            @Override
            public void onReferrerParams(Map<String, String> params) {
                // A null listener is skipped, as in ReferrerParams, so the latch is still released.
                if (tracker.primaryListener != null) {
                    tracker.primaryListener.onReferrer(params);
                }
                latch.countDown();
            }
        };

        // Release the latch right away when the connection could not start
        if (!client.connect()) {
            latch.countDown();
        }
    }

}
