/*
 * Shows the activities screen under a fixed title, offers a static helper that starts it from any
 * Context, and closes through exitAct when back is pressed.
 */
package com.qx.fchj150301.willingox.views.acts.jxt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

public class ActHuoDong extends FBaseAct {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_huo_dong);
        setText("活动");

    }

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context,ActHuoDong.class));
    }

    @Override
    public void onBackPressed() {
        exitAct();
    }
}
