// Stand-in for the progresspercent LineProgress view: a horizontal bar filled to the progress (0-100) with the percentage after it.
package com.natasa.progresspercent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LineProgress extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bar = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public LineProgress(Context context) {
        this(context, null);
    }

    public LineProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        track.setStrokeWidth(6 * density);
        track.setColor(Color.LTGRAY);
        bar.setStrokeWidth(6 * density);
        bar.setColor(Color.rgb(0x2E, 0x7D, 0x32));
        text.setTextSize(12 * density);
        text.setColor(Color.DKGRAY);
        setMinimumHeight((int) (16 * density));
    }

    public void setRoundEdge(boolean round) {
        Paint.Cap cap = round ? Paint.Cap.ROUND : Paint.Cap.BUTT;
        track.setStrokeCap(cap);
        bar.setStrokeCap(cap);
        invalidate();
    }

    public void setShadow(boolean shadow) {
        if (shadow) {
            // Shadows of lines are drawn only in software.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            bar.setShadowLayer(bar.getStrokeWidth() / 2, 0, bar.getStrokeWidth() / 4, Color.argb(0x66, 0, 0, 0));
        } else {
            bar.clearShadowLayer();
        }
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = track.getStrokeWidth() / 2;
        float textWidth = text.measureText("100%") + half * 2;
        float y = getHeight() / 2f;
        float start = getPaddingLeft() + half;
        float end = getWidth() - getPaddingRight() - textWidth - half;
        canvas.drawLine(start, y, end, y, track);
        if (progress > 0) {
            canvas.drawLine(start, y, start + (end - start) * progress / 100f, y, bar);
        }
        canvas.drawText(progress + "%", end + half * 2, y - (text.ascent() + text.descent()) / 2, text);
    }
}
