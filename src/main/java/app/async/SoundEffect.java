/*
 * Pairs a SoundPool with the ID it returned for one loaded sound, which is all playSound needs.
 */
package app.async;

import android.media.SoundPool;

public class SoundEffect {

    public SoundPool pool;
    public int soundId;

    public SoundEffect(SoundPool pool, int soundId) {
        this.soundId = soundId;
        this.pool = pool;
    }
}
