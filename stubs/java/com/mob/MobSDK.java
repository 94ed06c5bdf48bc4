// Stand-in for the MobTech SDK core: keeps the app key the SMS service needs.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static volatile String appKey;

    public static void init(Context context, String key, String secret) {
        appKey = key;
    }

    public static String getAppkey() {
        return appKey;
    }
}
