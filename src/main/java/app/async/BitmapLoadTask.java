/*
 * Decodes one level bitmap through BitmapLoader off the UI thread and passes it to a
 * LevelAdapter.ThumbnailListener on the UI thread. After an OutOfMemoryError it calls System.gc()
 * and retries with the sample size raised by one, for at most three attempts. The result array
 * always holds the bitmap (or null) and the sample size last tried. When nothing was decoded, the
 * cached copy is deleted.
 */
package app.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.IOException;

public class BitmapLoadTask extends AsyncTask<Object, Object, Object[]> {
    public final int imageNr;
    public final int chapterId;
    public final int sampleSize;
    public final Context context;
    public final boolean fullSize;
    public final LevelAdapter.ThumbnailListener callback;

    public BitmapLoadTask(Context context, int chapterId, int imageNr, int sampleSize, boolean fullSize, LevelAdapter.ThumbnailListener callback) {
        this.imageNr = imageNr;
        this.chapterId = chapterId;
        this.sampleSize = sampleSize;
        this.context = context;
        this.fullSize = fullSize;
        this.callback = callback;
    }

    @Override
    public Object[] doInBackground(Object[] objects) {
        Bitmap loaded = null;
        int sample = sampleSize;

        try {
            loaded = BitmapLoader.loadBitmap(context, chapterId, imageNr, sample, fullSize);
        } catch (OutOfMemoryError e) {
            System.gc();
            // Retry with the next sample size. A start of 2 becomes 3 here and 4 on the last
            // attempt.
            sample += 1;
            try {
                loaded = BitmapLoader.loadBitmap(context, chapterId, imageNr, sample, fullSize);
            } catch (IOException e1) {
                // An IOException on a retry is only printed. loaded stays null, so the check below
                // still deletes the cache.
                e1.printStackTrace();
            } catch (OutOfMemoryError e2) {
                System.gc();
                sample += 1;
                try {
                    loaded = BitmapLoader.loadBitmap(context, chapterId, imageNr, sample, fullSize);
                } catch (IOException e22) {
                    e22.printStackTrace();
                } catch (OutOfMemoryError e23) {
                    // out of memory a third time: the callback gets no bitmap
                }
            }
        } catch (IOException e) {
            e.printStackTrace();

            // bitmap could not be loaded, remove cache
            try {
                BitmapLoader.deleteCached(context, chapterId, imageNr);
            } catch (Throwable ignored) {
            }
            // This return is reached only when the first attempt fails with IOException, so the
            // reported sample is the original sampleSize.
            return new Object[] { null, sample };
        }

        // nothing decoded, drop the cached copy
        if(loaded == null) {
            try {
                BitmapLoader.deleteCached(context, chapterId, imageNr);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // values[1] is the last sample size tried. The listener can use it to see how far the
        // decode was reduced.
        return new Object[] { loaded, sample };
    }

    @Override
    public void onPostExecute(Object[] values) {
        super.onPostExecute(values);
        // Both casts match the array built above: index 0 is a Bitmap or null, and index 1 is a
        // boxed int.
        callback.onThumbnailLoaded((Bitmap) values[0], imageNr, (int) values[1]);
    }
}
