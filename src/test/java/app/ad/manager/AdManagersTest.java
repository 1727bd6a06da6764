/*
 * Drives the interstitial and rewarded ad managers under Robolectric against a real Activity,
 * where queued main-looper work runs only when a test idles the looper. Remote config values come
 * from a JSON file written per test, and the manager singletons are cleared before each test, so
 * every test loads its ads from scratch. Rewarded results arrive from a timer thread, so those
 * tests mix looper idling with real sleeps.
 */
package app.ad.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.ad.admob.InterstitialLoaderListener;
import app.ad.admob.RewardedLoaderListener;
import app.main.RemoteConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdManagersTest {
    private Activity activity;

    @Before
    public void setUp() {
        // the firebase start-up provider, which Robolectric does not start by itself
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // Cleared before the activity is built so that getInstance makes fresh managers; otherwise
        // ads loaded in one test would carry over into the next.
        RemoteConfigManager.instance = null;
        InterstitialAdManager.instance = null;
        RewardedAdManager.instance = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Without this, one test's remote file would keep feeding the next test's config.
        System.clearProperty(FirebaseRemoteConfig.SOURCE_PROPERTY);
    }

    /** Remote values as the app gets them: fetched from the configured source, then activated. */
    private static void remote(String json) throws Exception {
        // A new temporary file for each call; deleteOnExit removes it when the JVM ends.
        File source = File.createTempFile("remote", ".json");
        source.deleteOnExit();
        Files.write(source.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty(FirebaseRemoteConfig.SOURCE_PROPERTY, source.getPath());
        FirebaseRemoteConfig config = RemoteConfigManager.getInstance().remoteConfig;
        // Fetched values take effect only after activate, so both calls are needed, in this order.
        config.fetch();
        config.activate();
    }

    private static void idle() {
        // Runs the tasks already due on the main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void interstitialShowsAndRunsActionAfterClose() {
        InterstitialAdManager manager = InterstitialAdManager.getInstance();
        manager.preload(activity, false);
        idle();
        assertNotNull(manager.currentAd);
        boolean[] ran = {false};
        // showAd does not run the action itself; the action runs only after the looper has
        // processed the show and the close.
        manager.showAd(activity, () -> ran[0] = true);
        assertFalse(ran[0]);
        idle();
        assertTrue(ran[0]);
        assertNull(manager.currentAd);
    }

    @Test
    public void interstitialThatFailsToShowStillRunsActionAfterwards() {
        InterstitialAdManager manager = InterstitialAdManager.getInstance();
        manager.preload(activity, false);
        idle();
        InterstitialAd ad = manager.currentAd.ad;
        manager.showAd(activity, () -> { });
        idle();
        // the same ad handed over again: the stand-in shows an ad once, so this show fails
        new InterstitialLoaderListener(manager.loader, activity).onAdLoaded(ad);
        boolean[] ran = {false};
        manager.showAd(activity, () -> ran[0] = true);
        idle();
        assertTrue(ran[0]);
        assertNull(manager.currentAd);
    }

    @Test
    public void expiredInterstitialIsReplacedBeforeShow() {
        InterstitialAdManager manager = InterstitialAdManager.getInstance();
        manager.preload(activity, false);
        idle();
        InterstitialAd old = manager.currentAd.ad;
        // rm_config keeps an interstitial for an hour
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(61));
        manager.preload(activity, false);
        idle();
        assertNotSame(old, manager.currentAd.ad);
        assertFalse(manager.isExpired(manager.currentAd));
    }

    @Test
    public void nextUnitIdIsTriedAfterFailure() throws Exception {
        // The list splits into a blank first id and "interstitial-unit-2". The first load is
        // expected to fail and leave currentAd null, and within 2 s of looper time the loader
        // should move to the second id and load.
        remote("{\"main_admob_interstitial_ids\": \" ,interstitial-unit-2\"}");
        InterstitialAdManager manager = InterstitialAdManager.getInstance();
        manager.preload(activity, false);
        idle();
        assertNull(manager.currentAd);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("interstitial-unit-2", manager.loader.adUnitId);
        assertNotNull(manager.currentAd);
    }

    @Test
    public void rewardedGrantsRewardAfterClose() throws Exception {
        RewardedAdManager manager = RewardedAdManager.getInstance();
        manager.load(activity, false);
        idle();
        assertTrue(manager.hasReadyAd());
        Boolean[] result = {null};
        manager.showReward(activity, r -> result[0] = r, () -> true);
        // the result comes 500 ms after the ad closes
        for (int i = 0; i < 500 && result[0] == null; i++) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(Boolean.TRUE, result[0]);
        assertFalse(manager.hasReadyAd());
    }

    @Test
    public void rewardedThatFailsToShowReportsNoReward() throws Exception {
        RewardedAdManager manager = RewardedAdManager.getInstance();
        manager.load(activity, false);
        idle();
        RewardedAd ad = manager.readyAds.getFirst().ad;
        // One slot per show: result[0] for the first show, result[1] for the repeated ad.
        Boolean[] result = {null, null};
        manager.showReward(activity, r -> result[0] = r, () -> true);
        // The first show's result is waited for but not checked.
        awaitResult(result, 0);
        // the same ad handed over again: the stand-in shows an ad once, so this show fails
        new RewardedLoaderListener(manager.loader, activity).onAdLoaded(ad);
        manager.showReward(activity, r -> result[1] = r, () -> true);
        awaitResult(result, 1);
        assertEquals(Boolean.FALSE, result[1]);
        assertNull(manager.currentAd);
    }

    /** The reward result comes 500 ms after the ad closes, through a timer thread. */
    private static void awaitResult(Boolean[] result, int index) throws InterruptedException {
        // Returns quietly on timeout with the slot still null, which leaves the caller's assert to
        // fail.
        for (int i = 0; i < 500 && result[index] == null; i++) {
            idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void rewardedReportsNoRewardWhenLoadFails() throws Exception {
        // The failed load here is expected to report FALSE after a single idle, with no wait on
        // the timer thread.
        remote("{\"app_vid_admob_ad_id\": \"\"}");
        Boolean[] result = {null};
        RewardedAdManager.getInstance().showReward(activity, r -> result[0] = r, () -> true);
        idle();
        assertEquals(Boolean.FALSE, result[0]);
    }
}
