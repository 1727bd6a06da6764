package app.image;

import app.callback.ResultCallback;
import f.d.a.n.a_2;
import f.d.a.n.n.q;
import f.d.a.r.e_2;
import f.d.a.r.i.h_2;

import java.io.File;

public class FileCacheListener implements e_2 {

    public final ResultCallback callback;
    public final String targetPath;

    /**
     * The loader argument is not stored.
     */
    public FileCacheListener(StorageImageLoader imageLoader, ResultCallback callback, String targetPath) {
        this.callback = callback;
        this.targetPath = targetPath;
    }

    @Override
    public boolean m(q e, Object model, h_2 target, boolean isFirstResource) {
        // A failed load reports null.
        callback.onResult(null);
        return false;
    }

    @Override
    public boolean e(Object resource, Object model, h_2 target, a_2 dataSource, boolean isFirstResource) {
        File cacheFile = (File) resource;
        File renamed = new File(targetPath);
        // The downloaded file is moved to targetPath, and that path is passed to the callback.
        cacheFile.renameTo(renamed);
        callback.onResult(targetPath);
        return false;
    }
}
