/*
 * Plays levels of the game screen end to end under Robolectric: levels are read from the Info
 * provider, opened through MainActivity, and played by dispatching touch events to the pictures.
 * Each test then checks the screen's views together with the provider's stages and errors rows.
 * Pictures are decoded on other threads, so the helpers poll the looper with short real sleeps
 * until both are in place. The earlier progress set up before start gives the fixed state the
 * asserts count on, such as level 1 completed and level 3 opening with its first difference found.
 */
package app.game.compare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quaravia.finddiff.game.ListTestBase;
import com.quaravia.finddiff.game.MainActivity;
import com.quaravia.finddiff.game.view.DiffsImageView;
import com.quaravia.finddiff.provider.Info;
import com.eitwze.find.the.differences.games.R;

import app.ad.manager.InterstitialAdManager;
import app.progress.LevelRecord;
import app.progress.SpotRegion;
import effects.particles.system.Emitter;
import effects.particles.system.ParticleField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The game screen through MainActivity and the level database. */
@RunWith(RobolectricTestRunner.class)
public class CompareImagesFragmentTest extends ListTestBase {
    @Override
    public void beforeStart(SharedPreferences prefs) {
        // Later asserts depend on this progress, for example level 3 opening at "1/3" and level 5
        // being locked.
        earlierGames();
    }

    private LevelRecord level(int id) {
        // Selects one stages row by _id, passed as a string argument; the row must exist, since
        // the result of moveToFirst is not checked.
        Cursor cursor = activity.getContentResolver().query(Info.stagesUri, MainActivity.DB_COLUMNS, "_id=?", new String[]{"" + id}, null);
        cursor.moveToFirst();
        LevelRecord record = new LevelRecord(cursor);
        cursor.close();
        return record;
    }

