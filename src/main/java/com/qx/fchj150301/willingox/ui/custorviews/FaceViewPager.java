/*
 * A ViewPager that adds nothing of its own; both constructors pass straight through, so it behaves
 * like the library ViewPager.
 */
package com.qx.fchj150301.willingox.ui.custorviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * 表情、更多面板和轮播图用的ViewPager
 */
public class FaceViewPager extends ViewPager {

    public FaceViewPager(Context context) {
        super(context);
    }

    public FaceViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
