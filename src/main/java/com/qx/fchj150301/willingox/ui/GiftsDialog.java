/*
 * Gift-sending dialog with a quantity stepper, inflating one of two layouts according to isMine.
 * The minus and plus labels keep a count between 1 and 100 in both the number text and a shared
 * map, and they update the price text as unit price times count. setTitle stores the unit price,
 * in hundredths, as the price view's tag, which the stepper reads, so it must run before the
 * buttons are used. The send callback receives the map as the clicked view's tag, and the dialog
 * then closes.
 */
package com.qx.fchj150301.willingox.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.tools.ToaShow;

import java.util.HashMap;
import java.util.Map;

public class GiftsDialog {
    public ImageView imageview;
    public TextView send, textTitle, tvPay, tvSub, tvAdd, tvNum;
    private Context context;
    private Display display;
    private Dialog dialog;
    /**
     * Holds the chosen count under "num", starting at 1; this map is what the send listener
     * receives.
     */
    private Map<String, Integer> map;
    public RelativeLayout layout;

    public GiftsDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();

    }


    public GiftsDialog builder(boolean isMine) {
        // 获取Dialog布局
        View view;
        // The same id lookups below run against whichever of the two layouts is inflated.
        if (isMine)
            view = LayoutInflater.from(context).inflate(R.layout.give_gifts,
                    null);
        else
            view = LayoutInflater.from(context).inflate(R.layout.give_giftss,
                    null);
        map = new HashMap<>();
        map.put("num", 1);
        layout = (RelativeLayout) view.findViewById(R.id.rl_layout);

        // iv_top is optional; when the layout has it, it is raised above its siblings.
        if (view.findViewById(R.id.iv_top) != null
                )
            view.findViewById(R.id.iv_top).bringToFront();

        imageview = (ImageView) view.findViewById(R.id.iv_gift);
        send = (TextView) view.findViewById(R.id.tv_send);
        tvSub = (TextView) view.findViewById(R.id.tv_sub);
        tvAdd = (TextView) view.findViewById(R.id.tv_add);
        tvNum = (TextView) view.findViewById(R.id.tv_num);
        textTitle = (TextView) view.findViewById(R.id.grid_textview);
        tvPay = (TextView) view.findViewById(R.id.grid_textview_pay);
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        tvAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String numz = tvNum.getText().toString();
                try {
                    Integer num = Integer.valueOf(numz);
                    // At 100 the count stays put and a toast is shown instead.
                    if (num >= 100) {
                        ToaShow.popupToast(context, "礼物上限是100个");
                        return;
                    }
                    int number = num + 1;
                    String str = String.valueOf(number);
                    tvNum.setText(str);
                    map.put("num", number);
                    // Reading the tag unboxes the unit price stored by setTitle. A missing tag or
                    // a count text that is not a number lands in the outer catch, which resets the
                    // count text to "1".
                    int money = (Integer) tvPay.getTag() * number;

                    // Amounts are in hundredths: a unit price of 250 at a count of 3 gives 750,
                    // shown as "7.5牛币".
                    String pay = (money / 100.00) + "牛币";
                    try {
                        tvPay.setText(pay);
                    } catch (Exception e) {
                        tvNum.setText("1");
                    }
                } catch (Exception e) {
                    tvNum.setText("1");
                }
            }
        });
        tvSub.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String numz = tvNum.getText().toString();
                try {
                    Integer num = Integer.valueOf(numz);

                    // At 1 the count stays put and a toast is shown instead.
                    if (num <= 1) {
                        ToaShow.popupToast(context, "礼物下限是1个");
                        return;
                    }
                    int number = num - 1;
                    String str = String.valueOf(number);
                    tvNum.setText(str);
                    int money = (Integer) tvPay.getTag() * number;
                    String pay = (money / 100.00) + "牛币";
                    try {
                        tvPay.setText(pay);
                        map.put("num", number);
                    } catch (Exception e) {
                        tvNum.setText("1");
                    }
                } catch (Exception e) {
                    tvNum.setText("1");
                }
            }
        });
        layout.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.8), FrameLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public GiftsDialog setTitle(String str, int pay) {
        textTitle.setText(str);
        // A pay of 250 shows as "2.5牛币". The raw int is kept as the tag so the stepper can
        // multiply it.
        tvPay.setText(pay / 100.00 + "牛币");
        tvPay.setTag(pay);
        return this;
    }

    public GiftsDialog setImageloader(String url) {
        ImageLoader
                .getInstance().displayImage(url, imageview);
        return this;
    }

    public GiftsDialog OnClickListener(final View.OnClickListener listener) {
        send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The map travels on the send view's tag so the listener can read the count, and
                // the dialog closes after the listener returns.
                v.setTag(map);
                listener.onClick(v);
                dialog.dismiss();
            }
        });

        return this;
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

}
