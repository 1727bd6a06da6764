/*
 * Drives the install-referrer path under Robolectric with a fake store referrer service that is
 * bound through the shadow application. StoreCheckTask and InstallCheckTask each take a
 * ReferrerParams tracker and a CountDownLatch. The tests check that the latch is always counted
 * down and what the tracker's primary and secondary listeners receive, including an empty map when
 * the service fails, binding is refused or no store is installed. InstallReferrerFetcher must read
 * the service only once across two connect calls. transform must forward parameters only until the
 * sent flag is stored in galdeliaInstallPreferences.
 */
package app.referrer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;

import app.galdelia.queue.SharedPrefStore;
import app.referrer.client.InstallReferrerFetcher;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every map handed to a primary listener, across all trackers in one test.
     */
    private final List<Map<String, String>> primary = new ArrayList<>();
    /**
     * Records which listener fired and in what order.
     */
    private final List<String> order = new ArrayList<>();
    /**
     * Counts calls into the fake service's c method, so retries and repeated reads are visible.
     */
    private int serviceCalls;
    /**
     * When true, the fake service throws RemoteException on every call.
     */
    private boolean failing;

    /** The Play Store's referrer service, as the host would serve it. */
    private void installPlayStore() {
        // Registers the package, the service component and its bind intent filter so the service
        // can be resolved and bound; the stub then answers with fixed referrer and timestamp
        // values.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.android.vending";
        info.versionCode = 83000000;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName service = new ComponentName("com.android.vending",
                "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // Binding to this component hands back this stub in place of a real service.
        shadowOf(app).setComponentNameAndServiceForBindService(service, new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) throws RemoteException {
                serviceCalls++;
                if (failing) {
                    throw new RemoteException("down");
                }
                Bundle answer = new Bundle();
                answer.putString("install_referrer", "utm_source=test&utm_medium=cpc");
                answer.putLong("referrer_click_timestamp_seconds", 1700000000L);
                answer.putLong("install_begin_timestamp_seconds", 1700000100L);
                return answer;
            }
        });
    }

    /**
     * Every tracker writes into the shared order and primary lists, so calls from several tasks in
     * one test all land in the same record.
     */
    private ReferrerParams tracker() {
        ReferrerParams tracker = new ReferrerParams(app, new SharedPrefStore(app));
        tracker.primaryListener = params -> { order.add("primary"); primary.add(params); };
        tracker.secondaryListener = params -> order.add("secondary");
        return tracker;
    }

    @Test
    public void storeCheckGetsTheReferrerFromThePlayStoreService() {
        installPlayStore();
        CountDownLatch latch = new CountDownLatch(1);
        new StoreCheckTask(tracker(), latch).run();
        // Idling the main looper runs the queued connection and reply callbacks before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, latch.getCount());
        assertEquals(1, primary.size());
        assertEquals("utm_source=test&utm_medium=cpc", primary.get(0).get("referrer"));
        // Timestamps are passed on as decimal strings of the seconds values.
        assertEquals("1700000000", primary.get(0).get("referrer_click_time"));
        assertEquals("1700000100", primary.get(0).get("install_begin_time"));
        SharedPreferences prefs = app.getSharedPreferences("galdeliaInstallPreferences", Context.MODE_PRIVATE);
        assertEquals("utm_source=test&utm_medium=cpc", prefs.getString("referrer", null));
    }

    @Test
    public void failingServiceReleasesTheLatchWithAnEmptyAnswer() {
        failing = true;
        installPlayStore();
        CountDownLatch latch = new CountDownLatch(1);
        new StoreCheckTask(tracker(), latch).run();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, latch.getCount());
        // Four service calls show that the failing request is retried before the task gives up,
        // and the primary listener still gets exactly one empty map.
        assertEquals(4, serviceCalls);
        assertEquals(List.of(Map.of()), primary);
    }

    @Test
    public void refusedBindingReleasesTheLatchWithAnEmptyAnswer() {
        installPlayStore();
        shadowOf(app).setThrowInBindService(new SecurityException("not allowed"));
        CountDownLatch latch = new CountDownLatch(1);
        // There is no idle step here, so the refused bind must lead to the empty answer and the
        // latch release within run itself.
        new StoreCheckTask(tracker(), latch).run();

        assertEquals(0, latch.getCount());
        assertEquals(List.of(Map.of()), primary);
    }

    @Test
    public void referrerIsReadAndStoredOnce() {
        installPlayStore();
        List<Map<String, String>> answers = new ArrayList<>();
        InstallReferrerFetcher fetcher = new InstallReferrerFetcher(app);
        fetcher.listener = answers::add;
        assertTrue(fetcher.connect());
        shadowOf(Looper.getMainLooper()).idle();
        // The second connect returns false and makes no service call, since serviceCalls stays at
        // 1 and only one answer arrives.
        assertFalse(fetcher.connect());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, serviceCalls);
        assertEquals(1, answers.size());
        assertEquals("PlayStore", answers.get(0).get("referrer_source"));
    }

    @Test
    public void installCheckIsAnsweredWithoutPlayStore() {
        CountDownLatch latch = new CountDownLatch(1);
        new InstallCheckTask(tracker(), latch).run();

        assertEquals(0, latch.getCount());
        // Without a store installed, the secondary listener fires before the primary one, which
        // gets an empty map.
        assertEquals(List.of("secondary", "primary"), order);
        assertTrue(primary.get(0).isEmpty());
    }

    @Test
    public void checksWithAListenerUnsetStillAnswerAndReleaseTheLatch() {
        ReferrerParams onlyPrimary = tracker();
        onlyPrimary.secondaryListener = null;
        CountDownLatch installLatch = new CountDownLatch(1);
        new InstallCheckTask(onlyPrimary, installLatch).run();
        ReferrerParams onlySecondary = tracker();
        onlySecondary.primaryListener = null;
        CountDownLatch storeLatch = new CountDownLatch(1);
        new StoreCheckTask(onlySecondary, storeLatch).run();

        assertEquals(0, installLatch.getCount());
        // Only the install check reaches a primary listener, with an empty map; the store check
        // still releases its latch although its primary listener is null.
        assertEquals(List.of(Map.of()), primary);
        assertEquals(0, storeLatch.getCount());
    }

    @Test
    public void transformForwardsOnlyUntilTheReferrerWasSent() {
        ReferrerParams tracker = tracker();
        Map<String, String> params = Map.of("k", "v");
        // Before the sent flag exists, transform returns its input unchanged and passes it to the
        // primary and then the secondary listener.
        assertEquals(params, tracker.transform(params));
        app.getSharedPreferences("galdeliaInstallPreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("galdeliaInstallReferrerSent", true).commit();
        // commit writes synchronously, so this call already sees the flag and adds nothing to
        // order or primary.
        tracker.transform(params);

        assertEquals(List.of("primary", "secondary"), order);
        assertEquals(List.of(params), primary);
    }
}
