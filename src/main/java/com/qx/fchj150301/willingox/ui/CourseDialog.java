/*
 * Builds a list dialog with a kilometre text field and confirm and cancel buttons, whose rows are
 * drawn by a subclass. The constructor only captures the default display. builder(rid) inflates
 * the layout, wires the adapter and creates the Dialog, so it must run before any setter, setList
 * or show, since those use the fields it fills. Setters return this for chaining, and the confirm
 * callback receives the field's trimmed text.
 */
package com.qx.fchj150301.willingox.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.tools.tool.adapters.AdapterHelper;
import com.qx.fchj150301.willingox.tools.tool.adapters.GeneralAdapter;

import java.util.List;

/**
 * 输入授课公里数的 Dialog
 */

public abstract class CourseDialog<T> {

    private Context context;
    private Display display;
    private Dialog dialog;
    private LinearLayout layout;
    private CustomeListView listView;
    private GeneralAdapter<T> adapter;
    public EditText etKm;
    public View btQueren;

    public CourseDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();

    }

    /**
     * Each call inflates a fresh view and replaces the dialog, adapter and button references; rid
     * is the row layout handed to GeneralAdapter.
     */
    public CourseDialog builder(int rid) {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_course,
                null);
        listView = (CustomeListView) view.findViewById(R.id.customeListView);
        layout = (LinearLayout) view.findViewById(R.id.layout);
        view.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        btQueren = view.findViewById(R.id.bt_queren);
        etKm= (EditText) view.findViewById(R.id.et_km);
        // The anonymous adapter forwards every row binding to the subclass's convert, so callers
        // never need an adapter subclass of their own.
        adapter = new GeneralAdapter<T >(context, rid) {
            @Override
            public void convert(AdapterHelper helper, T item) {
                CourseDialog.this.convert(helper,item);
            }
        };
        listView.setAdapter(adapter);
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        // The width is 85 percent of the display width, for example 918 px on a 1080 px wide
        // screen, and the height wraps its content.
        layout.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    protected abstract void convert(AdapterHelper helper, T item);

    /**
     * 设置列表数据集合
     */
    public CourseDialog setList(List<T> li) {
        adapter.replaceAll(li);
        return this;
    }
    public void noRefreash() {
        // Redraws the rows without swapping the data, for use after items in the current list were
        // changed in place.
        adapter.notifyDataSetChanged();
    }
    /**
     * 点击确认按钮事件
     */
    public CourseDialog setSave(final OnClickListener onClickListener) {
        btQueren.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read at click time and trimmed, so a field holding only spaces
                // reaches the listener as an empty string; no numeric check happens here.
                String string = etKm.getText().toString().trim();
                onClickListener.onClickListener(view,string);
            }
        });
        return this;
    }

    /**
     * Item点击事件
     */
    public CourseDialog setOnItemClickListener(AdapterView.OnItemClickListener itemListener) {
        listView.setOnItemClickListener(itemListener);
        return this;
    }

    /**
     * @param cancel 返回&点击外部返回
     */
    public CourseDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public CourseDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    /**
     * @param onCancelListener 取消监听
     */
    public CourseDialog setOnCancelListent(DialogInterface.OnCancelListener onCancelListener) {
        dialog.setOnCancelListener(onCancelListener);
        return this;
    }

    /**
     * 手动调用销毁
     */
    public void dimss() {
        // Dismisses only a dialog that is showing, so calling it before builder or a second time
        // does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public interface OnClickListener {
        /**
         * km is the trimmed field text, which may be empty or not a number.
         */
        void onClickListener(View view,String km); // 课程公里数
    }
}
