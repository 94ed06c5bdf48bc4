/*
 * ViewPager that keeps three pages on each side attached and draws them as a tilted, shrinking
 * carousel. The centred page is full size and opaque, while its neighbours scale toward 0.9, fade
 * toward 0.5 alpha, rotate about the Y axis and shift down and sideways. It also fires its click
 * listener on every touch release that passes through interception.
 */
package com.qx.fchj150301.willingox.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    private final Context context;
    private OnClickListener clickListener;

    private static final float MIN_SCALE = 0.9f;
    private float MIN_ALPHA = 0.5f;
    private float ROTATION = 20;
    private float TRANSLATION_X_FACTOR = 0.2f;

    public CustomViewPager(Context context) {
        this(context, null);
    }

    public CustomViewPager(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Keeping three offscreen pages per side leaves the neighbours attached, so the
        // transformer can draw them beside the current page.
        this.setOffscreenPageLimit(3);
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View view, float position) {
                // Pages more than one page away get the fixed edge look, while those within [-1,1]
                // are interpolated below.
                if (position < -1 || position > 1) {
                    // 当前屏幕显示的范围是position只在[-1,1]之间
                    view.setAlpha(MIN_ALPHA);
                    view.setScaleX(MIN_SCALE);
                    view.setScaleY(MIN_SCALE);
                    view.setTranslationY(getHeight() * (1 - MIN_SCALE));
                    view.setTranslationX(-getHeight() * position * TRANSLATION_X_FACTOR);
                    view.setRotationY(-ROTATION * position);
                } else if (position <= 1) { // 滑动中...
                    float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));

                    if (position < 0) {
                        // Scale falls by 0.1 per page width. At position -0.5 the scale is 0.95,
                        // so the page drops by 5 percent of the pager height.
                        float scale = 0.1f * position + 1;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                        // 控制图片上下移动
                        view.setTranslationY(getHeight() * (1 - scale));
                        view.setTranslationX(-getHeight() * position * TRANSLATION_X_FACTOR);
                        view.setRotationY(-ROTATION * position);
                    } else {
                        float scale = 1 - 0.1f * position;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                        // 控制图片上下移动
                        view.setTranslationY(getHeight() * (1 - scale));
                        view.setTranslationX(-getHeight() * position * TRANSLATION_X_FACTOR);
                        view.setRotationY(-ROTATION * position);
                    }

                    // Alpha maps scaleFactor from [0.9,1] onto [0.5,1]. At position 0.05 the
                    // scaleFactor is 0.95, which gives alpha 0.75. From an offset of 0.1 outward,
                    // alpha stays at 0.5.
                    view.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
                }

                // The page nearest the centre is drawn over the neighbours it overlaps.
                if (Math.abs(position) < 0.5f) {
                    bringChildToFront(view);
                }
            }
        }, View.LAYER_TYPE_SOFTWARE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent arg0) {
        // Every ACTION_UP seen here, including one that ends a swipe, reaches the listener with
        // null as the view. The event still goes on to the normal interception logic.
        if (arg0.getAction() == MotionEvent.ACTION_UP) {
            if (clickListener != null) {
                clickListener.onClick(null);
            }
        }
        return super.onInterceptTouchEvent(arg0);
    }

    @Override
    public void setOnClickListener(OnClickListener clk) {
        // Kept locally so the interception hook can call it.
        this.clickListener = clk;
        super.setOnClickListener(clk);
    }

}
