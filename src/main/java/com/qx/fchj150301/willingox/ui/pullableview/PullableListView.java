/*
 * Reports when the list sits at its top or bottom so a pull may start, with a flag per direction
 * that can switch either pull off.
 */
package com.qx.fchj150301.willingox.ui.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullableListView extends ListView implements Pullable {
    /** false turns the pull off in that direction */
    public boolean pullDown = true;
    public boolean pullUp = true;

    public PullableListView(Context context) {
        super(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param pullDown false turns pull-down off
     */
    public void setCancelPullDown(boolean pullDown) {
        // Stores the value as given: true allows pull-down, false disables it.
        this.pullDown = pullDown;
    }

    /**
     * @param pullUp false turns pull-up off
     */
    public void setCancelPullUp(boolean pullUp) {
        this.pullUp = pullUp;
    }

    @Override
    public boolean canPullDown() {
        if (!pullDown) return false;
        if (getCount() == 0) return true;
        // First row visible and its top not above the view's top.
        return getFirstVisiblePosition() == 0 && getChildCount() > 0 && getChildAt(0).getTop() >= 0;
    }

    @Override
    public boolean canPullUp() {
        if (!pullUp) return false;
        if (getCount() == 0) return true;
        if (getLastVisiblePosition() != getCount() - 1 || getChildCount() == 0) return false;
        // Last row visible and its bottom inside the measured height.
        return getChildAt(getChildCount() - 1).getBottom() <= getMeasuredHeight();
    }
}
