/*
 * Holds one tween's start and end values, its start and end times and its easing curve, and
 * precomputes the spans an animator needs to map elapsed time to a value.
 */
package app.animation;

import android.view.animation.Interpolator;

public class TweenParams {
   public int startValue;
   public int endValue;
   public long startTime;
   public long endTime;

   public float duration;
   public float delta;

   public Interpolator interpolator;

   public TweenParams(int startValue, int endValue, long startTime, long endTime, Interpolator interpolator) {
      this.startValue = startValue;
      this.endValue = endValue;
      this.startTime = startTime;
      this.endTime = endTime;
      // Computed once here, so changing the public time or value fields later leaves duration and
      // delta stale. Example: times 1000 to 1500 and values 10 to 30 give duration 500 and delta
      // 20.
      this.duration = endTime - startTime;
      this.delta = endValue - startValue;
      this.interpolator = interpolator;
   }
}
