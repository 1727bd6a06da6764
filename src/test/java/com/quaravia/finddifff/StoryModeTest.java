/*
 * Runs the story mode activity under Robolectric. It covers the story list, opening a story (which
 * costs apples), the typed chapter intro, tapping differences on a picture, hints and the rewarded
 * ad once none are left, and loads that finish after the user has left. setUp installs Host as the
 * shared AppSettings and clears the ad and remote config singletons, so each activity builds them
 * anew. Chapter loads and image decoding run off the main thread, so helpers poll with settle
 * until a fragment tag, a list row or an image width appears, rather than idling a fixed time.
 * Story progress and apples live in the Analytics preferences, so tests seed them before start.
 */
package com.quaravia.finddifff;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;

import app.ad.manager.InterstitialAdManager;
import app.ad.manager.RewardedAdManager;
import app.game.common.util.Analytics;
import app.main.RemoteConfigManager;
import app.image.StorageImageLoader;
import app.settings.AppSettings;
import app.story.ui.ChapterFragment;
import app.story.ui.ExitTipsDialogFragment;
import app.story.ui.GainDialogFragment;
import app.story.ui.SimpleTipsDialogFragment;
import app.story.ui.StoryFragment;

import com.quaravia.finddifff.story.dao.StoryDao;
import com.quaravia.finddifff.story.ui.view.GuiderView;
import com.quaravia.finddifff.story.ui.view.StoryImageView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.quaravia.finddiff.game.MainActivity;
import com.quaravia.finddiff.provider.Info;
import com.quaravia.storydiff.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StoryModeTest {

    /** The main game's settings object as MainActivity registers it. */
    static class Host extends AppSettings {
        /**
         * Starts at 2; tests read or reset this field directly to check hints spent and rewarded.
         */
        int hints = 2;
        public boolean isMusicEnabled() { return false; }
        public boolean isSoundEnabled() { return true; }
        public int getHintCount() { return hints; }
        public void addHints(int delta) { hints += delta; }
    }

    /**
     * JUnit makes a new test instance for every test, so the hint count starts at 2 each time.
     */
    Host host = new Host();
    ActivityController<StoryDiffActivity> controller;
    StoryDiffActivity activity;

    @Before
    public void setUp() {
        // Set before the activity is built, so the story screens read hints and sound settings
        // from Host.
        AppSettings.instance = host;
        // the app's start step (manifest provider) and fresh ad managers for this activity
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        // Nulling these singletons forces fresh managers tied to this test's activity instead of
        // one from an earlier test.
        RemoteConfigManager.instance = null;
        InterstitialAdManager.instance = null;
        RewardedAdManager.instance = null;
        // the placeholder sounds play as 1 s of media
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    void start() {
        // setup() runs create, start and resume; settle then lets the list's first loads arrive.
        controller = Robolectric.buildActivity(StoryDiffActivity.class).setup();
        activity = controller.get();
        settle();
    }

    /** Lets background loads finish and the main looper run what they posted. */
    void settle() {
        // Real sleeps give executor threads time to finish, and each looper idle runs what they
        // posted. The 20 rounds cost about 400 ms of wall time and 1 s of looper time.
        for (int i = 0; i < 20; i++) {
            try { Thread.sleep(20); } catch (InterruptedException e) { }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    Fragment page(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Waits for the page that a chapter load (on its own executor thread) puts on screen. */
    Fragment shown(String tag) {
        // Gives up after 100 settles and returns whatever lookup finds, possibly null, so the
        // caller's cast or assertion fails instead of hanging.
        for (int i = 0; i < 100 && (page(tag) == null || !page(tag).isAdded()); i++) {
            settle();
        }
        return page(tag);
    }

    /** Opens the first story and types its intro page to the end. */
    ChapterFragment openFirstStory() {
        start();
        item(0).performClick();
        settle();
        ChapterFragment chapter = (ChapterFragment) shown("dsc");
        // Three seconds of looper time let the intro text finish typing.
        idle(3000);
        return chapter;
    }

    /** Goes on from the intro to the first picture and waits for it. */
    StoryFragment playFirstPicture() {
        return next(openFirstStory());
    }

    StoryFragment next(ChapterFragment chapter) {
        chapter.nextButton.performClick();
        settle();
        return picture();
    }

    StoryFragment picture() {
        StoryFragment picture = (StoryFragment) shown("diff");
        // imageWidth stays 0 until the picture has been decoded and set on the view.
        for (int i = 0; i < 100 && picture.imageView.imageWidth == 0; i++) {
            settle();
        }
        return picture;
    }

    /** Taps the picture at a point given in picture pixels. */
    void tap(StoryImageView view, float x, float y) {
        // Maps picture pixels to view coordinates through the view's scale and translation. For
        // example, scale 2 and translate 10 put picture x 150 at view x 310.
        float vx = view.getTranslateX() + x * view.getScale(), vy = view.getTranslateY() + y * view.getScale();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, vx, vy, 0));
        // An up 50 ms after the down at the same point reads as a tap; the 400 ms idle lets the
        // reply animation play.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, vx, vy, 0));
        idle(400);
    }

    /** The list's row once the list is back on screen and its progress load has filled it. */
    View item(int position) {
        for (int i = 0; i < 100 && row(position) == null; i++) {
            settle();
        }
        return row(position);
    }

    View row(int position) {
        View list = page("list").getView();
        // Null while the list fragment has no view, or before the adapter has bound that row, so
        // item() keeps waiting.
        return list == null ? null : ((RecyclerView) list.findViewById(R.id.content_container)).getChildAt(position);
    }

    @Test
    public void listShowsStoriesNewAndLocked() {
        start();
        View first = item(0), second = item(1);
        assertEquals("The Lost Key", ((TextView) first.findViewById(R.id.title)).getText().toString());
        // The first story is open and shows its apple cost; the second is locked.
        assertEquals(" x 2", ((TextView) first.findViewById(R.id.appleNum)).getText().toString());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.lock_tag).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.lock_tag).getVisibility());
    }

    @Test
    public void musicOffStaysSilentWhenTheActivityComesBack() {
        // music switched off in the main game's settings; the story opened from the level list's entrance
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // Mode 0 is private mode; the file name is MainActivity's class name, so the story side
        // reads the same music flag.
        context.getSharedPreferences(MainActivity.class.getName(), 0).edit().putBoolean("has_music", false).apply();
        Robolectric.setupContentProvider(Info.class, "com.quaravia.find.diff.provider.Info");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1000);
        main.findViewById(R.id.story_entrance).performClick();
        // Building the story activity from the intent the entrance click started gives it the same
        // extras a real launch would.
        controller = Robolectric.buildActivity(StoryDiffActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        activity = controller.get();
        settle();
        // The resume that follows a restart must not start the music again.
        controller.pause().stop().restart().resume();
        assertFalse(activity.soundPlayer.music.player.isPlaying());
    }

    @Test
    public void listShowsProgressAndCompletion() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // Story 1 at progress 3 is tagged complete; story 2 at progress 1 is unlocked and shows
        // 1/1.
        Analytics.getPrefs(context).edit().putInt("progress.st.1", 3).putInt("progress.st.2", 1).commit();
        start();
        assertEquals(View.VISIBLE, item(0).findViewById(R.id.complete_tag).getVisibility());
        assertEquals(View.INVISIBLE, item(1).findViewById(R.id.lock_tag).getVisibility());
        assertEquals("1/1", ((TextView) item(1).findViewById(R.id.txt_progress)).getText().toString());
    }

    @Test
    public void openingChargesOnceAndResumesAtTheSavedChapter() {
        ChapterFragment chapter = openFirstStory();
        // Opening costs two apples, taking the starting 5 down to 3.
        assertEquals(3, Analytics.getApples(activity));
        assertEquals(activity.getString(R.string.start), chapter.titleText.getText().toString());
        activity.onBackPressed();
        settle();
        // Progress is saved when the story opens, so the list now shows 1/2.
        assertEquals("1/2", ((TextView) item(0).findViewById(R.id.txt_progress)).getText().toString());
        item(0).performClick();
        settle();
        // Reopening the same story costs nothing, so the count stays at 3.
        assertEquals(3, Analytics.getApples(activity));
        StoryFragment picture = (StoryFragment) shown("diff");
        // The saved progress of 1 reopens straight at that chapter's picture, which has two
        // differences.
        assertEquals(1, picture.storyData.progress);
        assertEquals(2, picture.chapter.diffs.size());
    }

    @Test
    public void chapterTextTypesThenNextOpensThePicture() {
        ChapterFragment chapter = openFirstStory();
        assertEquals("Mia cannot find the key to the old house.", chapter.contentView.getText().toString());
        assertEquals(View.VISIBLE, chapter.nextButton.getVisibility());
        StoryFragment picture = next(chapter);
        assertEquals("file:///android_asset/st_img/s1_lv1.png", picture.chapter.imagePath);
        // The view records the bundled picture's decoded width of 300 pixels.
        assertEquals(300, picture.imageView.imageWidth);
    }

    @Test
    public void missShowsMarkerAndFindingAllFinishesTheChapter() {
        StoryFragment picture = playFirstPicture();
        // The counter is attached before any tap, so it sees only views added by the taps.
        ViewGroupCounter content = new ViewGroupCounter(activity);
        // A tap away from any difference adds one miss marker.
        tap(picture.imageView, 150, 150);
        assertEquals(1, content.added);
        // Finding a difference shows its tag view and adds one more view to the content.
        tap(picture.imageView, 50, 50);
        assertEquals(2, content.added);
        assertEquals(View.VISIBLE, picture.tagViews.get(0).getVisibility());
        // The second difference finishes the chapter, so the next chapter's intro opens with
        // progress 1, title 1/2 and no star.
        tap(picture.imageView, 230, 150);
        settle();
        ChapterFragment chapter = (ChapterFragment) shown("dsc");
        assertEquals(1, chapter.story.progress);
        assertEquals("1/2", chapter.titleText.getText().toString());
        assertEquals(View.INVISIBLE, chapter.levelStar.getVisibility());
    }

    @Test
    public void lastChapterCompletesTheStoryAndGivesThreeHints() {
        // Progress 2 puts story 1 at its last chapter, so opening it goes straight to the picture.
        Analytics.getPrefs(org.robolectric.RuntimeEnvironment.getApplication()).edit().putInt("progress.st.1", 2).commit();
        start();
        item(0).performClick();
        settle();
        StoryFragment picture = picture();
        tap(picture.imageView, 50, 50);
        tap(picture.imageView, 150, 100);
        tap(picture.imageView, 250, 150);
        settle();
        ChapterFragment last = (ChapterFragment) shown("dsc");
        assertEquals(View.VISIBLE, last.levelStar.getVisibility());
        assertEquals(activity.getString(R.string.ok), last.nextButton.getText().toString());
        GainDialogFragment gain = (GainDialogFragment) page("gainDialog");
        // A back key down and up leaves the gain dialog showing; only its button closes it.
        gain.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        gain.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(gain.getDialog().isShowing());
        gain.getDialog().findViewById(R.id.btn).performClick();
        settle();
        // The gain button adds three hints: 2 + 3 = 5.
        assertEquals(5, host.hints);
        last.nextButton.performClick();
        settle();
        // Back on the list, story 1 is tagged complete and story 2 is unlocked.
        assertEquals(View.VISIBLE, item(0).findViewById(R.id.complete_tag).getVisibility());
        assertEquals(View.INVISIBLE, item(1).findViewById(R.id.lock_tag).getVisibility());
    }

    @Test
    public void hintShowsTheGuiderAndLowersTheCount() {
        StoryFragment picture = playFirstPicture();
        // One hint is spent (2 to 1), the guider gets bounds, and taps on the picture are switched
        // off while it shows.
        picture.getView().findViewById(R.id.hints).performClick();
        assertEquals(1, host.hints);
        assertEquals("1", picture.hintsText.getText().toString());
        GuiderView guider = picture.getView().findViewById(R.id.guide_view);
        assertFalse(guider.bounds.isEmpty());
        assertFalse(picture.imageView.touchEnabled);
    }

    @Test
    public void noHintsLeftOffersTheRewardedAd() {
        // With no hints left, the hint button goes to the rewarded ad instead of the guider.
        host.hints = 0;
        StoryFragment picture = playFirstPicture();
        picture.getView().findViewById(R.id.hints).performClick();
        // the reward comes shortly after the ad closes
        for (int i = 0; i < 20 && host.hints == 0; i++) {
            settle();
        }
        // The reward adds exactly one hint, and the label shows it.
        assertEquals(1, host.hints);
        assertEquals("1", picture.hintsText.getText().toString());
    }

    @Test
    public void turkishTitleIsTakenFromItsOwnColumn() {
        Locale locale = Locale.getDefault();
        // Under a Turkish locale the first title comes from its Turkish column, while the second
        // row shows the default title.
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            start();
            assertEquals("Kayip Anahtar", ((TextView) item(0).findViewById(R.id.title)).getText().toString());
            assertEquals("The Red Boat", ((TextView) item(1).findViewById(R.id.title)).getText().toString());
        } finally {
            // Restored in finally so the changed default cannot leak into tests that run later in
            // the same JVM.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void noApplesShowsTheExitTips() {
        // Taking 4 apples leaves 1, less than the 2 needed, so the exit tips show and nothing is
        // charged.
        Analytics.addApples(org.robolectric.RuntimeEnvironment.getApplication(), -4);
        start();
        item(0).performClick();
        settle();
        ExitTipsDialogFragment tips = (ExitTipsDialogFragment) page("TipsDialog");
        assertEquals(activity.getString(R.string.no_apple), tips.message);
        assertEquals(1, Analytics.getApples(activity));
    }

    @Test
    public void noNetworkShowsTheSimpleTips() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // With no active network the simple tips show, and the apples stay at 5 because nothing is
        // charged.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start();
        item(0).performClick();
        settle();
        SimpleTipsDialogFragment tips = (SimpleTipsDialogFragment) page("TipsDialog");
        assertEquals(activity.getString(R.string.no_net), tips.message);
        assertEquals(5, Analytics.getApples(activity));
    }

    /** Pictures not bundled with the app: the loader asks storage (none set here), which answers later. */
    @Test
    public void leavingThePictureBeforeItsDownloadAnswersKeepsTheAppRunning() {
        // Progress 1 makes the picture of chapter 2 the one that will load.
        Analytics.getPrefs(org.robolectric.RuntimeEnvironment.getApplication()).edit().putInt("progress.st.1", 1).commit();
        start();
        // Waits for the list before emptying assetNames, so the list's own loads are already done.
        item(0);
        // An empty name list makes the loader treat the picture as not bundled and ask storage for
        // it.
        StorageImageLoader.instance.assetNames = new String[0];
        try {
            item(0).performClick();
            // one main-thread task at a time, so the user leaves before storage's answer is handled
            for (int i = 0; i < 500 && (page("diff") == null || page("diff").getView() == null); i++) {
                if (shadowOf(Looper.getMainLooper()).isIdle()) {
                    try { Thread.sleep(10); } catch (InterruptedException e) { }
                } else {
                    shadowOf(Looper.getMainLooper()).runOneTask();
                }
            }
            // The activity is destroyed first; settle then lets the late answer arrive against a
            // destroyed activity.
            controller.pause().stop().destroy();
            settle();
            assertTrue(activity.isDestroyed());
        } finally {
            // Restored in finally so the shared loader instance is back to normal for later tests.
            StorageImageLoader.instance.assetNames = null;
        }
    }

    /** Makes the chapter loads wait until the returned latch is counted down, as a slow disk would. */
    CountDownLatch slowChapterLoads() {
        CountDownLatch gate = new CountDownLatch(1);
        StoryDao dao = activity.storyDao;
        // The proxy wraps every StoryDao method: it waits up to 10 s on the gate, then calls the
        // real dao with the same arguments. After a timeout it goes ahead anyway.
        activity.storyDao = (StoryDao) Proxy.newProxyInstance(StoryDao.class.getClassLoader(), new Class<?>[]{StoryDao.class}, (proxy, method, args) -> {
            gate.await(10, TimeUnit.SECONDS);
            return method.invoke(dao, args);
        });
        return gate;
    }

    @Test
    public void leavingTheStoryWhileItsChapterLoadsOpensNothingAndGivesTheApplesBack() {
        start();
        CountDownLatch gate = slowChapterLoads();
        item(0).performClick();
        // The apples are taken at the click, before the held load can finish.
        assertEquals(3, Analytics.getApples(activity));
        activity.onBackPressed();
        // The activity is gone before the gate opens, so the load finishes with nothing left to
        // show.
        controller.pause().stop().destroy();
        gate.countDown();
        // Polls until the two apples are refunded, so 3 returns to 5.
        for (int i = 0; i < 20 && Analytics.getApples(activity) != 5; i++) {
            settle();
        }
        assertEquals(5, Analytics.getApples(activity));
    }

    @Test
    public void backFromTheIntroWhileTheNextChapterLoadsStaysOnTheList() {
        ChapterFragment chapter = openFirstStory();
        CountDownLatch gate = slowChapterLoads();
        chapter.nextButton.performClick();
        // Back is pressed while the next chapter's load is still held at the gate.
        chapter.getView().findViewById(R.id.top_back).performClick();
        settle();
        gate.countDown();
        settle();
        settle();
        // When the load is let through afterwards, no picture page is added, and the list is still
        // shown.
        assertNull(page("diff"));
        assertNotNull(item(0));
    }

    /** Counts the views added to the activity's content (miss markers, flying icons). */
    static class ViewGroupCounter implements android.view.ViewGroup.OnHierarchyChangeListener {
        /**
         * Counts additions only; removals are ignored, so the number never goes down.
         */
        int added;
        ViewGroupCounter(Activity activity) {
            ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).setOnHierarchyChangeListener(this);
        }
        public void onChildViewAdded(View parent, View child) {
            added++;
        }
        public void onChildViewRemoved(View parent, View child) {
        }
    }
}
