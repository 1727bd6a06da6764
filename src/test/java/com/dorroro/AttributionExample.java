/*
 * Drives the attribution tracker as an app would: it seeds a stored install referrer, tracks two
 * events and asks for attribution info through a callback. It then pumps the main looper until
 * both the answer and the server's requests have arrived, and prints them with keys in sorted
 * order.
 */
package com.dorroro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.attribution.ReferrerData;
import app.galdelia.queue.SharedPrefStore;
import com.galdelia.track.AttributionServer;
import lib.tracking.sdk.AttributionCallback;
import lib.tracking.sdk.AttributionTracker;

import java.net.URI;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The attribution SDK as a caller uses it, against the stand-in server, started on the loopback
 * port that the host setting __tjn_config_base_host names. Prints what the server received and
 * the attribution answer. Not a test: run it with
 * {@code __tjn_config_base_host=http://127.0.0.1:8089 mvn -B test -Dtest=AttributionExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class AttributionExample {

    @Test
    public void run() throws Exception {
        // The server listens on the port taken from the URI in the environment setting, so the
        // SDK's requests to that host reach it.
        AttributionServer server = new AttributionServer("api-key", URI.create(System.getenv("__tjn_config_base_host")).getPort());
        Application app = RuntimeEnvironment.getApplication();
        // the install referrer, stored as the Play referrer reader stores it
        new ReferrerData(ReferrerData.Source.PlayStore, "utm_source=fb&utm_campaign=spring", 0, 0).persist(new SharedPrefStore(app));

        AttributionTracker tracker = AttributionTracker.getInstance(app, "api-key");
        tracker.trackEvent("level_done");
        tracker.trackEvent("hint_used");
        // A one-element array, because the lambda can only capture effectively final locals but
        // still needs to store the answer.
        Map<String, String>[] answer = new Map[1];
        tracker.executeCallbackEvent("eventGetAttributionInfo", (AttributionCallback) info -> answer[0] = info);
        // Waits at most 300 rounds of about 50 ms (roughly 15 seconds), stopping once an answer is
        // in and the server has seen at least four requests. Idling runs callbacks posted to the
        // main looper; the sleep gives network threads time.
        for (int i = 0; i < 300 && (answer[0] == null || server.received.size() < 4); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        for (AttributionServer.Request r : server.received) {
            // TreeMap sorts each request's parameters by key, so the printed lines come out in the
            // same order every run.
            System.out.println("server received " + r.path + " " + new TreeMap<>(r.params));
        }
        System.out.println("attribution answer " + (answer[0] == null ? null : new TreeMap<>(answer[0])));
        server.stop();
    }
}
