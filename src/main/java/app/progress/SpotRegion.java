/*
 * A spot's bounds and index, with a state that starts hidden and can become found or missed.
 */
package app.progress;

import android.graphics.RectF;

public class SpotRegion {
    public RectF bounds;
    public SpotState state = SpotState.hidden;
    public int index = 0;

    public SpotRegion(RectF bounds, int index) {
        this.bounds = bounds;
        this.index = index;
    }

    public enum SpotState {
        hidden, found, missed
    }

}
