/*
 * Hosts a pull-to-refresh WebView that loads the "url" argument and connects page scripts to
 * native screens. The WebViewClient keeps links on the starting host inside the view and sends
 * tel:, document and other links to the dialer, an online viewer or an external app. Its error
 * callbacks set loadError, and onPageFinished reads that flag to show either the page or a no-data
 * view. A JavascriptInterface registered as "willingox" lets the page open payment, gift, chat and
 * web screens, read stored user values, and ask for a payment-password popup, with follow-up work
 * passed to the handler. canGoBack and goBack let the host send back presses into the page
 * history.
 */
package com.qx.fchj150301.willingox.views.fgmt;

import android.annotation.TargetApi;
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

public class WebFrag extends FBaseFgmt {
    private PullableWebView webView;
    /**
     * Start address from the arguments; shouldOverrideUrlLoading replaces it with each same-host
     * http(s) link the view follows, so a refresh with no current page loads the latest such link.
     */
    private String url;
    private View progress;
    /**
     * Set by either onReceivedError overload during a load and read in onPageFinished to pick the
     * page or the no-data view; a pull refresh clears it before reloading.
     */
    private boolean loadError;
    /**
     * Holds the view's current URL at the last refresh; empty means nothing has loaded yet.
     */
    private String loadUrl;
    private View rootView;
    private JsInterface jsInterface;
    private final static String TAG = "NewScFrag";
    /**
     * Captured in onCreate from getActivity(); the bridge methods use it to start activities and
     * run UI work, so they rely on the fragment having been created.
     */
    private Activity context;
    private View inflate;
    /**
     * Built with the looper of the thread that constructs the fragment. what 1 comes from a
     * successful payment-password entry, and what 100 carries an activity id in arg1 from
     * viewActivity.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                // Loading a javascript: URL runs payPwdSuccess() in the current page; it is done
                // here because WebView methods must be called on the view's own thread, not the
                // bridge thread.
                webView.loadUrl("javascript:payPwdSuccess()");
            } else if (msg.what == 100) {
                // Activity id from the page, sent with the stored user id, which is 0 when none is
                // saved.
                final int actId = msg.arg1;
                //请求活动详情页面
                new NetUtils().setUrl(UrlPath.getActivity)
                        .setAclass(HDEntity.class)
                        .put("userid", SharePre.getLong("userid", 0L))
                        .put("actid", actId).getData(new NetworkResult() {
                    @Override
                    public void sucess(Object o) {
                    }

                    @Override
                    public void failed(Object o) {
                        // Shows the failure object's text as a toast.
                        ToaShow.popupToast(context, String.valueOf(o));
                    }
                });
            }
            // Returning true marks every message as handled, including what values other than 1
            // and 100, which do nothing.
            return true;
        }
    });

    /**
     * Stores the start address under "url", which onCreate reads back and shouldOverrideUrlLoading
     * reads again to compare hosts.
     */
    public static WebFrag newInstance(String param1) {
        WebFrag fragment = new WebFrag();
        Bundle args = new Bundle();
        args.putString("url", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // Without arguments, url stays null.
        if (getArguments() != null) {
            url = getArguments().getString("url");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        inflate = inflater.inflate(R.layout.common_frag_web, container, false);
        return inflate;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // All lookups run against the inflated layout, which must contain pullWebView, progress,
        // pullRefresh, pullLayout and no_data.
        webView = view.findViewById(R.id.pullWebView);
        progress = view.findViewById(R.id.progress);
        rootView = view;

        // 支持javascript
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // Zoom controls are turned off here and on again further down, and the cache mode is set
        // twice; for a repeated setter, the later call is the one in effect.
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        //扩大比例的缩放
        webView.getSettings().setUseWideViewPort(true);
        //自适应屏幕
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // Clears cached resources (true includes disk files) and the back history before the first
        // load, so each new view starts with nothing for canGoBack to return to.
        webView.clearCache(true);
        webView.clearHistory();
        webView.requestFocusFromTouch();
        //设置是否支持变焦
        webView.getSettings().setBuiltInZoomControls(true);
        //设置是否加载DOM storage API 默认的是false
        webView.getSettings().setDomStorageEnabled(true);
        //使用定位
        webView.getSettings().setGeolocationEnabled(true);

        webView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // setMixedContentMode is missing on older releases, so it is guarded by API level;
        // compatibility mode lets an https page load some http content.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }


        rootView.findViewById(R.id.pullRefresh).setVisibility(View.VISIBLE);
        final PullToRefreshLayout pullToRefreshLayout =
                (PullToRefreshLayout) rootView.findViewById(R.id.pullLayout);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout1) {
                //刷新
                loadError = false;
                // An empty current URL means no page has loaded yet, so the start address is
                // loaded instead of calling reload.
                loadUrl = webView.getUrl();
                if (TextUtils.isEmpty(loadUrl)) {
                    webView.loadUrl(url);
                } else {
                    webView.reload();
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // A single page has nothing more to load, so the load-more footer is closed at
                // once.
                pullToRefreshLayout.loadmoreFinish(0);
            }
        });


        webView.setWebViewClient(new WebViewClient() {

            // Returns false to let the WebView load the link itself and true when the link is
            // handled here. The checks run in order: tel:, then doc/docx, then same-host http(s),
            // and anything left goes to an external ACTION_VIEW intent.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // 重写此方法表明点击网页里面与起始地址同一主机的http(s)链接还是在当前的webview里跳转，其他链接跳到浏览器那边
                if (url.startsWith("tel:")) {//自带电话功能的跳转方式
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                if (url.endsWith("doc") || url.endsWith("docx")) {
                    // Opens the document in an online viewer, with the original link
                    // percent-encoded as the src parameter.
                    view.loadUrl("https://view.officeapps.live.com/op/view.aspx?src=" + Uri.encode(url));
                    return true;
                }
                if ((url.startsWith("http:") || url.startsWith("https:"))
                        && TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(getArguments().getString("url")).getHost())) {
                    WebFrag.this.url = url;
                    return false;
                }
                if (!isAvilibleApp(context, "com.taobao.taobao")) {
                    if (url.startsWith("taobao:")) {
                        url = url.replaceFirst("taobao", "http");
                    }
                    if (url.startsWith("tbopen:")) {
                        url = url.replaceFirst("tbopen", "http");
                    }
                    if (url.contains("&point")) {
                        String params = url.substring(0, url.indexOf("&point"));
                        url = params;
                    }
                }
                //自定义跳转到各应用
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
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

            // 在webview加载页面需要相当的时间。假设在这期间发现了一个问题，那么webview会跳到一个错误
            // 页，这个页面系统会自带的
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // On M and later the request-based overload below sets the flag, so this older
                // form returns early there.
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return;
                }
                loadError = true;
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures count, so a broken image or script inside a page still
                // leaves the page visible.
                if (request.isForMainFrame()) {
                    loadError = true;
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError sslError) {
                //证书错误时中止加载
                sslErrorHandler.cancel();
            }
        });
        webView.loadUrl(url);

