// Stand-in for the particle library's particle system (effects.particles.system.Emitter, a Leonids-style ParticleSystem).
package effects.particles.system;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import effects.particles.system.modifiers.ParticleModifier;
import effects.particles.system.modifiers.RotationModifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Emits up to maxParticles copies of a drawable inside parentView. Each lives timeToLive ms, moves
 * at its initial speed, turns, is scaled and fades out at the end. Times are ms since the start.
 */
public class Emitter {

    /** One particle; x/y is its centre in parentView's coordinates. */
    public static class Particle {
        public final Bitmap image;
        public final Matrix matrix = new Matrix();
        public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        public float initialX, initialY, x, y;
        public float speedX, speedY;
        public float scale = 1f;
        public float initialRotation, rotation, rotationSpeed;
        public long startTime;
        public final Emitter emitter;

        public Particle(Emitter emitter, Bitmap image) {
            this.emitter = emitter;
            this.image = image;
        }

        /** Moves the particle to time ms; false once its life is over. */
        public boolean update(long ms) {
            long t = ms - startTime;
            if (t < 0 || t > emitter.timeToLive) {
                return t < 0;
            }
            x = initialX + speedX * t;
            y = initialY + speedY * t;
            rotation = initialRotation + rotationSpeed * t / 1000f;
            int alpha = 255;
            long fadeStart = emitter.timeToLive - emitter.fadeOutDuration;
            if (emitter.fadeOutDuration > 0 && t > fadeStart) {
                float fraction = (t - fadeStart) / (float) emitter.fadeOutDuration;
                alpha = (int) (255 * (1f - emitter.fadeOutInterpolator.getInterpolation(fraction)));
            }
            paint.setAlpha(Math.max(0, Math.min(255, alpha)));
            return true;
        }

        public void draw(Canvas canvas) {
            float halfW = image.getWidth() / 2f, halfH = image.getHeight() / 2f;
            matrix.reset();
            matrix.postRotate(rotation, halfW, halfH);
            matrix.postScale(scale, scale, halfW, halfH);
            matrix.postTranslate(x - halfW, y - halfH);
            canvas.drawBitmap(image, matrix, paint);
        }
    }

    public final ViewGroup parentView;
    public final int maxParticles;
    public final long timeToLive;
    /** Applied to each particle as it is activated. */
    public final List<ParticleModifier> modifiers = new ArrayList<>();
    public final ArrayList<Particle> activeParticles = new ArrayList<>();
    public final ArrayList<Particle> pool = new ArrayList<>();
    /** Pixels per dp. */
    public final float size;
    public final int[] parentLocation = new int[2];
    public int emitterXMin, emitterXMax, emitterYMin, emitterYMax;
    public int activatedParticles;
    /** Emission stops at this time; -1 emits until cancelled. */
    public long emittingTime;
    public long currentTime;
    public float particlesPerMs;
    public float scaleMin = 1f, scaleMax = 1f;
    public float rotationSpeedMin, rotationSpeedMax;
    public long fadeOutDuration;
    public Interpolator fadeOutInterpolator = new LinearInterpolator();
    public ParticleField particleField;
    public ValueAnimator animator;
    public Runnable ticker;
    public final Random random = new Random();

