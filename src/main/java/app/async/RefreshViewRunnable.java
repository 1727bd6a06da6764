/*
 * Recomputes the spots of the second DiffsImageView when run, and does nothing if that view is
 * null.
 */
package app.async;

import app.game.compare.CompareImagesFragment;

public class RefreshViewRunnable implements Runnable {

    public final CompareImagesFragment game;

    public RefreshViewRunnable(CompareImagesFragment game) {
        this.game = game;
    }

    @Override
    public void run() {
        if (game.diffImageViews[1] != null) {
            game.diffImageViews[1].updateSpots();
        }
    }
}
