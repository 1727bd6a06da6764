package app.story.ui;

import android.graphics.Bitmap;

import f.d.a.n.a_2;
import f.d.a.n.n.q;
import f.d.a.r.e_2;
import f.d.a.r.i.h_2;

/**
 * Sets the loaded chapter Bitmap on the owner's image view. It skips this when owner.B is set or
 * the bitmap is null.
 */
public class ImageLoadListener implements e_2 {
    public final StoryFragment owner;

    public ImageLoadListener(StoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean e(Object resource, Object model, h_2 target, a_2 dataSource, boolean isFirstResource) {
        Bitmap bitmap = (Bitmap) resource;
        if (!owner.B && bitmap != null) {
            owner.imageView.setImageBitmap(bitmap);
        }
        return false;
    }

    @Override
    public boolean m(q error, Object model, h_2 target, boolean isFirstResource) {
        return false;
    }
}
