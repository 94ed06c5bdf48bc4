/*
 * Shows a pull-to-refresh web page whose address is a base URL plus the stored user id, and links
 * that page to native screens. onViewCreated sets up the WebView and decides which links leave it.
 * It records main-frame load failures in loadError, which onPageFinished reads to choose between
 * the page and the no-data view. Page scripts reach JsInterface under the name "willingox". Their
 * calls arrive off the UI thread, so UI work goes through runOnUiThread or through the handler,
 * which runs on the looper of the thread that builds the fragment.
 */
package com.qx.fchj150301.willingox.views.fgmt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.helpdesk.callback.Callback;
import com.hyphenate.helpdesk.easeui.util.IntentBuilder;
import com.hyphenate.helpdesk.model.ContentFactory;
import com.hyphenate.helpdesk.model.OrderInfo;
import com.hyphenate.helpdesk.model.VisitorInfo;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.easemob.ChatActivity;
import com.qx.fchj150301.willingox.entity.HDEntity;
import com.qx.fchj150301.willingox.entity.KeFuBean;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.pay.PayPwdResult;
import com.qx.fchj150301.willingox.tools.pay.PopEnterPassword;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.ui.PullToRefreshLayout;
import com.qx.fchj150301.willingox.ui.pullableview.PullableWebView;
import com.qx.fchj150301.willingox.views.WebAct;
import com.qx.fchj150301.willingox.views.acts.ActGift;
import com.qx.fchj150301.willingox.views.acts.wode.ActPay;
import com.qx.fchj150301.willingox.views.base.FBaseFgmt;

import java.util.List;
import java.util.StringTokenizer;

public class NewScFrag extends FBaseFgmt {
    private static final String TAG = "NewScFrag";
    private PullableWebView webView;
    /**
     * url is the fixed start page; loadUrl is the page address captured at each refresh.
     */
    private String url, loadUrl;
    /**
     * Set by the error callbacks, read by onPageFinished, and cleared before each refresh so that
     * one failed load does not hide later good ones.
     */
    private boolean loadError;
    private View progress;
    private View rootView;
    private Activity context;
    private JsInterface jsInterface;

