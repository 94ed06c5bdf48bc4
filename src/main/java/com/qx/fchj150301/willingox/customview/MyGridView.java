/*
 * Declares a subclass of CustomeGridView that only passes both of its constructors through to the
 * parent and adds nothing else.
 */
package com.qx.fchj150301.willingox.customview;

import android.content.Context;
import android.util.AttributeSet;

import com.qx.fchj150301.willingox.ui.CustomeGridView;

/**
 * 不滚动、展开全部行的GridView
 */
public class MyGridView extends CustomeGridView {

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
