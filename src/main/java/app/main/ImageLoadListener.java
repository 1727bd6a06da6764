package app.main;

import f.d.a.n.a_2;
import f.d.a.n.n.q;
import f.d.a.r.e_2;
import f.d.a.r.i.h_2;

import java.io.File;

public class ImageLoadListener implements e_2 {

    public final FileDownloadListener parent;

    public ImageLoadListener(FileDownloadListener parent) {
        this.parent = parent;
    }

    @Override
    public boolean m(q e, Object model, h_2 target, boolean isFirstResource) {
        // A failed load reports false to the owning download listener's callback.
        parent.callback.onResult(Boolean.FALSE);
        return false;
    }

    @Override
    public boolean e(Object resource, Object model, h_2 target, a_2 dataSource, boolean isFirstResource) {
        ((File) resource).renameTo(new File(parent.path));
        // Reports true after moving the loaded file to parent.path.
        parent.callback.onResult(Boolean.TRUE);
        return false;
    }
}
