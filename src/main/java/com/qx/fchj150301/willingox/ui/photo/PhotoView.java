/*
 * An image view that draws through a matrix built from two parts: a base matrix fitting the
 * drawable to the view by the layout's scale type, and a supplementary matrix holding the user's
 * pinch zoom, drag, rotation and animated double-tap zoom. Touches feed scale, rotation and
 * gesture detectors, each editing the supplementary matrix and calling apply, which joins the two
 * and shifts the result so the image stays centred or edge-to-edge. Changing the drawable, size or
 * scale type calls reset, which rebuilds the base and clears all user transforms.
 */
package com.qx.fchj150301.willingox.ui.photo;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.qx.fchj150301.willingox.ui.photoview.SDK16;

/**
 * 可缩放的图片：双指缩放、旋转，双击放大/还原，放大后可拖动。
 * Like any View it takes touches only when clickable, so a non-clickable one (a grid thumbnail)
 * leaves taps to its list.
 */
public class PhotoView extends ImageView implements OnRotateListener {
    /**
     * Scale limits relative to the fitted image; MID_SCALE is the double-tap zoom.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private final RotateDetector rotateDetector = new RotateDetector(this);
    /** the scale type from the layout, kept for the unzoomed image; the view itself draws with MATRIX */
    private ScaleType baseType;
    private float rotation;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // Grows only below MAX_SCALE and shrinks only above 0.75, letting a pinch
                // undershoot the fitted size briefly before the release animates it back to 1.
                if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE * 0.75f || factor > 1f)) {
                    suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    apply();
                }
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Dragging is ignored while a pinch is in progress so the two don't fight.
                if (!scaleDetector.isInProgress()) {
                    suppMatrix.postTranslate(-distanceX, -distanceY);
                    apply();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Below 2x a double tap zooms to 2x around the tap; at 2x or more it returns to
                // the fitted size.
                zoomTo(getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Single taps are confirmed only after the double-tap window, so a click listener
                // does not fire on a double tap.
                return performClick();
            }
        });
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // ImageView's constructor calls this for android:scaleType, before this class's fields exist
        if (scaleType != ScaleType.MATRIX) baseType = scaleType;
        super.setScaleType(ScaleType.MATRIX);
        reset();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        reset();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        reset();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reset();
    }

    /** 放大倍数（相对未缩放时） */
    public float getScale() {
        suppMatrix.getValues(values);
        // Length of the matrix's first column, which stays the zoom factor even when rotated: 2x
        // turned 90 degrees has MSCALE_X 0 and MSKEW_Y 2, giving 2.
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
                + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    /** 旋转手势：按转过的角度旋转图片 */
    @Override
    public void onRotate(float rotateDegrees, float cropSrcRotate, float cropSrcScale) {
        // The detector passes back the rotation held at the start of this event, so rotation
        // becomes the running total handed back next time.
        rotation = cropSrcRotate + rotateDegrees;
        suppMatrix.postRotate(rotateDegrees, getWidth() / 2f, getHeight() / 2f);
        apply();
    }

    private void reset() {
        if (suppMatrix == null) return;
        Drawable d = getDrawable();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        suppMatrix.reset();
        baseMatrix.reset();
        rotation = 0;
        // Without a drawable, a laid-out size or an intrinsic size there is nothing to fit, so the
        // identity matrix is used.
        if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            setImageMatrix(baseMatrix);
            return;
        }
        float dw = d.getIntrinsicWidth();
        float dh = d.getIntrinsicHeight();
        if (baseType == ScaleType.CENTER_CROP) {
            // Centre crop: the larger ratio covers both sides and the overflow is split evenly; a
            // 100x50 image in a 200x200 view scales by 4 and shifts x by -100.
            float scale = Math.max(vw / dw, vh / dh);
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((vw - dw * scale) / 2, (vh - dh * scale) / 2);
        } else if (baseType == ScaleType.FIT_XY) {
            baseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, vw, vh), Matrix.ScaleToFit.FILL);
        } else {
            // Any other or unset type fits the whole image centred.
            baseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    /** 合成矩阵，并让图片不离开视图：比视图小时居中，比视图大时不留边 */
    private void apply() {
        Drawable d = getDrawable();
        if (d != null) {
            // The drawable's bounds are mapped through the combined matrix to see where the image
            // lands on screen.
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
            rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float vw = getWidth() - getPaddingLeft() - getPaddingRight();
            float vh = getHeight() - getPaddingTop() - getPaddingBottom();
            suppMatrix.postTranslate(fix(rect.left, rect.right, vw), fix(rect.top, rect.bottom, vh));
        }
        // Rebuilt after the correction so the drawn matrix includes it.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }

    private static float fix(float start, float end, float size) {
        // Returns the shift for one axis. An image no larger than the view is centred: width 80 at
        // left 5 in 100 gives 10 - 5 = 5. A larger one is pulled to close a gap: left 20 gives
        // -20, or a right end at 50 in 100 gives 50.
        if (end - start <= size) return (size - (end - start)) / 2 - start;
        if (start > 0) return -start;
        if (end < size) return size - end;
        return 0;
    }

    private void zoomTo(final float target, final float focusX, final float focusY) {
        final float from = getScale();
        final long start = System.currentTimeMillis();
        SDK16.postOnAnimation(this, new Runnable() {
            @Override
            public void run() {
                // Progress runs from 0 to 1 over 200 ms.
                float t = Math.min(1f, (System.currentTimeMillis() - start) / 200f);
                // postScale multiplies, so the step is the wanted scale over the current one:
                // halfway from 1 to 2 the wanted scale is 1.5, and at a current 1.2 the step is
                // 1.25.
                float delta = (from + (target - from) * t) / getScale();
                suppMatrix.postScale(delta, delta, focusX, focusY);
                apply();
                if (t < 1f) SDK16.postOnAnimation(PhotoView.this, this);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isClickable() || getDrawable() == null) return super.onTouchEvent(ev);
        // a zoomed image or a two-finger gesture keeps the touches from a parent pager
        getParent().requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE || ev.getPointerCount() > 1);
        // The scale detector runs first so onScroll can see whether a pinch is in progress.
        scaleDetector.onTouchEvent(ev);
        rotateDetector.onTouchEvent(ev, rotation, getScale());
        gestureDetector.onTouchEvent(ev);
        int action = ev.getActionMasked();
        // Lifting fingers while below the fitted size animates back to 1x about the view centre.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getScale() < MIN_SCALE) {
            zoomTo(MIN_SCALE, getWidth() / 2f, getHeight() / 2f);
        }
        return true;
    }

    /** 两指连线转过的角度 */
    private static class RotateDetector {
        private final OnRotateListener listener;
        private float lastAngle;
        private boolean active;

        RotateDetector(OnRotateListener listener) {
            this.listener = listener;
        }

        void onTouchEvent(MotionEvent ev, float rotation, float scale) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    // Tracking starts when the second finger lands, measuring pointers 0 and 1.
                    if (ev.getPointerCount() == 2) {
                        lastAngle = angle(ev);
                        active = true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (active && ev.getPointerCount() >= 2) {
                        float angle = angle(ev);
                        float delta = angle - lastAngle;
                        lastAngle = angle;
                        // Wraps the change across the atan2 seam: from 170 to -175 is -345,
                        // corrected to +15.
                        if (delta > 180) delta -= 360;
                        if (delta < -180) delta += 360;
                        if (delta != 0) listener.onRotate(delta, rotation, scale);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Any finger lifting ends the gesture; a new second-finger down restarts it.
                    active = false;
                    break;
            }
        }

        private static float angle(MotionEvent ev) {
            return (float) Math.toDegrees(Math.atan2(ev.getY(1) - ev.getY(0), ev.getX(1) - ev.getX(0)));
        }
    }
}
