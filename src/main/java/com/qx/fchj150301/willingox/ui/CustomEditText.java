/*
 * Edit text that tells a registered listener about pastes. The context-menu handler runs the
 * normal action first. Then, for the paste item only, it passes the field and its current text to
 * the listener.
 */
package com.qx.fchj150301.willingox.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 可监听粘贴的输入框
 */
public class CustomEditText extends AppCompatEditText {
    private OnListenPaste onListenPaste;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnListenPaste(OnListenPaste onListenPaste) {
        this.onListenPaste = onListenPaste;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The menu action's result is kept and returned unchanged, so listening never changes
        // whether the item counts as handled.
        boolean handled = super.onTextContextMenuItem(id);
        if (id == android.R.id.paste && onListenPaste != null) {
            // the listener gets the whole text once the paste is in
            onListenPaste.onListPaste(this, getText().toString());
        }
        return handled;
    }

    public interface OnListenPaste {
        void onListPaste(EditText v, String text);
    }
}