    private int column(android.net.Uri uri, String column, int id) {
        // Reads one int column of one row from either provider table, such as stages score or
        // errors found.
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{column}, "_id=?", new String[]{"" + id}, null);
        cursor.moveToFirst();
        int value = cursor.getInt(0);
        cursor.close();
        return value;
    }

    private CompareImagesFragment game() {
        return (CompareImagesFragment) activity.getSupportFragmentManager().findFragmentByTag("compareimage");
    }

    /** Waits for both pictures (decoded on pool threads, delivered on the main looper). */
    private CompareImagesFragment loaded() throws InterruptedException {
        // Up to 200 rounds, each advancing the looper 50 ms and sleeping 10 ms of real time; the
        // fragment is looked up again each round, so a fragment shown after try again or next is
        // found as well.
        for (int i = 0; i < 200; i++) {
            idle(50);
            CompareImagesFragment game = game();
            // The right picture having both its drawable and its spot bounds is taken as the sign
            // that loading has finished.
            if (game != null && game.diffImageViews[1].getDrawable() != null && game.diffImageViews[1].viewBounds.length > 0) {
                return game;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("pictures not loaded");
    }

    private CompareImagesFragment open(int id) throws InterruptedException {
        activity.openCompareFragment(level(id));
        return loaded();
    }

    /** A tap at (x, y) of the given picture, in its own coordinates. */
    private void tap(CompareImagesFragment game, int side, float x, float y) {
        DiffsImageView view = game.diffImageViews[side];
        long now = SystemClock.uptimeMillis();
        // The picture-local point is offset by the picture's left and top within its parent.
        float cx = view.getLeft() + x, cy = view.getTop() + y;
        game.imagesContainer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cx, cy, 0));
        game.imagesContainer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, cx, cy, 0));
        // 100 ms of looper time lets the tap's effects run before the caller checks them.
        idle(100);
    }

    private void tapSpot(CompareImagesFragment game, int side, int spot) {
        // Padding 0 gives the spot's own bounds, so the centre lies inside the spot.
        RectF bounds = game.diffImageViews[side].spotBounds(spot, 0);
        tap(game, side, bounds.centerX(), bounds.centerY());
    }

    @Test
    public void levelOpensWithBothPicturesAndItsSpots() throws Exception {
        CompareImagesFragment game = open(3);
        DiffsImageView left = game.diffImageViews[0], right = game.diffImageViews[1];
        assertNotNull(left.getDrawable());
        // Both pictures share one spots list, so a state change made on one side shows on the
        // other.
        assertSame(left.spots, right.spots);
        assertEquals(3, left.spots.size());
        assertEquals(SpotRegion.SpotState.found, left.spots.get(0).state);
        assertEquals(SpotRegion.SpotState.hidden, left.spots.get(1).state);
        assertEquals("1/3", game.foundCounter.getText().toString());
        // errors row 8: 220,20-290,80 of a 320x240 picture, fitted into the view
        float scale = Math.min(left.getWidth() / 320f, left.getHeight() / 240f);
        RectF spot = left.spotBounds(1, 0);
        assertEquals(70 * scale, spot.width(), 1f);
        assertTrue(new RectF(0, 0, left.getWidth(), left.getHeight()).contains(spot));
    }

    @Test
    public void tapOnDifferenceMarksItFoundOnBothSidesAndInProvider() throws Exception {
        CompareImagesFragment game = open(4);
        // The tap is on the right picture, yet the found state is read from the left one.
        tapSpot(game, 1, 2);
        assertEquals(SpotRegion.SpotState.found, game.diffImageViews[0].spots.get(2).state);
        // Only errors row 12 is expected to change; row 11 stays unfound.
        assertEquals(1, column(Info.errorsUri, "found", 12));
        assertEquals(0, column(Info.errorsUri, "found", 11));
        assertEquals(1, column(Info.stagesUri, "score", 4));
        assertEquals("1/3", game.foundCounter.getText().toString());
        // A hit costs no heart.
        assertEquals(0, column(Info.stagesUri, "no_hearts", 4));
    }

    @Test
    public void missesCostHeartsAndTheLastShowsGameOverThenTryAgainRestarts() throws Exception {
        CompareImagesFragment game = open(4);
        // (2, 2) near the left picture's corner is a miss: one heart is lost and the device
        // vibrates for 120 ms.
        tap(game, 0, 2, 2);
        assertEquals(1, column(Info.stagesUri, "no_hearts", 4));
        assertEquals(120, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // Four more misses on the right make five, the count after which the game is over.
        for (int i = 0; i < 4; i++) {
            tap(game, 1, 2, 2);
        }
        assertEquals(5, column(Info.stagesUri, "no_hearts", 4));
        assertTrue(game.gameOver);
        // 3 s of looper time lets the game-over popup appear.
        idle(3000);
        assertEquals(View.VISIBLE, game.gameOverPopup.getVisibility());
        assertEquals(View.VISIBLE, game.tryAgainContainer.getVisibility());
        assertEquals(View.GONE, game.nextContainer.getVisibility());
        // After game over a tap on a difference is not scored, so score stays 0.
        tapSpot(game, 0, 0);
        assertEquals(0, column(Info.stagesUri, "score", 4));

        game.tryAgainContainer.findViewById(R.id.game_try_again_button).performClick();
        game = loaded();
        assertFalse(game.gameOver);
        assertEquals(View.GONE, game.gameOverPopup.getVisibility());
        // Restarting clears the lost hearts both in the provider and in the fragment's level data.
        assertEquals(0, column(Info.stagesUri, "no_hearts", 4));
        assertEquals(0, game.levelData.noHearts);
    }

    @Test
    public void lastDifferenceCompletesLevelShowsStarsAndNextOpensTheFollowingLevel() throws Exception {
        assertEquals(1, column(Info.stagesUri, "locked", 5));
        CompareImagesFragment game = open(4);
        for (int i = 0; i < 3; i++) {
            tapSpot(game, 0, i);
        }
        // Finding all three differences completes the level: completed, wascompleted, the unlock
        // of level 5 and the comp_num counter all change together.
        assertEquals(1, column(Info.stagesUri, "completed", 4));
        assertEquals(1, column(Info.stagesUri, "wascompleted", 4));
        assertEquals(0, column(Info.stagesUri, "locked", 5));
        assertEquals(1, activity.getProgressStore().prefs.getInt("comp_num", 0));
        idle(3000);
        for (View medal : game.medalViews) {
            assertEquals(View.VISIBLE, medal.getVisibility());
        }
        // The first star emitter draws into gameOverParticles and already has particles running.
        Emitter stars = game.rightStars[0];
        assertSame(game.gameOverParticles, stars.particleField.getParent());
        assertTrue(stars.activeParticles.size() > 0);

        game.nextContainer.findViewById(R.id.game_next_button).performClick();
        game = loaded();
        assertEquals(5, game.levelData.id);
        // The new level starts with no star emitters and nothing found.
        assertNull(game.rightStars);
        assertEquals("0/3", game.foundCounter.getText().toString());
    }

    @Test
    public void nextLevelPastTheBundledLimitDownloadsThenOpens() throws Exception {
        bucket(true);
        CompareImagesFragment game = open(5);
        for (int i = 0; i < 3; i++) {
            tapSpot(game, 0, i);
        }
        idle(3000);
        game.nextContainer.findViewById(R.id.game_next_button).performClick();
        // The level past the limit is preceded by a loading toast; the test then waits until level
        // 6 is the one showing.
        assertEquals(activity.getString(R.string.loading), ShadowToast.getTextOfLatestToast());
        await(() -> game().levelData.id == 6);
        // Level 6 is expected to use image number 101.
        assertEquals(101, loaded().levelData.imageNr);
    }

    @Test
    public void tilesOfThePlayedAndTheUnlockedLevelAreRedrawnAfterTheGame() throws Exception {
        // A locked tile only shows a toast and opens nothing.
        tile(5).root.performClick();
        assertEquals(activity.getString(R.string.locked_level_text), ShadowToast.getTextOfLatestToast());
        tile(4).root.performClick();
        CompareImagesFragment game = loaded();
        for (int i = 0; i < 3; i++) {
            tapSpot(game, 0, i);
        }
        // Back from the game returns to the list, which must redraw tile 4 as completed and now
        // let tile 5 open.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(1000);
        assertEquals(View.VISIBLE, tile(4).completedFlag.getVisibility());
        tile(5).root.performClick();
        assertEquals(5, loaded().levelData.id);
    }

    @Test
    public void levelCompletedFromThePlayingFilterLeavesIt() throws Exception {
        ViewGroup tags = list().getView().findViewById(R.id.sorting_tags_container);
        tags.getChildAt(1).performClick();
        // level 3, its first difference found before
        tile(1).root.performClick();
        CompareImagesFragment game = loaded();
        // Spot 0 was found before, so spots 1 and 2 complete the level.
        tapSpot(game, 0, 1);
        tapSpot(game, 0, 2);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(1000);
        // The completed level leaves the filtered list: two tiles remain, and tile 1 is now level
        // 4.
        assertEquals(2, list().adapter.getItemCount());
        assertEquals(4, tile(1).levelInfo.id);
    }

    @Test
    public void bannerSitsBelowThePictures() throws Exception {
        // Set before the level opens, so the game screen shows a banner.
        activity.getProgressStore().prefs.edit().putBoolean("ad_e", true).apply();
        CompareImagesFragment game = open(4);
        // Waits until the banner is attached and laid out with a height, as heights are 0 before
        // layout.
        await(() -> game.adContainer.getChildCount() > 0 && game.adContainer.getHeight() > 0);
        // The pictures' bottom edge must not pass below the banner's top.
        assertTrue(game.imagesContainer.getBottom() <= game.adContainer.getTop());
    }

    @Test
    public void onceInterstitialsAreDueEachNextLevelHasOneReady() throws Exception {
        // key_fre_lev_count is 5: five levels were completed before, the first interstitial shown
        activity.getProgressStore().prefs.edit().putInt("comp_num", 5).apply();
        CompareImagesFragment game = open(4);
        for (int i = 0; i < 3; i++) {
            tapSpot(game, 0, i);
        }
        // Completing the level is expected to leave an interstitial loaded before next is tapped.
        await(() -> InterstitialAdManager.getInstance().currentAd != null);
        assertNotNull(InterstitialAdManager.getInstance().currentAd);
        game.nextContainer.findViewById(R.id.game_next_button).performClick();
        idle(1000);
        // shown and closed
        assertNull(InterstitialAdManager.getInstance().currentAd);
    }

    @Test
    public void specialNextLevelAsksOnceAndOpensAfterTheReward() throws Exception {
        // level 1 is completed: it opens showing its result, and the next level is the special one
        CompareImagesFragment game = open(1);
        idle(2000);
        game.nextContainer.findViewById(R.id.game_next_button).performClick();
        // The next level is special, so next first shows a confirm dialog instead of opening it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.special_level_popup), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        // The stored flag records that the dialog was seen, so it is asked only once.
        assertTrue(activity.getProgressStore().prefs.getBoolean("seen_special_lvl_popup", false));
        // the reward arrives 500 ms (real time) after the ad closes
        for (int i = 0; i < 200 && game.levelData.id != 7; i++) {
            // Up to 200 rounds of 50 ms looper time plus 20 ms real sleep, stopping once the held
            // fragment reports level 7.
            idle(50);
            Thread.sleep(20);
        }
        game = loaded();
        assertEquals(7, game.levelData.id);
        // Level 7 belongs to chapter 2.
        assertEquals(2, game.levelData.chapterId);
    }

    @Test
    public void hintBurstsOnFirstUnfoundSpotAndTimerRegeneratesIt() throws Exception {
        CompareImagesFragment game = open(3);
        // The timer's starting count, which the loop below spends in full.
        int hints = activity.hintTimer.hintCount;
        assertTrue(hints > 0);
        for (int i = 0; i < hints; i++) {
            game.hintButton.performClick();
        }
        assertEquals(0, activity.hintTimer.hintCount);
        // Each spent hint is counted in the stage's no_hints column.
        assertEquals(hints, column(Info.stagesUri, "no_hints", 3));
        // the burst starts on a following message and lasts 800 ms
        ViewGroup content = activity.findViewById(R.id.main_content);
        ParticleField burst = null;
        // Runs up to 20 main-looper tasks one at a time and scans main_content after each for the
        // ParticleField that the burst adds.
        for (int task = 0; task < 20 && burst == null; task++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            for (int i = 0; i < content.getChildCount(); i++) {
                if (content.getChildAt(i) instanceof ParticleField) {
                    burst = (ParticleField) content.getChildAt(i);
                }
            }
        }
        // spot 0 is found, so the burst starts at spot 1's centre
        DiffsImageView left = game.diffImageViews[0];
        Rect rect = new Rect();
        left.getHitRect(rect);
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) game.imagesContainer.getLayoutParams();
        RectF spot = left.spotBounds(1, activity.getResources().getDimension(R.dimen.extra_diff_pad));
        Emitter.Particle particle = burst.particles.get(0);
        // The expected start is the spot centre, padded by extra_diff_pad, plus the picture's
        // hit-rect offset and the container's margins, truncated to int and compared within 1.
        assertEquals((int) (spot.centerX() + rect.left + margins.leftMargin), particle.initialX, 1f);
        assertEquals((int) (spot.centerY() + rect.top + margins.topMargin), particle.initialY, 1f);

        // With no hints left a click spends nothing, so no_hints keeps its value.
        game.hintButton.performClick();
        assertEquals(hints, column(Info.stagesUri, "no_hints", 3));
        // 13 s of looper time is expected to regenerate exactly one hint and show the hints-left
        // view again.
        idle(13000);
        assertEquals(1, activity.hintTimer.hintCount);
        assertEquals(View.VISIBLE, game.hintsLeft.getVisibility());
    }

    @Test
    public void backReturnsToTheListWithTheNewProgress() throws Exception {
        CompareImagesFragment game = open(4);
        tapSpot(game, 0, 0);
        // onKeyDown returns true, meaning the activity handled back.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle(1000);
        assertNull(game());
        ImageListFragment list = (ImageListFragment) activity.getSupportFragmentManager().findFragmentByTag("images");
        // The list's cursor is scanned for row 4 to confirm it was reloaded with the new score.
        Cursor rows = list.adapter.cursor;
        int score = -1;
        for (rows.moveToFirst(); !rows.isAfterLast(); rows.moveToNext()) {
            if (rows.getInt(rows.getColumnIndex("_id")) == 4) {
                score = rows.getInt(rows.getColumnIndex("score"));
            }
        }
        assertEquals(1, score);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenshot() throws Exception {
        CompareImagesFragment game = open(3);
        tapSpot(game, 0, 1);
        tap(game, 1, 4, 4);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // next to the test classes, in this build's own output folder
        String classes = getClass().getResource("CompareImagesFragmentTest.class").getPath();
        // The output folder is the part of the class file's path before "/test-classes/"; if that
        // segment is absent, indexOf gives -1 and substring throws.
        File dir = new File(classes.substring(0, classes.indexOf("/test-classes/")), "screenshots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "game.png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Score 2 is spot 0 from the earlier progress plus spot 1 tapped here; the miss at (4, 4)
        // leaves score unchanged.
        assertEquals(2, column(Info.stagesUri, "score", 3));
    }
}
