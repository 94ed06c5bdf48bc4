/*
 * Reports to a pull-to-refresh container whether the list is at its top or bottom edge, so a pull
 * in that direction may start.
 */
package com.qx.fchj150301.willingox.ui.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class PullableExpandableListView extends ExpandableListView implements Pullable {

    public PullableExpandableListView(Context context) {
        super(context);
    }

    public PullableExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        // An empty list allows both pulls.
        if (getCount() == 0) return true;
        // At the top only when the first row is visible and not scrolled above the top.
        return getFirstVisiblePosition() == 0 && getChildCount() > 0 && getChildAt(0).getTop() >= 0;
    }

    @Override
    public boolean canPullUp() {
        if (getCount() == 0) return true;
        if (getLastVisiblePosition() != getCount() - 1 || getChildCount() == 0) return false;
        // At the bottom only when the last row is shown and ends within the view's height.
        return getChildAt(getChildCount() - 1).getBottom() <= getMeasuredHeight();
    }
}
