/*
 * Animation listener that hides its view once the animation ends, and ignores start and repeat
 * events.
 */
package app.game.compare;

import android.view.View;
import android.view.animation.Animation;

public class FadeOutListener implements Animation.AnimationListener {
   public final CompareImagesFragment screen;
   public final View view;
   @Override
   public void onAnimationEnd(Animation animation) {
      // When the screen's UI is no longer active, the view is left as it is. GONE also removes the
      // view from layout, not just from sight.
      if (this.screen.isUiActive()) {
         this.view.setVisibility(View.GONE);
      }

   }
   @Override
   public void onAnimationRepeat(Animation animation) {

   }
   @Override
   public void onAnimationStart(Animation animation) {

   }
   public FadeOutListener(CompareImagesFragment fragment, View view) {
      this.screen = fragment;
      this.view = view;
   }
}
