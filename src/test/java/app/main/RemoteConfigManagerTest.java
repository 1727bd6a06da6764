/*
 * Exercises RemoteConfigManager.loadResources, which resolves a level's two pictures, a .jpg at
 * index 0 and a .png at index 1, and reports TRUE or FALSE through a callback. A temporary folder
 * stands in for the storage bucket. Each test initializes FirebaseApp itself, since Robolectric
 * skips manifest providers, and resets the manager singleton; tearDown removes the storage base
 * property. As the tests show, chapter 1 files sit in images/ as img_<image>_<n>, while chapter 2
 * uses images_2/img_2_<image>_<n>. The last test checks dp-to-pixel scaling at xhdpi.
 */
package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.google.firebase.FirebaseApp;
import com.google.firebase.storage.FirebaseStorage;

import app.async.BitmapLoader;
import app.game.common.util.Analytics;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigManagerTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Robolectric does not create manifest providers, so FirebaseInitProvider's step is done here
        FirebaseApp.initializeApp(context);
        RemoteConfigManager.instance = null;
    }

    @After
    public void tearDown() {
        System.clearProperty(FirebaseStorage.BASE_PROPERTY);
    }

    /**
     * Polls up to 500 times, idling the main looper so posted callbacks run and sleeping 10 ms
     * between tries. It returns null if nothing was set, so an assertEquals against TRUE or FALSE
     * fails instead of hanging. Public because other test classes reuse it.
     */
    public static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ref.get();
    }

    private Boolean loadLevel(int chapter, int image) throws InterruptedException {
        return loadLevel(context, chapter, image);
    }

    private Boolean loadLevel(Context from, int chapter, int image) throws InterruptedException {
        AtomicReference<Boolean> result = new AtomicReference<>();
        RemoteConfigManager.loadResources(from, chapter, image, result::set);
        return await(result);
    }

    /**
     * Uses temp.newFolder("storage"), which fails if the folder already exists, so call it at most
     * once per test. It also sets the storage base property; the bucket part of the path is fixed,
     * so the fake download reads from base/storage-bucket.example/<folder>.
     */
    private File bucketFolder(String folder) throws Exception {
        File base = temp.newFolder("storage");
        System.setProperty(FirebaseStorage.BASE_PROPERTY, base.getPath());
        File dir = new File(base, "storage-bucket.example/" + folder);
        assertTrue(dir.mkdirs());
        return dir;
    }

    @Test
    public void levelPastBundledLimitIsDownloadedFromStorage() throws Exception {
        File dir = bucketFolder("images_2");
        Files.write(new File(dir, "img_2_11_0.jpg").toPath(), new byte[]{1, 2, 3});
        // a 3x1 PNG
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAMAAAABCAIAAACUgoPjAAAADUlEQVR4nGM4IScHQQARRAMN1Pc8CwAAAABJRU5ErkJggg==");
        Files.write(new File(dir, "img_2_11_1.png").toPath(), png);

        // Level 11 of chapter 2 is past what ships with the app, so both files must come from the
        // bucket and be copied under the files directory.
        assertEquals(Boolean.TRUE, loadLevel(2, 11));
        assertEquals(3, new File(context.getFilesDir(), "images_2/img_2_11_0.jpg").length());
        assertTrue(BitmapLoader.hasCached(context, 2, 11));
        // A width of 3 confirms the .png was decoded from the downloaded bytes.
        assertEquals(3, BitmapLoader.loadBitmap(context, 2, 11, 1, true).getWidth());
    }

    @Test
    public void missingPictureFailsTheLevel() throws Exception {
        File dir = bucketFolder("images");
        Files.write(new File(dir, "img_101_0.jpg").toPath(), new byte[]{1});

        // Only index 0 exists in the bucket, so the missing .png fails the whole level.
        assertEquals(Boolean.FALSE, loadLevel(1, 101));
    }

    @Test
    public void activityGoneBeforeTheDownloadStartsFailsTheLevel() throws Exception {
        File dir = bucketFolder("images");
        Files.write(new File(dir, "img_103_0.jpg").toPath(), new byte[]{1});
        Files.write(new File(dir, "img_103_1.png").toPath(), new byte[]{1});
        // setup followed by destroy hands loadResources an activity that is already destroyed.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().destroy().get();

        assertEquals(Boolean.FALSE, loadLevel(activity, 1, 103));
    }

    @Test
    public void offlineFailsUnlessBothFilesAreCached() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network models a device with no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
        bucketFolder("images");
        assertEquals(Boolean.FALSE, loadLevel(1, 102));

        // No mkdirs is done here, so the images folder under the files directory must already
        // exist when these writes run.
        File local = new File(context.getFilesDir(), "images");
        Files.write(new File(local, "img_102_0.jpg").toPath(), new byte[]{1});
        Files.write(new File(local, "img_102_1.png").toPath(), new byte[]{1});
        assertEquals(Boolean.TRUE, loadLevel(1, 102));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void dpScalesWithDensity() {
        // xhdpi has density 2, so 1.5 dp gives 3 px and 15 dp gives 30 px.
        assertEquals(3, Analytics.dpToPx(1.5f));
        assertEquals(30, Analytics.dpToPx(15f));
    }
}
