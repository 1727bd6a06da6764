/*
 * Finishes one flying hint icon. When its animation ends, it drops the icon from the fragment's
 * tracking list and view tree and shows the slot's tag. It then checks whether every difference is
 * flipped. If so, it marks the fragment finished, which happens once per fragment, and opens the
 * chapter screen behind an interstitial ad.
 */
package app.story.ui;

import android.animation.Animator;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.ad.manager.InterstitialAdManager;

import com.quaravia.finddifff.story.dao.StoryDao;

public class FlyAnimListener implements Animator.AnimatorListener {
    public final StoryFragment owner;
    public final ImageView flyingView;
    public final ImageView targetView;

    public FlyAnimListener(StoryFragment owner, ImageView flyingView, ImageView targetView) {
        this.owner = owner;
        this.flyingView = flyingView;
        this.targetView = targetView;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The icon is untracked even when the fragment is detached, so onDetach will not touch it
        // again.
        owner.flyingViews.remove(flyingView);
        if (!owner.isDetached() && flyingView.getParent() != null) {
            ((ViewGroup) flyingView.getParent()).removeView(flyingView);
        }
        // The tag is revealed even when the fragment has already finished or detached.
        targetView.setVisibility(View.VISIBLE);

        // Stop when completion already ran or the fragment is detached.
        if (owner.finished || owner.isDetached()) {
            return;
        }

        // judge complete
        boolean finished = true;
        // An empty diff list counts as finished.
        for (StoryDao.ChapterDiff diff : owner.chapter.diffs) {
            if (!diff.flipped) {
                finished = false;
                break;
            }
        }

        if (finished) {
            // skip double complete action
            owner.finished = true;

            // These are the same keys that StoryFragment reads its own arguments from.
            Bundle args = new Bundle();
            args.putSerializable("story", owner.storyData);
            args.putSerializable("chapter", owner.chapter);
            ChapterFragment dscFragment = new ChapterFragment();
            dscFragment.setArguments(args);

            // Show AD
            Activity activity = owner.getActivity();
            // finished is already true, so if there is no activity here, the chapter screen is
            // skipped for good.
            if (activity == null) {
                return;
            }
            // The chapter screen opens from the callback handed to showAd.
            InterstitialAdManager.getInstance().showAd(activity,
                    () -> StoryFragment.showFragment(activity, dscFragment));
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
