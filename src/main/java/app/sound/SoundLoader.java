/*
 * Creates one SoundPool that plays up to 16 sounds at once on the music stream. It routes the
 * activity's hardware volume keys to that stream. It then turns asset paths into SoundEffects that
 * all share the pool.
 */
package app.sound;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;

public class SoundLoader {
    public AssetManager assets;
    public SoundPool pool;

    public SoundLoader(Activity activity) {
        pool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        this.assets = activity.getAssets();
    }

    public SoundEffect load(String path) {
        try {
            AssetFileDescriptor assetDescriptor = assets.openFd(path);
            // The id comes back at once, but SoundPool decodes in the background, so a play right
            // after load may be silent.
            int soundId = pool.load(assetDescriptor, 0);
            // the pool keeps its own copy of the descriptor
            assetDescriptor.close();
            return new SoundEffect(pool, soundId);
        } catch (IOException ex) {
            throw new RuntimeException("Couldn't load sound '" + path + "'");
        }
    }
}
