/*
 * Builds a rounded white dialog with a title and a list of fee rows. builder() creates the list
 * and the dialog, which the other methods then use. setList turns each entity into a
 * name-and-price label and stores entities and labels side by side. The inner adapter serves the
 * entity as the item and the label as the row text. Tapping a row closes the dialog and then
 * forwards the click.
 */
package com.qx.fchj150301.willingox.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.HDEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择报名费用的 Dialog：每行一个收费项，点一行后关闭并回调
 */
public class PayDialog {
    private Context context;
    /**
     * Used only for its width, read when the dialog is built.
     */
    private Display display;
    private Dialog dialog;
    private ListView listView;
    /**
     * Entities and their labels, kept at matching indexes; the adapter reads both by row position.
     */
    private final List<Object> items = new ArrayList<>();
    private final List<String> labels = new ArrayList<>();

    public PayDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    /**
     * Must run before the other methods.
     */
    public PayDialog builder() {
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(8 * density);
        layout.setBackground(bg);
        TextView title = new TextView(context);
        title.setText("请选择报名费用");
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, (int) (15 * density), 0, (int) (10 * density));
        layout.addView(title);
        listView = new ListView(context);
        listView.setAdapter(new SalesAdapter());
        layout.addView(listView);
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        // The content width is 85% of the display width, e.g. 720px gives 612px; the height wraps
        // the list.
        dialog.setContentView(layout, new ViewGroup.LayoutParams((int) (display.getWidth() * 0.85),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public PayDialog setList(List<HDEntity.Listinfo.SalesEntity> list) {
        List<String> names = new ArrayList<>();
        for (HDEntity.Listinfo.SalesEntity sales : list) {
            names.add(label(sales.getSale_name(), sales.getPay_amount()));
        }
        setItems(list, names);
        return this;
    }

    /** 收费项名称和金额（分） */
    static String label(String name, int payAmount) {
        // The amount is divided by 100.0 with no fixed decimals. So name A with 1250 gives "A
        // ￥12.5", and 100 gives "￥1.0".
        return name + "    ￥" + payAmount / 100.0;
    }

    /**
     * Package-level so PayDialog2 can fill the same list with its own entity type. Both lists are
     * replaced, never appended, and the adapter is told to redraw. The adapter comes from
     * listView, so builder() must have run.
     */
    void setItems(List<?> list, List<String> names) {
        items.clear();
        items.addAll(list);
        labels.clear();
        labels.addAll(names);
        ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    /**
     * parent.getAdapter().getItem(position) is the chosen sales entity.
     */
    public PayDialog setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed first; the caller's listener runs after it is closed.
                dialog.dismiss();
                listener.onItemClick(parent, view, position, id);
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }

    private class SalesAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the entity itself, which a click listener gets back through the adapter. The
            // list has no header rows, so the position is the list index.
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are bare TextViews, so a recycled view is reused as is and only its text is
            // reset.
            TextView view = (TextView) convertView;
            if (view == null) {
                float density = context.getResources().getDisplayMetrics().density;
                view = new TextView(context);
                view.setTextSize(16);
                view.setTextColor(0xFF333333);
                view.setGravity(Gravity.CENTER);
                view.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
            }
            view.setText(labels.get(position));
            return view;
        }
    }
}
