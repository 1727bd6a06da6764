/*
 * Shows a picture that pans with one finger and pinch-zooms with two, all through one Matrix, and
 * checks taps against a list of difference rectangles. Touches go first to a GestureDetector whose
 * taps reach handleTap, then to pan or pinch code that calls zoomTo and clampTranslation. setFrame
 * sets the fit-to-view minimum scale, mapToView brings diff rectangles into view space for hit
 * tests and outlines, and handleMessage runs a stepwise zoom-out that ends by re-enabling touch.
 */
package com.quaravia.finddifff.story.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.quaravia.finddifff.StoryDiffActivity;
import com.quaravia.finddifff.story.dao.StoryDao;

import app.sound.SoundManager;
import app.story.ui.StoryFragment;
import app.story.ui.StoryFragment.HitListener;

import app.game.common.util.Analytics;

import java.util.ArrayList;
import java.util.List;

public class StoryImageView extends AppCompatImageView implements Handler.Callback {

    /**
     * Has no methods; handleTap casts any listener to StoryFragment.HitListener, so a listener of
     * another type fails with ClassCastException on the first tap.
     */
    public static interface OnHitListener {

    }

    /**
     * Hits at most one diff per tap: the first unflipped diff whose mapped rectangle contains the
     * tap is flipped, outlined on redraw and reported with the found sound. A tap on empty space
     * or on an already flipped diff is a miss, shown at raw screen coordinates with the notFound
     * sound.
     */
    public static void handleTap(StoryImageView view, MotionEvent e) {
        int x = (int)e.getX();
        int y = (int)e.getY();

        boolean found = false;
        for (int i = 0; i < view.diffs.size(); i++) {
            StoryDao.ChapterDiff diff = view.diffs.get(i);
            if (!diff.flipped && view.mapToView(diff.toRect(view.imageHeight)).contains(x, y)) {
                found = true;
                diff.flipped = true;
                view.invalidate();

                if (view.hitListener != null) {
                    HitListener listener = (HitListener) view.hitListener;
                    StoryFragment.flyHintToPosition(listener.fragment, diff);
                    SoundManager soundManager = ((StoryDiffActivity) listener.fragment.getActivity()).soundPlayer;
                    soundManager.playIfEnabled(soundManager.found);
                }
                break;
            }
        }
        if (!found && view.hitListener != null) {
            HitListener listener = (HitListener) view.hitListener;
            StoryFragment.showWrongPress(listener.fragment, (int) e.getRawX(), (int) e.getRawY());
            SoundManager soundManager = ((StoryDiffActivity) listener.fragment.getActivity()).soundPlayer;
            soundManager.playIfEnabled(soundManager.notFound);
        }
    }

    /**
     * Holds all scale and translation state; both axes are always scaled by the same factor, so
     * MSCALE_X alone serves as the scale.
     */
    public final Matrix matrix = new Matrix();
    public final float[] matrixValues = new float[9];

    public int viewWidth, viewHeight;
    public int imageWidth, imageHeight;
    public int fitWidth, fitHeight;
    public float aspectRatio = 1.0f;
    /**
     * Fit-to-view scale set in setFrame; zero before the first layout.
     */
    public float minScale;
    public float maxScale = 3.0f;
    /**
     * Finger distance at the previous pinch event, so each move scales by the change since then.
     */
    public float pinchDistance;
    public int lastTouchX, lastTouchY;
    public boolean scaling;
    public GestureDetector gestureDetector;
    public OnHitListener hitListener;
    public List<StoryDao.ChapterDiff> diffs = new ArrayList<>();
    public final Paint outlinePaint = new Paint();

    /**
     * Delivers messages to handleMessage on the looper of the thread that built this view.
     */
    public final Handler handler = new Handler(this);
    public Runnable pendingAction;
    public int focusX, focusY;
    public boolean touchEnabled = true;

    public final Rect tmpRect = new Rect();
    public final RectF tmpRectF = new RectF();

    public StoryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Applies the uniform scale and translation to a rectangle in drawable coordinates, truncating
     * to ints. Example: scale 2 and translation (-100, 30) map left 60 to 20 and top 10 to 50. The
     * result is the shared tmpRect, overwritten by the next call.
     */
    public Rect mapToView(Rect model) {
        float left = model.left * getScale() + getTranslateX();
        float right = model.right * getScale() + getTranslateX();
        float top = model.top * getScale() + getTranslateY();
        float bottom = model.bottom * getScale() + getTranslateY();
        tmpRect.set((int) left, (int) top, (int) right, (int) bottom);
        return tmpRect;
    }

