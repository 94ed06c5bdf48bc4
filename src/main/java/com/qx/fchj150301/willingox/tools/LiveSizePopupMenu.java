/*
 * A small drop-down popup with two tappable rows, ll1 and ll2, each pairing a text with an icon.
 * The constructor inflates the layout and wires both rows. Callers set the labels, register an
 * OnItemClickListener and call showLocation with the id of an anchor view in the activity. A tap
 * on either row passes that row's view id to the listener and then closes the popup.
 */
package com.qx.fchj150301.willingox.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qx.fchj150301.willingox.R;

public class LiveSizePopupMenu extends PopupWindow implements View.OnClickListener {

    private Activity activity;
    private View popView;
    private TextView tv1,tv2;
    public ImageView iv1,iv2;
    /**
     * Optional; when it is null, a tap only dismisses the popup.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        /**
         * 点击条目后的回调
         *
         * @param id 被点击条目的id
         */
        void onClick(int id);
    }

    public LiveSizePopupMenu(Activity activity) {
        this.activity = activity;
        LayoutInflater layoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popView = layoutInflater.inflate(R.layout.popupmenu, null);
        setContentView(popView);
        setWidth(CommonUtil.dip2px(activity, 80));// 设定PopupWindow的宽高
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);// 使其聚集
        setTouchable(true);// 设置PopupWindow可触摸
        setOutsideTouchable(true);// 设置非PopupWindow区域可触摸
        // A non-null background lets outside taps and the back key dismiss the popup on older
        // platform versions.
        ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);// 实例化一个ColorDrawable颜色为透明
        setBackgroundDrawable(cd);// 设置PopupWindow的背景
        tv1 = (TextView) popView.findViewById(R.id.tv1);
        tv2 = (TextView) popView.findViewById(R.id.tv2);
        iv1 = (ImageView) popView.findViewById(R.id.iv1);
        iv2 = (ImageView) popView.findViewById(R.id.iv2);
        // Both rows share this class as their click listener; onClick tells them apart by view id.
        popView.findViewById(R.id.ll1).setOnClickListener(this);
        popView.findViewById(R.id.ll2).setOnClickListener(this);
    }

    /**
     * Each icon is hidden when its text is longer than two characters: "Auto" (4) hides it and
     * "HD" (2) shows it. Neither argument may be null, because its length is read.
     */
    public void setText(String text1,String text2) {
        if (tv1 != null) {
            tv1.setText(String.valueOf(text1));
            if (text1.length()>2){
                iv1.setVisibility(View.GONE);
            }else {
                iv1.setVisibility(View.VISIBLE);
            }
        }
        if (tv2 != null) {
            tv2.setText(String.valueOf(text2));
            if (text2.length()>2){
                iv2.setVisibility(View.GONE);
            }else {
                iv2.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setText1(String text1) {
        if (tv1 != null) {
            tv1.setText(String.valueOf(text1));
            if (text1.length()>2){
                iv1.setVisibility(View.GONE);
            }else {
                iv1.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setText2(String text2) {
        if (tv2 != null) {
            tv2.setText(String.valueOf(text2));
            if (text2.length()>2){
                iv2.setVisibility(View.GONE);
            }else {
                iv2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns the trimmed label, or an empty string when the label view was not found.
     */
    public String getText1(){
        if (tv1 != null) {
            return tv1.getText().toString().trim();
        }
        return "";
    }
    public String getText2(){
        if (tv2 != null) {
            return tv2.getText().toString().trim();
        }
        return "";
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            onItemClickListener.onClick(v.getId());
        }
        // Dismisses after every tap, whether or not a listener is set.
        dismiss();
    }

    public void showLocation(int id) {
        // Anchors the popup below the view with this id in the activity's current layout, with
        // zero offsets.
        this.showAsDropDown(activity.findViewById(id), CommonUtil.dip2px(activity, 0), CommonUtil.dip2px(activity, 0));
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
