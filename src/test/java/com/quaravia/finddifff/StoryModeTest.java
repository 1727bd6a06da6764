package com.quaravia.finddifff;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.settings.AppSettings;

import com.quaravia.storydiff.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StoryModeTest {

    /** The main game's settings object as MainActivity registers it. */
    static class Host extends AppSettings {
        int hints = 2;
        public boolean isMusicEnabled() { return false; }
        public boolean isSoundEnabled() { return true; }
        public int getHintCount() { return hints; }
        public void addHints(int delta) { hints += delta; }
    }

    Host host = new Host();
    ActivityController<StoryDiffActivity> controller;
    StoryDiffActivity activity;

    @Before
    public void setUp() {
        AppSettings.instance = host;
        // the placeholder sounds play as 1 s of media
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    void start() {
        controller = Robolectric.buildActivity(StoryDiffActivity.class).setup();
        activity = controller.get();
        settle();
    }

    /** Lets background loads finish and the main looper run what they posted. */
    void settle() {
        for (int i = 0; i < 20; i++) {
            try { Thread.sleep(20); } catch (InterruptedException e) { }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    View item(int position) {
        RecyclerView list = activity.findViewById(R.id.content_container);
        return list.getChildAt(position);
    }

    @Test
    public void listShowsStoriesNewAndLocked() {
        start();
        View first = item(0), second = item(1);
        assertEquals("The Lost Key", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals(" x 2", ((TextView) first.findViewById(R.id.appleNum)).getText().toString());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.lock_tag).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.lock_tag).getVisibility());
    }
}
