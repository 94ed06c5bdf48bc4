/*
 * Draws one dimmed dot per page of a bound ViewPager and a bright dot that slides between them as
 * the pager scrolls. setViewPager subscribes the indicator to page changes and to the adapter's
 * data changes; the page callbacks update the current page and offset, redraw, and then forward to
 * an optional outside listener. Measuring and drawing both read the page count from the pager's
 * adapter, so nothing is drawn until a pager with an adapter is bound.
 */
package com.qx.fchj150301.willingox.ui.custorviews;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 圆点页面指示器：每页一个圆点，当前页的圆点随翻页滑动
 */
public class CirclePageIndicator extends View implements PageIndicator {
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    private float mPageOffset;
    private int mScrollState;

    /** 适配器数据变化时重新量、重新画 */
    protected final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 4 * getResources().getDisplayMetrics().density;
        pagePaint.setColor(0x88FFFFFF);
        selectedPaint.setColor(0xFFFFFFFF);
    }

    /** 页数 */
    protected int getCount() {
        if (mViewPager == null || mViewPager.getAdapter() == null) return 0;
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) return;
        // Clamps a stale page index after the adapter shrank, so the selected dot stays on the
        // last dot.
        if (mCurrentPage >= count) {
            mCurrentPage = count - 1;
        }
        float step = radius * 3;
        // The row of dots spans step*count - radius (count dots of 2r plus count-1 gaps of r), so
        // this centres it in the padded width; with r = 8 and 3 pages the row is 64px wide.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - step * count + radius) / 2f;
        float cx = left + radius;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(cx + i * step, cy, radius, pagePaint);
        }
        // The offset, from 0 to 1, moves the bright dot part of a step toward the next page while
        // swiping.
        canvas.drawCircle(cx + (mCurrentPage + mPageOffset) * step, cy, radius, selectedPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Matches the row width used in onDraw, plus 1px for rounding; 3 pages at r = 8 give 48 +
        // 16 + 1 = 65 plus padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * radius + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Rebinding the same pager does nothing; a different one replaces the old page listener.
        if (mViewPager == view) return;
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        if (view.getAdapter() != null) view.getAdapter().registerDataSetObserver(dataObserver);
        mCurrentPage = view.getCurrentItem();
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // Needs a bound pager; mCurrentPage is set directly so the dot jumps without waiting for a
        // scroll callback.
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
        if (mListener != null) mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // While a swipe is in progress onPageScrolled already drives the dot, so selection only
        // snaps it when the pager is idle.
        if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
            mCurrentPage = position;
            mPageOffset = 0;
            invalidate();
        }
        if (mListener != null) mListener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        mScrollState = state;
        if (mListener != null) mListener.onPageScrollStateChanged(state);
    }
}
