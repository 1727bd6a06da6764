package app.game.compare;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import app.ad.base.AdHolder;
import app.ad.base.AdEventListener;

/**
 * Receives banners for the main menu once MainMenuFragment registers it with BannerAdManager.
 */
public class MainMenuAdCallback implements AdEventListener {
    public final MainMenuFragment owner;

    public MainMenuAdCallback(MainMenuFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClosed() {

    }

    @Override
    public void onImpression() {

    }

    @Override
    public void onError(int errorCode, String message) {

    }

    @Override
    public void onLoaded(Object ad) {
        final AdHolder holder = (AdHolder) ad;
        Activity activity = owner.getActivity();
        // A menu detached since it registered has no activity, and nothing to place the banner in.
        if (activity == null) {
            return;
        }
        FrameLayout.LayoutParams parentParams = new FrameLayout.LayoutParams(MainMenuFragment.getDisplaySize(owner, activity.getWindowManager().getDefaultDisplay()).x, FrameLayout.LayoutParams.WRAP_CONTENT);
        parentParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
        FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        viewParams.gravity = Gravity.CENTER_HORIZONTAL;
        try {
            // The banner is attached only while the activity is alive and the owner is added and
            // not detached. It replaces any banner already shown.
            if (!activity.isFinishing() && !activity.isDestroyed() && !owner.isDetached() && owner.isAdded()) {
                owner.adContainer.removeAllViews();
                owner.adContainer.addView((View) holder.ad, viewParams);
                owner.adContainer.setBackgroundColor(Color.BLACK);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onClicked() {

    }
}
