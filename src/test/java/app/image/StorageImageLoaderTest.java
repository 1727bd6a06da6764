/*
 * Checks, under Robolectric, the lookup order StorageImageLoader follows for a picture name. The
 * first choice is a bundled asset URL, then a copy already under the app's files directory, then a
 * download from a storage bucket that a temporary folder stands in for.
 * FirebaseStorage.BASE_PROPERTY points the storage client at that folder, and tearDown clears it
 * so no later test sees the base from this one.
 */
package app.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.storage.FirebaseStorage;

import app.main.RemoteConfigManagerTest;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageImageLoaderTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        System.clearProperty(FirebaseStorage.BASE_PROPERTY);
    }

    /**
     * Blocks until the loader's callback sets a value, using RemoteConfigManagerTest.await, which
     * idles the main looper between polls; returns null if nothing arrives within its 500 tries.
     */
    private String load(String name) throws InterruptedException {
        AtomicReference<String> result = new AtomicReference<>();
        StorageImageLoader.instance.load(context, name, result::set);
        return RemoteConfigManagerTest.await(result);
    }

    @Test
    public void storyPictureResolvesToAssetThenCacheThenDownload() throws Exception {
        assertEquals("file:///android_asset/st_img/s1_cover.png", load("s1_cover.png"));

        File cached = new File(context.getFilesDir(), "st_img/s9_cover.png");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[]{1});
        assertEquals(cached.getAbsolutePath(), load("s9_cover.png"));

        // The download is expected to read from this folder under the base path, and the two-byte
        // content lets the final length check prove the bytes were copied rather than an empty
        // file created.
        File bucket = new File(temp.getRoot(), "game-assets.example/st_img");
        bucket.mkdirs();
        Files.write(new File(bucket, "s9_lv1.png").toPath(), new byte[]{7, 7});
        System.setProperty(FirebaseStorage.BASE_PROPERTY, temp.getRoot().getPath());
        String downloaded = load("s9_lv1.png");
        assertEquals(new File(context.getFilesDir(), "st_img/s9_lv1.png").getAbsolutePath(), downloaded);
        assertEquals(2, new File(downloaded).length());
    }
}
