/*
 * Implemented by the hosting activity; RevealEndListener casts the fragment's activity to it to
 * report a finished game with a tag.
 */
package app.async;

public interface ScoreCallback {
    int scoreFor(boolean useHeart);

    void onFinished(boolean success, String tag);
}
