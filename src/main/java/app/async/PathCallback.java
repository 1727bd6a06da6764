/*
 * Callback that receives a single path string.
 */
package app.async;

public interface PathCallback {
    void onPath(String path);
}
