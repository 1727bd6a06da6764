/*
 * Adds the params stored in preferences to a request map, which must be mutable.
 */
package lib.tracking.sdk.params;

import app.galdelia.queue.SharedPrefStore;
import app.referrer.base.ParamTransform;

import java.util.Map;
import java.util.UUID;

/**
 * Adds the params kept in the SDK's preferences: the install's galdelia_id (made once) and the
 * stored install referrer, when there is one.
 */
public class StoreReferrerParams implements ParamTransform {
    public final SharedPrefStore store;

    public StoreReferrerParams(SharedPrefStore store) {
        this.store = store;
    }

    @Override
    public Map<String, String> transform(Map<String, String> params) {
        // The id is made only when the key is missing, so every call after the first reuses the
        // stored value.
        if (!this.store.hasKey("galdelia_id")) {
            this.store.putString("galdelia_id", UUID.randomUUID().toString());
        }
        // Read back from the store rather than taken from the new UUID, so the param is whatever
        // the store holds.
        params.put("galdelia_id", this.store.getString("galdelia_id", null));
        String referrer = this.store.getString("referrer", null);
        // With no stored referrer, any referrer already in params stays as it was.
        if (referrer != null) {
            params.put("referrer", referrer);
        }
        return params;
    }
}
