/*
 * Plays the visual hint for the first spot in one DiffsImageView that has not been found. The
 * spot's padded centre is offset by rect and the images container margins to give the burst
 * position. A one-shot burst of up to 20 particles is built there and driven by a ValueAnimator
 * until cleanup. The hint sound plays when a game host is present. The view's hint listener is
 * then cleared, whether or not an unfound spot existed.
 */
package app.async;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import app.game.compare.CompareImagesFragment;
import app.progress.SpotRegion;

import com.quaravia.finddiff.game.view.DiffsImageView;
import com.eitwze.find.the.differences.games.R;

import effects.particles.system.Emitter;
import effects.particles.system.ParticleField;
import effects.particles.system.ParticleUpdateListener;
import effects.particles.system.modifiers.ParticleModifier;
import effects.particles.system.modifiers.RotationModifier;

import java.util.List;

public class HintShowListener implements DiffsImageView.HintListener {

    public final CompareImagesFragment game;
    public final DiffsImageView view;
    public final Rect rect;

    public HintShowListener(CompareImagesFragment game, DiffsImageView view, Rect rect) {
        this.game = game;
        this.view = view;
        this.rect = rect;
    }

    @Override
    public void showHint() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) game.imagesContainer.getLayoutParams();
        for (int i = 0; i < view.spots.size(); i++) {
            // Only the first unfound spot is hinted; the loop breaks right after it.
            if (view.spots.get(i).state != SpotRegion.SpotState.found) {
                RectF bounds = view.spotBounds(i, game.getContext().getResources().getDimension(R.dimen.extra_diff_pad));
                CompareImagesFragment fragment = game;
                // A spot centred at 50,40 in a view with rect left 10, top 0 and margins 20,30
                // bursts at 80,70.
                int centerX = (int) (bounds.centerX() + rect.left + layoutParams.leftMargin);
                int centerY = (int) (bounds.centerY() + rect.top + layoutParams.topMargin);
                // When the UI is inactive nothing is shown, but the listener is still cleared
                // below.
                if (fragment.isUiActive()) {
                    ProgressProvider gameHost = fragment.gameHost;
                    if (gameHost != null) {
                        SoundController sounds = gameHost.getHolder();
                        sounds.playSound(sounds.hintActivatedSound);
                    }
                    Activity activity = fragment.getActivity();
                    ViewGroup group = activity.getWindow().getDecorView().findViewById(R.id.main_content);
                    // Chapter 2 uses its own particle drawable.
                    Drawable trueDrawable = activity.getResources().getDrawable(fragment.levelData.chapterId == 2 ? R.drawable.icon_difference_special_true : R.drawable.icon_difference_true);
                    final Emitter emitter = new Emitter(
                            group,
                            20,
                            trueDrawable,
                            800L);
                    emitter.setScale(0.5f, 1.0f);
                    List<ParticleModifier> modifiers = emitter.modifiers;
                    float size = emitter.size;
                    // The first two arguments are 1% and 10% of emitter.size.
                    modifiers.add(new RotationModifier(0.01f * size, size * 0.1f, 0, 360));
                    emitter.setRotation(90f, 180f);
                    emitter.setTiming(300L, new AccelerateInterpolator());
                    LinearInterpolator interpolator = new LinearInterpolator();
                    // one-shot burst from a single point in the parent view
                    emitter.emitterXMax = emitter.emitterXMin = centerX - emitter.parentLocation[0];
                    emitter.emitterYMin = centerY;
                    emitter.emitterYMax = centerY;
                    // The counter is reset so the loop below starts from zero.
                    emitter.activatedParticles = 0;
                    emitter.emittingTime = emitter.timeToLive;
                    // At most 20 particles are activated, or fewer if maxParticles is lower.
                    for (int p = 0; p < 20 && p < emitter.maxParticles; p++) {
                        emitter.activateParticle(0L);
                    }
                    Context context = emitter.parentView.getContext();
                    // The field is added to the parent and given the same list object as
                    // activeParticles, so it holds the particles just activated.
                    ParticleField field = emitter.particleField = new ParticleField(context);
                    emitter.parentView.addView(field);
                    emitter.particleField.particles = emitter.activeParticles;
                    (emitter.animator = ValueAnimator.ofInt(0, (int) emitter.timeToLive)).setDuration(emitter.timeToLive);
                    emitter.animator.addUpdateListener(new ParticleUpdateListener(emitter));
                    // cleanupAnimation runs on cancel as well as on a normal end.
                    emitter.animator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            super.onAnimationCancel(animation);
                            emitter.cleanupAnimation();
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            emitter.cleanupAnimation();
                        }
                    });
                    emitter.animator.setInterpolator(interpolator);
                    emitter.animator.start();
                }
                view.setHintListener(null);
                break;
            }
        }
        view.setHintListener(null);
    }

}
