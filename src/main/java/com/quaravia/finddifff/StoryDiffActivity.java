/*
 * Hosts the story screens in one container and owns the sound and database objects behind them.
 * onCreate shows the story list, builds a SoundManager and starts music if it is enabled, then
 * resets the database file when a stored marker is not 1 and builds the Room database from the
 * bundled asset. onResume and onStop resume and pause the music, and onDestroy releases the sound
 * pool and player. All three read soundPlayer, which only onCreate sets.
 */
package com.quaravia.finddifff;

import android.os.Bundle;
import android.transition.Fade;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.room.Room;

import com.quaravia.finddifff.story.dao.StoryDao;
import com.quaravia.finddifff.story.dao.StoryRoomDataBase;
import com.quaravia.finddifff.story.dao.StoryRoomDataBase_Impl;
import com.quaravia.storydiff.R;

import app.settings.AppSettings;
import app.async.MusicPlayer;
import app.sound.SoundManager;
import app.story.dao.StoryDaoImpl;
import app.story.ui.StoryListFragment;

import java.io.IOException;

public class StoryDiffActivity extends FragmentActivity {

    /**
     * Null until the end of onCreate.
     */
    public StoryDao storyDao;
    public SoundManager soundPlayer;

    /**
     * Replaces whatever is in main_content with the given fragment under the tag; with
     * addToBackStack, Back restores the previous fragment.
     */
    public void showFragment(Fragment fragment, String tag, boolean addToBackStack, boolean animate) {

        // The fragment manager of a destroyed activity rejects transactions, so the request is
        // dropped.
        if (isDestroyed()) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();

        if (animate) {
            Fade fade = new Fade();
            fade.setDuration(500);
            // Only the incoming fragment gets the 500 ms fade; the outgoing one has no exit
            // transition.
            fragment.setEnterTransition(fade);
        }

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.main_content, fragment, tag);

        if (addToBackStack) {
            // add to the back stack without a name
            transaction.addToBackStack(null);
        }
        // commit is asynchronous, so the replace happens on a later main-thread pass.
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story);
        // No back stack entry, so the list is the root and Back from it leaves the activity.
        showFragment(new StoryListFragment(), "list", false, false);

        soundPlayer = new SoundManager(this, AppSettings.instance);

        // start the background music when it is enabled and not playing yet
        MusicPlayer music = soundPlayer.music;
        if (music != null && !music.player.isPlaying()) {
            // Any Throwable from starting the music is swallowed, so a sound failure never stops
            // the database setup below.
            try {
                if (soundPlayer.soundGate.isMusicEnabled() && !music.player.isPlaying()) {
                    // The prepared flag is read and set under this lock, so prepare runs at most
                    // once among callers that lock the same object.
                    synchronized (music) {
                        try {
                            if (!music.prepared) {
                                music.player.prepare();
                                music.prepared = true;
                            }
                        } catch (IllegalStateException ex) {
                            // A failed prepare is only printed; start below still runs.
                            ex.printStackTrace();
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        music.player.start();
                    }
                }
            } catch (Throwable ex) {
            }
        }

        // db init
        if (1 != getSharedPreferences("s.t.c", MODE_PRIVATE)
                .getInt("s.t.dbv", 0)) {
            // Deleting the file makes createFromAsset copy db/story again, because Room copies the
            // asset only when no database file exists. Example: first run reads the default 0, so
            // the file is deleted and 1 is stored; the next launch reads 1 and keeps the file.
            deleteDatabase("story");
            getSharedPreferences("s.t.c", MODE_PRIVATE)
                    .edit().putInt("s.t.dbv", 1).apply();
        }
        // Room instantiates the StoryRoomDataBase_Impl subclass, which the cast relies on; build
        // does not open the file, and the first query does.
        StoryRoomDataBase_Impl db = (StoryRoomDataBase_Impl) Room.databaseBuilder(this, StoryRoomDataBase.class, "story")
                .createFromAsset("db/story").build();

        // lazily create the DAO once per database instance
        StoryDao dao;
        // Double-checked on the volatile _storyDao field, with the lock on the database object, so
        // one DAO is created per database instance.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        SoundManager sounds = soundPlayer;
        sounds.loader.pool.release();
        sounds.music.player.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        SoundManager sounds = soundPlayer;
        // Relies on onCreate having prepared the player.
        if (sounds.soundGate.isMusicEnabled() && !sounds.music.player.isPlaying()) {
            sounds.music.player.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pauses regardless of the music setting; onResume restarts it only when enabled.
        soundPlayer.music.player.pause();
    }
}
