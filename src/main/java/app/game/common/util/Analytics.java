/*
 * Static helpers shared by the game screens: Umeng event logging with one parameter, network and
 * screen metrics, the "app_common" preferences file with the apple balance, remote config lookup,
 * and the main game's hint counter. Nothing is cached; each call reads the system service,
 * resources or preferences afresh.
 */
package app.game.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.umeng.analytics.MobclickAgent;

import app.main.RemoteConfigManager;
import app.settings.AppSettings;

import java.util.HashMap;

/**
 * Shared helpers: event logging, the app's preferences file, remote config strings and sizes.
 */
public class Analytics {

    /**
     * Set by the application at start; events are logged against it.
     */
    public static Context appContext;

    /**
     * Each event carries exactly one key and value, in a map built fresh for each call.
     */
    public static void logEvent(String event, String key, String value) {
        HashMap<String, Object> params = new HashMap<>();
        params.put(key, value);
        MobclickAgent.onEventObject(appContext, event, params);
    }

    /**
     * Type name of the active network, e.g. "WIFI" or "MOBILE"; "none" when offline.
     */
    public static String getNetworkName(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info == null ? "none" : info.getTypeName();
    }

    /**
     * dp to px with the screen density, rounded to the nearest pixel.
     */
    public static int dpToPx(float dp) {
        // Uses the system resources, not an app context. With density 2.75, 10 dp gives 27.5 + 0.5
        // = 28 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Every helper below reads and writes this one private file.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("app_common", Context.MODE_PRIVATE);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        // apply writes to disk in the background; the in-memory value is visible at once.
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static void setLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    /**
     * Remote config string: the activated value, else the rm_config default, else "".
     */
    public static String getConfig(String key) {
        return RemoteConfigManager.getInstance().remoteConfig.getString(key);
    }

    public static String getPageName(Activity activity) {
        // The simple class name, without the package.
        return activity.getClass().getSimpleName();
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's status_bar_height dimen by name; an id of 0 means it was not
        // found, and the result is then 0 px.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The story apples (the coins that open stories), in the app's preferences. A new player
     * starts with START_APPLES.
     */
    public static final int START_APPLES = 5;

    public static int getApples(Context context) {
        // A key that was never written returns START_APPLES, so a fresh install shows 5.
        return getPrefs(context).getInt("story_apples", START_APPLES);
    }

    public static void addApples(Context context, int delta) {
        // Reads and then writes without locking. A negative delta spends apples: 5 plus -2 stores
        // 3.
        getPrefs(context).edit().putInt("story_apples", getApples(context) + delta).apply();
    }

    /**
     * The number the story entrance shows: the apples there are to spend.
     */
    public static int getEntranceCount(Context context) {
        return getApples(context);
    }

    /**
     * Changes the main game's hint counter, held by the registered settings object.
     */
    public static void addHints(int delta) {
        AppSettings.instance.addHints(delta);
    }
}
