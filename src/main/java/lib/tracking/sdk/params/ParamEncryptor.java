/*
 * Returns the params in a new HashMap, unchanged.
 */
package lib.tracking.sdk.params;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the map of params to send. The tracker hands it no key, so the values go out as they are,
 * in a new map.
 */
public class ParamEncryptor {
    public Map<String, String> encrypt(Map<String, String> params) {
        // The copy is shallow, and HashMap keeps no particular iteration order.
        return new HashMap<>(params);
    }
}
