/*
 * Holds one GameClock reference, fixed at construction and exposed as a final field, with no
 * behaviour of its own.
 */
package app.game.compare;

/**
 * Hands the game screen's clock (and through it the screen) to the runnables that run once an
 * interstitial has closed or the screen is left.
 */
public class ScreenOwner {
   public final CompareImagesFragment.GameClock parent;

   public ScreenOwner(CompareImagesFragment.GameClock parent) {
      this.parent = parent;
   }
}
