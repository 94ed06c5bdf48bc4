/*
 * Shows a web page in a WebView, titled from the "title" extra, with a drop-down menu for forward,
 * back and reload, plus collect or cancel-collect for pages opened as collectable items. The
 * "opcode" extra chooses the menu: 1 adds collect, 2 adds cancel-collect, and any other value
 * shows only navigation. Links open inside the same WebView, and Back first steps through the page
 * history via the PreExitDo hook that BaseActivity's key handling calls. The collect action sends
 * userid, type and id to the server and reports the JSON resultcode by toast; a successful cancel
 * closes the page with result code 99.
 */
package com.qx.fchj150301.willingox.act;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.customview.PopMenus;
import com.qx.fchj150301.willingox.network.NetWorkHelper;
import com.qx.fchj150301.willingox.network.NetsHelper;
import com.qx.fchj150301.willingox.tools.WebChromeHelp;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页显示activity类
 */
public class ActWebView extends BaseActivity implements PopMenus.OnItemClickListener {
    private String TAG = "ActWebView";

    private Button btn_left, btn_right;
    private TextView tv_title;

    private WebView webView;
    private String urlCurrent;
    private String url;

    private PopMenus popMenu;

    private int opcode = 0; //0:默认无收藏  1：未收藏  2：已收藏
    /**
     * kindcode and idstr are filled from the intent extras; an empty kindcode makes operation do
     * nothing.
     */
    private String kindcode = "";
    private String idstr = "";

    private String[] items = null;

