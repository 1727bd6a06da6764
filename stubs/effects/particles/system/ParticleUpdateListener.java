// Stand-in for the particle library's animator update listener (effects.particles.system, a Leonids-style particle system).
package effects.particles.system;

import android.animation.ValueAnimator;

public class ParticleUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final Emitter emitter;

    public ParticleUpdateListener(Emitter emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        emitter.onUpdate((Integer) animation.getAnimatedValue());
    }
}
