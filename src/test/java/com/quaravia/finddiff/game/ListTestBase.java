/*
 * Shared setup for tests of MainActivity's level list. Before each test it clears static ad and
 * config singletons and the list's static filter flags, registers the level provider, and lets a
 * subclass write preferences or games through beforeStart. It then starts MainActivity and idles
 * one second. Helpers write games through the provider as the game does, fill a storage folder
 * from bundled assets, pump the main looper, and find fragments, grid tiles and stage columns.
 * controller and activity are replaced each time reopen starts a new activity.
 */
package com.quaravia.finddiff.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.eitwze.find.the.differences.games.R;
import com.google.firebase.FirebaseApp;
import com.google.firebase.storage.FirebaseStorage;
import com.quaravia.finddiff.provider.Info;

import app.ad.manager.InterstitialAdManager;
import app.ad.manager.RewardedAdManager;
import app.ads.banner.BannerAdManager;
import app.async.LevelAdapter;
import app.game.compare.ImageListFragment;
import app.main.RemoteConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

/** MainActivity started as the splash starts it, over the bundled level database. */
public abstract class ListTestBase {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    @Before
    public void setUp() {
        // frames at 60 Hz: the menu's pulse and particles animate without end
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Context context = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(context);
        // The singletons are cleared so each test builds new managers against its own application,
        // not one left from an earlier test.
        RemoteConfigManager.instance = null;
        RewardedAdManager.instance = null;
        InterstitialAdManager.instance = null;
        BannerAdManager.instance = null;
        // The filters are static and outlive a test, so every test starts from the All view.
        ImageListFragment.showAll = true;
        ImageListFragment.showInProgress = false;
        ImageListFragment.showCompleted = false;
        // Registers the provider under its authority, so queries on Info's URIs through the
        // content resolver reach it.
        Robolectric.setupContentProvider(Info.class, "com.quaravia.find.diff.provider.Info");
        // The hook runs before start, so whatever a subclass writes is in place when MainActivity
        // first reads it.
        beforeStart(context.getSharedPreferences(MainActivity.class.getName(), 0));
        start();
    }

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // One second of looper time lets the fragments commit and the first list load finish.
        idle(1000);
    }

    /** MainActivity closed and started again, as by a player back after the games written since. */
    public void reopen() {
        // Full teardown, then a new activity, so the grid loads again from whatever the database
        // now holds.
        controller.pause().stop().destroy();
        start();
    }

    /** A game of level id written through the provider as the game writes it: all three found completes it and unlocks the next. */
    public void played(int id, int found, int hearts, int hints) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("found", 0);
        // First clears every error row of the stage, so a replay with fewer found replaces the
        // earlier game.
        resolver.update(Info.errorsUri, values, "stage_id = ?", new String[]{"" + id});
        values.put("found", 1);
        // The bound marks the first `found` rows when a stage's three error rows are numbered
        // 3*id-2 to 3*id. For example, id 3 with found 1 gives _id < 8, so only row 7 is marked.
        resolver.update(Info.errorsUri, values, "stage_id = ? AND _id < ?", new String[]{"" + id, "" + (3 * id - 2 + found)});
        values = new ContentValues();
        values.put("score", found);
        values.put("no_hearts", hearts);
        values.put("no_hints", hints);
        values.put("time_spent", 30);
        // Integer division: completed is 1 only when all three differences were found, and 0
        // otherwise.
        values.put("completed", found / 3);
        if (found == 3) {
            values.put("wascompleted", 1);
            ContentValues unlock = new ContentValues();
            unlock.put("locked", 0);
            resolver.update(Info.stagesUri, unlock, "_id = ?", new String[]{"" + (id + 1)});
        }
        // Written after the unlock, so both updates are in place when the grid reloads.
        resolver.update(Info.stagesUri, values, "_id = ?", new String[]{"" + id});
    }

    /** Level 1 done without a miss or hint, 2 after losing two hearts, 3 done and begun again (one found). */
    public void earlierGames() {
        played(1, 3, 0, 0);
        played(2, 3, 2, 0);
        played(3, 3, 0, 0);
        // The replay writes completed 0 but no wascompleted, so that column keeps the 1 from the
        // full game just before, and level 4 stays unlocked.
        played(3, 1, 1, 0);
    }

    /** The storage bucket with the pictures of level 101 (copies of level 4's), or its first one only. */
    public void bucket(boolean withSecondPicture) throws Exception {
        // newFolder throws if this folder already exists, so bucket can only be called once per
        // test.
        File base = temp.newFolder("storage");
        // Points the storage base property at the folder; tearDown clears it so later tests see no
        // bucket.
        System.setProperty(FirebaseStorage.BASE_PROPERTY, base.getPath());
        File dir = new File(base, "storage-bucket.example/images");
        assertTrue(dir.mkdirs());
        // Copies level 4's bundled pictures under level 101's names; without the second picture, a
        // level download cannot complete.
        for (String variant : withSecondPicture ? new String[]{"0.jpg", "1.png"} : new String[]{"0.jpg"}) {
            try (InputStream in = activity.getAssets().open("images/img_4_" + variant)) {
                Files.copy(in, new File(dir, "img_101_" + variant).toPath());
            }
        }
    }

    @After
    public void tearDown() {
        System.clearProperty(FirebaseStorage.BASE_PROPERTY);
    }

    /** Preferences of MainActivity (its getPreferences file) before it starts. */
    public void beforeStart(android.content.SharedPreferences prefs) {
    }

    public void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds (pool threads deliver through it). */
    public void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds of 20 ms looper time plus 10 ms of real sleep, about three seconds of
        // waiting. It returns without failing if the condition never holds, so callers assert
        // afterwards.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle(20);
            Thread.sleep(10);
        }
    }

    public Fragment fragment(String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    public ImageListFragment list() {
        return (ImageListFragment) fragment("images");
    }

    public LevelAdapter.LevelViewHolder tile(int position) {
        RecyclerView grid = list().getView().findViewById(R.id.list);
        // Scrolls, then forces a measure and layout pass, so the row at that position is bound now
        // rather than on a later frame. findViewHolderForAdapterPosition returns null for a
        // position that is not laid out.
        grid.scrollToPosition(position);
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        return (LevelAdapter.LevelViewHolder) grid.findViewHolderForAdapterPosition(position);
    }

    public int stage(int id, String column) {
        // Reads one integer column of one stage; the stage's row has to exist for moveToFirst and
        // getInt to return a value.
        try (Cursor cursor = activity.getContentResolver().query(Info.stagesUri, new String[]{column}, "_id = ?", new String[]{"" + id}, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    public void click(View root, int id) {
        root.findViewById(id).performClick();
        // Clicks, then idles 600 ms, the same wait the tests use after their own clicks.
        idle(600);
    }
}
