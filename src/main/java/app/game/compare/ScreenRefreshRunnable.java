/*
 * Runnable that reopens the fragment's images screen whenever it is run.
 */
package app.game.compare;

public class ScreenRefreshRunnable implements Runnable {
   public final CompareImagesFragment screen;
   @Override
   public void run() {
      this.screen.openImagesScreen();
   }
   public ScreenRefreshRunnable(CompareImagesFragment fragment) {
      this.screen = fragment;
   }
}
