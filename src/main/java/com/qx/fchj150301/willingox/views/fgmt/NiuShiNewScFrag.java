/*
 * Shows a web page for the signed-in user inside a pull-to-refresh web view and lets that page
 * call back into the app through a JavaScript bridge. onViewCreated sets up the view and builds
 * the start URL from the stored user id. It then installs a client that keeps same-host web links
 * inside the view and hands other links to outside apps, loads the page and registers the bridge.
 * A shared loadError flag is set by the error callbacks and cleared on each refresh;
 * onPageFinished reads it to choose between the page and the no-data view. Bridge calls that reach
 * the page or the network afterwards go through a Handler using message codes 1 and 100, and the
 * host activity drives back navigation through canGoBack and goBack.
 */
package com.qx.fchj150301.willingox.views.fgmt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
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
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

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
import com.qx.fchj150301.willingox.tools.LogShow;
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

public class NiuShiNewScFrag extends FBaseFgmt {
    /**
     * Assigned in onViewCreated, so canGoBack, goBack and the handler need the view to have been
     * created first.
     */
    private PullableWebView webView;
    private static final String TAG = "NewScFrag";
    /**
     * The hosting activity, captured in onCreate; the installed-app check and every bridge method
     * that starts a screen rely on it.
     */
    private Activity context;
    private View progress;
    private View rootView;
    private View inflate;
    /**
     * Set by a main-frame load error and cleared at the start of each pull refresh, so it
     * describes only the most recent load.
     */
    private boolean loadError;
    private String loadUrl;
    /**
     * The address loaded when a refresh finds no current URL; it starts as the user page and is
     * replaced by each same-host link the page follows.
     */
    private String url;
    private JsInterface jsInterface;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = getActivity();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment framework attaches the
        // returned view itself.
        this.inflate = inflater.inflate(R.layout.niushi_frag_web, container, false);
        return this.inflate;
    }

    @Override
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {
        this.webView = (PullableWebView) rootView.findViewById(R.id.pullWebView);
        rootView.findViewById(R.id.iv_back).setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.tv_title)).setText("牛市");
        progress = rootView.findViewById(R.id.progress);
        this.rootView = rootView;

        // The stored user id is appended directly to the base path; with no stored id it defaults
        // to 0, giving the base path followed by "0".
        url = UrlPath.niushi + SharePre.getLong("userid", 0);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        //关闭webview中缓存
        webView.getSettings().setAppCacheEnabled(false);
        //设置webview缓存模式：允许从本地缓存加载，若缓存不可用，去服务端获取新的
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.clearCache(true);
        webView.clearHistory();
        webView.requestFocusFromTouch();
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // Mixed-content mode exists only from Lollipop on, hence the check for SDK levels above
        // KitKat.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        rootView.findViewById(R.id.pullRefresh).setVisibility(View.VISIBLE);
        final PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) rootView.findViewById(R.id.pullLayout);
        // On refresh the error flag is cleared first, so onPageFinished judges only the new load.
        // If the view never got a URL, the start address is loaded; otherwise the current page is
        // reloaded.
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                loadError = false;
                loadUrl = webView.getUrl();
                if (TextUtils.isEmpty(loadUrl)) {
                    webView.loadUrl(url);
                } else {
                    webView.reload();
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // This screen has no paging, so a load-more gesture is finished at once.
                pullToRefreshLayout.loadmoreFinish(0);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                if (url.endsWith("doc") || url.endsWith("docx")) {//office 文档处理
                    // Word files cannot be shown by the web view, so the encoded file address is
                    // passed to an online viewer page.
                    view.loadUrl("https://view.officeapps.live.com/op/view.aspx?src=" + Uri.encode(url));
                    return true;
                }

                // Only the hosts are compared: a link on the same host as the base path stays in
                // the view and becomes the refresh fallback, whatever its path.
                if ((url.startsWith("http:") || url.startsWith("https:"))
                        && TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(UrlPath.niushi).getHost())) {
                    NiuShiNewScFrag.this.url = url;
                    return false;
                }
                /**
                 * 判断是否安装手机淘宝
                 */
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
                // If no installed app accepts the link, startActivity throws; the error is only
                // logged and the link still counts as handled.
                try {
                    Uri parse = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, parse);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    LogShow.i("跳转" + e.getMessage());
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progress.setVisibility(View.GONE);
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
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                loadError = true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    loadError = true;
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });
        webView.loadUrl(url);
        jsInterface = new JsInterface();
        // Page scripts reach the bridge methods below through the global name willingox.
        webView.addJavascriptInterface(jsInterface, "willingox");
    }

    /**
     * Opens the chat screen with the visitor's name and phone read from stored preferences; each
     * falls back to an empty string when nothing is stored.
     */
    private void goToConversation() {
        startActivity(new IntentBuilder(getActivity())
                .setTitleName("示例客服")
                .setServiceIMNumber("SERVICE_IM_NUMBER")
                .setVisitorInfo(ContentFactory.createVisitorInfo(null).nickName(SharePre.getString("name", ""))
                        .phone(SharePre.getString("mobile", "")))
                .setShowUserNick(true)
                .setTargetClass(ChatActivity.class)
                .build());
    }


    public boolean canGoBack() {
        return webView.canGoBack();
    }

    /**
     * Walks every package the package manager returns and compares names ignoring case; it returns
     * false when none match or the list is empty.
     */
    private boolean isAvilibleApp(Context context, String packname) {//判断是否安装这个app
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        for (int i = 0; i < pinfo.size(); i++) {
            String pn = pinfo.get(i).packageName;
            if (pn.equalsIgnoreCase(packname)) {
                return true;
            }
        }
        return false;
    }

    public void goBack() {
        webView.goBack();
    }

    /**
     * Bridge methods run on a background thread, so work on the web view is posted here. Code 1
     * tells the page that the payment password was accepted by calling its payPwdSuccess function.
     * Code 100 carries an activity id in arg1 and sends it to the server with the current user id;
     * a toast appears only on failure.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                webView.loadUrl("javascript:payPwdSuccess()");
            }else if(msg.what==100){
                int arg1 = msg.arg1;
                NetUtils netUtils = new NetUtils();
                netUtils.setUrl(UrlPath.getActivity).setAclass(HDEntity.class).put("userid", SharePre.getLong("userid", 0L))
                        .put("actid", arg1).getData(new NetworkResult() {
                    @Override
                    public void sucess(Object o) {
                    }

                    @Override
                    public void failed(Object o) {
                        ToaShow.popupToast(context, String.valueOf(o));
                    }
                });
            }
            return true;
        }
    });

    /**
     * Each annotated method can be called from page script. They run off the UI thread, so
     * anything that shows UI goes through runOnUiThread or the handler.
     */
    public class JsInterface {
        @JavascriptInterface
        public void showimg(String s) {
            // Splits the text on commas and semicolons, strips single quotes and fills two slots
            // in turn, so later tokens overwrite earlier ones; for "'a','b';'c'" the array ends as
            // {"c", "b"}.
            StringTokenizer stringTokenizer = new StringTokenizer(s, ",;");
            String[] urls = new String[2];
            while (stringTokenizer.hasMoreTokens()) {
                for (int i = 0; i < 2 && stringTokenizer.hasMoreTokens(); i++) {
                    String token = stringTokenizer.nextToken();
                    urls[i] = token.replace("'", "");
                }
            }
        }

        @JavascriptInterface
        public void chongzhi() {
            context.startActivity(new Intent(context, ActPay.class));
        }

        @JavascriptInterface
        public void dashang(long blogId, String userName) {
            // The dialog title is built around the given user name, and the blog id is passed on
            // to the gift screen.
            ActGift.startContext((Activity) context, "给" + userName + "打赏", 1, blogId);
        }

        @JavascriptInterface
        public void onlinekf(String s) {
            if (!s.equals("{}")) {
                KeFuBean keFuBean = new Gson().fromJson(s, KeFuBean.class);
                OrderInfo orderInfo = ContentFactory.createOrderInfo(null);
                orderInfo.title("我正在看").orderTitle("产品号:" + keFuBean.getProductNumber() + "\n订单号:" + keFuBean.getOrderNumber())
                        .price("￥" + keFuBean.getProductPrice()).desc(keFuBean.getProductName()).imageUrl(keFuBean.getProductImgUrl())
                        .itemUrl(keFuBean.getUrl());
                com.hyphenate.chat.Message message = com.hyphenate.chat.Message.createTxtSendMessage(keFuBean.getProductName(), "SERVICE_IM_NUMBER");
                message.addContent(orderInfo);

                VisitorInfo visitorInfo = ContentFactory.createVisitorInfo(null).nickName(SharePre.getString("name", ""))
                        .phone(SharePre.getString("mobile", ""));

                if (visitorInfo != null)
                    message.addContent(visitorInfo);
                ChatClient.getInstance().chatManager().sendMessage(message);
                message.setMessageStatusCallback(new Callback() {
                    @Override
                    public void onSuccess() {
                        goToConversation();
                    }

                    @Override
                    public void onError(int code, String error) {
                        goToConversation();
                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }
                });
            } else {
                goToConversation();
            }
        }

        @JavascriptInterface
        public void payPwd(int money) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PopEnterPassword popEnterPassword = new PopEnterPassword(context, money / 100.0 + "", new PayPwdResult() {
                        @Override
                        public void sucess() {
                            handler.sendEmptyMessage(1);
                        }
                    });
                    popEnterPassword.showAtLocation((View) context.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            });
        }

        @JavascriptInterface
        public void viewActivity(int actId) {
            android.os.Message message = android.os.Message.obtain();
            message.what = 100;
            message.arg1 = actId;
            handler.sendMessage(message);
        }

        @JavascriptInterface
        public void pay(String number, String id, int count, int money, String dashang) {
        }

        @JavascriptInterface
        public long getcuruserid() {
            return SharePre.getLong("userid", 0);
        }

        @JavascriptInterface
        public String getCurUserMobile() {
            // Returns an empty string when no mobile number is stored.
            return SharePre.getString("mobile", "");
        }

        @JavascriptInterface
        public void openWebWindow(String s, String page) {
            WebAct.start(getActivity(), s, page);
        }

    }
}
