/*
 * Sets up remote config and cloud storage access once per process, and fetches level images into
 * local files. The lazily built singleton reads default config values from a bundled XML resource
 * and opens a storage reference; RemoteConfigFetcher reuses its config object. loadResources
 * checks the two image variants of a level and downloads missing ones through FileDownloadListener
 * and ImageLoadListener. It waits for both on a background thread, then reports one combined
 * result on the main executor.
 */
package app.main;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.eitwze.find.the.differences.games.R;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import app.async.BitmapLoader;
import app.callback.ResultCallback;
import app.util.NetworkUtil;

import app.task.Continuation;
import app.task.Task;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RemoteConfigManager {

    public static RemoteConfigManager instance;

    /**
     * Synchronized so that concurrent first calls build only one manager. The constructor calls
     * FirebaseApp.getInstance, so the default Firebase app must already be initialized.
     */
    public static synchronized RemoteConfigManager getInstance() {
        if (instance == null) {
            instance = new RemoteConfigManager();
        }
        return instance;
    }

    public FirebaseRemoteConfig remoteConfig;
    public StorageReference storageRef;

    public RemoteConfigManager() {
        remoteConfig = FirebaseRemoteConfig.getInstance();

        // The context comes from the default FirebaseApp, so building the manager needs no caller
        // context.
        Context context = FirebaseApp.getInstance().getApplicationContext();
        Map<String, String> defaults = new HashMap<>();
        // read from res config
        try {
            Resources res = context.getResources();
            if (res != null) {
                String key = null;
                String value = null;
                String currentTag = null;
                // Expects each entry element to hold a key element and a value element, each with
                // text content.
                XmlResourceParser parser = res.getXml(R.xml.rm_config);
                int eventType = parser.getEventType();
                // Walks every parse event; the end check comes after the switch, so the
                // end-of-document event is handled before the loop exits.
                while (true) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            currentTag = parser.getName();
                            break;
                        case XmlPullParser.TEXT:
                            if (currentTag != null) {
                                switch (currentTag) {
                                    case "key":
                                        key = parser.getText();
                                        break;
                                    case "value" :
                                        value = parser.getText();
                                        break;
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            String endTagName = parser.getName();
                            // Clearing the tag on every end tag means whitespace text between
                            // elements is ignored instead of overwriting key or value.
                            currentTag = null;
                            if (endTagName.equals("entry")) {
                                // An entry missing its key or value is skipped, and a repeated key
                                // keeps its last value. Both fields are reset so that one entry's
                                // text cannot carry into the next.
                                if (key != null && value != null) {
                                    defaults.put(key, value);
                                }
                                key = null;
                                value = null;
                            }
                            break;
                    }
                    if (eventType == XmlPullParser.END_DOCUMENT) {
                        break;
                    }
                    eventType = parser.next();
                }
                parser.close();
            }
        } catch (XmlPullParserException | IOException e) {
        }
        // A parse error stops reading, but entries gathered before it still become defaults.
        // Every default is a string, since only text content is read.
        remoteConfig.setDefaultsAsync(new HashMap<String, Object>(defaults));

        // Create a storage reference from our app
        storageRef = FirebaseStorage.getInstance("gs://storage-bucket.example").getReference();


    }

    /**
     * Makes sure both image variants for chapterId and imageNr exist in the level folder. The callback
     * gets true only if both were cached or fetched.
     */
    public static void loadResources(Context context, int chapterId, int imageNr, ResultCallback<Boolean> callback) {
        // The folder is created when absent so that ImageLoadListener can rename downloads into
        // it.
        final String folderPath = context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator + BitmapLoader.folderName(chapterId);
        File folder = new File(folderPath);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // Path in storage mirrors the local folder name, e.g. "/" + folderName(chapterId) + "/" +
        // file.
        final String filePath = File.separator + BitmapLoader.folderName(chapterId);
        // Index 0 is the variant built with false and index 1 the one built with true; the final
        // result needs both.
        final String[] fileNames = new String[]{BitmapLoader.cacheFileName(chapterId, imageNr, false),
                BitmapLoader.cacheFileName(chapterId, imageNr, true)};
        // results[i] belongs to fileNames[i]. The latch counts down once per image, whether it was
        // cached, offline or fetched.
        final boolean[] results = new boolean[2];
        final CountDownLatch latch = new CountDownLatch(2);
        for (int i = 0; i < fileNames.length; i++) {
            final String file = fileNames[i];
            final File loaded = new File(folderPath, file);
            // An existing local file counts as success without any network access.
            if (loaded.exists()) {
                results[i] = true;
                latch.countDown();
            } else {
                final String target = folderPath + File.separator + file;
                final int index = i;
                ResultCallback<Boolean> itemCallback = new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean value) {
                        // The latch makes this write visible to the final read, because countDown
                        // happens before the matching await returns.
                        results[index] = value;
                        latch.countDown();
                    }
                };
                // When offline, the image fails at once instead of starting a request, and the
                // latch is still counted down.
                if (!NetworkUtil.isConnected(context)) {
                    itemCallback.onResult(Boolean.FALSE);
                } else {
                    StorageReference imgRef = getInstance().storageRef.child(filePath + File.separator + file);
                    // Resolve the download URL of the file on the storage scheduler.
                    imgRef.getDownloadUrl().addOnSuccessListener(
                                    new FileDownloadListener(context, itemCallback, target))
                            .addOnFailureListener(new FailureCallback(itemCallback));
                }
            }
        }
        // The wait runs on the background executor, so the calling thread never blocks. If the
        // wait is interrupted, the results are read anyway, and an image still pending stays false
        // because boolean arrays start false.
        Task.callAsync(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                try {
                    latch.await();
                } catch (InterruptedException exception) {
                    exception.printStackTrace();
                }
                return null;
            }
        }, Task.BACKGROUND_EXECUTOR).continueWith(new Continuation<Object, Object>() {
            @Override
            public Object then(Task<Object> task) throws Exception {
                // Example: the first image is cached (true) and the second fetch fails (false), so
                // the callback receives false on the main executor.
                callback.onResult(results[0] && results[1]);
                return null;
            }
        }, Task.MAIN_EXECUTOR);

    }
}
