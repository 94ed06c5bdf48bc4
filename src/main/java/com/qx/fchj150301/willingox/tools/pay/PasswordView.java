/*
 * Builds a vertical payment-password panel in code: a close icon and title, the amount, six boxes
 * showing dots, a forgot-password link and a numeric keypad. Keypad taps go to onKey, which edits
 * a shared StringBuilder and redraws the boxes. When the sixth digit is added and a listener is
 * set, the full password is handed to that listener. The close icon, forgot link and the keypad's
 * collapse strip are exposed through getters so the host can attach its own click handlers, and
 * clean resets the input for another try.
 */
package com.qx.fchj150301.willingox.tools.pay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 输入6位支付密码：金额、6个密码格、忘记密码和数字键盘；输满6位时回调
 */
public class PasswordView extends LinearLayout {
    /**
     * The number of password digits. It sets both how many boxes are drawn and the point where
     * input stops and the listener fires.
     */
    private static final int LENGTH = 6;

    /**
     * Read once in the constructor, before any dp() call.
     */
    private final float density;
    /**
     * Holds the typed digits and never grows past LENGTH.
     */
    private final StringBuilder password = new StringBuilder();
    private final TextView[] boxes = new TextView[LENGTH];
    private final ImageView imgCancel;
    private final TextView tvAmount;
    private final TextView tvForget;
    private final VirtualKeyboardView keyboardView;
    /**
     * May stay null. Input then still fills to six digits, but nothing is notified.
     */
    private OnPasswordInputFinish onFinishInput;

    public PasswordView(Context context) {
        this(context, null);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        FrameLayout top = new FrameLayout(context);
        imgCancel = new ImageView(context);
        imgCancel.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        top.addView(imgCancel, new FrameLayout.LayoutParams(dp(48), dp(48), Gravity.START | Gravity.CENTER_VERTICAL));
        TextView title = text("请输入支付密码", 18, Color.BLACK);
        top.addView(title, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));
        addView(line(), new LayoutParams(LayoutParams.MATCH_PARENT, 1));

        tvAmount = text("", 26, Color.BLACK);
        tvAmount.setPadding(0, dp(15), 0, dp(15));
        addView(tvAmount, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout boxRow = new LinearLayout(context);
        GradientDrawable border = new GradientDrawable();
        border.setStroke(1, 0xFFCCCCCC);
        boxRow.setBackground(border);
        for (int i = 0; i < LENGTH; i++) {
            // Dividers go only between boxes, so six boxes get five 1px lines; the row's border
            // draws the outer edge.
            if (i > 0) boxRow.addView(line(), new LayoutParams(1, LayoutParams.MATCH_PARENT));
            boxes[i] = text("", 20, Color.BLACK);
            // Width 0 with weight 1 splits the row evenly among the boxes.
            boxRow.addView(boxes[i], new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        LayoutParams boxParams = new LayoutParams(LayoutParams.MATCH_PARENT, dp(45));
        boxParams.setMargins(dp(20), 0, dp(20), 0);
        addView(boxRow, boxParams);

        tvForget = text("忘记密码？", 14, 0xFF037BFF);
        tvForget.setPadding(dp(20), dp(12), dp(20), dp(12));
        LayoutParams forgetParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        forgetParams.gravity = Gravity.END;
        addView(tvForget, forgetParams);

        keyboardView = new VirtualKeyboardView(context);
        addView(keyboardView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        // Truncates, so 45dp at density 1.5 gives 67px.
        return (int) (value * density);
    }

    private TextView text(String text, int sp, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    private View line() {
        View line = new View(getContext());
        line.setBackgroundColor(0xFFCCCCCC);
        return line;
    }

    public void setOnFinishInput(OnPasswordInputFinish onFinishInput) {
        this.onFinishInput = onFinishInput;
    }

    /** 显示支付金额（元） */
    public void setTextAmount(String amount) {
        // Only adds the yuan sign in front; the amount text is shown as given.
        tvAmount.setText("￥" + amount);
    }

    /** 清空已输入的密码 */
    public void clean() {
        // setLength(0) empties the builder in place, and the boxes are then redrawn blank.
        password.setLength(0);
        showBoxes();
    }

    public View getImgCancel() {
        return imgCancel;
    }

    public View getFgPwd() {
        return tvForget;
    }

    public VirtualKeyboardView getVirtualKeyboardView() {
        return keyboardView;
    }

    private void onKey(String key) {
        // The blank keypad cell sends an empty key, which is ignored.
        if (key.length() == 0) return;
        if ("删除".equals(key)) {
            // Delete on empty input does nothing.
            if (password.length() > 0) password.deleteCharAt(password.length() - 1);
        } else if (password.length() < LENGTH) {
            password.append(key);
            // The boxes are filled before the callback so all six dots show while the host checks
            // the password, and the return skips a second redraw. With no listener, the sixth
            // digit is still added and shown by the redraw below.
            if (password.length() == LENGTH && onFinishInput != null) {
                showBoxes();
                onFinishInput.inputFinish(password.toString());
                return;
            }
        }
        showBoxes();
    }

    private void showBoxes() {
        for (int i = 0; i < LENGTH; i++) {
            // The dots show only how many digits have been typed, never the digits themselves:
            // three typed gives three dots and three blank boxes.
            boxes[i].setText(i < password.length() ? "●" : "");
        }
    }

    /** 数字键盘，上方一条用于收起 */
    public class VirtualKeyboardView extends LinearLayout {
        private final View layoutBack;

        /**
         * As an inner class, each key can call the outer onKey and dp directly.
         */
        VirtualKeyboardView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setBackgroundColor(0xFFEEEEEE);
            ImageView back = new ImageView(context);
            back.setImageResource(android.R.drawable.arrow_down_float);
            back.setScaleType(ImageView.ScaleType.CENTER);
            layoutBack = back;
            addView(back, new LayoutParams(LayoutParams.MATCH_PARENT, dp(32)));
            // Twelve labels at three per row give four rows; the blank tenth label keeps 0 centred
            // under 8.
            String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "删除"};
            LinearLayout row = null;
            for (int i = 0; i < keys.length; i++) {
                // A new row starts at indices 0, 3, 6 and 9, so row is always set before the first
                // key is added to it.
                if (i % 3 == 0) {
                    row = new LinearLayout(context);
                    addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, dp(52)));
                }
                final String key = keys[i];
                TextView keyView = text(key, 22, Color.BLACK);
                // Only real keys get a white face; the blank cell shows the grey keypad
                // background.
                if (key.length() > 0) keyView.setBackgroundColor(Color.WHITE);
                keyView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onKey(key);
                    }
                });
                LayoutParams keyParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
                // The 1px margins let the grey background show as grid lines between the white
                // keys.
                keyParams.setMargins(1, 1, 1, 1);
                row.addView(keyView, keyParams);
            }
        }

        /**
         * Returned bare so the host decides what collapsing the keypad does.
         */
        public View getLayoutBack() {
            return layoutBack;
        }
    }
}
