// Stand-in for the particle library's drawing view (effects.particles.system, a Leonids-style particle system).
package effects.particles.system;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** A view the size of its parent that draws the emitter's active particles. */
public class ParticleField extends View {
    public List<Emitter.Particle> particles = new ArrayList<>();

    public ParticleField(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        synchronized (particles) {
            for (Emitter.Particle particle : particles) {
                particle.draw(canvas);
            }
        }
    }
}
