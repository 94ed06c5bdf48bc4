/*
 * Builds in code a rounded white dialog with an optional title, an optional message and up to two
 * buttons, configured through chained setters after builder. builder must come first because it
 * creates the views and the Dialog that every setter touches. The setters only record text and
 * flags, and show applies them: it adds a default title when neither title nor message was set, a
 * default confirm button when no button was set, and rebuilds the button row with a divider when
 * both buttons appear. Each button runs its listener, if any, and then dismisses the dialog.
 */
package com.qx.fchj150301.willingox.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qx.fchj150301.willingox.R;

/**
 * iOS风格的提示框：标题、内容、一个或两个按钮，点按钮后关闭
 */
public class AlertDialog {
    private Context context;
    /**
     * Used only for its width, when builder sizes the dialog.
     */
    private Display display;
    private Dialog dialog;
    private float density;
    private TextView txtTitle;
    private TextView txtMsg;
    private LinearLayout buttons;
    private TextView btnNeg;
    private TextView btnPos;
    /**
     * These flags record which setters ran; show reads them to decide what is visible.
     */
    private boolean showTitle;
    private boolean showMsg;
    private boolean showPos;
    private boolean showNeg;

    public AlertDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Must run before the other methods.
     */
    public AlertDialog builder() {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        // An 8dp radius, scaled by density like dp() but without truncation.
        bg.setCornerRadius(8 * density);
        layout.setBackground(bg);

        txtTitle = text(18, Color.BLACK);
        txtTitle.setTypeface(Typeface.DEFAULT_BOLD);
        txtTitle.setPadding(dp(15), dp(15), dp(15), 0);
        // Stays hidden until show decides; setTitle alone does not make it visible.
        txtTitle.setVisibility(View.GONE);
        layout.addView(txtTitle);
        txtMsg = text(16, Color.BLACK);
        txtMsg.setPadding(dp(15), dp(10), dp(15), dp(15));
        txtMsg.setVisibility(View.GONE);
        layout.addView(txtMsg);
        layout.addView(line(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));

        buttons = new LinearLayout(context);
        btnNeg = text(16, 0xFF666666);
        btnPos = text(16, 0xFF037BFF);
        btnPos.setTypeface(Typeface.DEFAULT_BOLD);
        // The buttons are not added yet; show fills the row each time it runs.
        layout.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(45)));

        // AlertDialogStyle is an app style resource applied to the dialog window.
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        // The width is 85 percent of the display, so a 1080px-wide screen gives 918px.
        dialog.setContentView(layout, new LinearLayout.LayoutParams((int) (display.getWidth() * 0.85),
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return this;
    }

    private TextView text(int sp, int color) {
        TextView view = new TextView(context);
        view.setTextSize(sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private View line() {
        View line = new View(context);
        line.setBackgroundColor(0xFFDDDDDD);
        return line;
    }

    private int dp(int value) {
        return (int) (value * density);
    }

    public AlertDialog setTitle(String title) {
        showTitle = true;
        txtTitle.setText(title);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        showMsg = true;
        txtMsg.setText(msg);
        return this;
    }

    public AlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        showPos = true;
        // Calling this again replaces the text and listener, because the click listener is
        // reassigned.
        setButton(btnPos, text, listener);
        return this;
    }

    public AlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        showNeg = true;
        setButton(btnNeg, text, listener);
        return this;
    }

    private void setButton(TextView button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismiss, and a null listener just closes the dialog.
                if (listener != null) listener.onClick(v);
                dialog.dismiss();
            }
        });
    }

    public void show() {
        // With neither a title nor a message, the dialog still shows the title 提示.
        if (!showTitle && !showMsg) {
            txtTitle.setText("提示");
            showTitle = true;
        }
        txtTitle.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        txtMsg.setVisibility(showMsg ? View.VISIBLE : View.GONE);
        // With no title, the message's top padding grows from 10dp to 15dp so the text is not
        // flush against the top edge.
        if (!showTitle) txtMsg.setPadding(dp(15), dp(15), dp(15), dp(15));
        // A dialog shown without buttons gets a 确定 button that only closes it.
        if (!showPos && !showNeg) {
            setPositiveButton("确定", null);
        }
        // Clearing first lets show run more than once without adding the buttons again, which
        // would throw because a view can have only one parent.
        buttons.removeAllViews();
        LinearLayout.LayoutParams half = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        // cancel on the left, confirm on the right
        if (showNeg) buttons.addView(btnNeg, half);
        // A divider appears only when both buttons are shown.
        if (showNeg && showPos) buttons.addView(line(), new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
        // A copy of the params, so each button has its own instance.
        if (showPos) buttons.addView(btnPos, new LinearLayout.LayoutParams(half));
        dialog.show();
    }
}
