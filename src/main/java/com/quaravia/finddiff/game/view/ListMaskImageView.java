/*
 * Draws a translucent white wedge over the image after its normal drawing. The wedge sweeps
 * counterclockwise from the top to cover the share of total that progress has not reached, or is a
 * full circle tinted by alpha once complete is set.
 */
package com.quaravia.finddiff.game.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.eitwze.find.the.differences.games.R;

public class ListMaskImageView extends AppCompatImageView {

    public Paint maskPaint;

    public int progress = 3;
    public int total = 6;
    public boolean complete;
    public float alpha;

    public ListMaskImageView(final Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        maskPaint = new Paint();
        maskPaint.setColor(Color.argb(160, 255, 255, 255));
    }

    @Override
    public void dispatchDraw(Canvas canvas) {

        super.dispatchDraw(canvas);

        // Skipping the mask when total is zero also avoids dividing by it below.
        if (total > 0) {

            Paint completeMaskPaint = new Paint();
            completeMaskPaint.setColor(Color.argb((int) alpha, 255, 255, 255));

            Path path = new Path();

            int width = getResources().getDimensionPixelSize(R.dimen.image_list_width);

            int radius = width;
            float sweepAngle = 360;

            if (!complete) {
                // With the defaults, progress 3 of total 6 gives (6 - 3) * 360 / 6 = 180 degrees,
                // half the disc.
                sweepAngle = ((total - progress) * 360.0f) / total;
            }

            // A square of side 2 * width centered at (width / 2, width / 2), so the circle of
            // radius width reaches past every corner of a width-sized square at the origin.
            RectF rect = new RectF(-radius * 0.5f, -radius * 0.5f, radius * 1.5f, radius * 1.5f);

            path.addArc(rect, 270, -sweepAngle);
            // Control and end point coincide, so this is a straight line to the center; filling
            // then closes the wedge back to the arc start.
            path.quadTo(width / 2, width / 2, width / 2, width / 2);


            canvas.drawPath(path, complete?completeMaskPaint:maskPaint);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);
    }
}
