package app.async;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import app.game.compare.CompareImagesFragment;
import app.sound.SoundEffect;

import com.dorroro.LocalApplication;

import java.util.List;

/**
 * Runs when the reveal animation ends. It reports completion, plays a medal or fail sound, shows
 * the views one after another, and then shows the next or retry controls.
 */
public class RevealEndListener implements CompareImagesFragment.AnimationEndListener {

    public final boolean success;
    public final CompareImagesFragment game;
    public final List views;
    public final List medals;
    public final int maxIndex;

    public RevealEndListener(CompareImagesFragment game, boolean success, List views, int maxIndex, List medals) {
        this.game = game;
        this.success = success;
        this.views = views;
        this.maxIndex = maxIndex;
        this.medals = medals;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (game.isUiActive()) {
            ((ScoreCallback) game.getActivity()).onFinished(success, "compareimage");
            SoundEffect effect;
            if (success && medals.size() > 0) {
                ProgressProvider gameHost = game.gameHost;
                if (gameHost != null) {
                    SoundController sounds = gameHost.getHolder();
                    // Three entries give the first medal sound, two the second, one the third. An
                    // empty list on success plays the fail sound.
                    if (medals.size() == 3) {
                        effect = sounds.sounds[0];
                    } else if (medals.size() == 2) {
                        effect = sounds.sounds[1];
                    } else {
                        effect = sounds.sounds[2];
                    }
                    sounds.playSound(effect);
                }
            } else {
                ProgressProvider gameHost = game.gameHost;
                if (gameHost != null) {
                    SoundController sounds = gameHost.getHolder();
                    sounds.playSound(sounds.gameFailSound);
                }
            }
            int step = 0;
            for (View view : (List<View>) views) {
                // Delays step by 520 ms and stop growing past maxIndex. With maxIndex 2 they run
                // 0, 520, 1040, 1560, 1560. A negative maxIndex leaves every delay at 0, so all
                // views show at once.
                int delay = step * 520;
                if (step <= maxIndex) {
                    step++;
                }
                // views with a delay are shown once it has passed
                if (delay > 0) {
                    final View delayed = view;
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            delayed.setVisibility(View.VISIBLE);
                        }
                    }, delay);
                    continue;
                }
                view.setVisibility(View.VISIBLE);
            }
            // The star burst only runs on Android 7 or newer.
            if (LocalApplication.isAndroid7OrNewer()) {
                game.gameOverParticles.post(new StarBurstRunnable(game, success));
            }
            ViewGroup container = game.nextContainer;
            if (success) {
                game.startPulse(container);
            } else {
                container.setVisibility(View.GONE);
                game.skipButton.setVisibility(View.VISIBLE);
                game.tryAgainContainer.setVisibility(View.VISIBLE);
            }
        }
    }
}
