/*
 * Reads and writes string settings in the galdeliaInstallPreferences file, the same file
 * QueueEventRepository reads its cache flag from.
 */
package app.galdelia.queue;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefStore implements PreferenceStore {
    public final SharedPreferences prefs;

    public SharedPrefStore(Context context) {
        prefs = context.getSharedPreferences("galdeliaInstallPreferences", Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        String val = defValue;
        // If the key holds a value of another type, getString throws ClassCastException and
        // defValue is returned instead.
        try {
            val = this.prefs.getString(key, defValue);
        } catch(ClassCastException ex) {
            ex.getLocalizedMessage();
        }
        return val;
    }

    public void putString(String key, String value) {
        // apply writes to disk asynchronously, but readers of this SharedPreferences see the new
        // value at once.
        this.prefs.edit().putString(key, value).apply();
    }

    public boolean hasKey(String key) {
        return prefs.contains(key);
    }
}
