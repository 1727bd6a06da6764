package app.story.ui;

import android.graphics.Bitmap;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Sets the loaded chapter Bitmap on the owner's image view. It skips this when the owner is
 * detached or the bitmap is null.
 */
public class ImageLoadListener implements RequestListener<Bitmap> {
    public final StoryFragment owner;

    public ImageLoadListener(StoryFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        if (!owner.isDetached() && bitmap != null) {
            // Glide reports a submitted load on its worker thread; the view is set on the main thread.
            owner.imageView.post(() -> owner.imageView.setImageBitmap(bitmap));
        }
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException error, Object model, Target<Bitmap> target, boolean isFirstResource) {
        return false;
    }
}
