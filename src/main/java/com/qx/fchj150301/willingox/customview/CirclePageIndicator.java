package com.qx.fchj150301.willingox.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 圆点页面指示器（support ViewPager），画法同 ui.custorviews.CirclePageIndicator
 */
public class CirclePageIndicator extends com.qx.fchj150301.willingox.ui.custorviews.CirclePageIndicator {
    private ViewPager supportPager;
    private ViewPager.OnPageChangeListener supportListener;

    public CirclePageIndicator(Context context) {
        super(context);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getCount() {
        if (supportPager == null) return super.getCount();
        return supportPager.getAdapter() == null ? 0 : supportPager.getAdapter().getCount();
    }

    public void setViewPager(ViewPager view) {
        if (supportPager == view) return;
        supportPager = view;
        view.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                CirclePageIndicator.this.onPageScrolled(position, positionOffset, positionOffsetPixels);
                if (supportListener != null) supportListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                CirclePageIndicator.this.onPageSelected(position);
                if (supportListener != null) supportListener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                CirclePageIndicator.this.onPageScrollStateChanged(state);
                if (supportListener != null) supportListener.onPageScrollStateChanged(state);
            }
        });
        if (view.getAdapter() != null) view.getAdapter().registerDataSetObserver(dataObserver);
        onPageSelected(view.getCurrentItem());
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        supportListener = listener;
    }
}
