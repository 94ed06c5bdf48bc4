/*
 * Builds a non-cancelable dialog from the view_certent layout that shows a name line and up to
 * four message lines, closed through its close view. builder creates the Dialog and looks up every
 * view, so it must run before setMsg, setName, the cancel setters or the listener setter, each of
 * which returns this for chaining. show does nothing until builder has run.
 */
package com.qx.fchj150301.willingox.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qx.fchj150301.willingox.R;

import java.util.ArrayList;
import java.util.List;

public class CetertDialog {

    private Context context;
    private Dialog dialog;

    private View lLyaout_bg;

    private TextView tv_name;
    private List<TextView> list = new ArrayList<TextView>();
    private Display display;
    private boolean showMsg = false;

    public CetertDialog(Context context) {
        this.context = context;
        // The display is kept so builder can size the content to a share of its width.
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // 获取屏幕宽、高
        display = windowManager.getDefaultDisplay();
    }

    public CetertDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.view_certent, null);

        // 初始化控件
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        View closeView=view.findViewById(R.id.iv_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Raised above its siblings so the close view is drawn on top and receives the click.
        closeView.bringToFront();
        TextView tv1 = (TextView) view.findViewById(R.id.txt1);
        TextView tv2 = (TextView) view.findViewById(R.id.txt2);
        TextView tv3 = (TextView) view.findViewById(R.id.txt3);
        TextView tv4 = (TextView) view.findViewById(R.id.txt4);
        list.add(tv1);
        list.add(tv2);
        list.add(tv3);
        list.add(tv4);

        // 获取自定义Dialog布局中的控件
        lLyaout_bg = view.findViewById(R.id.ll_back);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        // The content gets 85% of the screen width and wraps its height.
        lLyaout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.85), FrameLayout.LayoutParams.WRAP_CONTENT));

        // Starts cancelable neither by the back key nor by an outside touch; the two setters below
        // can relax this.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        return this;
    }


    /**
     * Splits msg on the literal <br/> and fills one TextView per piece, making it visible; pieces
     * beyond the fourth are dropped, so "a<br/>b" shows two lines and views without a piece keep
     * their layout visibility.
     */
    public CetertDialog setMsg(String msg) {
        String[] content = msg.split("<br/>");
        for (int i = 0; i < content.length; i++) {
            if(i <= 3){
                TextView textView = list.get(i);
                textView.setVisibility(View.VISIBLE);
                if(i == 3 || i == (content.length - 1)){
                    String source = content[i] ;
                    textView.setText(source);
                }else{
                    textView.setText(content[i]);
                }
            }
        }
        return this;
    }

    public CetertDialog setName(String name) {
        showMsg = true;
        // An empty name falls back to the app name; anything else is parsed as HTML, so coloured
        // spans in the name are shown.
        if ("".equals(name)) {
            tv_name.setText(context.getString(R.string.app_name));
        } else {
            tv_name.setText(Html.fromHtml(name));//html 解析加颜色的字段 就如设置昵称时 部分不同颜色
        }
        return this;
    }


    public CetertDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public CetertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public CetertDialog setPositiveButton(String text,
                                          final View.OnClickListener listener) {
        return this;
    }


    public CetertDialog setOnCancelListent(DialogInterface.OnCancelListener onCancelListener) {
        dialog.setOnCancelListener(onCancelListener);
        return this;
    }


    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

}
