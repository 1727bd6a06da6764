package app.game.compare;

import app.ad.manager.callback.AdListener2;

public class ScreenResultListener implements AdListener2 {
   public final CompareImagesFragment screen;
   @Override
   public void onAdFailed(int i, String str) {

   }
   @Override
   public void onAdClicked() {

   }
   @Override
   public void onAdClosed() {

   }
   @Override
   public void onAdOpened() {

   }
   @Override
   public void onAdLoaded(Object ad) {
      // Only a successful load is acted on. Failures, clicks, opens and closes are ignored.
      CompareImagesFragment.handleAdLoaded(this.screen);
   }
   public ScreenResultListener(CompareImagesFragment fragment) {
      this.screen = fragment;
   }
}