    public Emitter(ViewGroup parent, int maxParticles, Drawable drawable, long timeToLive) {
        this.parentView = parent;
        this.maxParticles = maxParticles;
        this.timeToLive = timeToLive;
        this.size = parent.getResources().getDisplayMetrics().density;
        parent.getLocationInWindow(parentLocation);
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : (int) (16 * size);
            int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : (int) (16 * size);
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(new Canvas(bitmap));
        }
        for (int i = 0; i < maxParticles; i++) {
            pool.add(new Particle(this, bitmap));
        }
    }

    public Emitter setScale(float minScale, float maxScale) {
        scaleMin = minScale;
        scaleMax = maxScale;
        return this;
    }

    /** Rotation speed range in degrees per second. */
    public Emitter setRotation(float minSpeed, float maxSpeed) {
        rotationSpeedMin = minSpeed;
        rotationSpeedMax = maxSpeed;
        return this;
    }

    /** The last fadeOut ms of each particle's life fade it to transparent. */
    public Emitter setTiming(long fadeOut, Interpolator interpolator) {
        fadeOutDuration = fadeOut;
        fadeOutInterpolator = interpolator;
        return this;
    }

    /** Speed in dp/ms and heading in degrees (0 = right, 90 = down). */
    public Emitter setSpeed(float speedMin, float speedMax, int minAngle, int maxAngle) {
        modifiers.add(new RotationModifier(speedMin * size, speedMax * size, minAngle, maxAngle));
        return this;
    }

    /** Emits particlesPerSecond from random points of emitArea (parent coordinates) until cancelled. */
    public void start(Rect emitArea, int particlesPerSecond) {
        emitterXMin = emitArea.left;
        emitterXMax = emitArea.right;
        emitterYMin = emitArea.top;
        emitterYMax = emitArea.bottom;
        particlesPerMs = particlesPerSecond / 1000f;
        activatedParticles = 0;
        emittingTime = -1;
        currentTime = 0;
        particleField = new ParticleField(parentView.getContext());
        parentView.addView(particleField);
        particleField.particles = activeParticles;
        // a frame every 33 ms on the main thread until cancelled
        final long startTime = SystemClock.uptimeMillis();
        ticker = new Runnable() {
            @Override
            public void run() {
                if (ticker == this) {
                    onUpdate(SystemClock.uptimeMillis() - startTime);
                    parentView.postDelayed(this, 33);
                }
            }
        };
        parentView.post(ticker);
    }

    /** Takes a particle from the pool and starts it at time delay. */
    public void activateParticle(long delay) {
        if (pool.isEmpty()) {
            return;
        }
        Particle particle = pool.remove(0);
        particle.initialX = emitterXMin + (emitterXMax > emitterXMin ? random.nextInt(emitterXMax - emitterXMin) : 0);
        particle.initialY = emitterYMin + (emitterYMax > emitterYMin ? random.nextInt(emitterYMax - emitterYMin) : 0);
        particle.x = particle.initialX;
        particle.y = particle.initialY;
        particle.speedX = particle.speedY = 0;
        particle.scale = scaleMin + random.nextFloat() * (scaleMax - scaleMin);
        particle.rotationSpeed = rotationSpeedMin + random.nextFloat() * (rotationSpeedMax - rotationSpeedMin);
        particle.initialRotation = particle.rotation = random.nextInt(360);
        for (ParticleModifier modifier : modifiers) {
            modifier.apply(particle, random);
        }
        particle.startTime = delay;
        particle.update(delay);
        synchronized (activeParticles) {
            activeParticles.add(particle);
        }
        activatedParticles++;
    }

    /** Advances to time ms: emits what is due, moves the active particles, returns dead ones to the pool. */
    public void onUpdate(long ms) {
        currentTime = ms;
        while (particlesPerMs > 0 && (emittingTime < 0 || ms < emittingTime) && !pool.isEmpty()
                && activatedParticles < particlesPerMs * ms) {
            activateParticle(ms);
        }
        synchronized (activeParticles) {
            for (int i = activeParticles.size() - 1; i >= 0; i--) {
                if (!activeParticles.get(i).update(ms)) {
                    pool.add(activeParticles.remove(i));
                }
            }
        }
        if (particleField != null) {
            particleField.postInvalidate();
        }
    }

    /** Removes the drawing view and returns every particle to the pool. */
    public void cleanupAnimation() {
        if (particleField != null) {
            parentView.removeView(particleField);
            particleField = null;
        }
        synchronized (activeParticles) {
            pool.addAll(activeParticles);
            activeParticles.clear();
        }
    }

    /** Stops the animation at once. */
    public void cancel() {
        if (ticker != null) {
            parentView.removeCallbacks(ticker);
            ticker = null;
        }
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        cleanupAnimation();
    }
}