        jsInterface = new JsInterface();
        // Exposes the methods marked @JavascriptInterface to page scripts as window.willingox.
        webView.addJavascriptInterface(jsInterface, "willingox");
    }

    /**
     * Opens the chat screen for a fixed agent number and fills in the visitor's nickname and phone
     * from stored values (empty when absent). onlinekf calls it directly, or after its product
     * message finishes sending.
     */
    private void goToConversation() {
        //可选参数即要咨询的客服工号
        String kefuNumber = "support001";
        //聊天窗口的标题
        String title = "在线客服";
        VisitorInfo visitorInfo = ContentFactory.createVisitorInfo(null)
                .nickName(SharePre.getString("name", ""))
                .phone(SharePre.getString("mobile", ""));

        Intent intent = new IntentBuilder(getActivity())
                .setTitleName(title)
                .setServiceIMNumber(kefuNumber)
                .setVisitorInfo(visitorInfo)
                .setShowUserNick(true)
                .setTargetClass(ChatActivity.class)
                .build();
        startActivity(intent);
    }




    /**
     * Lets the host send the back key into the page history first; webView must already be set by
     * onViewCreated.
     */
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    /**
     * The WebView calls these methods on its bridge thread, not the main thread, so UI work goes
     * through runOnUiThread or the handler.
     */
    public class JsInterface {

        @JavascriptInterface
        public void showimg(String xyz) {
            // Splits the argument on commas and semicolons, strips single quotes and writes the
            // tokens into two slots in turn; e.g. "'a','b';'c'" leaves split holding c and b.
            String[] split = new String[2];
            String flag = ",;";
            StringTokenizer st = new StringTokenizer(xyz, flag);
            int i;
            while (st.hasMoreTokens()) {
                for (i = 0; i < split.length && st.hasMoreTokens(); i++)
                    split[i] = st.nextToken().replace("'", "");
            }
        }

        @JavascriptInterface
        public void chongzhi() {
            // Opens the recharge screen from the fragment's activity.
            context.startActivity(new Intent(context, ActPay.class));
        }

        @JavascriptInterface
        public void dashang(final long otherId, String name) {
            // Opens the gift screen with a title built from name, aimed at otherId.
            ActGift.startContext(((Activity) context), "给" + name + "打赏", 1, otherId);
        }

        @JavascriptInterface
        public void onlinekf(String info){
            // The string "{}" means there is no product to attach, so chat opens at once.
            // Otherwise the JSON fills a KeFuBean whose fields build an order card; e.g. price 12
            // shows as "￥12".
            if (!info.equals("{}")) {
                KeFuBean bean = new Gson().fromJson(info,KeFuBean.class);
                OrderInfo orderInfo = ContentFactory.createOrderInfo(null);
                orderInfo.title("我正在看").orderTitle("产品号:" + bean.getProductNumber() + "\n" + "订单号:" + bean.getOrderNumber())
                        .price("￥" + bean.getProductPrice()).desc(bean.getProductName())
                        .imageUrl(bean.getProductImgUrl()).itemUrl(bean.getUrl());
                //创建一条文本消息
                com.hyphenate.chat.Message message = com.hyphenate.chat.Message.createTxtSendMessage(bean.getProductName(), "support001");
                message.addContent(orderInfo);
                VisitorInfo visitorInfo = ContentFactory.createVisitorInfo(null)
                        .nickName(SharePre.getString("name", ""))
                        .phone(SharePre.getString("mobile", ""));
                if (visitorInfo != null) {
                    message.addContent(visitorInfo);
                }
                //发送消息
                ChatClient.getInstance().chatManager().sendMessage(message);


                // The chat screen opens whether sending succeeds or fails.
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

            }else {
                goToConversation();
            }
        }

        @JavascriptInterface
        public void viewActivity(int actId) {
            // Hands the id to the handler in arg1 with what 100, which then requests the activity
            // details.
            Message message = Message.obtain();
            message.what = 100;
            message.arg1 = actId;
            handler.sendMessage(message);
        }

        @JavascriptInterface
        public void payPwd(int num) {
            //金额由分转为元
            double dd = num;
            // The amount arrives in fen: 1250 becomes 12.5 and the popup shows "12.5", while 1200
            // shows "12.0".
            dd = dd / 100.0;
            String money = String.valueOf(dd);
            PayPwdResult payPwdResult = new PayPwdResult() {
                @Override
                public void sucess() {
                    // Success goes through the handler because the WebView must be called on its
                    // own thread; what 1 runs payPwdSuccess() in the page.
                    handler.sendEmptyMessage(1);
                }
            };
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PopEnterPassword popupWindow = new PopEnterPassword(context, money, payPwdResult);
                    // Anchors the popup to the view with id main, so the hosting activity's layout
                    // must contain it.
                    popupWindow.showAtLocation((View) context.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            });

        }

        @JavascriptInterface
        public String getCurUserMobile() {
            // Stored mobile number, or an empty string when none is saved.
            return SharePre.getString("mobile", "");
        }


        @JavascriptInterface
        public void openWebWindow(String title, String url) {
            // Opens a separate web screen instead of navigating this view.
            WebAct.start(getActivity(), title, url);
        }

        @JavascriptInterface
        public long getcuruserid() {
            // Stored user id, or 0 when none is saved.
            return SharePre.getLong("userid", 0L);
        }


        @JavascriptInterface
        public void pay(String orderId, String title, int price, int channel, String src) {
        }
    }


    /**
     * Scans every installed package for a name match that ignores case, and returns false when
     * there is no match.
     */
    private boolean isAvilibleApp(Context mContext, String packagename) {
        final PackageManager packageManager = mContext.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        for (int i = 0; i < pinfo.size(); i++) {
            String name = pinfo.get(i).packageName;
            if (name.equalsIgnoreCase(packagename)) {
                return true;
            }
        }
        return false;
    }
}
