/*
 * Drives the main menu that the level list's back button opens. It checks that start and back move
 * between the menu and the list, and that the rate button opens a prompt whose kind, counters and
 * outcome end up in the activity's shared preferences. Every test begins with menu(), which leaves
 * the menu resumed with its particles stopped. rate() then clicks the rate button and looks the
 * prompt up by its fragment tag. Each action is followed by idle, so posted work and animations
 * finish before anything is asserted.
 */
package com.quaravia.finddiff.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;

import androidx.fragment.app.DialogFragment;

import com.eitwze.find.the.differences.games.R;

import app.game.compare.MainMenuFragment;
import app.game.compare.RateDialog;
import app.game.compare.RateSimpleDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main menu under the level list, and the rating prompts it opens. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuRateTest extends ListTestBase {

    /** The menu, its particles launched and stopped again (they make every test frame slow). */
    private MainMenuFragment quiet() {
        // A short idle lets the transaction that shows the menu commit, so the tag lookup finds a
        // resumed fragment.
        idle(50);
        MainMenuFragment menu = (MainMenuFragment) fragment("mainmenu");
        assertTrue(menu.isResumed());
        menu.stopParticles();
        // The longer idle lets the stopped particles and the menu's entry animation run out, so
        // later frames stay cheap.
        idle(600);
        return menu;
    }

    private MainMenuFragment menu() {
        list().getView().findViewById(R.id.back_button).performClick();
        return quiet();
    }

    private DialogFragment rate(MainMenuFragment menu) {
        click(menu.getView(), R.id.rate);
        // Returns null when the click opened no prompt, which is how the already-rated case is
        // checked.
        return (DialogFragment) fragment("rateee_dialog");
    }

    @Test
    public void startOpensTheListAndBackReturnsToTheMenu() {
        MainMenuFragment menu = menu();
        assertNull(fragment("images"));
        click(menu.getView(), R.id.start_game_button);
        assertTrue(list().isResumed());
        activity.onBackPressed();
        quiet();
    }

    @Test
    public void rateShowsTheDialogRateTypeAsksThenTheOther() {
        MainMenuFragment menu = menu();
        DialogFragment first = rate(menu);
        // rate_type 1 (rm_config): the star dialog first
        assertTrue(first instanceof RateDialog);
        // Dismissing and idling removes the first prompt, so the second click can add a fresh one
        // under the same tag.
        first.dismiss();
        idle(600);
        assertTrue(rate(menu) instanceof RateSimpleDialog);
        // Each prompt shown adds one to the count, so two clicks leave it at 2.
        assertEquals(2, activity.prefsHolder.prefs.getInt("rateshow_count", 0));
    }

    @Test
    public void fiveStarsOpenTheStoreAndHideTheRateButton() {
        MainMenuFragment menu = menu();
        AlertDialog dialog = (AlertDialog) rate(menu).getDialog();
        // The positive button stays disabled until a rating is chosen.
        assertTrue(!dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(600);
        // The store launch is seen as the next intent the activity started; nothing is actually
        // opened.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), store.getDataString());
        assertTrue(activity.prefsHolder.prefs.getBoolean("has_rated", false));
        // Rating hides the whole rate container, not just the button.
        assertEquals(View.GONE, menu.getView().findViewById(R.id.rate_container).getVisibility());
        // rated: no further prompt
        assertNull(rate(menu));
    }

    @Test
    public void dismissingCountsAPostponement() {
        MainMenuFragment menu = menu();
        AlertDialog dialog = (AlertDialog) rate(menu).getDialog();
        // The negative button is the dismiss path under test here.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(600);
        // One dismissal stores one postponement and a show time, and opens nothing.
        assertEquals(1, activity.prefsHolder.prefs.getInt("has_postponed_rated", 0));
        assertTrue(activity.prefsHolder.prefs.getLong("last_rate_show_time", 0) > 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
