/*
 * A scrolling picker that stacks one TextView row per item in a vertical LinearLayout, padded with
 * offset blank rows at both ends, so that scrolling to index * itemHeight puts that item in the
 * middle row. The first setItems measures a row, fixes the view's height to 2 * offset + 1 rows
 * and installs the two selection lines. Releasing a touch starts scrollerTask, which polls the
 * scroll position until it stops moving, snaps to the nearest row, stores the index and tells the
 * listener. setOffset has to come before the first setItems, because the height is only fixed
 * once.
 */
package com.priroria.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：中间一行为选中项，上下各显示 offset 行，松手后停在最近的一行
 */
public class WheelView extends ScrollView {
    /**
     * Children are offset blanks, then the items, then offset blanks, so child i shows item i -
     * offset.
     */
    private final LinearLayout container;
    private final List<String> items = new ArrayList<>();
    /**
     * Rows visible above and below the middle one; the default of 1 gives a three-row window.
     */
    private int offset = 1;
    /**
     * Stays 0 until the first build measures a row; every scroll target is a multiple of it.
     */
    private int itemHeight;
    private int selectedIndex;
    private OnWheelViewListener onWheelViewListener;

    /** 停止滚动后对齐到最近的一行 */
    private final Runnable scrollerTask = new Runnable() {
        // -1 means no earlier sample, so a fresh run always takes at least two samples before
        // snapping.
        private int lastY = -1;

        @Override
        public void run() {
            int y = getScrollY();
            // While the position still changes between two samples 50 ms apart, the task
            // reschedules itself and does nothing else.
            if (y != lastY) {
                lastY = y;
                postDelayed(this, 50);
                return;
            }
            // Reset so that the next touch release starts sampling from scratch.
            lastY = -1;
            if (itemHeight == 0 || items.isEmpty()) return;
            // Nearest row, capped at the last item. With itemHeight 60 and y 95, 95 / 60 = 1.58
            // rounds to 2.
            int index = Math.min(items.size() - 1, Math.round((float) y / itemHeight));
            // Only scrolls when it is not already aligned. select runs either way, so the listener
            // fires even if the index did not change.
            if (y != index * itemHeight) smoothScrollTo(0, index * itemHeight);
            select(index);
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        addView(container);
    }

    /**
     * The padding rows use it on the next build, but the window height is only worked out on the
     * first build.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        build();
        // Keeps the old selection when it still fits. A selection of 30 with a new 28-item list
        // becomes 27, and an empty list gives 0.
        selectedIndex = Math.min(selectedIndex, Math.max(0, items.size() - 1));
        // A scroll made before the first layout can be lost; onLayout applies selectedIndex again.
        scrollTo(0, selectedIndex * itemHeight);
        refreshColors(selectedIndex);
    }

    /** 换一组数据，选中项超出范围时选最后一项 */
    public void updateItems(List<String> list) {
        setItems(list);
    }

    private void build() {
        container.removeAllViews();
        for (int i = 0; i < offset; i++) container.addView(newItem(""));
        for (String item : items) container.addView(newItem(item));
        for (int i = 0; i < offset; i++) container.addView(newItem(""));
        // Only the first build measures and sizes the view; later builds reuse itemHeight.
        if (itemHeight == 0) {
            TextView probe = newItem("0");
            // An UNSPECIFIED measure gives the row's natural height: one text line plus the top
            // and bottom padding.
            probe.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            itemHeight = probe.getMeasuredHeight();
            // Example: offset 1 and a 60 px row give 3 rows, so 180 px.
            int height = itemHeight * (offset * 2 + 1);
            ViewGroup.LayoutParams lp = getLayoutParams();
            // Layout params are null until a parent has set them, so new ones are made with full
            // width.
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            } else {
                lp.height = height;
            }
            setLayoutParams(lp);
            setBackground(new SelectionLines());
        }
    }

    private TextView newItem(String text) {
        TextView view = new TextView(getContext());
        // 12 dp turned into pixels; at density 3 this is 36 px.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        view.setPadding(0, pad, 0, pad);
        view.setTextSize(18);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * The position is stored as given, without checking it against the list. The scroll is posted
     * so that it runs after pending layout work. The listener is not told.
     */
    public void setSeletion(final int position) {
        selectedIndex = position;
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, position * itemHeight);
                refreshColors(position);
            }
        });
    }

    /**
     * items.get throws when the list is empty.
     */
    public String getSeletedItem() {
        return items.get(selectedIndex);
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    /**
     * The only place that calls the listener; it is reached only through scrollerTask after the
     * wheel settles.
     */
    private void select(int index) {
        selectedIndex = index;
        refreshColors(index);
        if (onWheelViewListener != null) onWheelViewListener.onSelected(index, items.get(index));
    }

    /** 中间一行（index）高亮 */
    private void refreshColors(int index) {
        // Blank padding rows map to indexes below 0 or past the last item, so they never get the
        // highlight colour.
        for (int i = 0; i < container.getChildCount(); i++) {
            ((TextView) container.getChildAt(i)).setTextColor(i - offset == index ? 0xFF0288CE : 0xFFBBBBBB);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Highlights the row nearest the middle while the wheel moves, but leaves selectedIndex
        // unchanged until the wheel settles.
        if (itemHeight > 0) refreshColors(Math.round((float) t / itemHeight));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // a scroll set before the first layout was cut to 0
        scrollTo(0, selectedIndex * itemHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Dropping a pending run first means several quick releases start only one polling
            // chain.
            removeCallbacks(scrollerTask);
            postDelayed(scrollerTask, 50);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void fling(int velocityY) {
        // slower fling so the wheel does not spin past many rows
        super.fling(velocityY / 3);
    }

    /** 选中行上下两条线 */
    private class SelectionLines extends Drawable {
        /**
         * Two-pixel line in a light blue.
         */
        private final Paint paint = new Paint();

        SelectionLines() {
            paint.setColor(0xFF83CDE6);
            paint.setStrokeWidth(2);
        }

        @Override
        public void draw(Canvas canvas) {
            // Lines run across the middle two thirds of the width. With width 600, itemHeight 60
            // and offset 1, they go from 100 to 500 at y = 60 and y = 120, the top and bottom
            // edges of the middle row.
            float width = getBounds().width();
            canvas.drawLine(width / 6, itemHeight * offset, width * 5 / 6, itemHeight * offset, paint);
            canvas.drawLine(width / 6, itemHeight * (offset + 1), width * 5 / 6, itemHeight * (offset + 1), paint);
        }

        /**
         * Alpha and colour filters are ignored; the lines always draw with their own paint.
         */
        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            // Only thin lines are drawn, so everything else stays see-through.
            return PixelFormat.TRANSLUCENT;
        }
    }

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }
}
