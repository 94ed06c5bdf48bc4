/*
 * Shows a QR code image in a dialog that is 85 percent of the screen wide and closes on back or an
 * outside tap by default. builder() must run before setText, the setters or show, since it creates
 * the dialog and finds the image view. setText encodes the given text with the zxing helper and
 * puts the resulting bitmap in that view.
 */
package com.qx.fchj150301.willingox.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qx.fchj150301.willingox.R;
import com.uuzuche.lib_zxing.activity.CodeUtils;

/**
 * 二维码 Dialog
 */
public class ErWeiDialog {

    private Context context;
    private Display display;
    private Dialog dialog;
    private View lLyaout_bg;
    public ImageView ivEwM;

    public ErWeiDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();

    }

    /**
     * Each call inflates a new layout and replaces the previous dialog.
     */
    public ErWeiDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_erweima,
                null);
        ivEwM = (ImageView) view.findViewById(R.id.iv_erweima);
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        lLyaout_bg = view.findViewById(R.id.ll_back);
        lLyaout_bg.setLayoutParams(new FrameLayout.LayoutParams(
                (int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));
        // These are the cancel defaults; the setters below can override them after builder has
        // run.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        return this;
    }




    public ErWeiDialog setText(String text) {
        // The code is rendered at 400 by 400 pixels, with null passed as the last argument.
        Bitmap bitmap = CodeUtils.createImage(text,  400, 400, null);
        ivEwM.setImageBitmap(bitmap);
        return this;
    }

    public ErWeiDialog setPositiveButton(String text,
                                    final View.OnClickListener listener) {

        return this;
    }

    /**
     * @param cancel 返回&点击外部返回
     */
    public ErWeiDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ErWeiDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    /**
     * @param onCancelListener 取消监听
     */
    public ErWeiDialog setOnCancelListent(DialogInterface.OnCancelListener onCancelListener) {
        // The listener runs when the dialog is cancelled by back or an outside tap; a plain
        // dismiss does not trigger it.
        dialog.setOnCancelListener(onCancelListener);
        return this;
    }

    public void show() {
        if (dialog != null) {
            dialog.show();

        }
    }


}
