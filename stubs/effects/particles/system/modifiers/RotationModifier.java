// Stand-in for the particle library's speed-and-angle initializer (effects.particles.system, a Leonids-style particle system).
package effects.particles.system.modifiers;

import effects.particles.system.Emitter;

import java.util.Random;

/** Gives a particle a speed (px/ms) between the two values, heading at an angle (degrees, 0 = right, 90 = down). */
public class RotationModifier implements ParticleModifier {
    public final float speedMin, speedMax;
    public final int minAngle, maxAngle;

    public RotationModifier(float speedMin, float speedMax, int minAngle, int maxAngle) {
        this.speedMin = speedMin;
        this.speedMax = speedMax;
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
    }

    @Override
    public void apply(Emitter.Particle particle, Random random) {
        float speed = speedMin + random.nextFloat() * (speedMax - speedMin);
        double angle = Math.toRadians(minAngle + random.nextInt(maxAngle - minAngle + 1));
        particle.speedX = (float) (speed * Math.cos(angle));
        particle.speedY = (float) (speed * Math.sin(angle));
    }
}
