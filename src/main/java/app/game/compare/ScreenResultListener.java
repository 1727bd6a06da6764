package app.game.compare;

import app.ad.base.AdEventListener;

public class ScreenResultListener implements AdEventListener {
   public final CompareImagesFragment screen;
   @Override
   public void onError(int errorCode, String message) {

   }
   @Override
   public void onClicked() {

   }
   @Override
   public void onClosed() {

   }
   @Override
   public void onImpression() {

   }
   @Override
   public void onLoaded(Object ad) {
      // Only a successful load is acted on. Failures, clicks, impressions and closes are ignored.
      CompareImagesFragment.handleAdLoaded(this.screen);
   }
   public ScreenResultListener(CompareImagesFragment fragment) {
      this.screen = fragment;
   }
}
