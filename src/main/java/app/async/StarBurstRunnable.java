/*
 * Runs only while the fragment's UI is active. It releases earlier animations, builds one 80-star
 * Emitter in gameOverParticles and starts it from a zero-height strip along the top edge of that
 * view. The two sets differ only in their drawable and their setSpeed arguments, and chapter 2
 * uses its own star drawables.
 */
package app.async;

import android.graphics.Rect;
import android.view.animation.AccelerateInterpolator;

import app.game.compare.CompareImagesFragment;

import com.eitwze.find.the.differences.games.R;

import effects.particles.system.Emitter;

/**
 * Builds and starts the end-of-level star burst over gameOverParticles. RevealEndListener passes
 * its success flag, which picks the right-side set.
 */
public class StarBurstRunnable implements Runnable {


    public final CompareImagesFragment game;
    public final boolean success;

    public StarBurstRunnable(CompareImagesFragment game, boolean success) {
        this.game = game;
        this.success = success;
    }

    @Override
    public void run() {
        CompareImagesFragment fragment = game;
        if (fragment.isUiActive()) {
            // Earlier animations are released before new emitters are stored in leftStars or
            // rightStars.
            game.releaseAnimations();
            int starCount = 80;
            Rect emitArea = new Rect();
            game.gameOverParticles.getHitRect(emitArea);
            // getHitRect gives the view's bounds in its parent, and collapsing bottom to top
            // leaves a line along the top edge; for example, 0,100 to 1080,1900 becomes 0,100 to
            // 1080,100.
            emitArea.bottom = emitArea.top;
            if (!success) {
                // Only the array for this outcome is replaced; the other keeps whatever it held
                // before.
                game.leftStars = new Emitter[1];
                for (int i = 0; i < game.leftStars.length; i++) {
                    Emitter anim = new Emitter(
                            game.gameOverParticles,
                            starCount,
                            game.getResources().getDrawable(
                                    game.levelData.chapterId == 2 ? R.drawable.star4 : R.drawable.star2),
                            9000L);
                    anim.setTiming(500L, new AccelerateInterpolator());
                    anim.setScale(0.5f, 1.0f);
                    anim.setRotation(90f, 180f);
                    // Compared with the success set, this uses 0.05 and 100 where that set uses
                    // 0.1 and 90.
                    anim.setSpeed(0.05f, 0.15f, 80, 100);
                    game.leftStars[i] = anim;
                }
            } else {
                game.rightStars = new Emitter[1];
                for (int i = 0; i < game.rightStars.length; i++) {
                    Emitter anim = new Emitter(
                            game.gameOverParticles,
                            starCount,
                            game.getResources().getDrawable(
                                    game.levelData.chapterId == 2 ? R.drawable.star3 : R.drawable.star1),
                            9000L);
                    anim.setTiming(500L, new AccelerateInterpolator());
                    anim.setScale(0.5f, 1.0f);
                    anim.setRotation(90f, 180f);
                    anim.setSpeed(0.1f, 0.15f, 80, 90);
                    game.rightStars[i] = anim;
                }
            }

            // Iterates the array just filled, so every emitter built above starts with emitArea
            // and 8.
            for (Emitter anim : success ? game.rightStars : game.leftStars) {
                anim.start(emitArea, 8);
            }
        }
    }
}
