/*
 * Draws a picture with rings over its spots and keeps viewBounds, the spots in view space, in step
 * with the drawable and the view size. Within this class only onSizeChanged calls updateSpots, so
 * after spots, sampleSize or the drawable change it must be called again. onDraw walks viewBounds
 * and spots side by side, and spotBounds returns copies of viewBounds entries.
 */
package com.quaravia.finddiff.game.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.async.ScaleTypeMap;
import app.progress.SpotRegion;

import java.util.ArrayList;
import java.util.List;

/**
 * One of the two pictures of a level. The spots (shared by both pictures) hold full-size image
 * coordinates; updateSpots maps them into view coordinates for the drawable's sample size and the
 * view's scale type. Found spots are ringed green, missed ones red.
 */
public class DiffsImageView extends AppCompatImageView {

    /**
     * Kept index-aligned with viewBounds: viewBounds[i] is spots.get(i) mapped into view space.
     */
    public List<SpotRegion> spots = new ArrayList<>();
    /**
     * Must not be zero, or the float division gives infinite or NaN bounds. With 2 the drawable is
     * half the full-size image, so a spot at x 400 becomes drawable x 200.
     */
    public int sampleSize = 1;
    /**
     * Starts empty so that onDraw and spotBounds work before the first layout.
     */
    public RectF[] viewBounds = new RectF[0];
    public HintListener hintListener;
    public Paint foundPaint;
    public Paint missedPaint;

    public DiffsImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        foundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        foundPaint.setStyle(Paint.Style.STROKE);
        // A 3 dp stroke converted to pixels: at density 2 the ring is 6 px wide.
        foundPaint.setStrokeWidth(3 * density);
        foundPaint.setColor(Color.rgb(40, 220, 60));
        // Copies every setting of foundPaint, so only the colour differs.
        missedPaint = new Paint(foundPaint);
        missedPaint.setColor(Color.rgb(230, 30, 30));
    }

    /**
     * Maps each spot's image rectangle (divided by sampleSize) to view coordinates. The switch is
     * ImageView's own placement of the drawable for each scale type.
     */
    public void updateSpots() {
        Drawable drawable = getDrawable();
        RectF[] mapped = new RectF[spots.size()];
        // With no drawable or no intrinsic size there is nothing to map, and the empty array makes
        // onDraw draw no rings.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            viewBounds = new RectF[0];
            return;
        }
        float dw = drawable.getIntrinsicWidth();
        float dh = drawable.getIntrinsicHeight();
        // vw and vh are the content box inside the padding; the padding is added back as a final
        // translation below.
        float vw = getWidth() - getPaddingLeft() - getPaddingRight();
        float vh = getHeight() - getPaddingTop() - getPaddingBottom();
        // The uniform scale that fits the whole drawable: a 1000x500 drawable in a 500x500 box
        // gives min(0.5, 1) = 0.5.
        float fit = Math.min(vw / dw, vh / dh);
        Matrix matrix = new Matrix();
        switch (ScaleTypeMap.cases[getScaleType().ordinal()]) {
            case 1: // CENTER
                // No scaling, and offsets are rounded to whole pixels: a 300-wide drawable in a
                // 500-wide box starts at x 100.
                matrix.setTranslate(Math.round((vw - dw) / 2), Math.round((vh - dh) / 2));
                break;
            case 2: { // CENTER_CROP
                // Scales to cover the box: a 1000x500 drawable in 500x500 gets max(0.5, 1) = 1 and
                // is shifted to x -250, so the overflow is split evenly.
                float scale = Math.max(vw / dw, vh / dh);
                matrix.setScale(scale, scale);
                matrix.postTranslate(Math.round((vw - dw * scale) / 2), Math.round((vh - dh * scale) / 2));
                break;
            }
            case 3: { // CENTER_INSIDE
                // Never enlarges: a 100x100 drawable in a 500x500 box has fit 5 but stays at scale
                // 1.
                float scale = Math.min(1f, fit);
                matrix.setScale(scale, scale);
                matrix.postTranslate(Math.round((vw - dw * scale) / 2), Math.round((vh - dh * scale) / 2));
                break;
            }
            case 4: // FIT_CENTER
                matrix.setScale(fit, fit);
                // Unlike the other centering cases, these offsets are not rounded.
                matrix.postTranslate((vw - dw * fit) / 2, (vh - dh * fit) / 2);
                break;
            case 5: // FIT_START
                matrix.setScale(fit, fit);
                break;
            case 6: // FIT_END
                matrix.setScale(fit, fit);
                // Places the scaled image at the bottom-right of the box.
                matrix.postTranslate(vw - dw * fit, vh - dh * fit);
                break;
            case 7: // FIT_XY
                // Scales each axis separately, so round spots can become ellipses.
                matrix.setScale(vw / dw, vh / dh);
                break;
            default: // MATRIX
                // Any case number not listed above also takes the view's current image matrix.
                matrix.set(getImageMatrix());
                break;
        }
        // Applied after every case, including the image-matrix one, since all the mappings above
        // are relative to the content box.
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        for (int i = 0; i < mapped.length; i++) {
            RectF bounds = spots.get(i).bounds;
            // Example: sampleSize 2 with FIT_CENTER at fit 0.5 turns a left edge of 400 into 400 /
            // 2 * 0.5 = 100, before the centering and padding offsets.
            mapped[i] = new RectF(bounds.left / sampleSize, bounds.top / sampleSize, bounds.right / sampleSize, bounds.bottom / sampleSize);
            matrix.mapRect(mapped[i]);
        }
        viewBounds = mapped;
        // Redraws so the rings follow the new bounds.
        invalidate();
    }

    /**
     * The spot's rectangle in view coordinates, grown by extraPad on every side; empty before
     * updateSpots has run.
     */
    public RectF spotBounds(int index, float extraPad) {
        // Any index past the mapped spots, including every index while viewBounds is empty, gives
        // an empty rectangle at 0,0.
        if (index >= viewBounds.length) {
            return new RectF();
        }
        // Copied so that the inset leaves the stored bounds unchanged.
        RectF bounds = new RectF(viewBounds[index]);
        // A negative inset grows the rectangle: extraPad 10 turns 100..200 into 90..210.
        bounds.inset(-extraPad, -extraPad);
        return bounds;
    }

    /**
     * The listener is called once, after the pending layout; it clears itself.
     */
    public void setHintListener(HintListener listener) {
        this.hintListener = listener;
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    // The field is read again when the runnable runs, so replacing or clearing the
                    // listener before then changes or cancels the call.
                    if (hintListener != null) {
                        hintListener.showHint();
                    }
                }
            });
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every layout that resizes the view remaps the spots, so the rings keep following the
        // picture.
        updateSpots();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both limits are checked because spots can change size after the last updateSpots.
        for (int i = 0; i < viewBounds.length && i < spots.size(); i++) {
            SpotRegion spot = spots.get(i);
            // Any state other than hidden and found is drawn with missedPaint.
            if (spot.state != SpotRegion.SpotState.hidden) {
                canvas.drawOval(viewBounds[i], spot.state == SpotRegion.SpotState.found ? foundPaint : missedPaint);
            }
        }
    }

    /**
     * Called on the UI thread from the runnable posted by setHintListener.
     */
    public interface HintListener {
        void showHint();
    }
}
