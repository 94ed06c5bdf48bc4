/*
 * Role-picker dialog listing the account's roles. Each row shows an avatar, the role type, the
 * real name and the organisation, and the row whose user id matches the one saved in the "info"
 * preferences gets a marker. builder() inflates the layout and creates the private adapter and the
 * Dialog, so it must come before the other calls. setList replaces the rows. Handling a tap is
 * left to the caller's item listener, for which getItem returns the row's bean.
 */
package com.qx.fchj150301.willingox.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.LoginEntity;
import com.qx.fchj150301.willingox.tools.ImageSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示角色列表的 Dialog
 */

public class ListDialog {

    private Context context;
    private Display display;
    private Dialog dialog;
    private LinearLayout layout;
    private CustomeListView listView;
    private RoleAdapter adapter;

    public ListDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public ListDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_listview,
                null);
        listView = (CustomeListView) view.findViewById(R.id.customeListView);
        layout = (LinearLayout) view.findViewById(R.id.layout);
        // This button only closes the dialog; choosing a row is handled by the item listener.
        view.findViewById(R.id.send_btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        adapter = new RoleAdapter();
        listView.setAdapter(adapter);
        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        // The width is 85 percent of the display width, for example 918 px on a 1080 px wide
        // screen.
        layout.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public ListDialog setList(List<LoginEntity.ListBean> li) {
        // The rows are replaced rather than appended to; a null list throws from ArrayList.addAll.
        adapter.addAll(li);
        return this;
    }

    public ListDialog setOnItemClickListener(AdapterView.OnItemClickListener itemListener) {
        listView.setOnItemClickListener(itemListener);
        return this;
    }

    /**
     * @param cancel 返回&点击外部返回
     */
    public ListDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ListDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    /**
     * @param onCancelListener 取消监听
     */
    public ListDialog setOnCancelListent(DialogInterface.OnCancelListener onCancelListener) {
        dialog.setOnCancelListener(onCancelListener);
        return this;
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * Adapter over its own list of role beans. It recycles row views through a holder kept in each
     * view's tag.
     */
    private class RoleAdapter extends BaseAdapter {
        private List<LoginEntity.ListBean> listBeen;

        {
            // The list is created in an instance block, so the adapter starts empty and getCount
            // is 0 until setList runs.
            listBeen = new ArrayList<>();
        }

        public void addAll(List<LoginEntity.ListBean> li) {
            // Clearing first means repeated setList calls do not stack duplicate rows.
            listBeen.clear();
            listBeen.addAll(li);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return listBeen.size();
        }

        @Override
        public Object getItem(int i) {
            return listBeen.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is just the position, so ids are not stable across data changes.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                // The row is inflated with the application context and no parent. The holder is
                // attached once, so recycled views skip the findViewById lookups.
                view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.
                                roleslist_item, null);
                view.setTag(new ViewHold(view));
            }
            ViewHold hold = (ViewHold) view.getTag();
            LoginEntity.ListBean bean = listBeen.get(i);
            // Usertype 0 maps to 家长, 1 to 教师 and 3 to 公共身份. Any other value, such as 2, maps to
            // 其他.
            String group = bean.getUsertype() == 0 ? "家长" : bean.getUsertype() == 1 ? "教师" : bean.
                    getUsertype() == 3 ? "公共身份" : "其他";
            ImageLoader.getInstance().displayImage(bean.getPhoto(), hold.avatar, ImageSetting.
                    setRoundImage());
            hold.name.setText(group + " - " + bean.getRealname() + "\n" + bean.getCorpname());
            // The preferences are read again for each row drawn. A missing userid reads as 0, in
            // which case only a bean whose user id is 0 gets the marker.
            SharedPreferences sPrfs = context.getSharedPreferences("info", Context.MODE_PRIVATE);
            long userId = sPrfs.getLong("userid", 0);
            if (userId == bean.getUserid()) {
                hold.cb.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE, unlike GONE, still reserves the marker's space in the row.
                hold.cb.setVisibility(View.INVISIBLE);
            }
            return view;
        }

        private class ViewHold {
            ImageView avatar, cb;
            TextView name, num;

            public ViewHold(View v) {
                avatar = (ImageView) v.findViewById(R.id.group_indicator);
                name = (TextView) v.findViewById(R.id.group_name);
                num = (TextView) v.findViewById(R.id.group_textview_num);
                cb = (ImageView) v.findViewById(R.id.grouptreeitem_cb);
            }
        }
    }

}
