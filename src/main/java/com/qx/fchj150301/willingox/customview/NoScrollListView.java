/*
 * Declares a subclass of CustomeListView that only passes both of its constructors through to the
 * parent and adds no behavior.
 */
package com.qx.fchj150301.willingox.customview;

import android.content.Context;
import android.util.AttributeSet;

import com.qx.fchj150301.willingox.ui.CustomeListView;

/**
 * 不滚动、展开全部行的ListView
 */
public class NoScrollListView extends CustomeListView {

    public NoScrollListView(Context context) {
        super(context);
    }

    public NoScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
