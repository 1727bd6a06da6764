package com.quaravia.finddifff;

import android.os.Bundle;
import android.transition.Fade;

import c.b.a.k;
import c.m.a.a_2;
import c.m.a.c0;
import c.m.a.k0;
import c.m.a.m;
import c.m.a.p;
import c.t.o;

import com.quaravia.finddifff.story.dao.StoryDao;
import com.quaravia.finddifff.story.dao.StoryRoomDataBase;
import com.quaravia.finddifff.story.dao.StoryRoomDataBase_Impl;
import com.quaravia.storydiff.R;

import app.settings.AppSettings;
import app.sound.MusicPlayer;
import app.sound.SoundManager;
import app.story.dao.StoryDaoImpl;
import app.story.ui.StoryListFragment;

import java.io.IOException;

/**
 * Hosts the story screens and owns the SoundManager and StoryDao for its lifetime.
 */
public class StoryDiffActivity extends p {

    public StoryDao storyDao;
    public SoundManager soundPlayer;

    /**
     * Puts fragment into main_content under tag. animate adds a 500 ms fade, and addToBackStack
     * lets back undo the swap.
     */
    public void showFragment(m fragment, String tag, boolean addToBackStack, boolean animate) {

        // Once the activity is destroyed, calls return here without touching the fragment manager.
        if (isDestroyed()) {
            return;
        }
        c0 fragmentManager = C();

        if (animate) {
            Fade fade = new Fade();
            fade.setDuration(500);
            fragment.j().k = fade;
        }

        k0 transaction = new a_2(fragmentManager);
        transaction.f(R.id.main_content, fragment, tag);

        if (addToBackStack) {
            // add to the back stack without a name
            if (!transaction.h) {
                // Thrown when h is false, so the transaction is never committed.
                throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
            }
            transaction.g = true;
            transaction.i = null;
        }
        transaction.c();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story);
        showFragment(new StoryListFragment(), "list", false, false);

        soundPlayer = new SoundManager(this, AppSettings.instance);

        // start the background music when it is enabled and not playing yet
        MusicPlayer music = soundPlayer.backgroundMusic;
        if (music != null && !music.player.isPlaying()) {
            try {
                if (soundPlayer.settings.isMusicEnabled() && !music.player.isPlaying() && !music.player.isPlaying()) {
                    // Locking on the player and checking the prepared flag make prepare run at
                    // most once per MusicPlayer.
                    synchronized (music) {
                        try {
                            if (!music.prepared) {
                                music.player.prepare();
                                music.prepared = true;
                            }
                        } catch (IllegalStateException ex) {
                            ex.printStackTrace();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        // Reached even when prepare threw, because those exceptions are only
                        // printed.
                        music.player.start();
                    }
                }
            } catch (Throwable ex) {
            }
        }

        // db init
        if (1 != getSharedPreferences("s.t.c", MODE_PRIVATE)
                .getInt("s.t.dbv", 0)) {
            // Runs whenever the stored version is not 1, including a fresh install where it
            // defaults to 0. The delete happens before the builder below opens "story", so an
            // older file is never opened. A new version needs both 1s changed together.
            deleteDatabase("story");
            getSharedPreferences("s.t.c", MODE_PRIVATE)
                    .edit().putInt("s.t.dbv", 1).apply();
        }
        o.a_2 builder = k.i_2.w(this, StoryRoomDataBase.class, "story");
        builder.o_2 = "db/story";
        StoryRoomDataBase_Impl db = (StoryRoomDataBase_Impl) builder.b();

        // lazily create the DAO once per database instance
        StoryDao dao;
        // _storyDao is volatile, so this unlocked read sees a fully built DAO. The second check
        // under the lock stops two threads from each creating one.
        if (db._storyDao != null) {
            dao = db._storyDao;
        } else {
            synchronized (db) {
                if (db._storyDao == null) {
                    db._storyDao = new StoryDaoImpl(db);
                }
                dao = db._storyDao;
            }
        }
        storyDao = dao;
    }

    /**
     * Needs onCreate to have set soundPlayer. Every player is released here and must not be used
     * afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SoundManager sounds = soundPlayer;
        sounds.clickSound.release();
        sounds.correctSound.release();
        sounds.wrongSound.release();
        sounds.hintSound.release();
        sounds.winSound.release();
        sounds.loseSound.release();
        sounds.coinSound.release();
        sounds.menuMusic.player.release();
        sounds.backgroundMusic.player.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        SoundManager sounds = soundPlayer;
        // Counterpart of the pause in onStop.
        if (!sounds.backgroundMusic.player.isPlaying()) {
            sounds.backgroundMusic.player.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        soundPlayer.backgroundMusic.player.pause();
    }
}
