/*
 * Resource screen holding a WebView from activity_act_resource, opened through startActivity.
 */
package com.qx.fchj150301.willingox.views.acts.jxt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

public class ActResource extends FBaseAct {

    private WebView web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_resource);
        web = (WebView) findViewById(R.id.pullWebView); //获取 WebView 对象
        setText("资源");

    }

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, ActResource.class));
    }

    @Override
    public void onBackPressed() {
        // Back first steps through pages visited in the WebView and closes the screen only once
        // its history is empty.
        if (web != null && web.canGoBack()) {
            web.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
