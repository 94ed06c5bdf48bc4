/*
 * A horizontal scroll view that can smooth-scroll a given tab so its centre lines up with the
 * view's centre, and that passes every scroll change on to one optional listener.
 */
package com.qx.fchj150301.willingox.ui.custorviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

/**
 * 横向标签栏，选中的标签滚到中间
 */
public class CenterScrollView extends HorizontalScrollView {
    private OnScrollChangListener listener;

    public CenterScrollView(Context context) {
        super(context);
    }

    public CenterScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 把标签滚到中间（到两端为止） */
    public void setCenterView(TextView view) {
        // The target x puts the tab's midpoint under the view's midpoint: left 500, width 100 in a
        // 400-wide view gives 550 - 200 = 350; smoothScrollTo keeps it in range, so end tabs stop
        // short of centre.
        int x = view.getLeft() + view.getWidth() / 2 - getWidth() / 2;
        smoothScrollTo(x, 0);
    }

    public void setOnScrollChangeListener(OnScrollChangListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) listener.onScrollChange(this, l, t, oldl, oldt);
    }

    public interface OnScrollChangListener {
        void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }
}
