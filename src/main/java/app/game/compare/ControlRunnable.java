/*
 * Runnable that reactivates the game state of the owner's parent fragment, and does nothing when
 * no game state exists.
 */
package app.game.compare;

public class ControlRunnable implements Runnable {
   public final ScreenOwner owner;
   @Override
   public void run() {
      if (owner.parent.fragment.getGameState() != null) {
         owner.parent.fragment.getGameState().setActive(true);
      }
   }
   public ControlRunnable(ScreenOwner owner) {
      this.owner = owner;
   }
}
