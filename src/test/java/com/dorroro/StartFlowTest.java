/*
 * Robolectric tests of the start flow: the privacy consent, a splash that waits for both the
 * database service and its timer, MainActivity's list, the privacy link page, and the app-open ad
 * on return to the foreground. Robolectric only records the activities and services a component
 * starts. Each test therefore reads the next Intent from a shadow and builds the next component
 * itself, and it uses idle to move the paused main looper's clock so timers fire.
 */
package com.dorroro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.text.Spanned;
import android.widget.TextView;

import androidx.startup.InitializationProvider;

import com.dorroro.privacy.WebviewActivity;
import com.eitwze.find.the.differences.games.R;
import com.quaravia.finddiff.game.DbCreateService;
import com.quaravia.finddiff.game.MainActivity;
import com.quaravia.finddiff.game.SplashActivity;
import com.quaravia.finddiff.provider.Info;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.game.common.util.Analytics;
import app.game.compare.ImageListFragment;
import app.privacy.PrivacyLinkSpan;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /**
     * Moves the main looper clock forward by the given seconds and runs every task that falls due
     * in that span, delayed tasks included.
     */
    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Returns and removes the oldest activity Intent this activity started, or null. Because each
     * call consumes an Intent, a second call that returns null shows the activity was started only
     * once.
     */
    static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void firstStartAgreesThenSplashWaitsForDatabaseThenMainShowsList() {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_confirm).performClick();
        // Agreeing stores k.ag.priv as true in the Analytics preferences;
        // secondStartSkipsTheDialog seeds the same key to take the other branch.
        assertTrue(Analytics.getPrefs(privacy).getBoolean("k.ag.priv", false));
        assertTrue(privacy.isFinishing());
        Intent toSplash = next(privacy);
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, toSplash).setup().get();
        // Eight seconds pass before the service has run at all, so the assertNull below shows the
        // timer alone is not enough.
        idle(8);
        // no MainActivity before the database service has told the splash it is ready
        assertNull(next(splash));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DbCreateService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(DbCreateService.class, service).create().startCommand(0, 1);
        // The stages table now has rows, so the service finished filling the database before the
        // splash goes on.
        try (Cursor c = splash.getContentResolver().query(Info.stagesUri, null, null, null, null)) {
            assertTrue(c.getCount() > 0);
        }
        idle(8);
        Intent toMain = next(splash);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // A second read finds nothing, so MainActivity was started exactly once.
        assertNull(next(splash));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        // One second lets the activity's fragment transaction commit before the list fragment is
        // looked up by its tag.
        idle(1);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("images") instanceof ImageListFragment);
    }

    @Test
    public void secondStartSkipsTheDialog() {
        Analytics.setBoolean(RuntimeEnvironment.getApplication(), "k.ag.priv", true);
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        // With consent already stored, no dialog is created and the first activity goes straight
        // to the splash.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(SplashActivity.class.getName(), next(privacy).getComponent().getClassName());
    }

    @Test
    public void privacyLinkOpensTheBundledPage() {
        Robolectric.buildActivity(PrivacyActivity.class).setup();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.txt_content);
        Spanned text = (Spanned) content.getText();
        // Clicks the first PrivacyLinkSpan in the dialog text. The page's Intent is then read from
        // the application's shadow rather than from an activity's.
        text.getSpans(0, text.length(), PrivacyLinkSpan.class)[0].onClick(content);
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, web).setup().get();
        // The WebView shadow records the last URL loaded, which must be the page bundled in the
        // app's assets.
        assertEquals("file:///android_asset/privacy.html", shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void splashPausedOverItsTimerStartsMainOnce() {
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        Robolectric.buildService(DbCreateService.class).create().startCommand(0, 1);
        // Paused before its timer runs out: two seconds later nothing has started, and after
        // resume the rest of the timer starts MainActivity once.
        c.pause();
        idle(2);
        assertNull(next(c.get()));
        c.resume();
        idle(8);
        assertNotNull(next(c.get()));
        assertNull(next(c.get()));
    }

    @Test
    public void splashPausedWhileItsAdShowsStartsMainOnce() {
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        Robolectric.buildService(DbCreateService.class).create().startCommand(0, 1);
        // up to the timer's task, which finds the app-open ad loaded and shows it
        while (!c.get().timerDone) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The service ran before the looper did, so the database is already ready when the timer
        // fires.
        assertTrue(c.get().databaseReady);
        // A pause and resume while the ad is up must still lead to a single start of MainActivity.
        c.pause().resume();
        idle(8);
        assertNotNull(next(c.get()));
        assertNull(next(c.get()));
    }

    @Test
    public void backToTheForegroundShowsTheAppOpenAdUnderMainsCover() {
        // as Android would, the manifest's startup provider first: it starts ProcessLifecycleOwner
        Robolectric.setupContentProvider(InitializationProvider.class, "com.eitwze.find.the.differences.games.androidx-startup");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // the first start finds no ad and loads one
        idle(1);
        assertTrue(c.get().getSupportFragmentManager().findFragmentByTag("images") instanceof ImageListFragment);
        // to the background: the process owner sends ON_STOP after its delay; then back
        c.pause().stop();
        idle(1);
        c.restart().resume();
        // Right after the return to the foreground, before any idle, the cover view is already
        // attached over MainActivity.
        assertTrue(c.get().splashView.isAttachedToWindow());
        // the stand-in ad reports showed and dismissed; the cover goes
        idle(1);
        assertNull(c.get().splashView);
        // ProcessLifecycleOwner outlives this test's application: leave it stopped for the tests after this one
        c.pause().stop();
        idle(1);
    }
}