    /**
     * Result code set after a successful cancel-collect, so the calling screen can tell the item
     * was removed.
     */
    public static final int respCode = 99;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_webview);
        initView();
    }

    private void initView() {
        String title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        Log.e(TAG, "拼接之前：getIntent().getStringExtra(url)  ==" + url);
        // Math.min keeps substring within bounds for URLs shorter than seven characters.
        Log.e(TAG, "拼接之前：url.substring(0, 7)  ==" + url.substring(0, Math.min(7, url.length())));
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;
        Log.e(TAG, "拼接之后：getIntent().getStringExtra(url)  ==" + url);

        //判断是否由收藏而来
        if (getIntent() != null && getIntent().getExtras() != null) {
            // getInt yields 0 when "opcode" is absent, which selects the navigation-only menu
            // below.
            opcode = getIntent().getExtras().getInt("opcode");
            kindcode = getIntent().getExtras().getString("kindcode");
            idstr = getIntent().getExtras().getString("id");
        }

        btn_left = (Button) findViewById(R.id.title_btn_left);
        btn_left.setVisibility(View.VISIBLE);
        btn_left.setOnClickListener(ocl);
        btn_right = (Button) findViewById(R.id.title_btn_right);
        tv_title = (TextView) findViewById(R.id.title_tv_text);
        tv_title.setText(title);
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setOnClickListener(ocl);
        btn_right.setText("菜单");

        popMenu = new PopMenus(this);

        // The order of the menu items matters: onItemClick maps indices 0 to 3 onto these labels,
        // and index 3 exists only for opcode 1 or 2.
        switch (opcode) {
            case 1:
                items = new String[]{"前进", "后退", "刷新", "收藏"};
                break;
            case 2:
                items = new String[]{"前进", "后退", "刷新", "取消收藏"};
                break;
            default:
                items = new String[]{"前进", "后退", "刷新"};
                break;
        }
        popMenu.addItems(items);
        popMenu.setOnItemClickListener(this);

        webView = (WebView) findViewById(R.id.webview);
        WebChromeHelp webChromeHelp = new WebChromeHelp((ProgressBar) findViewById(R.id.progressBar));
        webView.setWebChromeClient(webChromeHelp);
        // JavaScript and DOM storage are enabled so pages that depend on scripts and web storage
        // work.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.loadUrl(url);
        Log.e(TAG, "initView  url  ==" + url);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e(TAG, "initView   urlCurrent  ==" + url);
                // Loading the URL here and returning true keeps link navigation inside this
                // WebView, and urlCurrent records the latest page.
                view.loadUrl(url);
                urlCurrent = url.substring(0);
                return true;
            }
        });
    }

    private View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_btn_left:
                    ActWebView.this.exitAct();
                    break;

                case R.id.title_btn_right:
                    // The menu drops down under the title's right button.
                    popMenu.showAsDropDown(v);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected boolean PreExitDo() {
        Log.e(TAG, "PreExitDo  urlCurrent ==" + urlCurrent);
        Log.e(TAG, "PreExitDo  url ==" + url);
        Log.e(TAG, "PreExitDo  webView.canGoBack() ==" + webView.canGoBack());
        // Back first steps through the page history; only when there is none does this return
        // false and let BaseActivity leave with exitAct.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onItemClick(int index) {
        switch (index) {
            case 0:
                webView.goForward();
                break;
            case 1:
                webView.goBack();
                break;
            case 2:
                webView.reload();
                break;
            case 3:
                // Index 3 is reached only when the menu has a fourth item; it then falls through
                // to default, which does nothing more.
                operation();
            default:
                break;
        }
    }


    /**
     * 取消收藏或者收藏
     */
    private void operation() {
        String type = "";
        // A page opened without a kindcode cannot be collected or un-collected, so no request is
        // sent.
        if ("".equals(kindcode)) {
            return;
        } else {
            String userid = WillingOXApp.userData.userid;
            // Kind "A" is sent as type "0", and every other kind as type "1".
            if ("A".equals(kindcode)) {
                type = "0";
            } else {
                type = "1";
            }
            // Without a connection the user is told by toast and no request is made.
            if (!NetsHelper.checkConnection(ActWebView.this)) {
                Toast.makeText(ActWebView.this, "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
                return;
            }

            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userid", userid));
            params.add(new BasicNameValuePair("type", type));
            params.add(new BasicNameValuePair("id", idstr));
            // opcode 1 chooses the collect endpoint and any other value chooses the cancel
            // endpoint; the reply arrives in the callback below.
            NetWorkHelper netWorkHelper =
                    new NetWorkHelper(opcode == 1 ? WillingOXApp.URL + "mobileAp/collect.shtml" : WillingOXApp.URL + "mobileAp/cancelCollect.shtml", params
                            , new NetWorkHelper.NetCallBack() {
                                @Override
                                public void onResponseSucceed(Header[] headers, String response) {
                                    try {
                                        JSONObject jo = new JSONObject(response);
                                        int resultcode = jo.getInt("resultcode");
                                        // resultcode 0 means success; after a cancel, the activity
                                        // closes with respCode so the caller can refresh its list.
                                        if (resultcode == 0) {
                                            if (opcode == 1) {
                                                Toast.makeText(ActWebView.this, "收藏成功", Toast.LENGTH_SHORT).show();
                                            } else {
                                                Toast.makeText(ActWebView.this, "取消收藏成功", Toast.LENGTH_SHORT).show();
                                                setResult(respCode);
                                                finish();
                                            }
                                        } else {
                                            // -2 gets its own message from the collected_more
                                            // string resource; other codes are turned into text by
                                            // NetWorkHelper.errorMsg.
                                            if ((-2) == resultcode) {
                                                Toast.makeText(ActWebView.this, getResources().getString(R.string.collected_more), Toast.LENGTH_SHORT).show();
                                                return;
                                            }
                                            Toast.makeText(ActWebView.this, NetWorkHelper.errorMsg(resultcode), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        // A reply that is not JSON or lacks resultcode is only
                                        // printed as a stack trace, with no message to the user.
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onResponseFailed(String response) {
                                    // The failure text from NetWorkHelper is shown to the user as
                                    // it is.
                                    Toast.makeText(ActWebView.this, response, Toast.LENGTH_SHORT).show();
                                }
                            });
        }

    }
}
