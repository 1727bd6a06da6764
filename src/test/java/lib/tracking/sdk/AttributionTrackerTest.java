/*
 * Drives the tracker end to end under Robolectric against a loopback AttributionServer. It checks
 * what each track call sends, and how calls made while offline or during server errors are queued
 * and replayed exactly once. It also checks how callback answers reach the main thread, and how
 * the on-disk event cache drops week-old rows and resends failed ones. setUp clears the tracker's
 * statics, connection flags, database and thread, so every test builds a fresh tracker pointed at
 * that test's server. All waiting goes through await, which polls and idles the main looper,
 * because Robolectric runs main-thread posts only when the test idles it.
 */
package lib.tracking.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import app.galdelia.queue.QueueEvent;
import app.galdelia.queue.QueueEventRepository;
import app.purchase.PurchaseEvent;
import app.store.AppStore;
import com.galdelia.android.store.QueueEventDatabase;
import com.galdelia.track.AttributionServer;
import lib.tracking.sdk.network.SdkThreads;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AttributionTrackerTest {
    /**
     * Replaced in one test by a new server on the same port, so the tracker's configured host
     * still reaches it.
     */
    private AttributionServer server;
    private Application app;
    private AttributionTracker tracker;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; url() later gives the tracker the real one.
        server = new AttributionServer("key-1", 0);
        // These statics outlive a single test, so they are reset first; otherwise getInstance
        // would hand back the previous test's tracker, flags, database and thread.
        AttributionTracker.instance = null;
        AttributionTracker.connected.set(false);
        AttributionTracker.initStarted.set(false);
        QueueEventDatabase.instance = null;
        SdkThreads.thread = null;
        app = RuntimeEnvironment.getApplication();
        tracker = AttributionTracker.getInstance(app, "key-1");
        // Set right after getInstance, so the tracker's later requests go to this test's loopback
        // server.
        tracker.config.values.put("__tjn_config_base_host", server.url());
        // Tests start only once the request queue reports ready, so their first track call does
        // not race queue setup.
        await(() -> tracker.requestQueue.isReady.get());
    }

    @After
    public void tearDown() {
        server.stop();
        // Closing the database here lets the next setUp drop the instance without leaving the old
        // one open.
        if (QueueEventDatabase.instance != null) {
            QueueEventDatabase.instance.close();
        }
    }

    /**
     * Checks the condition; while it is false, it asserts that the 15 s deadline has not passed,
     * idles the main looper so posted tasks and callbacks run, then sleeps 20 ms. A condition
     * already true returns without idling.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private AttributionServer.Request awaitRequest(String path, String key, String value) throws InterruptedException {
        // A one-slot array, since the lambda cannot assign a local. The first received request
        // whose path matches and whose param equals value is returned; a missing param never
        // matches, because value is never null here.
        AttributionServer.Request[] found = new AttributionServer.Request[1];
        await(() -> {
            // received is copy-on-write, so it can be iterated here while server threads append to
            // it.
            for (AttributionServer.Request r : server.received) {
                if (r.path.equals(path) && value.equals(r.params.get(key))) {
                    found[0] = r;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private void connect() throws InterruptedException {
        tracker.connect();
        // Waiting also for currentTask to be null means the work started by connect has finished
        // before the test goes on.
        await(() -> AttributionTracker.connected.get() && tracker.currentTask == null);
    }

    private List<QueueEvent> storedRows() throws Exception {
        QueueEventRepository repository = new QueueEventRepository(app);
        // Runs the query on the repository's own executor and blocks on the result; asking since
        // the epoch covers every row these tests store.
        return repository.executor.submit(() -> repository.dao.getEventsSince(new Date(0))).get();
    }

    /**
     * Wraps checked exceptions in AssertionError so this can serve as a BooleanSupplier for await.
     */
    private boolean nothingStored() {
        try {
            return storedRows().isEmpty();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void eventSentOnlineArrivesWithCommonParamsAndAuthorization() throws Exception {
        // The referrer is stored before connect; the test expects connecting to mark it sent in
        // the same preferences and the event to carry it as a param.
        SharedPreferences prefs = app.getSharedPreferences("galdeliaInstallPreferences", 0);
        prefs.edit().putString("referrer", "utm_source=ads").commit();
        connect();
        assertTrue(prefs.getBoolean("galdeliaInstallReferrerSent", false));
        tracker.trackEvent("level_done");

        AttributionServer.Request r = awaitRequest("/v0/event", "event", "level_done");
        // The server records only requests whose header equals "Basic " plus the URL-safe Base64
        // of the key, so this literal pins that exact header form.
        assertEquals("Basic a2V5LTE=", r.authorization);
        assertEquals(tracker.sessionId, r.params.get("session_id"));
        assertEquals(app.getPackageName(), r.params.get("bundle_id"));
        assertEquals("android", r.params.get("platform"));
        // This test never sets GALDELIA_EVENT_CACHE_ENABLED; in the storage tests, where it is
        // set, the same param is "true".
        assertEquals("false", r.params.get("retry_enabled"));
        assertNotNull(r.params.get("galdelia_id"));
        assertNotNull(r.params.get("sent_at"));
        assertEquals("utm_source=ads", r.params.get("referrer"));
    }

    @Test
    public void callsTrackedOfflineAreQueuedAndReplayedOnceConnected() throws Exception {
        // With 500 set before connecting, each of the six calls below is expected to stay pending,
        // giving six entries.
        server.status = 500;
        tracker.trackEvent("start");
        tracker.trackEventInt("level", 3);
        tracker.trackEventValue("mode", "story");
        tracker.trackRevenueData("gems", "USD", 1, 0.99, "a b&c", "sig");
        tracker.updateConversionValue(7);
        tracker.trackAmazonPurchase(new PurchaseEvent(AppStore.GOOGLEPLAY, "box", "USD", 1, 2.0, "r-2", "u-2", "d=2", ""));
        await(() -> tracker.currentTask == null);
        assertEquals(6, tracker.pendingEvents.size());
        // Empty means only that nothing was answered with 200; the server does not record failed
        // attempts.
        assertTrue(server.received.isEmpty());

        server.status = 200;
        connect();
        awaitRequest("/v0/event", "event", "start");
        assertEquals("3", awaitRequest("/v0/event", "event", "level").params.get("value"));
        assertEquals("story", awaitRequest("/v0/event", "event", "mode").params.get("value"));
        // the receipt is sent URL-encoded once, also after the queue
        assertEquals("a+b%26c", awaitRequest("/v0/purchase", "product_id", "gems").params.get("receipt"));
        awaitRequest("/v0/conversion-values", "conversion_value", "7");
        // As with the receipt above, "d=2" arrives still percent-encoded after the server decodes
        // the form once.
        assertEquals("d%3D2", awaitRequest("/v0/purchase", "receipt_id", "r-2").params.get("receipt"));
        await(() -> tracker.pendingEvents.isEmpty());
    }

    @Test
    public void eventsFailedWhileTheServerIsDownArriveOnceWhenItIsBack() throws Exception {
        connect();
        // Failing after a good connect: the failure of b is expected to drop the connected flag,
        // and c, tracked while disconnected, joins b in the pending queue.
        server.status = 500;
        tracker.trackEvent("b");
        await(() -> !AttributionTracker.connected.get());
        tracker.trackEvent("c");
        await(() -> tracker.currentTask == null && tracker.pendingEvents.size() == 2);

        server.status = 200;
        // Tracking d with the server back is what sets off the replay of b and c.
        tracker.trackEvent("d");
        awaitRequest("/v0/event", "event", "b");
        awaitRequest("/v0/event", "event", "c");
        awaitRequest("/v0/event", "event", "d");
        await(() -> tracker.pendingEvents.isEmpty());
        // Only 200 answers are recorded, so three event requests in all means that b, c and d each
        // arrived exactly once.
        assertEquals(3, server.received.stream().filter(r -> r.params.containsKey("event")).count());
    }

    @Test
    public void conversionValueFailedWhileTheServerIsDownArrivesOnceWhenItIsBack() throws Exception {
        connect();
        server.status = 500;
        tracker.updateConversionValue(5);
        // The failed conversion value waits as the single pending entry until the next call, here
        // a plain event, sets off its replay.
        await(() -> tracker.pendingEvents.size() == 1);

        server.status = 200;
        tracker.trackEvent("level_up");
        awaitRequest("/v0/conversion-values", "conversion_value", "5");
        await(() -> tracker.pendingEvents.isEmpty());
        assertEquals(1, server.received.stream().filter(r -> r.params.containsKey("conversion_value")).count());
    }

    @Test
    public void purchasesAdImpressionsAndConversionValueReachTheirEndpoints() throws Exception {
        connect();
        tracker.trackRevenue("coins", "EUR", 2, 1.5);
        tracker.trackAmazonPurchase(new PurchaseEvent(AppStore.GOOGLEPLAY, "box", "USD", 1, 2.0, "r-1", "u-1", "d=1", ""));
        // value_micros 1500000 is expected as publisher_revenue_decimal 1.5 (1500000 / 1000000);
        // admob posts go to their own /v0/ad_impressions/admob path.
        tracker.trackAdImpression("admob", new JSONObject("{\"ad_unit_id\":\"unit\",\"value_micros\":1500000}"));
        // Other networks post to /v0/ad_impression; publisher_revenue 0.25 is expected as 250000
        // micros (0.25 × 1000000), and each field is keyed as network[name].
        tracker.trackAdImpression("othernet", new JSONObject("{\"publisher_revenue\":0.25}"));
        tracker.updateConversionValue(4);

        AttributionServer.Request revenue = awaitRequest("/v0/purchase", "product_id", "coins");
        assertEquals("2", revenue.params.get("quantity"));
        assertEquals("1.5", revenue.params.get("price"));
        AttributionServer.Request amazon = awaitRequest("/v0/purchase", "receipt_id", "r-1");
        assertEquals("u-1", amazon.params.get("user_id"));
        assertEquals("d%3D1", amazon.params.get("receipt"));
        AttributionServer.Request admob = awaitRequest("/v0/ad_impressions/admob", "ad_revenue_mediation", "admob");
        assertEquals("1.5", admob.params.get("admob[publisher_revenue_decimal]"));
        assertEquals("unit", admob.params.get("admob[ad_unit_id]"));
        assertEquals("250000", awaitRequest("/v0/ad_impression", "ad_revenue_mediation", "othernet").params.get("othernet[publisher_revenue_micro]"));
        awaitRequest("/v0/conversion-values", "conversion_value", "4");
    }

    @Test
    public void deeplinkAndAttributionCallbacksGetTheServersAnswerOnTheMainThread() throws Exception {
        Map<String, Object> got = new HashMap<>();
        // asked before any connection: the request itself connects, then is replayed; no referrer sent: organic
        tracker.executeCallbackEvent("eventGetDeeplink", (DeeplinkCallback) (params, nonOrganic, firstLaunch) -> {
            got.put("deeplink", params);
            got.put("nonOrganic", nonOrganic);
            got.put("firstLaunch", firstLaunch);
            // Recording the thread shows that the callback ran on the main looper, which await
            // drives through its idle calls.
            got.put("thread", Thread.currentThread());
        });
        await(() -> got.containsKey("deeplink"));
        assertSame(Looper.getMainLooper().getThread(), got.get("thread"));
        assertEquals("organic", ((Map) got.get("deeplink")).get("ad_network"));
        assertEquals(false, got.get("nonOrganic"));
        assertEquals(true, got.get("firstLaunch"));

        // the install referrer, once stored, goes with the next request and the answer follows it
        app.getSharedPreferences("galdeliaInstallPreferences", 0).edit().putString("referrer", "utm_source=fb&utm_campaign=spring").commit();
        tracker.executeCallbackEvent("eventGetAttributionInfo", (AttributionCallback) info -> got.put("info", info));
        await(() -> got.containsKey("info"));
        Map info = (Map) got.get("info");
        assertEquals("fb", info.get("ad_network"));
        assertEquals("spring", info.get("campaign_name"));
        // The server fills in only ad_network, campaign_name, campaign_id and creative_name, so
        // site_id stays null.
        assertNull(info.get("site_id"));
        // /v0/user is a GET that is recorded only when its api_key matches, so finding it shows
        // the key was sent.
        assertEquals("key-1", awaitRequest("/v0/user", "api_key", "key-1").params.get("api_key"));
    }

    @Test
    public void deeplinkAskedWhileTheServerIsDownIsAnsweredWhenItIsBack() throws Exception {
        connect();
        // The port is kept so a new server can reopen it; the tracker's configured host still
        // names that port.
        int port = server.server.getAddress().getPort();
        server.stop();
        Map<String, Object> got = new HashMap<>();
        tracker.executeCallbackEvent("eventGetDeeplink", (DeeplinkCallback) (params, nonOrganic, firstLaunch) -> got.put("deeplink", params));
        // The failed callback request is expected to wait in pendingEvents under its event name.
        await(() -> tracker.pendingEvents.containsKey("eventGetDeeplink"));

        // A fresh server holds no referrer, so the replayed answer below is organic.
        server = new AttributionServer("key-1", port);
        // Any later track call sets off the replay of the pending deeplink request.
        tracker.trackEvent("back");
        await(() -> got.containsKey("deeplink"));
        assertEquals("organic", ((Map) got.get("deeplink")).get("ad_network"));
    }

    @Test
    public void failedSendIsStoredResentLaterAndWeekOldRowsDropped() throws Exception {
        // Turning this preference on is what sends failed requests to the database; the other
        // tests never set it.
        app.getSharedPreferences("galdeliaInstallPreferences", 0).edit().putBoolean("GALDELIA_EVENT_CACHE_ENABLED", true).commit();
        QueueEventRepository repository = new QueueEventRepository(app);
        QueueEvent old = new QueueEvent();
        // Eight days back (8 × 24 × 3600 × 1000 = 691200000 ms) is past the week after which
        // stored rows are dropped.
        old.date = new Date(System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
        old.endpoint = server.url() + "/v0/event";
        old.params = Collections.singletonMap("event", "old");
        // save runs on the repository's executor, and get() waits for it, so the row exists before
        // connect.
        repository.executor.submit(() -> repository.save(old)).get();
        connect();

        server.status = 500;
        tracker.trackEvent("lost");
        await(() -> {
            try {
                // the week-old row is dropped before the send; the failed one is stored
                List<QueueEvent> rows = storedRows();
                return rows.size() == 1 && "lost".equals(rows.get(0).params.get("event"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        server.status = 200;
        tracker.trackEvent("next");
        AttributionServer.Request resent = awaitRequest("/v0/event", "event", "lost");
        // With the one stored row resent, retry_items is expected to be 1; retry_enabled is true
        // because the cache preference is on.
        assertEquals("1", resent.params.get("retry_items"));
        assertEquals("true", resent.params.get("retry_enabled"));
        awaitRequest("/v0/event", "event", "next");
        // The stored row is expected to be removed once its resend succeeds.
        await(this::nothingStored);
    }

    @Test
    public void storedRequestIsResentOnceForTrackCallsInQuickSuccession() throws Exception {
        app.getSharedPreferences("galdeliaInstallPreferences", 0).edit().putBoolean("GALDELIA_EVENT_CACHE_ENABLED", true).commit();
        QueueEventRepository repository = new QueueEventRepository(app);
        QueueEvent stored = new QueueEvent();
        // Dated now, so unlike the week-old row in the previous test, it is kept and resent.
        stored.date = new Date();
        stored.endpoint = server.url() + "/v0/event";
        stored.params = Collections.singletonMap("event", "stored");
        repository.executor.submit(() -> repository.save(stored)).get();
        connect();

        // Three quick calls must not each resend the stored row; the count below allows exactly
        // one delivery of it.
        tracker.trackEvent("a");
        tracker.trackEvent("b");
        tracker.trackEvent("c");
        awaitRequest("/v0/event", "event", "stored");
        awaitRequest("/v0/event", "event", "c");
        await(this::nothingStored);
        assertEquals(1, server.received.stream().filter(r -> "stored".equals(r.params.get("event"))).count());
    }
}
