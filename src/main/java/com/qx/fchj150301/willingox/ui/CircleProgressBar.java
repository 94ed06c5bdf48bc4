/*
 * Layout-facing subclass of the chat-view circular progress bar that adds nothing. Both
 * constructors hand their arguments straight to the parent, so it draws and behaves the same way.
 */
package com.qx.fchj150301.willingox.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形进度条，同 customview.chatview.CircleProgressBar（布局里用本类，两个ChatItemImageView都能转换）
 */
public class CircleProgressBar extends com.qx.fchj150301.willingox.customview.chatview.CircleProgressBar {

    public CircleProgressBar(Context context) {
        super(context);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
