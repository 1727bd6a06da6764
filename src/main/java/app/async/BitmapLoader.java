/*
 * Decodes a level image either from bundled assets or from the app's private files directory,
 * depending on the image number. Numbers up to sizeLimit for the chapter come from assets, and
 * higher ones come from files under filesDir. Both places use the same relative layout, built by
 * folderName and cacheFileName, so assetPath and the on-disk path differ only in their root.
 * hasCached and deleteCached work on the pair of files kept for each image, a jpg variant and a
 * png variant. deleteCached leaves alone any number that would be served from assets.
 */
package app.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {

    /**
     * halves goes straight into inSampleSize, so a value of 2 gives half the width and height. For
     * chapter 1, image 100 is read from the asset images/img_100_0.jpg, while image 101 is read
     * from filesDir/images/img_101_0.jpg. The result is null when BitmapFactory cannot decode the
     * data.
     */
    public static Bitmap loadBitmap(Context context, int chapterId, int imageSeq, int halves, boolean isFallback) throws IOException {
        InputStream stream = null;
        Bitmap result = null;
        // closed as well when decoding throws (out of memory, which BitmapLoadTask retries)
        try {
            if (imageSeq <= sizeLimit(chapterId)) {
                stream = context.getAssets().open(assetPath(chapterId, imageSeq, isFallback));
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = halves;
                options.inJustDecodeBounds = false;
                result = BitmapFactory.decodeStream(stream, null, options);
            } else {
                File loadPath = new File(context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + folderName(chapterId), cacheFileName(chapterId, imageSeq, isFallback));
                stream = new FileInputStream(loadPath);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = halves;
                options.inJustDecodeBounds = false;
                result = BitmapFactory.decodeStream(stream, null, options);
            }
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
        return result;
    }

    public static String cacheFileName(int chapterId, int imageNr, boolean contour) {
        // Only chapters above 1 carry a chapter prefix. Chapter 1 image 7 with the flag false is
        // img_7_0.jpg, and chapter 3 image 7 with the flag true is img_3_7_1.png. Chapter 0 and
        // negative chapters get no prefix either.
        return "img_" + (chapterId > 1 ? chapterId + "_" : "") + imageNr + (contour ? "_1.png" : "_0.jpg");
    }

    public static String folderName(int chapterId) {
        // Every chapter other than 1 shares the images_2 folder.
        return chapterId == 1 ? "images" : "images_2";
    }

    public static String assetPath(int chapterId, int imageNr, boolean contour) {
        return folderName(chapterId) + File.separator + cacheFileName(chapterId, imageNr, contour);
    }

    public static int sizeLimit(int chapterId) {
        // Highest image number served from assets: 100 for chapter 1 and 10 for every other
        // chapter.
        return chapterId == 1 ? 100 : 10;
    }

    public static boolean hasCached(Context context, int chapterId, int levelNr) {
        StringBuilder cachePath = new StringBuilder();
        cachePath.append(context.getApplicationContext().getFilesDir().getAbsolutePath());
        cachePath.append(File.separator);
        cachePath.append(folderName(chapterId));
        String fallbackFile = cacheFileName(chapterId, levelNr, false);
        String extraFile = cacheFileName(chapterId, levelNr, true);
        // True only when both the jpg and the png variant exist, so having just one of them counts
        // as not cached.
        return new File(cachePath.toString(), fallbackFile).exists() && new File(cachePath.toString(), extraFile).exists();
    }

    public static void deleteCached(Context context, int chapterId, int imageNr) throws IOException {
        File fallbackPath = null;
        File extraPath = null;
        // Images at or below sizeLimit live in the read-only assets, so nothing is deleted for
        // them.
        if (imageNr <= sizeLimit(chapterId)) {
            return;
        }
        fallbackPath = new File(context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + folderName(chapterId), cacheFileName(chapterId, imageNr, false));
        if (fallbackPath.exists()) {
            // Each variant is checked and deleted on its own, so a missing jpg does not stop the
            // png from being removed.
            fallbackPath.delete();
        }
        extraPath = new File(context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + folderName(chapterId), cacheFileName(chapterId, imageNr, true));
        if (extraPath.exists()) {
            extraPath.delete();
        }
    }
}
