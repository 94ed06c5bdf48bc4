/*
 * Indicator that reuses the androidx-based drawing of its parent class but can also follow a
 * support-library ViewPager. setViewPager stores that pager, forwards its page events to the
 * inherited handlers and registers the inherited dataObserver on its adapter, so getCount reads
 * the support adapter. The setOnPageChangeListener overload takes a support listener and wraps it
 * in an androidx listener for the parent class.
 */
package com.qx.fchj150301.willingox.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 圆点页面指示器，画法同 ui.custorviews.CirclePageIndicator；也跟随 support ViewPager（FgmtBanner），
 * 并把翻页回调交给 support 的监听（WActChat、FgmtBanner）
 */
public class CirclePageIndicator extends com.qx.fchj150301.willingox.ui.custorviews.CirclePageIndicator {
    /**
     * Once set, getCount takes the dot count from this pager instead of the inherited one.
     */
    private ViewPager supportPager;

    public CirclePageIndicator(Context context) {
        super(context);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getCount() {
        if (supportPager == null) return super.getCount();
        // A support pager without an adapter draws zero dots.
        return supportPager.getAdapter() == null ? 0 : supportPager.getAdapter().getCount();
    }

    public void setViewPager(ViewPager view) {
        // Passing the same pager again returns early, so its listener and observer are not added
        // twice.
        if (supportPager == view) return;
        supportPager = view;
        view.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                CirclePageIndicator.this.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                CirclePageIndicator.this.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                CirclePageIndicator.this.onPageScrollStateChanged(state);
            }
        });
        // The observer is registered only if the adapter is already set at this point.
        // CustomBanner sets its adapter before calling this.
        if (view.getAdapter() != null) view.getAdapter().registerDataSetObserver(dataObserver);
        // Brings the selected dot to the pager's current page, then refreshes the indicator for
        // the new count.
        onPageSelected(view.getCurrentItem());
        notifyDataSetChanged();
    }

    /**
     * Chosen by parameter type. A support listener ends up here, while an androidx listener still
     * goes straight to the inherited method.
     */
    public void setOnPageChangeListener(final ViewPager.OnPageChangeListener listener) {
        super.setOnPageChangeListener(new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }
}
