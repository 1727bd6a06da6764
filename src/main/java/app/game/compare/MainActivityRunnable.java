/*
 * Runnable that asks the hosting MainActivity of the owner's parent fragment to refresh its
 * screen. The cast requires the fragment to be attached to that activity.
 */
package app.game.compare;

import com.quaravia.finddiff.game.MainActivity;

public class MainActivityRunnable implements Runnable {
   public final ScreenOwner owner;
   @Override
   public void run() {
      ((MainActivity) owner.parent.fragment.getActivity()).refreshScreen();
   }
   public MainActivityRunnable(ScreenOwner owner) {
      this.owner = owner;
   }
}
