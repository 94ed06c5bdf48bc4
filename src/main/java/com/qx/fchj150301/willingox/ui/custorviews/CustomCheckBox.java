/*
 * A round check box drawn by hand: clicks flip its checked state through the Checkable methods and
 * each real change triggers a redraw, which paints either a filled circle with a tick or a grey
 * ring.
 */
package com.qx.fchj150301.willingox.ui.custorviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

/**
 * 圆形勾选框：选中为绿底白勾，未选中为灰圈；点击切换
 */
public class CustomCheckBox extends View implements Checkable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tick = new Path();
    private boolean checked;

    public CustomCheckBox(Context context) {
        this(context, null);
    }

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        setClickable(true);
    }

    @Override
    public boolean performClick() {
        toggle();
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same state again skips the redraw.
        if (this.checked == checked) return;
        this.checked = checked;
        invalidate();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Preferred size is 20dp square, which the parent's spec may override.
        int size = (int) (20 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke width is taken off the radius so the ring stays inside the view: 40px square
        // at density 2 gives 20 - 4 = 16.
        float r = Math.min(cx, cy) - paint.getStrokeWidth();
        if (checked) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF55C485);
            canvas.drawCircle(cx, cy, r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFFFFFFFF);
            // The tick is a two-segment path scaled by r, so it keeps its shape at any size; reset
            // clears the previous frame's path.
            tick.reset();
            tick.moveTo(cx - r * 0.5f, cy);
            tick.lineTo(cx - r * 0.1f, cy + r * 0.4f);
            tick.lineTo(cx + r * 0.5f, cy - r * 0.35f);
            canvas.drawPath(tick, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFFBBBBBB);
            canvas.drawCircle(cx, cy, r, paint);
        }
    }
}
