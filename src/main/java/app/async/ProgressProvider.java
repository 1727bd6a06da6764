package app.async;

/**
 * Gives access to the shared ProgressStore and SoundController.
 */
public interface ProgressProvider {
    ProgressStore getProgressStore();
    SoundController getHolder();
}
