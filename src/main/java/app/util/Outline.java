package app.util;

/**
 * Shared float arithmetic of the level list.
 */
public final class Outline {

    /**
     * (a - b) * c + d; the level list passes (1, alpha, 240, 180 * alpha), which moves the mask
     * alpha from 180 on the first row towards 240 on the last.
     */
    public static float combine(float a, float b, float c, float d) {
        return (a - b) * c + d;
    }
}
