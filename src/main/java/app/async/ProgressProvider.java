package app.async;

/**
 * Gives access to the shared ProgressStore and GameHolder.
 */
public interface ProgressProvider {
    ProgressStore getProgressStore();
    GameHolder getHolder();
}
