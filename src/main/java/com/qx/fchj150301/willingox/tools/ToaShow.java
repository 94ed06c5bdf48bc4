/*
 * Shows a short toast with the given text.
 */
package com.qx.fchj150301.willingox.tools;

import android.content.Context;
import android.widget.Toast;

public class ToaShow {

    public static void popupToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
