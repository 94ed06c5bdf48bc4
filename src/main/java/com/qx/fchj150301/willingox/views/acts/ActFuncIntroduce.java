/*
 * Shows the feature-introduction screen by placing a BaiPiFrag inside the layout's framelayout
 * container. startActivity() is the entry point that launches it from any context.
 */
package com.qx.fchj150301.willingox.views.acts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.views.base.FBaseAct;
import com.qx.fchj150301.willingox.views.fgmt.BaiPiFrag;

public class ActFuncIntroduce extends FBaseAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_func_introduce);
        setText("功能介绍");
        BaiPiFrag frag = new BaiPiFrag();
        // On a fresh start the fragment is added; after recreation the fragment manager restores
        // the earlier one, so adding again would stack a duplicate.
        if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.framelayout, frag).commitAllowingStateLoss();
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context,ActFuncIntroduce.class);
        context.startActivity(intent);
    }
}
