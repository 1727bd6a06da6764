/*
 * Declares a single-method callback, so a lambda can implement it.
 */
package app.util;

import java.util.Map;

/**
 * Receives install referrer parameters.
 */
public interface ReferrerListener {
    void onReferrer(Map<String, String> params);
}
