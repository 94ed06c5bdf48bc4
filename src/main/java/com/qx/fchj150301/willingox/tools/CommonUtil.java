package com.qx.fchj150301.willingox.tools;

import android.content.Context;

public class CommonUtil {

    public static int dip2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
