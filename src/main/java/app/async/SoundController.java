/*
 * Loads every game sound and the menu music from assets up front and plays them according to the
 * user's settings. Short effects share the SoundLoader's pool and play only when sound is on. The
 * menu music is a looping MusicPlayer started only when music is on. If any asset fails to open,
 * construction throws a RuntimeException. playMusic prepares the player again after a completion
 * has cleared its prepared flag, holding the MusicPlayer's lock while it does so.
 */
package app.async;

import android.app.Activity;

import app.sound.SoundEffect;
import app.sound.SoundLoader;

import java.io.IOException;

public class SoundController {
    public SoundController(Activity from, ProgressStore settings) {
        this.settings = settings;
        this.loader = new SoundLoader(from);

        // RevealEndListener plays index 0 for three medals, 1 for two and 2 for one.
        this.sounds[0] = loader.load("sound/1st_medal.mp3");
        this.sounds[1] = loader.load("sound/2nd_medal.mp3");
        this.sounds[2] = loader.load("sound/3rd_medal.mp3");
        MusicPlayer menuMusic;
        try {
            menuMusic = new MusicPlayer(loader.assets.openFd("sound/music_menu.mp3"));
        } catch (IOException e) {
            // The IOException is replaced by a RuntimeException that carries only the path.
            throw new RuntimeException("Couldn't load music 'sound/music_menu.mp3'");
        }
        this.music = menuMusic;
        this.buttonSound = loader.load("sound/Button.mp3");
        this.winSound = loader.load("sound/Win_Screen_appear.mp3");
        this.loseSound = loader.load("sound/Lose_screen.mp3");
        this.levelStartSound = loader.load("sound/Level_start.mp3");
        this.differenceNotFoundSound = loader.load("sound/Difference_not_found.mp3");
        this.differenceFoundSound = loader.load("sound/Difference_found.mp3");
        this.hintActivatedSound = loader.load("sound/Hint_activated.mp3");
        this.hintRegeneratedSound = loader.load("sound/Hint_regenerated.mp3");
        this.gameFailSound = loader.load("sound/game_fail.mp3");
        this.music.player.setLooping(true);
    }

    public void playMusic() {
        // Returns early if the music is already playing, so repeated calls do not restart it.
        if (this.music == null || this.music.isPlaying()) {
            return;
        }
        MusicPlayer player = this.music;
        try {
            if (settings.isMusicOn() && !player.isPlaying() && !player.player.isPlaying()) {
                synchronized (player) {
                    try {
                        // prepared is false after a completion or a failed constructor, so the
                        // player is prepared again before it starts.
                        if (!player.prepared) {
                            player.player.prepare();
                            player.prepared = true;
                        }
                    } catch (IllegalStateException ex) {
                        ex.printStackTrace();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    // Any exception thrown by start is swallowed by the outer catch.
                    player.player.start();
                }
            }
        } catch (Throwable t) {
        }
    }

    public void playSound(SoundEffect sound) {
        if (settings.isSoundOn()) {
            // Full volume on both channels, priority 0, no loop and normal rate.
            sound.pool.play(sound.soundId, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    public ProgressStore settings;
    public SoundEffect[] sounds = new SoundEffect[3];
    public MusicPlayer music;
    public SoundEffect buttonSound;
    public SoundEffect winSound;
    public SoundEffect loseSound;
    public SoundEffect levelStartSound;
    public SoundEffect differenceNotFoundSound;
    public SoundEffect differenceFoundSound;
    public SoundEffect hintActivatedSound;
    public SoundEffect hintRegeneratedSound;
    public SoundEffect gameFailSound;
    public SoundLoader loader;
}
