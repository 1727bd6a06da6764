/*
 * Draws a black overlay at alpha 200 with an oval hole cut through it, and grows or shrinks that
 * hole with a Scroller. Each computeScroll step uses the scroller's current X and Y as the
 * half-width and half-height of an oval centred on bounds, then redraws; once scrolling stops, the
 * overlay is cleared 500 ms later.
 */
package com.quaravia.finddifff.story.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Scroller;

public class GuiderView extends View {

    public final Rect bounds = new Rect();

    public Scroller scroller;
    public RectF revealRect;

    public Paint clearPaint;

    public GuiderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public final void initView(Context context) {
        scroller = new Scroller(context);
        clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            float left = bounds.centerX() - scroller.getCurrX();
            float top = bounds.centerY() - scroller.getCurrY();
            float right = bounds.centerX() + scroller.getCurrX();
            float bottom = bounds.centerY() + scroller.getCurrY();
            // Example: bounds centred at (500, 300) with currX 100 and currY 50 gives the oval box
            // (400, 250, 600, 350).
            revealRect = new RectF(left, top, right, bottom);
            invalidate();
        } else if (revealRect != null) {
            postDelayed(() -> {
                revealRect = null;
                invalidate();
            }, 500);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (revealRect != null) {
            // The offscreen layer keeps the CLEAR oval inside the overlay, so the hole shows what
            // lies beneath this view.
            canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawColor(Color.argb(200, 0, 0, 0));
            canvas.drawOval(revealRect, clearPaint);
            canvas.restore();
        }
    }
}
