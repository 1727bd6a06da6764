/*
 * Finishes a download that FileDownloadListener started. If the image loader fails, the parent's
 * callback gets false. If the file is ready, it is renamed to the parent's target path and the
 * callback gets whether the rename worked.
 */
package app.main;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;

public class ImageLoadListener implements RequestListener<File> {

    public final FileDownloadListener parent;

    public ImageLoadListener(FileDownloadListener parent) {
        this.parent = parent;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
        parent.callback.onResult(Boolean.FALSE);
        // Returning false lets the image loader still notify the request's target as usual.
        return false;
    }

    @Override
    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
        // Reports whether the loaded file was moved to parent.path.
        parent.callback.onResult(resource.renameTo(new File(parent.path)));
        return false;
    }
}
