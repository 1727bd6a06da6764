/*
 * Opens the settings screen from the level list and checks its sound section. That section holds
 * three toggle rows, for music, sound and vibration, and each row flips a boolean preference and
 * its icon. The tests also check that the activity's audio controller and vibrator follow those
 * preferences. beforeStart runs before the activity is built, so the app starts with music off and
 * the media player shadow has media info for any source. Tests reach the rows through rows() and
 * act on the activity's audioController and prefsHolder directly. Sound plays are counted through
 * the sound pool shadow by asset path.
 */
package com.quaravia.finddiff.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eitwze.find.the.differences.games.R;

import app.sound.SoundEffect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The settings screen opened from the level list, and the sounds, music and vibration it switches. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSoundTest extends ListTestBase {
    @Override
    public void beforeStart(SharedPreferences prefs) {
        // Gives every data source empty media info, so the shadow media player can prepare
        // whatever the audio controller loads.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Starting with music off means each test begins with the player silent.
        prefs.edit().putBoolean("has_music", false).apply();
    }

    private ViewGroup rows() {
        click(list().getView(), R.id.settings_button);
        // Row order is music, sound, vibration; the tests index the rows by that position.
        return fragment("settings").getView().findViewById(R.id.entries_sound);
    }

    private int icon(ViewGroup rows, int index) {
        ImageView icon = rows.getChildAt(index).findViewById(R.id.entry_icon);
        // The drawable shadow reports the resource it was inflated from, so icons are compared by
        // selector id.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void eachRowFlipsItsPreferenceAndIcon() {
        ViewGroup rows = rows();
        assertEquals(3, rows.getChildCount());
        String[] keys = {"has_music", "has_sound", "has_vibrate"};
        int[] on = {R.drawable.selector_sett_music_on, R.drawable.selector_sett_sound_on, R.drawable.selector_sett_vibrate_on};
        int[] off = {R.drawable.selector_sett_music_off, R.drawable.selector_sett_sound_off, R.drawable.selector_sett_vibrate_off};
        for (int i = 0; i < 3; i++) {
            // A missing key reads as true. For example, music starts false here, so its icon must
            // be the off selector, and one click turns it true and on.
            boolean before = activity.prefsHolder.prefs.getBoolean(keys[i], true);
            assertEquals(before ? on[i] : off[i], icon(rows, i));
            rows.getChildAt(i).performClick();
            assertEquals(!before, activity.prefsHolder.prefs.getBoolean(keys[i], true));
            assertEquals(before ? off[i] : on[i], icon(rows, i));
        }
    }

    @Test
    public void musicFollowsItsSettingOnResumeAndWhenTurnedOn() {
        // music off: resuming starts none
        controller.pause().stop().restart().start().resume();
        assertFalse(activity.audioController.music.isPlaying());
        ViewGroup rows = rows();
        rows.getChildAt(0).performClick();
        assertTrue(activity.audioController.music.isPlaying());
        // off stops the player; on again prepares the stopped player before it starts
        rows.getChildAt(0).performClick();
        assertFalse(activity.audioController.music.isPlaying());
        // After music is switched off again, another cycle still resumes nothing.
        controller.pause().stop().restart().start().resume();
        assertFalse(activity.audioController.music.isPlaying());
        rows.getChildAt(0).performClick();
        assertTrue(activity.audioController.music.isPlaying());
    }

    private int plays(SoundPool pool) {
        // Only plays recorded under this exact path are counted.
        return shadowOf(pool).getPathPlaybacks("sound/Button.mp3").size();
    }

    @Test
    public void effectsPlayOnlyWithSoundOn() {
        // a sound the pool knows by path, so its plays can be counted
        SoundPool pool = activity.audioController.loader.pool;
        // Replaces the button sound with one the pool loaded by path; otherwise the shadow could
        // not tie its plays to a path.
        activity.audioController.buttonSound = new SoundEffect(pool, pool.load("sound/Button.mp3", 1));
        ViewGroup rows = rows();
        // Opening settings already plays one click.
        assertEquals(1, plays(pool));
        // the click sound comes before the sound row turns sound off
        rows.getChildAt(1).performClick();
        assertEquals(2, plays(pool));
        assertFalse(activity.prefsHolder.isSoundOn());
        // With sound off, the music row click and the back click add no plays, so the count stays
        // 2.
        rows.getChildAt(0).performClick();
        fragment("settings").getView().findViewById(R.id.back_button).performClick();
        assertEquals(2, plays(pool));
    }

    @Test
    public void vibrationFollowsItsSetting() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // With vibration on, a tap reported with false vibrates for 120 ms.
        activity.onDifferenceTapped(false);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(120, shadowOf(vibrator).getMilliseconds());
        // Idling past the 120 ms lets that vibration end, so the final check reflects the setting
        // and not a leftover buzz.
        idle(200);
        rows().getChildAt(2).performClick();
        activity.onDifferenceTapped(false);
        assertFalse(shadowOf(vibrator).isVibrating());
    }
}
