package app.game.compare;

public class ControlRunnable implements Runnable {
   public final ScreenOwner owner;
   @Override
   public void run() {
      ScreenOwner screenOwner = this.owner;
      // Does nothing when the fragment has no game state to reactivate.
      if (screenOwner.parent.fragment.getGameState() != null) {
         screenOwner.parent.fragment.getGameState().setActive(true);
      }
   }
   public ControlRunnable(ScreenOwner owner) {
      this.owner = owner;
   }
}