    /**
     * Pulls each axis back so no gap opens at an image edge, then centres an axis smaller than the
     * view. Example with viewWidth 1000, scaledWidth 800, translation -50: the first check moves
     * it to 200, the second to 0, centring to 100.
     */
    public void clampTranslation() {
        int scaledWidth = (int) (imageWidth * getScale());
        int scaledHeight = (int) (imageHeight * getScale());

        if (getTranslateX() < -(scaledWidth - viewWidth)) {
            matrix.postTranslate(-(getTranslateX() + scaledWidth - viewWidth), 0);
        }

        if (getTranslateX() > 0) {
            matrix.postTranslate(-getTranslateX(), 0);
        }

        if (getTranslateY() < -(scaledHeight - viewHeight)) {
            matrix.postTranslate(0, -(getTranslateY() + scaledHeight - viewHeight));
        }

        if (getTranslateY() > 0) {
            matrix.postTranslate(0, -getTranslateY());
        }

        if (scaledWidth < viewWidth) {
            matrix.postTranslate((viewWidth - scaledWidth) / 2, 0);
        }

        if (scaledHeight < viewHeight) {
            matrix.postTranslate(0, (viewHeight - scaledHeight) / 2);
        }

        this.setImageMatrix(matrix);
    }

    public float getMatrixValue(Matrix matrix, int valueIndex) {
        matrix.getValues(matrixValues);
        return matrixValues[valueIndex];
    }

