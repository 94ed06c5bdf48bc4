/*
 * A loading dialog whose layout shows an animated image above a text line. Callers either build it
 * with a message and call show, or use the show overloads that set the text, cancelability and
 * window look at display time. The text always gets "..." appended. The image animation starts
 * only once the window gains focus. dismissDialog closes an instance only when it is non-null and
 * showing.
 */
package com.qx.fchj150301.willingox.tools;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qx.fchj150301.willingox.R;

public class DialogLoading extends Dialog {

    TextView txt;

    /**带"正在加载"提示默认构造**/
    public DialogLoading(Context mCon, String content) {
        this(mCon,R.style.DialogLoadingStyle, content);
    }
    /**带"正在加载"提示构造**/
    public DialogLoading(Context mCon,int theme, String content) {
        super(mCon,theme);//这里选择设置默认的样式，需要其他样式可以自己选择丰富

        LayoutInflater layoutInflater = LayoutInflater.from(mCon);

        View contentView = layoutInflater.inflate(R.layout.dialog_loading, null);
        LinearLayout linearLayout = (LinearLayout)contentView.findViewById(R.id.dialog_lay);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        this.setContentView(linearLayout,layoutParams);

        // A ColorDrawable built with no argument is transparent, so it replaces the theme's window
        // background.
        getWindow().setBackgroundDrawable(new ColorDrawable());
        txt = (TextView)findViewById(R.id.dialog_loading_txt);
        // Null or empty content falls back to the default loading text; otherwise "..." is
        // appended, so "Saving" becomes "Saving...".
        if (content != null && !"".equals(content)){
            txt.setText(content+"...");
        }else {
            txt.setText("正在加载...");
        }
    }

    /**
     * An AnimationDrawable cannot start before its window is attached, so the frames start here.
     * This also runs when focus is lost. The image's background must be an AnimationDrawable or
     * the cast fails.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ImageView imageView = (ImageView)findViewById(R.id.dialog_loading_img);
        AnimationDrawable animationDrawable = (AnimationDrawable)imageView.getBackground();
        animationDrawable.start();
    }

    /**设置下方文字**/
    public void setMessage(CharSequence message) {
        // Null or empty messages are ignored and the previous text stays.
        if (message != null && message.length() > 0 ) {
            txt.setText(message+"...");
            txt.invalidate();//消息改变时需要更新
        }
    }


    public void show(CharSequence message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        this.show();
        txt.setText(message+"...");
        txt.setVisibility(View.VISIBLE);
        this.setCancelable(cancelable);
        this.setOnCancelListener(cancelListener);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        // dimAmount 0 leaves the screen behind undimmed, alpha 0.5 makes the dialog window half
        // transparent, and FLAG_BLUR_BEHIND requests a blur; the changed attributes apply only
        // through setAttributes.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount=0.0f;
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    }

    public void show(CharSequence message) {
        txt.setText(message+"...");
        txt.setVisibility(View.VISIBLE);
        getWindow().setBackgroundDrawable(new ColorDrawable());
        this.show();
        // Unlike the three-argument overload, this one is never cancelable by back or outside
        // touch and leaves any earlier cancel listener in place.
        this.setCancelable(false);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount=0.0f;
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    }

    /**关闭dialog**/
    public static void dismissDialog(DialogLoading loading) {
        if (loading != null) {
            if (loading.isShowing()) {
                loading.dismiss();
            }
        }
    }
}
