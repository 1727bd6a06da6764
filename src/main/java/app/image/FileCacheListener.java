/*
 * Glide listener for a download-only file request that reports the outcome through a
 * ResultCallback. A failure reports null. A success moves the downloaded file to targetPath.
 */
package app.image;

import app.callback.ResultCallback;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;

public class FileCacheListener implements RequestListener<File> {

    public final ResultCallback callback;
    public final String targetPath;

    public FileCacheListener(StorageImageLoader imageLoader, ResultCallback callback, String targetPath) {
        this.callback = callback;
        this.targetPath = targetPath;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
        callback.onResult(null);
        // Returning false leaves Glide to notify the target as it normally would.
        return false;
    }

    @Override
    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
        File renamed = new File(targetPath);
        // The downloaded file is moved to targetPath, and that path (null if the move failed) is
        // passed to the callback.
        callback.onResult(resource.renameTo(renamed) ? targetPath : null);
        // As above, false keeps Glide's normal handling; the callback has already run.
        return false;
    }
}