    /**
     * Runs from the constructor and after each new bitmap or resource, rereading the intrinsic
     * size; with no drawable the old size stays.
     */
    public final void initView() {
        setWillNotDraw(false);

        // setImageMatrix only affects drawing under the MATRIX scale type.
        setScaleType(ImageView.ScaleType.MATRIX);

        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(Analytics.dpToPx(2.0f));

        Drawable drawable = getDrawable();
        if (drawable != null) {
            imageWidth = drawable.getIntrinsicWidth();
            imageHeight = drawable.getIntrinsicHeight();
            aspectRatio = 1.0f * imageWidth / imageHeight;
        }

        // A double tap suppresses the single-tap callback but still makes one guess through
        // onDoubleTap. Both callbacks return the default false, so onTouchEvent continues to its
        // own pan and pinch handling.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                handleTap(StoryImageView.this, e);
                return super.onDoubleTap(e);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                handleTap(StoryImageView.this, e);
                return super.onSingleTapConfirmed(e);
            }
        });
    }

    public float getScale() {
        return getMatrixValue(matrix, Matrix.MSCALE_X);
    }

    public float getTranslateX() {
        return getMatrixValue(matrix, Matrix.MTRANS_X);
    }

    public float getTranslateY() {
        return getMatrixValue(matrix, Matrix.MTRANS_Y);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (imageWidth == 0 || imageHeight == 0) {
            return;
        }
        // Outlines are mapped through the current matrix, so they follow every pan and zoom.
        outlinePaint.setColor(Color.GREEN);
        for (int i = 0; i < diffs.size(); i++) {
            if (diffs.get(i).flipped) {
                Rect diffRect = diffs.get(i).toRect(imageHeight);
                tmpRectF.set(mapToView(diffRect));
                canvas.drawOval(tmpRectF, outlinePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While touchEnabled is false every event is consumed unseen; message 1 in handleMessage
        // sets it back.
        if (!touchEnabled) {
            return true;
        }

        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }

        int action = event.getAction();
        int pointerCount = event.getPointerCount();
        // The raw action keeps the pointer index in its upper bits, so pointer cases match only
        // index 0 and, through the _2_ constants, index 1; others reach default.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_2_DOWN: {
                // A second finger starts a pinch; a single finger records the pan start and falls
                // through to the pan code with zero offset, returning true so later moves arrive.
                if (pointerCount >= 2) {
                    float dx = event.getX(0) - event.getX(1);
                    float dy = event.getY(0) - event.getY(1);
                    pinchDistance = (float) Math.sqrt(dx * dx + dy * dy);
                    scaling = true;
                } else {
                    lastTouchX = (int) event.getX();
                    lastTouchY = (int) event.getY();
                }
                break;
            }

            case MotionEvent.ACTION_MOVE:
                break;

            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_2_UP:
            case MotionEvent.ACTION_UP: {
                // getPointerCount still counts the finger being lifted, so scaling ends only at
                // the final ACTION_UP and a finger left after a pinch cannot pan.
                if (event.getPointerCount() <= 1) {
                    scaling = false;
                }
                return true;
            }

            default:
                return true;
        }

        // start scaling.
        if (pointerCount >= 2 && scaling) {
            float dx = event.getX(0) - event.getX(1);
            float dy = event.getY(0) - event.getY(1);
            float distance = (float) Math.sqrt(dx * dx + dy * dy);
            /*
             * 等比缩放，按照视图对角线取距离差异，动态计算缩放因子
             */
            float scaleFactor = 1 + (distance - pinchDistance)
                    / (float) Math.sqrt(viewHeight * viewHeight + viewWidth * viewWidth);
            pinchDistance = distance;
            // Squaring enlarges the step. Example: a 600 by 800 view has diagonal 1000, so fingers
            // moving 50 px apart give 1.05, squared 1.1025, zoomed about the view centre.
            scaleFactor *= scaleFactor;
            zoomTo(scaleFactor, viewWidth / 2, viewHeight / 2);
            clampTranslation();
            return true;
        }

        if (scaling) {
            return true;
        }

        // scroll the image, while disable matrix translate during scaling.
        int offsetX = lastTouchX - (int) event.getX();
        int offsetY = lastTouchY - (int) event.getY();
        lastTouchX = (int) event.getX();
        lastTouchY = (int) event.getY();
        // Moving by the negative offset makes the image follow the finger.
        matrix.postTranslate(-offsetX, -offsetY);
        clampTranslation();
        return true;
    }

    public final boolean isInsideView(Rect rect) {
        return rect.left >= 0 && rect.right <= viewWidth
                && rect.top >= 0 && rect.bottom <= viewHeight;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Message 0 carries a rectangle in drawable coordinates and shrinks 4% per step around
        // focusX and focusY, re-sending itself at once until the rectangle lies fully in view;
        // then pendingAction runs once and message 1 restores touch 1700 ms later.
        switch (msg.what) {
            case 0: {
                Rect diffRect = (Rect) msg.obj;
                // zoom out a little around the focus point.
                zoomTo(0.96f, focusX, focusY);
                clampTranslation();
                if (!isInsideView(mapToView(diffRect))) {
                    // keep zooming out until the rect is completely visible.
                    handler.sendMessage(Message.obtain(handler, 0, diffRect));
                } else {
                    if (pendingAction != null) {
                        pendingAction.run();
                        pendingAction = null;
                    }
                    handler.sendEmptyMessageDelayed(1, 1700);
                }
                break;
            }

            case 1: {
                touchEnabled = true;
                break;
            }
        }
        return true;
    }

    /**
     * Scales so the screen point (centerX, centerY) lands at the view centre, within
     * minScale..maxScale; callers clamp translation afterwards. Example with viewWidth 1000,
     * centerX 700, factor 2: scaling sends 700 to 1400, centring shifts it to 900, the last shift
     * of 400 brings it to 500.
     */
    public void zoomTo(float scaleFactor, int centerX, int centerY) {

        float currentScale = getScale();
        if (scaleFactor < 1 && currentScale == minScale) {
            return;
        }

        if (scaleFactor >= 1 && currentScale == maxScale) {
            return;
        }

        float futureScale = currentScale * scaleFactor;

        // Overshoot is cut to land on the limit. Example: 2.8 times 1.2 is 3.36, so the factor
        // becomes 3 / 2.8, about 1.071.
        if (futureScale < minScale) {
            scaleFactor = minScale / currentScale;
        } else if (futureScale > maxScale) {
            scaleFactor = maxScale / currentScale;
        }

        focusX = centerX;
        focusY = centerY;

        matrix.postScale(scaleFactor, scaleFactor);
        matrix.postTranslate(-(viewWidth * scaleFactor - viewWidth) / 2.0f,
                -(viewHeight * scaleFactor - viewHeight) / 2.0f);
        matrix.postTranslate(-(centerX - viewWidth / 2) * scaleFactor, 0);
        matrix.postTranslate(0, -(centerY - viewHeight / 2) * scaleFactor);
        this.setImageMatrix(matrix);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops queued zoom-out steps and the delayed touch re-enable so they do not run on a
        // detached view.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Keeps the caller's list itself, so flipped flags set by handleTap show there; no redraw is
     * requested.
     */
    public void setDiffInfo(List<StoryDao.ChapterDiff> diffs) {
        this.diffs = diffs;
    }

    /**
     * Fits the whole image, by width and, if then too tall, by height, storing that scale as
     * minScale; the matrix resets only when it changes, so relayout at the same size keeps zoom
     * and pan. Example: view 1080 by 1500, image 800 by 1200: width fit 1.35 is too tall, so 1.25,
     * fit 1000 by 1500, centred 40 px in.
     */
    public boolean setFrame(int l, int t, int r, int b) {
        viewWidth = r - l;
        viewHeight = b - t;

        float fitScale = 1.0f * viewWidth / imageWidth;
        float scaleWidth = fitScale;
        float scaleHeight = fitScale;
        if (imageHeight * scaleWidth > viewHeight) {
            scaleHeight = scaleWidth = 1.0f * viewHeight / imageHeight;
            if (minScale != scaleWidth) {
                matrix.reset();
                matrix.postScale(scaleWidth, scaleHeight);
            }
            fitHeight = viewHeight;
            fitWidth = (int) (fitHeight * aspectRatio);
        } else {
            if (minScale != scaleWidth) {
                matrix.reset();
                matrix.postScale(scaleWidth, scaleHeight);
            }
            fitWidth = viewWidth;
            fitHeight = (int) (fitWidth / aspectRatio);
        }

        minScale = scaleWidth;

        setImageMatrix(matrix);

        clampTranslation();

        return super.setFrame(l, t, r, b);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        initView();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        initView();
    }

    public void setOnHitListener(OnHitListener listener) {
        this.hitListener = listener;
    }
}
