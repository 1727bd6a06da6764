/*
 * Creates one SoundPool that plays up to 16 streams at once on the music stream. It also points
 * the activity's volume keys at that stream and loads asset sounds into the pool.
 */
package app.async;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.IOException;

public class SoundLoader {

    public SoundPool pool;
    public AssetManager assets;

    public SoundLoader(Activity from) {
        pool = new SoundPool(16, AudioManager.STREAM_MUSIC, 0);
        from.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        assets = from.getAssets();
    }

    /**
     * Every effect returned shares this loader's pool. A missing asset throws a RuntimeException
     * naming the path.
     */
    public SoundEffect load(String path) {
        SoundEffect effect;
        try {
            AssetFileDescriptor fd = assets.openFd(path);
            int soundId = pool.load(fd, 0);
            // the pool keeps its own copy of the descriptor
            fd.close();
            effect = new SoundEffect(pool, soundId);
        } catch (IOException e) {
            throw new RuntimeException("Couldn't load sound '" + path + "'");
        }
        return effect;
    }
}