    /**
     * Takes two message kinds from JsInterface: what 1 tells the page that password entry
     * succeeded, and what 100 reports an activity id to the server.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                // Runs on the handler's looper rather than the JavaScript thread, so the WebView
                // is called from the thread that owns it.
                webView.loadUrl("javascript:payPwdSuccess()");
            } else if (msg.what == 100) {
                // arg1 carries the id passed to viewActivity; userid falls back to 0 when none is
                // stored.
                int actId = msg.arg1;
                new NetUtils().setUrl(UrlPath.getActivity)
                        .setAclass(HDEntity.class)
                        .put("userid", SharePre.getLong("userid", 0L))
                        .put("actid", actId)
                        .getData(new NetworkResult() {
                            @Override
                            public void sucess(Object data) {
                            }

                            @Override
                            public void failed(Object data) {
                                // String.valueOf turns a null failure payload into the text "null"
                                // rather than throwing.
                                ToaShow.popupToast(context, String.valueOf(data));
                            }
                        });
            }


            return true;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here so that the link routing and JsInterface can use the activity; it stays null
        // until onCreate runs.
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_web, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        webView = (PullableWebView) view.findViewById(R.id.pullWebView);
        progress = view.findViewById(R.id.progress);
        rootView = view;

        // The id is appended with no separator; with user id 42 the start page is niushi followed
        // by "42", and with no stored id it is followed by "0".
        url = UrlPath.niushi + SharePre.getLong("userid", 0L);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");

        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // Clears the disk cache and back history, so the first load does not reuse files from an
        // earlier session.
        webView.clearCache(true);
        webView.clearHistory();

        webView.requestFocusFromTouch();
        // This later call turns the built-in zoom controls back on after the false set above,
        // while setSupportZoom stays false.
        webView.getSettings().setBuiltInZoomControls(true);

        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);

        webView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);//设置缓存的模式
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        if (Build.VERSION.SDK_INT > 19) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }


        view.findViewById(R.id.pullRefresh).setVisibility(View.VISIBLE);
        final PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pullLayout);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                loadError = false;
                // Reloads the current page if there is one, and otherwise loads the start URL,
                // which covers a first load that never got an address.
                loadUrl = webView.getUrl();
                if (TextUtils.isEmpty(loadUrl)) {
                    webView.loadUrl(url);
                } else {
                    webView.reload();
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A tel: link opens the dialer with the number filled in but places no call.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    // Only links whose host matches the start page's host stay in the WebView by
                    // falling through to return false; a link to any other host opens in an
                    // outside app.
                    if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(UrlPath.niushi).getHost())) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        return true;
                    }
                } else {
                    if (!isAvilibleApp(context, "com.taobao.taobao")) {
                        if (url.startsWith("taobao:")) {
                            url = url.replaceFirst("taobao", "http");
                        }
                        if (url.startsWith("tbopen:")) {
                            url = url.replaceFirst("tbopen", "http");
                        }
                        if (url.contains("&point")) {
                            url = url.substring(0, url.indexOf("&point"));
                        }
                    }
                    // The shopping app opens its own link, or the browser the rewritten one.
                    try {
                        // startActivity throws when no app handles the URI; that is caught here.
                        // The method still returns true, so the WebView never tries to load the
                        // raw scheme itself.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progress.setVisibility(View.GONE);
                // Ends the pull gesture after every finished load, whether it succeeded or failed.
                pullToRefreshLayout.refreshFinish(1);
                if (!loadError) {
                    rootView.findViewById(R.id.no_data).setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // From API 23 the request-based overload below sets the flag, so this older
                // callback returns early there.
                if (Build.VERSION.SDK_INT >= 23) {
                    return;
                }
                loadError = true;
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(webView, request, error);
                // Only a main-frame failure counts, so a broken image or script on an otherwise
                // good page does not switch to the no-data view.
                if (request.isForMainFrame()) {
                    loadError = true;
                }
            }
        });
        webView.loadUrl(url);
        jsInterface = new JsInterface();
        // Page scripts call these methods as willingox.name(...), for example
        // willingox.chongzhi().
        webView.addJavascriptInterface(jsInterface, "willingox");

    }

    public class JsInterface {

        @JavascriptInterface
        public void showimg(String str) {
            // inputString,将输入字符串分解
            StringTokenizer inputStringToken = new StringTokenizer(str, ",;");
            String url[] = new String[2];
            int i;
            String tmp;

            while (inputStringToken.hasMoreTokens()) {
                // 将分解出的第一个进行存储
                for (i = 0; i < 2 && inputStringToken.hasMoreTokens(); i++) {

                    tmp = inputStringToken.nextToken();
                    tmp = tmp.replace("'", "");

                    url[i] = tmp;

                }
            }
        }


        @JavascriptInterface
        public void chongzhi() {
            //充值
            context.startActivity(new Intent(context, ActPay.class));
        }

        @JavascriptInterface
        public void dashang(long schoolid, String name) {
            // The title is built from the name the page supplies, for example "给小明打赏".
            ActGift.startContext((Activity) context, "给" + name + "打赏", 1, schoolid);
        }

        @JavascriptInterface
        public void payPwd(int price) {
            // The price arrives in hundredths; 1250 becomes 12.5 and is shown as "12.5".
            String money = String.valueOf(price / 100d);
            PayPwdResult payPwdResult = new PayPwdResult() {
                @Override
                public void sucess() {
                    //密码输入成功
                    handler.sendEmptyMessage(1);
                }
            };
            // The popup must be created on the UI thread. It is anchored to R.id.main, so the host
            // activity has to contain that view.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PopEnterPassword popEnterPassword = new PopEnterPassword(context, money, payPwdResult);
                    popEnterPassword.showAtLocation((View) context.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            });
        }


        @JavascriptInterface
        public void viewActivity(int actId) {
            // Message.obtain takes a message from the shared pool instead of allocating a new one.
            Message message = Message.obtain();
            message.what = 100;
            message.arg1 = actId;
            handler.sendMessage(message);
        }

        @JavascriptInterface
        public String getCurUserMobile() {
            // Returns an empty string when no mobile number is stored.
            return SharePre.getString("mobile", "");
        }


        @JavascriptInterface
        public void openWebWindow(String title, String url) {
            WebAct.start(getActivity(), title, url);
        }

        @JavascriptInterface
        public void pay(String type, String orderNumber, int totalPrice, int num, String productname) {

        }

        @JavascriptInterface
        public void onlinekf(String msg) {
            // Exactly "{}" opens the chat with no product card. Any other text is parsed as JSON,
            // and Gson throws if it is malformed.
            if (msg.equals("{}")) {
                goToConversation();
                return;
            }
            Gson gson = new Gson();
            KeFuBean bean = gson.fromJson(msg, KeFuBean.class);
            OrderInfo orderInfo = ContentFactory.createOrderInfo(null);

            // Builds the product card that travels with the first message: product and order
            // numbers on two lines, the price after a ￥ sign, the name, the image and the page
            // link.
            orderInfo.title("我正在看")
                    .orderTitle("产品号:" + bean.getProductNumber() + "\n" + "订单号:" + bean.getOrderNumber())
                    .price("￥" + bean.getProductPrice())
                    .desc(bean.getProductName())
                    .imageUrl(bean.getProductImgUrl())
                    .itemUrl(bean.getUrl());

            com.hyphenate.chat.Message message = com.hyphenate.chat.Message.createTxtSendMessage(bean.getProductName(), "YOUR_KEFU_IM_NUMBER");
            message.addContent(orderInfo);

            // Attaches the stored name and phone so that the agent sees who is writing; each falls
            // back to an empty string when not stored.
            VisitorInfo info = ContentFactory.createVisitorInfo(null).nickName(SharePre.getString("name", "")).phone(SharePre.getString("mobile", ""));
            if (info != null) {
                message.addContent(info);
            }
            ChatClient.getInstance().chatManager().sendMessage(message);
            //发送消息
            message.setMessageStatusCallback(new Callback() {
                @Override
                public void onSuccess() {
                    goToConversation();
                }

                @Override
                public void onError(int i, String s) {
                    goToConversation();
                }

                @Override
                public void onProgress(int i, String s) {

                }
            });

        }
    }


    private void goToConversation() {
        // Builds the chat screen intent with the same agent number and visitor details used in
        // onlinekf, targeting ChatActivity.
        Intent intent = new IntentBuilder(getActivity())
                .setTitleName("示例客服")
                .setServiceIMNumber("YOUR_KEFU_IM_NUMBER")
                .setVisitorInfo(ContentFactory.createVisitorInfo(null).
                        nickName(SharePre.getString("name", ""))
                        .phone(SharePre.getString("mobile", "")))
                .setShowUserNick(true)
                .setTargetClass(ChatActivity.class)
                .build();
        startActivity(intent);
    }

    /**
     * Exposes the WebView's history so the host can choose between going back inside the page and
     * leaving the screen.
     */
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    /**
     * 判断手机是否安装某个应用
     *
     * @return true 安装  false  未安装
     */
    private boolean isAvilibleApp(Context context, String packageName) {
        // Scans every installed package and compares names case-insensitively; it returns true at
        // the first match and false if none is found.
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }


    public void goBack() {
        // Moves the WebView one step back in its own history.
        webView.goBack();

    }
}
