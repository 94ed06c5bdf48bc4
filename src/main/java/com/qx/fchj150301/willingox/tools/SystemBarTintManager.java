/*
 * Adds a hidden strip, as tall as the status bar, to the top of the activity's decor view. Callers
 * switch it on and give it a background, so the colour shows behind a translucent status bar.
 */
package com.qx.fchj150301.willingox.tools;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qx.fchj150301.willingox.utils.ScreenUtil;

/**
 * A view of the status bar's height at the top of the window, coloured behind a translucent
 * status bar.
 */
public class SystemBarTintManager {
    private final View statusBarTintView;

    public SystemBarTintManager(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        statusBarTintView = new View(activity);
        // The height is read from ScreenUtil once, at construction, and is not updated afterwards.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ScreenUtil.getStatusBarHeight(activity));
        params.gravity = Gravity.TOP;
        statusBarTintView.setLayoutParams(params);
        // Starts hidden until setStatusBarTintEnabled(true) is called.
        statusBarTintView.setVisibility(View.GONE);
        // The decor view is a FrameLayout, so the TOP gravity in the params pins the strip to the
        // top edge.
        decor.addView(statusBarTintView);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarTintResource(int res) {
        statusBarTintView.setBackgroundResource(res);
    }
}
