/*
 * Tests SplashAdManager's app-open ad: loading, showing under a cover, showing on a lifecycle
 * start, and refusing when nothing is loaded. The test subscribes itself to the default EventBus
 * and records each ToggleState's enabled flag in cover, so the list shows in order when the cover
 * was turned on and off. Each test builds a new manager after clearing the remote config
 * singleton.
 */
package com.dorroro.ad.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.activity.ComponentActivity;

import com.google.firebase.provider.FirebaseInitProvider;

import app.ads.model.ToggleState;
import app.main.RemoteConfigManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashAdManagerTest {
    /**
     * Flags in the order they were posted: true when the cover goes up, false when it comes down.
     */
    private final List<Boolean> cover = new ArrayList<>();
    private SplashAdManager manager;

    /**
     * With the default posting thread mode, each event is recorded on the thread that posts it, so
     * a post inside showAd shows up before showAd returns.
     */
    @Subscribe
    public void onToggle(ToggleState state) {
        cover.add(state.enabled);
    }

    @Before
    public void setUp() {
        // Firebase is initialised through its provider first, and the remote config singleton is
        // cleared so this test does not reuse one built for an earlier test's application.
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        RemoteConfigManager.instance = null;
        manager = new SplashAdManager(RuntimeEnvironment.getApplication());
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The default EventBus is process-wide; unregistering stops this instance from collecting
        // events during later tests.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void appOpenAdShowsWithCoverAndReportsDismissal() {
        manager.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isAdReady());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Boolean[] shown = {null};
        manager.showAd(activity, result -> shown[0] = result);
        // The cover goes up during showAd itself; the dismissal and the result callback only
        // arrive once the looper runs.
        assertEquals(Arrays.asList(true), cover);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(true, false), cover);
        assertEquals(Boolean.TRUE, shown[0]);
    }

    @Test
    public void lifecycleStartShowsLoadedAd() {
        manager.loadAd();
        shadowOf(Looper.getMainLooper()).idle();
        ActivityController<ComponentActivity> controller = Robolectric.buildActivity(ComponentActivity.class).create();
        // an owner's ON_START reaches onStart through SplashAdManager_LifecycleAdapter, as the
        // process owner's does
        controller.get().getLifecycle().addObserver(manager);
        controller.start();
        // Starting the owner shows the loaded ad straight away, as the cover flag shows, with no
        // idle needed.
        assertEquals(Arrays.asList(true), cover);
    }

    @Test
    public void noAdMeansNoCoverAndFalse() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Boolean[] shown = {null};
        manager.showAd(activity, result -> shown[0] = result);
        // With nothing loaded the callback gets false right away and no cover is ever posted.
        assertEquals(Boolean.FALSE, shown[0]);
        assertTrue(cover.isEmpty());
        // the refusal starts a load for next time
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.isAdReady());
    }
}
