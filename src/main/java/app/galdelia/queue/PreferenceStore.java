/*
 * Marker interface with no members, implemented by SharedPrefStore.
 */
package app.galdelia.queue;

public interface PreferenceStore {
}
