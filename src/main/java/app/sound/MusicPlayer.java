package app.sound;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

public class MusicPlayer implements MediaPlayer.OnCompletionListener {
    public MediaPlayer player;
    public boolean prepared;
    public MediaPlayer.OnCompletionListener completionListener;

    /**
     * Prepares synchronously. Any failure is swallowed, leaving prepared false and no completion
     * listener registered.
     */
    public MusicPlayer(AssetFileDescriptor assetDescriptor) {
        player = new MediaPlayer();
        prepared = false;
        completionListener = null;

        try {
            player.setDataSource(assetDescriptor.getFileDescriptor(), assetDescriptor.getStartOffset(), assetDescriptor.getLength());
            player.prepare();
            prepared = true;
            player.setOnCompletionListener(this);
        } catch (Throwable ex) {
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        synchronized (this) {
            prepared = false;
        }

        // The optional outer listener runs only after prepared has been cleared.
        if (completionListener != null) {
            completionListener.onCompletion(mediaPlayer);
        }
    }
}
