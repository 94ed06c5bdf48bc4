package com.qx.fchj150301.willingox.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.qx.fchj150301.willingox.WillingOXApp;

/**
 * The app's preferences file "info", the same file the screens open with
 * getSharedPreferences("info", MODE_PRIVATE).
 */
public class SharePre {
    public static final String clientid = "clientid";

    public static SharedPreferences getSharePre() {
        return WillingOXApp.getContext().getSharedPreferences("info", Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor() {
        return getSharePre().edit();
    }

    public static String getString(String key, String defValue) {
        return getSharePre().getString(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return getSharePre().getInt(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return getSharePre().getLong(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getSharePre().getBoolean(key, defValue);
    }
}
