/*
 * Wraps one SoundPool sound id and plays it at full volume on both channels, keeping the latest
 * stream id, which is -1 until played.
 */
package app.sound;

import android.media.SoundPool;

public class SoundEffect {
    public SoundPool pool;
    public int soundId;
    public int streamId = -1;

    public SoundEffect(SoundPool pool, int soundId) {
        this.soundId = soundId;
        this.pool = pool;
    }

    public void play(int loop) {
        streamId = pool.play(soundId, 1f, 1f, 0, loop, 1);
    }

    public void unload() {
        pool.unload(soundId);
    }
}
