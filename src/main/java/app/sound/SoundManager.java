/*
 * Builds all the game's audio at construction: a looping background music player read from assets,
 * and seven sound effects preloaded through one SoundLoader. Effects are played through
 * playIfEnabled, which checks the settings gate on every call, so a change to the setting applies
 * from the next play onward.
 */
package app.sound;

import android.app.Activity;

import app.async.MusicPlayer;
import app.settings.AppSettings;

import java.io.IOException;

public class SoundManager {
    public AppSettings soundGate;
    public SoundLoader loader;

    // bgm
    public MusicPlayer music;

    // sounds
    public SoundEffect buttonClick;
    public SoundEffect found;
    public SoundEffect reward;
    public SoundEffect notFound;
    public SoundEffect storySuccess;
    public SoundEffect typeSound;
    public SoundEffect medal;

    public SoundManager(Activity activity, AppSettings soundGate) {
        this.soundGate = soundGate;
        loader = new SoundLoader(activity);

        MusicPlayer music;
        try {
            // If the music asset is missing, construction stops with a RuntimeException;
            // loader.load does the same for any missing effect.
            music = new MusicPlayer(loader.assets.openFd("sound/storyBgMusic.mp3"));
        } catch (IOException ignore) {
            throw new RuntimeException("Couldn't load music 'sound/storyBgMusic.mp3'");
        }

        this.music = music;

        buttonClick = loader.load("sound/buttonClick.mp3");
        found = loader.load("sound/found.mp3");
        reward = loader.load("sound/get_reward.mp3");
        notFound = loader.load("sound/not_found.mp3");
        storySuccess = loader.load("sound/story_success.mp3");
        typeSound = loader.load("sound/typeSound.mp3");
        medal = loader.load("sound/2nd_medal.mp3");

        this.music.player.setLooping(true);
    }

    public void playIfEnabled(SoundEffect sound) {
        if (soundGate.isSoundEnabled()) {
            sound.play(0);
        }
    }
}
