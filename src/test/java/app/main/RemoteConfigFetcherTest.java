/*
 * Starts the application as a device would, with FirebaseApp initialized before the app's own
 * onCreate. It checks that remote config values read from the JSON file named by
 * FirebaseRemoteConfig.SOURCE_PROPERTY replace the defaults once the main looper runs, while a key
 * absent from the file keeps its default. It then points the property at a missing file, runs a
 * RemoteConfigFetcher directly and checks that the failure is recorded in the analytics
 * preferences while earlier fetched values stay. The property is set once before all tests and
 * cleared, with the file deleted, after them.
 */
package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.dorroro.LocalApplication;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.game.common.util.Analytics;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = RemoteConfigFetcherTest.StartedApp.class)
public class RemoteConfigFetcherTest {

    /** The app as a device starts it: FirebaseInitProvider (which Robolectric does not create) runs first. */
    public static class StartedApp extends LocalApplication {
        @Override
        public void onCreate() {
            FirebaseApp.initializeApp(this);
            // Cleared before super.onCreate so startup does not reuse a manager left by an earlier
            // test in the same JVM.
            RemoteConfigManager.instance = null;
            super.onCreate();
        }
    }

    private static File source;

    @BeforeClass
    public static void writeSource() throws Exception {
        source = File.createTempFile("remote-config", ".json");
        Files.write(source.toPath(), "{\"rate_type\": 2, \"main_admob_banner_eb\": \"off\"}".getBytes());
        System.setProperty(FirebaseRemoteConfig.SOURCE_PROPERTY, source.getPath());
    }

    @AfterClass
    public static void clearSource() {
        System.clearProperty(FirebaseRemoteConfig.SOURCE_PROPERTY);
        source.delete();
    }

    @Test
    public void fetchedValuesWinAfterStartAndFailureIsRecorded() throws Exception {
        // Runs the work queued on the main looper during startup before any value is read.
        shadowOf(Looper.getMainLooper()).idle();
        FirebaseRemoteConfig config = RemoteConfigManager.getInstance().remoteConfig;
        assertEquals(2L, config.getLong("rate_type"));
        assertFalse(config.getBoolean("main_admob_banner_eb"));
        // This key is not in the source file, so the 3 must come from the defaults.
        assertEquals(3L, config.getLong("splash_coldstart_wait_sec"));
        SharedPreferences prefs = Analytics.getPrefs(LocalApplication.instance);
        assertTrue(prefs.getBoolean("l.rm.conf.f.res", false));

        System.setProperty(FirebaseRemoteConfig.SOURCE_PROPERTY, source.getPath() + ".missing");
        new RemoteConfigFetcher(RemoteConfigManager.getInstance()).call();
        shadowOf(Looper.getMainLooper()).idle();
        // The fallback here is true, so passing proves the flag was written as false, not just
        // left unset.
        assertFalse(prefs.getBoolean("l.rm.conf.f.res", true));
        assertTrue(prefs.contains("l.rm.conf.f.f"));
        assertEquals(2L, config.getLong("rate_type"));
    }
}
