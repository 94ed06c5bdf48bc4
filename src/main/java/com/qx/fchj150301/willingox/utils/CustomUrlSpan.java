package com.qx.fchj150301.willingox.utils;

import android.content.Context;
import android.text.style.URLSpan;
import android.view.View;

import com.qx.fchj150301.willingox.views.WebAct;

/**
 * A link that opens in the app's web screen instead of the browser.
 */
public class CustomUrlSpan extends URLSpan {
    private final Context context;

    public CustomUrlSpan(Context context, String url) {
        super(url);
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        WebAct.start(context, "", getURL());
    }
}
