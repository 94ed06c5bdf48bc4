/*
 * Clips the image drawing to a circle or to a rounded rectangle, based on the isCircle field read
 * on each draw. The clip path is rebuilt from the current width and height on every onDraw, and
 * the canvas is restored afterward.
 */
package com.qx.fchj150301.willingox.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * isCircle 为 2 时画成圆形（头像），其它值画成圆角矩形（图片格子）。
 */
public class RoundImageView extends ImageView {
    /**
     * Read on each onDraw, so a new value shows on the next redraw.
     */
    public int isCircle;

    private final Path clipPath = new Path();
    private final RectF rect = new RectF();
    private final float radius;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Corner radius of 5 dp in pixels.
        radius = 5 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        clipPath.reset();
        if (isCircle == 2) {
            // Uses half the shorter side, so a non-square view gets a centered circle that fits
            // inside it.
            clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        } else {
            rect.set(0, 0, w, h);
            clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        }
        // Saves the canvas so the clip does not affect drawing after this view.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
