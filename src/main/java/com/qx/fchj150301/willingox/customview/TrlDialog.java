/*
 * Builds a dialog from a layout resource and a theme, then resizes its window so the width is a
 * fraction of the display width read through the given WindowManager; only the width is changed.
 */
package com.qx.fchj150301.willingox.customview;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 以 layoutId 为内容、styleId 为主题的对话框，宽度为屏幕宽的 widthRatio 倍。
 */
public class TrlDialog extends Dialog {

    public TrlDialog(Context context, WindowManager windowManager, int layoutId, int styleId, float widthRatio) {
        super(context, styleId);
        setContentView(layoutId);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // For example, a 1080-pixel-wide display with widthRatio 0.8 gives 864 pixels, and the int
        // cast drops any fraction.
        lp.width = (int) (dm.widthPixels * widthRatio);
        getWindow().setAttributes(lp);
    }
}
