/*
 * Lets a pull start at the page's top or bottom by comparing the web view's scroll position with
 * its content height.
 */
package com.qx.fchj150301.willingox.ui.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class PullableWebView extends WebView implements Pullable {

    public PullableWebView(Context context) {
        super(context);
    }

    public PullableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canPullDown() {
        return getScrollY() == 0;
    }

    @Override
    public boolean canPullUp() {
        // Content height times zoom gives pixels; content 1000 at scale 2 in an 800px view is at
        // the bottom once scrollY reaches 1200.
        return getScrollY() >= getContentHeight() * getScale() - getMeasuredHeight();
    }
}
