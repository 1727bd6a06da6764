/*
 * Tests the level grid in MainActivity's list fragment over the bundled database, which
 * earlierGames seeds before the activity starts. Each test taps tiles, filter tags or dialog
 * buttons, then reads the outcome from views, the provider or MainActivity's preferences.
 * Thumbnail and level downloads finish on pool threads, so those tests use await to pump the main
 * looper until the result lands. bucket sets up the storage folder that holds level 101's
 * pictures.
 */
package com.quaravia.finddiff.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eitwze.find.the.differences.games.R;
import com.quaravia.finddiff.provider.Info;

import app.async.LevelAdapter;
import app.async.ThumbnailCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The level list from MainActivity: the grid, its filters and tapping each kind of level. */
@RunWith(RobolectricTestRunner.class)
public class LevelListTest extends ListTestBase {
    /**
     * Runs from setUp before MainActivity starts, so the grid's first load already sees the
     * earlier games.
     */
    @Override
    public void beforeStart(SharedPreferences prefs) {
        earlierGames();
    }

    /**
     * Clicks the tag at the given index, which applies that filter, then returns its label, or ""
     * if the tag is not visible. For example, tag(2) gives "Done (2)" below.
     */
    private String tag(int index) {
        ViewGroup tags = list().getView().findViewById(R.id.sorting_tags_container);
        View child = tags.getChildAt(index);
        child.performClick();
        return child.getVisibility() == View.VISIBLE ? ((TextView) child.findViewById(R.id.sort_text)).getText().toString() : "";
    }

    @Test
    public void storyEntranceOpensTheStoryMode() {
        View entrance = list().getView().findViewById(R.id.story_entrance);
        assertEquals("5", ((TextView) entrance.findViewById(R.id.entrance_txt)).getText().toString());
        entrance.performClick();
        assertEquals(com.quaravia.finddifff.StoryDiffActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gridShowsTheDatabaseLevels() {
        LevelAdapter adapter = list().adapter;
        // 100 items in all, placeholder tiles included.
        assertEquals(100, adapter.getItemCount());
        // Image numbers of the first seven tiles: position 1 repeats image 1 as the special level,
        // and position 6 holds level 101.
        int[] images = {1, 1, 2, 3, 4, 5, 101};
        for (int i = 0; i < images.length; i++) {
            assertEquals(images[i], tile(i).levelInfo.imageNr);
        }
        // medals: level 1 without hints and hearts lost, level 2 lost hearts
        assertEquals(View.VISIBLE, tile(0).heartMedal.getVisibility());
        assertEquals(View.GONE, tile(2).heartMedal.getVisibility());
        assertEquals(View.VISIBLE, tile(2).hintMedal.getVisibility());
        // special level: frame and video lock; locked level: lock
        assertEquals(View.VISIBLE, tile(1).specialFrame.getVisibility());
        assertEquals(View.VISIBLE, tile(1).container.getVisibility());
        // Tile 5 is level 5, still locked, because only level 3's full game unlocked anything past
        // it, namely level 4. Level 3 itself is unlocked, so it shows no lock.
        assertEquals(View.VISIBLE, tile(5).container.getVisibility());
        assertEquals(View.GONE, tile(3).container.getVisibility());
        // placeholder tiles count on past the special level
        assertEquals("7", tile(7).numberText.getText().toString());
    }

    @Test
    public void eachFilterTagFiltersAndCountsTheLevelsShown() {
        // a second special level, past the order_id after the last unlocked level (4): not shown
        ContentValues special = new ContentValues();
        special.put("image_nr", 2);
        special.put("chapter_id", 2);
        special.put("order_id", 6);
        special.put("locked", 0);
        // The row is inserted through the provider; reopen then rebuilds the list so the grid
        // reloads from the database.
        activity.getContentResolver().insert(Info.stagesUri, special);
        reopen();
        // Only levels 1 and 2 count as done: level 3's replay with one found wrote completed = 1 /
        // 3 = 0.
        assertEquals("Done (2)", tag(2));
        assertEquals(2, list().adapter.getItemCount());
        assertEquals("Playing (3)", tag(1));
        assertEquals(3, list().adapter.getItemCount());
        assertEquals(4, tile(2).levelInfo.imageNr);
        // All brings the full 100 items back. The filter flags are static, and setUp resets them
        // before each test.
        assertEquals("All (100)", tag(0));
        assertEquals(100, list().adapter.getItemCount());
    }

    @Test
    public void bannerComesOnceAdsAreEnabled() throws Exception {
        ViewGroup ads = list().getView().findViewById(R.id.ad_container);
        assertEquals(0, ads.getChildCount());
        // Turns ads on in MainActivity's preferences; the pause and resume make the activity read
        // them again, and the banner arrives asynchronously, hence the await.
        activity.prefsHolder.prefs.edit().putBoolean("ad_e", true).apply();
        controller.pause().resume();
        await(() -> ads.getChildCount() > 0);
        assertEquals(1, ads.getChildCount());
    }

    @Test
    public void completedMedalLevelOffersRestartAndPreviewAndRestartClearsProgress() {
        // Tile 0 is level 1, completed with medals. Its dialog shows the preview button, and the
        // positive button restarts the level.
        tile(0).root.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.completed_medals), shadowOf(dialog).getTitle().toString());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(600);
        // The restart zeroes the stage's completed flag and score and clears every found error,
        // then opens the compare fragment at list position 0.
        assertEquals(0, stage(1, "completed"));
        assertEquals(0, stage(1, "score"));
        // _count gives the number of matching error rows in a single column.
        try (Cursor cursor = activity.getContentResolver().query(Info.errorsUri, new String[]{"_count"}, "stage_id = ? AND found = ?", new String[]{"1", "1"}, null)) {
            cursor.moveToFirst();
            assertEquals(0, cursor.getInt(0));
        }
        assertNotNull(fragment("compareimage"));
        assertEquals(0, activity.prefsHolder.prefs.getInt("last_played_position", -1));
    }

