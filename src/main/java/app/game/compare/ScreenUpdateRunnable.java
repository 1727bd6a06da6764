/*
 * Runnable that refreshes the owning image list fragment's list when run.
 */
package app.game.compare;

public class ScreenUpdateRunnable implements Runnable {
   public final ImageListFragment owner;

   @Override
   public void run() {
      this.owner.refreshList();
   }
   public ScreenUpdateRunnable(ImageListFragment imageListFragment) {
      this.owner = imageListFragment;
   }
}
