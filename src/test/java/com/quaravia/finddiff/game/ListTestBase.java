package com.quaravia.finddiff.game;

import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** MainActivity started as the splash starts it, over the bundled level database. */
public abstract class ListTestBase {
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    @Before
    public void setUp() {
        // frames at 60 Hz: the menu's pulse and particles animate without end
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        Context context = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(context);
        RemoteConfigManager.instance = null;
        RewardedAdManager.instance = null;
        InterstitialAdManager.instance = null;
        BannerAdManager.instance = null;
        ImageListFragment.showAll = true;
        ImageListFragment.showInProgress = false;
        ImageListFragment.showCompleted = false;
        Robolectric.setupContentProvider(Info.class, "com.quaravia.find.diff.provider.Info");
        beforeStart(context.getSharedPreferences(MainActivity.class.getName(), 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(1000);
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
        grid.scrollToPosition(position);
        grid.measure(View.MeasureSpec.makeMeasureSpec(grid.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(grid.getHeight(), View.MeasureSpec.EXACTLY));
        grid.layout(grid.getLeft(), grid.getTop(), grid.getRight(), grid.getBottom());
        return (LevelAdapter.LevelViewHolder) grid.findViewHolderForAdapterPosition(position);
    }

    public int stage(int id, String column) {
        try (Cursor cursor = activity.getContentResolver().query(Info.stagesUri, new String[]{column}, "_id = ?", new String[]{"" + id}, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    public void click(View root, int id) {
        root.findViewById(id).performClick();
        idle(600);
    }
}