    @Test
    public void completedLevelWithoutMedalsOffersNoPreview() {
        // Tile 2 is level 2, which lost hearts. Its dialog hides the preview button, and the
        // neutral button leaves its progress alone and opens nothing.
        tile(2).root.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.completed_reset), shadowOf(dialog).getTitle().toString());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(600);
        assertEquals(1, stage(2, "completed"));
        assertNull(fragment("compareimage"));
    }

    /** The tile of level 101, unlocked by playing 4 and 5, once its own thumbnail download (no bucket yet) is over. */
    private LevelAdapter.LevelViewHolder notBundled() throws InterruptedException {
        played(4, 3, 0, 0);
        played(5, 3, 0, 0);
        reopen();
        LevelAdapter.LevelViewHolder holder = tile(6);
        await(() -> holder.progressBar.getVisibility() == View.GONE);
        return holder;
    }

    @Test
    public void levelPastTheBundledLimitDownloadsThenOpens() throws Exception {
        LevelAdapter.LevelViewHolder holder = notBundled();
        // The bucket is created only after the thumbnail attempt has ended, so the tap's level
        // download finds both pictures.
        bucket(true);
        holder.root.performClick();
        // The loading toast appears as soon as the tile is tapped, before the download ends.
        assertEquals(activity.getString(R.string.loading), ShadowToast.getTextOfLatestToast());
        await(() -> fragment("compareimage") != null);
        assertNotNull(fragment("compareimage"));
        // The downloaded second picture lands under the app's files directory in images/.
        assertTrue(new File(activity.getFilesDir(), "images/img_101_1.png").exists());
        assertEquals(View.GONE, holder.progressBar.getVisibility());
    }

    @Test
    public void downloadEndingInTheBackgroundOpensTheLevelOnReturn() throws Exception {
        LevelAdapter.LevelViewHolder holder = notBundled();
        bucket(true);
        holder.root.performClick();
        // The activity goes to the background before the download finishes. On return, the waiting
        // level opens after the looper runs.
        controller.pause().stop();
        await(() -> holder.progressBar.getVisibility() == View.GONE);
        controller.restart().resume();
        idle(600);
        assertNotNull(fragment("compareimage"));
    }

    @Test
    public void failedDownloadToasts() throws Exception {
        LevelAdapter.LevelViewHolder holder = notBundled();
        // With only the first picture in the bucket, the level download fails and the pending
        // toast shows instead.
        bucket(false);
        holder.root.performClick();
        await(() -> activity.getString(R.string.pending_level_text).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(activity.getString(R.string.pending_level_text), ShadowToast.getTextOfLatestToast());
        assertNull(fragment("compareimage"));
    }

    @Test
    public void placeholderTilesAfterTheSpecialTileLookPlain() {
        assertEquals(View.VISIBLE, tile(1).specialFrame.getVisibility());
        // Steps through placeholder positions 7, 16, 25 and so on up to 97, scrolling to each one.
        for (int position = 7; position < 100; position += 9) {
            LevelAdapter.LevelViewHolder holder = tile(position);
            assertEquals(View.GONE, holder.specialFrame.getVisibility());
            assertEquals(View.GONE, holder.specialStar.getVisibility());
            assertEquals(View.VISIBLE, holder.numberText.getVisibility());
        }
    }

    @Test
    public void lateDownloadLeavesARecycledTileAlone() {
        LevelAdapter.LevelViewHolder holder = tile(3);
        // The progress bar is set by hand, so the test can see whether a callback hides it.
        holder.progressBar.setVisibility(View.VISIBLE);
        // a download started for level 101 while this row showed it; the row now shows level 3
        new ThumbnailCallback(list().adapter, holder, 101, new File("none"), tile(6).levelInfo).onResult(false);
        assertEquals(View.VISIBLE, holder.progressBar.getVisibility());
        // A callback whose level matches the row hides the bar, even though the download failed.
        new ThumbnailCallback(list().adapter, holder, 3, new File("none"), holder.levelInfo).onResult(false);
        assertEquals(View.GONE, holder.progressBar.getVisibility());
    }

    @Test
    public void specialLevelAsksOnceThenOpensAfterTheRewardedAd() throws Exception {
        // The first tap on the special tile shows the explanation popup. Its positive button
        // records that the popup was seen and opens the level after the rewarded ad.
        tile(1).root.performClick();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.special_level_popup), shadowOf(popup).getTitle().toString());
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(activity.prefsHolder.prefs.getBoolean("seen_special_lvl_popup", false));
        await(() -> fragment("compareimage") != null);
        assertNotNull(fragment("compareimage"));

        activity.getSupportFragmentManager().popBackStackImmediate();
        tile(1).root.performClick();
        // The second tap creates no new dialog: the latest one is still the first popup.
        assertSame(popup, ShadowAlertDialog.getLatestAlertDialog());
    }
}
