/*
 * Wraps a MediaPlayer loaded synchronously from an asset descriptor and tracks whether it is
 * prepared. A completion clears that flag and is then forwarded to the optional
 * completionListener.
 */
package app.async;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

public class MusicPlayer implements MediaPlayer.OnCompletionListener {

    public boolean prepared;
    public MediaPlayer player;

    public MediaPlayer.OnCompletionListener completionListener;

    /**
     * Any setup failure is swallowed and leaves prepared false, and the completion listener is
     * registered only when prepare succeeds.
     */
    public MusicPlayer(AssetFileDescriptor afd) {
        player = new MediaPlayer();
        prepared = false;
        completionListener = null;
        try {
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            // the player keeps its own copy of the descriptor, so the one handed in is closed
            afd.close();
            player.prepare();
            prepared = true;
            player.setOnCompletionListener(this);
        } catch (Throwable t) {
        }
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Uses the same monitor that SoundController.playMusic holds on this object while it
        // prepares.
        synchronized (this) {
            this.prepared = false;
        }
        if (this.completionListener != null) {
            this.completionListener.onCompletion(mp);
        }
    }
}
