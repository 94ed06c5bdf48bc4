/*
 * Attaches a long-press handler to a view that builds a fresh popup of menu items above it each
 * time. Item views come from PopupListAdapter, and a tap on one closes the popup and reports the
 * anchor, the anchor's index in its parent and the item's index to the caller's listener.
 */
package com.qx.fchj150301.willingox.ui.popuplist;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.List;

/**
 * 长按View时在其上方弹出的横向菜单（如“复制”）
 */
public class PopupList {
    private static PopupList instance;

    /**
     * One shared instance, created on first use; it holds no state of its own.
     */
    public static PopupList getInstance() {
        if (instance == null) {
            instance = new PopupList();
        }
        return instance;
    }

    /** 给 anchor 设长按监听，长按时弹出 items，点一项后关闭并回调 */
    public void initPopupList(final Context context, final View anchor, final List<String> items,
                              final PopupListAdapter.OnPopupListClickListener listener) {
        anchor.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                show(context, anchor, items, listener);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    private void show(Context context, final View anchor, List<String> items,
                      final PopupListAdapter.OnPopupListClickListener listener) {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xE6333333);
        bg.setCornerRadius(4 * density);
        layout.setBackground(bg);
        final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 0 when the anchor has no ViewGroup parent.
        final int contextPosition = anchor.getParent() instanceof ViewGroup
                ? ((ViewGroup) anchor.getParent()).indexOfChild(anchor) : 0;
        PopupListAdapter adapter = new PopupListAdapter(context, items);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View item = adapter.getView(i, null, layout);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissed before the callback runs.
                    popup.dismiss();
                    listener.onPopupListItemClick(anchor, contextPosition, view, position);
                }
            });
            layout.addView(item);
        }
        // Measured unconstrained so its size is known for the offsets below: a 120px popup over a
        // 200px anchor shifts right by 40, and moving up by the anchor's height plus its own puts
        // it just above.
        layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popup.setOutsideTouchable(true);
        // centred above the anchor
        popup.showAsDropDown(anchor, (anchor.getWidth() - layout.getMeasuredWidth()) / 2,
                -anchor.getHeight() - layout.getMeasuredHeight());
    }
}
