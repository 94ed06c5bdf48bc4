/*
 * ViewPager that asks its ancestors not to intercept at touch-down. On a move whose vertical
 * distance from the down point beats the horizontal one, it withdraws that request so an enclosing
 * list or refresh view can take a vertical drag. Every event still goes on to the normal ViewPager
 * handling.
 */
package com.qx.fchj150301.willingox.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 嵌在列表、下拉刷新和外层 ViewPager 里的轮播页：横向拖动时不让父View抢走手势，竖向拖动仍交给父View。
 */
public class CustViewPager extends ViewPager {
    private float downX;
    private float downY;

    public CustViewPager(Context context) {
        super(context);
    }

    public CustViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // requestDisallowInterceptTouchEvent passes up the whole parent chain, so outer
                // ViewPagers are held off too.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: down at (100,100) and a move to (110,130) gives dy 30 > dx 10, so the
                // parent may intercept. Only DOWN asks again, so the release lasts for the rest of
                // that gesture.
                if (Math.abs(ev.getY() - downY) > Math.abs(ev.getX() - downX)) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
