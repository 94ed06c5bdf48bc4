// Stand-in for the Getui push SDK: the device's client id and whether the push service is on.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    /** Broadcast (to this package) that hands the client id to the app's receiver: extras action=10002, clientid. */
    public static final String ACTION_PUSH = "com.igexin.sdk.action.PUSH";

    private static final PushManager INSTANCE = new PushManager();
    private boolean on;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Starts the service; the client id is made on the first start and kept on the device. */
    public synchronized void initialize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("igexin_push", Context.MODE_PRIVATE);
        String clientId = prefs.getString("clientid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", clientId).apply();
        }
        on = true;
        context.sendBroadcast(new Intent(ACTION_PUSH).setPackage(context.getPackageName())
                .putExtra("action", 10002).putExtra("clientid", clientId));
    }

    public synchronized void stopService(Context context) {
        on = false;
    }

    public synchronized void turnOffPush(Context context) {
        on = false;
    }

    /** Tags only filter pushes on the vendor's server, which the stand-in has not; 0 is success. */
    public int setTag(Context context, Tag[] tagArray, String sn) {
        return 0;
    }

    /** A receipt can only go out while the service is on. */
    public synchronized boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return on;
    }
}
