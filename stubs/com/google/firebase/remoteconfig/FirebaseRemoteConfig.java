// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig.FirebaseRemoteConfig): app defaults, fetch from a local JSON file named by a setting, activate, typed getters.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {

    /** Path of a JSON object file ({"key": value, ...}) that fetch reads: system property, else environment variable. */
    public static final String SOURCE_PROPERTY = "firebase.remoteconfig.source";
    public static final String SOURCE_ENV = "FIREBASE_REMOTECONFIG_SOURCE";

    private static final Pattern TRUE_REGEX = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE_REGEX = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);

    private static FirebaseRemoteConfig instance;

    private final FirebaseApp app;
    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> activated = new HashMap<>();
    private Map<String, String> fetched;

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaultsMap) {
        defaults.clear();
        for (Map.Entry<String, Object> entry : defaultsMap.entrySet()) {
            // Defaults are kept only in memory for this instance, while the SDK also stores them
            // on disk.
            defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Tasks.forResult(null);
    }

    /** Reads the source file into the fetched values; with no source set there is nothing new. */
    public Task<Void> fetch() {
        // The file is read on the calling thread and the returned task is already complete; the
        // SDK fetches over the network in the background and throttles by the minimum fetch
        // interval.
        String source = System.getProperty(SOURCE_PROPERTY, System.getenv(SOURCE_ENV));
        if (source == null) {
            return Tasks.forResult(null);
        }
        try {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(source).toPath()), StandardCharsets.UTF_8));
            Map<String, String> values = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, json.getString(key));
            }
            synchronized (this) {
                fetched = values;
            }
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** Makes the last fetched values the active ones; false when nothing was fetched since the last activate. */
    public synchronized Task<Boolean> activate() {
        if (fetched == null) {
            return Tasks.forResult(false);
        }
        activated = fetched;
        fetched = null;
        return Tasks.forResult(true);
    }

    public synchronized String getString(String key) {
        String value = activated.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value == null ? "" : value;
    }

    public synchronized long getLong(String key) {
        for (String value : new String[]{activated.get(key), defaults.get(key)}) {
            try {
                if (value != null) {
                    return Long.parseLong(value.trim());
                }
            } catch (NumberFormatException e) {
                // not a long: fall back to the next source
            }
        }
        return 0L;
    }

    public synchronized boolean getBoolean(String key) {
        for (String value : new String[]{activated.get(key), defaults.get(key)}) {
            if (value != null && TRUE_REGEX.matcher(value).matches()) {
                return true;
            }
            if (value != null && FALSE_REGEX.matcher(value).matches()) {
                return false;
            }
        }
        return false;
    }
}
