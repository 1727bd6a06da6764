// Stand-in for the particle library's particle initializer interface (effects.particles.system, a Leonids-style particle system).
package effects.particles.system.modifiers;

import effects.particles.system.Emitter;

import java.util.Random;

public interface ParticleModifier {
    void apply(Emitter.Particle particle, Random random);
}
