package app.story.ui;

import android.animation.Animator;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Detaches the wrong-press marker once its animation ends. It does nothing when the owner is
 * detached or the marker is already detached.
 */
public class RemoveViewListener implements Animator.AnimatorListener {
    public final StoryFragment owner;
    public final ImageView view;

    public RemoveViewListener(StoryFragment owner, ImageView view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (!owner.isDetached() && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
