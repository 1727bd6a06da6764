/*
 * Builds a table indexed by ImageView.ScaleType ordinal that maps CENTER through FIT_XY to the
 * numbers 1 to 7. Any other scale type, such as MATRIX, keeps 0. Each store sits in its own try
 * block, so one failing entry leaves the others in place.
 */
package app.async;

import android.widget.ImageView;

public class ScaleTypeMap {
    public static int[] cases;

    static {
        cases = new int[ImageView.ScaleType.values().length];
        try {
            cases[ImageView.ScaleType.CENTER.ordinal()] = 1;
        } catch (Exception e) {
        }
        try {
            cases[ImageView.ScaleType.CENTER_CROP.ordinal()] = 2;
        } catch (Exception e) {
        }
        try {
            cases[ImageView.ScaleType.CENTER_INSIDE.ordinal()] = 3;
        } catch (Exception e) {
        }
        try {
            cases[ImageView.ScaleType.FIT_CENTER.ordinal()] = 4;
        } catch (Exception e) {
        }
        try {
            cases[ImageView.ScaleType.FIT_START.ordinal()] = 5;
        } catch (Exception e) {
        }
        try {
            cases[ImageView.ScaleType.FIT_END.ordinal()] = 6;
        } catch (Exception e) {
        }
        try {
            cases[ImageView.ScaleType.FIT_XY.ordinal()] = 7;
        } catch (Exception e) {
        }
    }
}
