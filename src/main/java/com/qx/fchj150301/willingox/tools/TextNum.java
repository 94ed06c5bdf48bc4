/*
 * Caps the length of an EditText's content by registering itself as a TextWatcher when constructed
 * and trimming any overflow after each change, with a toast that names the limit. A static helper
 * also puts plain text on the system clipboard.
 */
package com.qx.fchj150301.willingox.tools;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps an EditText at most maxLength characters; longer input is cut back with a toast.
 */
public class TextNum implements TextWatcher {
    private final int maxLength;
    private final Context context;

    public TextNum(EditText editText, int maxLength, Context context) {
        this.maxLength = maxLength;
        this.context = context;
        // Registering here means creating the object is enough; the caller need not keep a
        // reference to it.
        editText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > maxLength) {
            // Deleting inside afterTextChanged fires the watcher once more, but the text is then
            // exactly maxLength, so this branch is not taken again. Example: with maxLength 10 and
            // 12 characters pasted, characters 10 and 11 are removed.
            s.delete(maxLength, s.length());
            ToaShow.popupToast(context, "最多输入" + maxLength + "个字");
        }
    }

    public static void copy(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is null; only the text is used.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
