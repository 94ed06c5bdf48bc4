/*
 * Shows a popup holding a vertical column of text items on a dark background. addItems creates one
 * TextView per string and numbers it by its position in the column. Clicking an item first
 * dismisses the popup, then reports that number to the listener, if one is set. The popup is
 * focusable and touchable outside, with a transparent background drawable.
 */
package com.qx.fchj150301.willingox.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * 竖排文字菜单的弹出窗口；点一项后关闭并回调该项的序号（按 addItems 的顺序，从 0 起）。
 */
public class PopMenus extends PopupWindow {
    private final Context mContext;
    private final LinearLayout mLayout;
    private OnItemClickListener mListener;

    public PopMenus(Context context) {
        super(context);
        mContext = context;
        mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        // Dark gray with a high alpha byte, so content behind shows faintly.
        mLayout.setBackgroundColor(0xEE333333);
        setContentView(mLayout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 点窗口外或返回键关闭
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void addItems(String[] items) {
        // Padding and minimum width are given in dp and turned into pixels with the display
        // density.
        float density = mContext.getResources().getDisplayMetrics().density;
        int padH = (int) (20 * density);
        int padV = (int) (12 * density);
        for (String item : items) {
            // Numbers from the current child count, so a later addItems call continues after the
            // items already added.
            final int index = mLayout.getChildCount();
            TextView tv = new TextView(mContext);
            tv.setText(item);
            tv.setTextColor(Color.WHITE);
            // setTextSize with one argument is in sp.
            tv.setTextSize(16);
            tv.setGravity(Gravity.CENTER);
            tv.setMinWidth((int) (100 * density));
            tv.setPadding(padH, padV, padH, padV);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before calling the listener, so the popup is already closing when
                    // the callback runs.
                    dismiss();
                    if (mListener != null) {
                        mListener.onItemClick(index);
                    }
                }
            });
            mLayout.addView(tv);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int index);
    }
}
