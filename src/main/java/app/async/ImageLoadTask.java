/*
 * Starts two parallel BitmapLoadTasks for the level's image, identical except for the boolean
 * flag, and stores them in the fragment's imageTasks. FullImageCallback puts its bitmap into the
 * first DiffsImageView and records its sample size on that view. ThumbnailCallback stores its
 * bitmap as rightBitmap and its sample size as rightSampleSize. Whichever callback finds both
 * bitmaps present, with gameCallbacks set, calls setupImagePair with the smaller of the two sample
 * sizes. If the fragment's UI is no longer active when a result arrives, the bitmap is recycled
 * instead.
 */
package app.async;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import app.game.compare.CompareImagesFragment;

import com.quaravia.finddiff.game.view.DiffsImageView;

public class ImageLoadTask implements Runnable {

    public class FullImageCallback implements LevelAdapter.ThumbnailListener {

        public final ImageLoadTask owner;

        public FullImageCallback(final ImageLoadTask owner) {
            this.owner = owner;
        }

        @Override
        public void onThumbnailLoaded(Bitmap result, int imageNr, final int loadedSampleSize) {
            CompareImagesFragment fragment = owner.game;
            if (fragment.isUiActive()) {
                final CompareImagesFragment game = this.owner.game;
                // Stored before the null checks, so a failed load leaves leftBitmap null and the
                // pair is not set up.
                game.leftBitmap = result;
                if (game.diffImageViews[0] != null && game.diffImageViews[1] != null && result != null) {
                    BitmapDrawable drawable = new BitmapDrawable(game.getResources(), result);
                    // Matching the target density to the bitmap's own keeps the drawable from
                    // rescaling it for screen density.
                    drawable.setTargetDensity(result.getDensity());
                    DiffsImageView view = owner.game.diffImageViews[0];
                    view.setImageDrawable(drawable);
                    // A sample size of 0 or less is stored as 1.
                    view.sampleSize = loadedSampleSize > 0 ? loadedSampleSize : 1;
                    // Posted so updateSpots runs later on the UI thread, after the new drawable is
                    // in place.
                    owner.game.diffImageViews[0].post(new Runnable() {
                        @Override
                        public void run() {
                            if (owner.game.diffImageViews[0] != null) {
                                DiffsImageView view = owner.game.diffImageViews[0];
                                view.updateSpots();
                            }
                        }
                    });
                    if (owner.game.leftBitmap != null && owner.game.rightBitmap != null && owner.game.gameCallbacks != null) {
                        Bitmap leftBitmap = game.leftBitmap;
                        Bitmap rightBitmap = game.rightBitmap;
                        // rightSampleSize holds the right image's sample size, written by
                        // ThumbnailCallback.
                        int rightSampleSize = game.rightSampleSize;
                        // The smaller sample size, which belongs to the higher-resolution image,
                        // is used for the pair.
                        game.setupImagePair(leftBitmap, rightBitmap, Math.min(game.diffImageViews[0].sampleSize, rightSampleSize));
                    }
                }
            } else {
                try {
                    result.recycle();
                } catch (Throwable t) {
                }
            }
        }
    }

    public class ThumbnailCallback implements LevelAdapter.ThumbnailListener {

        public final ImageLoadTask owner;

        public ThumbnailCallback(final ImageLoadTask owner) {
            this.owner = owner;
        }

        @Override
        public void onThumbnailLoaded(Bitmap result, int imageNr, int loadedSampleSize) {
            CompareImagesFragment fragment = owner.game;
            if (fragment.isUiActive()) {
                final CompareImagesFragment game = this.owner.game;
                // Recorded before any check so that FullImageCallback can read it if this result
                // arrives first.
                game.rightSampleSize = loadedSampleSize;
                game.rightBitmap = result;
                if (game.diffImageViews[1] != null && game.leftBitmap != null && result != null && game.gameCallbacks != null) {
                    Bitmap leftBitmap = game.leftBitmap;
                    Bitmap rightBitmap = game.rightBitmap;
                    // The left sample size is read from the view, where FullImageCallback stored
                    // it.
                    int leftSampleSize = game.diffImageViews[0].sampleSize;
                    game.setupImagePair(leftBitmap, rightBitmap, Math.min(leftSampleSize, loadedSampleSize));
                }
            } else {
                try {
                    result.recycle();
                } catch (Throwable t) {
                }
            }
        }
    }

    @Override
    public void run() {
        try {
            CompareImagesFragment fragment = game;
            // Both tasks get the application context and the same sampleSize; the first uses flag
            // false and the second flag true.
            game.imageTasks[0] = new BitmapLoadTask(fragment.getContext().getApplicationContext(), game.levelData.chapterId, game.levelData.imageNr, sampleSize, false, new FullImageCallback(this));
            game.imageTasks[1] = new BitmapLoadTask(game.getContext().getApplicationContext(), game.levelData.chapterId, game.levelData.imageNr, sampleSize, true, new ThumbnailCallback(this));

            // Both tasks are queued on the same executor right after construction, so either
            // callback may run first.
            game.imageTasks[0].executeOnExecutor(AsyncTaskExecutors.parallelExecutor);
            game.imageTasks[1].executeOnExecutor(AsyncTaskExecutors.parallelExecutor);

        } catch (Throwable e) {
            // Any failure while creating or queueing is only printed, and no callback runs then.
            e.printStackTrace();
        }
    }

    public final CompareImagesFragment game;

    public final int sampleSize;

    public ImageLoadTask(CompareImagesFragment game, int sampleSize) {
        this.game = game;
        this.sampleSize = sampleSize;
    }
}
