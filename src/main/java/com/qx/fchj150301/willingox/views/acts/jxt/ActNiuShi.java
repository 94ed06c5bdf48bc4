/*
 * Hosts a PullableWebView under a fixed title. Back presses step back through the web view's
 * history before they close the page.
 */
package com.qx.fchj150301.willingox.views.acts.jxt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.ui.pullableview.PullableWebView;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

public class ActNiuShi extends FBaseAct {
    private PullableWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_niu_shi);
        webView = (PullableWebView) findViewById(R.id.pullWebView);
        setText("牛市");
    }

    /**
     * 启动当前页面
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ActNiuShi.class);
        context.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
