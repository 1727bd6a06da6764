/*
 * Carries one install referrer and writes it to a SharedPrefStore under fixed keys, returning the
 * same key-value map for other use.
 */
package app.attribution;

import app.galdelia.queue.SharedPrefStore;

import java.util.HashMap;
import java.util.Map;

/**
 * An install referrer with where it came from and its click and install-begin times (seconds).
 */
public class ReferrerData {

    /**
     * The only source value; its name() is what gets stored under referrer_source.
     */
    public enum Source {
        PlayStore
    }

    public final Source source;
    public final String url;
    public final long clickTs;
    public final long installBeginTs;

    public ReferrerData(Source source, String url, long clickTs, long installBeginTs) {
        this.source = source;
        this.url = url;
        this.clickTs = clickTs;
        this.installBeginTs = installBeginTs;
    }

    /**
     * Writes the referrer to the install preferences and returns the same values as parameters.
     */
    public Map<String, String> persist(SharedPrefStore store) {
        // Times are stored as decimal strings of seconds. HashMap fixes no order, so the four keys
        // are written in any order.
        Map<String, String> params = new HashMap<>();
        params.put("referrer_source", source.name());
        params.put("referrer", url);
        params.put("referrer_click_time", Long.toString(clickTs));
        params.put("install_begin_time", Long.toString(installBeginTs));
        for (Map.Entry<String, String> entry : params.entrySet()) {
            store.putString(entry.getKey(), entry.getValue());
        }
        return params;
    }
}
