/*
 * Supplies the popup menu's item views: each string becomes a white, centred TextView with
 * padding, and the item id is just the position.
 */
package com.qx.fchj150301.willingox.ui.popuplist;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 长按弹出菜单的菜单项
 */
public class PopupListAdapter extends BaseAdapter {
    private final Context context;
    private final List<String> items;

    public PopupListAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is, so it must be a TextView; only its text changes.
        TextView view = (TextView) convertView;
        if (view == null) {
            // 12dp horizontal and 6dp vertical padding.
            int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
            view = new TextView(context);
            view.setTextColor(Color.WHITE);
            view.setGravity(Gravity.CENTER);
            view.setPadding(pad, pad / 2, pad, pad / 2);
        }
        view.setText(items.get(position));
        return view;
    }

    public interface OnPopupListClickListener {
        /**
         * @param contextView     长按的View
         * @param contextPosition 长按的View在其父容器中的位置
         * @param view            点击的菜单项
         * @param position        菜单项位置
         */
        void onPopupListItemClick(View contextView, int contextPosition, View view, int position);
    }
}
