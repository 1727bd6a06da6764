/*
 * Holds one pure float formula with no state, so it can be called from any thread.
 */
package app.util;

/**
 * Shared arithmetic helper: LevelAdapter blends a row's tile alpha with it.
 */
public class Outline {

    /**
     * (a - b) * c + d. LevelAdapter passes (1, share, 240, 180 * share): 240 for the last row, 180
     * for the first.
     */
    public static float combine(float a, float b, float c, float d) {
        return (a - b) * c + d;
    }
}
