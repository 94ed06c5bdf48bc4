/*
 * Hosts a pull-to-refresh WebView that opens a per-user resource page and bridges that page to
 * native screens. init wires the refresh listener, the WebView settings, a WebViewClient and the
 * JavaScript object named willingox, then loads url. The client keeps same-host http(s) links
 * inside the view and hands other links to outside apps through ACTION_VIEW intents. loadError is
 * cleared before each refresh, set by main-frame load errors, and read in onPageFinished to swap
 * between the page and the no_data view. Bridge work that must leave the JavaScript thread goes
 * through runOnUiThread or handler, whose codes 1 and 100 come from payPwd's success callback and
 * viewActivity.
 */
package com.qx.fchj150301.willingox.views.fgmt;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.helpdesk.easeui.util.IntentBuilder;
import com.hyphenate.helpdesk.model.ContentFactory;
import com.hyphenate.helpdesk.model.OrderInfo;
import com.hyphenate.helpdesk.model.VisitorTrack;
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
import com.qx.fchj150301.willingox.views.WebAct;
import com.qx.fchj150301.willingox.views.acts.ActGift;
import com.qx.fchj150301.willingox.views.acts.wode.ActPay;
import com.qx.fchj150301.willingox.views.base.FBaseAct;
import com.qx.fchj150301.willingox.views.base.FBaseFgmt;

import java.util.List;
import java.util.StringTokenizer;

public class ResourceFrag extends FBaseFgmt {
    private Context context;
    private WebView web;
    private View progress;
    private int sPage = 1;
    /**
     * Built when the fragment is constructed, so it holds the user id stored at that moment (0 if
     * none is stored). The one-argument constructor replaces it, and refresh falls back to it
     * while the WebView has no URL.
     */
    private String url = UrlPath.homeSchoolResource+ SharePre.getLong("userid",0);
    private static final String TAG = "ResourceFrag";
    /**
     * Cleared at each refresh and set by main-frame load errors; onPageFinished reads it to choose
     * the page or the no_data view, so a failed load stays on no_data until a refresh loads
     * without error.
     */
    private boolean loadError;
    private String loadUrl;
    private long exitTime;
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_web, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        rootView = view;
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    /**
     * Works only after onViewCreated has run init, since web is null before then; the host can use
     * this pair to send Back through the page history.
     */
    public boolean canGoBack(){
        return web.canGoBack();
    }

    public void goBack(){
        web.goBack();
    }

    private void init(View view) {
        view.findViewById(R.id.pullRefresh).setVisibility(View.VISIBLE);
        final PullToRefreshLayout pullToRefreshLayout = view.findViewById(R.id.pullLayout);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Reset first so an earlier failure does not hide the page once this reload
                // succeeds. With no current URL (nothing loaded yet) the start url is loaded;
                // otherwise the current page is reloaded.
                loadError = false;
                loadUrl = web.getUrl();
                if (TextUtils.isEmpty(loadUrl)){
                    web.loadUrl(url);
                }else{
                    web.reload();
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // A web page has nothing to load more of, so the footer is closed at once with
                // result 0.
                pullToRefreshLayout.loadmoreFinish(0);
            }
        });
        web = view.findViewById(R.id.pullWebView);
        progress = view.findViewById(R.id.progress);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
        // 设置是否支持缩放
        web.getSettings().setSupportZoom(false);
        //设置缩放按钮
        web.getSettings().setBuiltInZoomControls(false);
        // Together these lay the page out at its own viewport width, scaled down to fit the
        // screen.
        web.getSettings().setUseWideViewPort(true);
        web.getSettings().setLoadWithOverviewMode(true);
        //设置缓存
        web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //缓存
        web.getSettings().setDomStorageEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Order matters: phone links and Word files are caught before the host check, so
                // even same-host document links go to the dialer or the online viewer. A tel: link
                // opens the dialer with the number filled in rather than placing a call.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }else if(url.endsWith("doc") || url.endsWith("docx")){
                    // The document URL is percent-encoded into the src query of an online viewer
                    // page, which loads in this same WebView; endsWith also matches any URL whose
                    // last characters are doc, such as a path ending in /doc.
                    view.loadUrl("https://view.officeapps.live.com/op/view.aspx?src="+Uri.encode(url));
                    return true;
                }
                LogShow.i("资源地址链接：" + url);
                // Only http(s) links whose host equals the resource page's host return false, so
                // the WebView loads them itself; a link to another site falls through and is
                // opened outside the app.
                if ((url.startsWith("http:") || url.startsWith("https:"))
                        && TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(UrlPath.homeSchoolResource).getHost())) {

                    loadUrl = url;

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
                        url = url.substring(0, url.indexOf("&point"));
                    }
                }
                LogShow.i(url);
                // Every link not loaded in the view ends here. If no app handles it, startActivity
                // throws and the exception is only logged, and true is still returned so the
                // WebView never loads it.
                try {
                    Uri _uri = Uri.parse(url);
                    Intent _intent = new Intent(Intent.ACTION_VIEW, _uri);
                    _intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(_intent);
                } catch (Exception e) {
                    LogShow.i("跳转" + e.getMessage());
                }
                return true;
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Below API 23 this is the only error callback, so an error reported here marks
                // the load failed; from 23 on, the request-based overload below decides and this
                // one returns early.
                if (Build.VERSION.SDK_INT>=23)return;
                loadError = true;
            }

            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of images, scripts and other subresources are ignored, so one broken
                // asset does not replace the whole page with no_data.
                if (request.isForMainFrame()) loadError = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progress.setVisibility(View.GONE);
                // Ends the pull-to-refresh animation with result 1 on every finish, including the
                // first load that no pull started.
                pullToRefreshLayout.refreshFinish(1);
                if (!loadError){//加载正常
                    rootView.findViewById(R.id.no_data).setVisibility(View.GONE);
                    web.setVisibility(View.VISIBLE);
                }else{//加载失败
                    rootView.findViewById(R.id.no_data).setVisibility(View.VISIBLE);
                    web.setVisibility(View.GONE);
                }
            }
        });
        web.setWebChromeClient(wvcc);
        // Exposes JsInterface to page script as window.willingox. Its annotated methods run on a
        // WebView background thread, not the UI thread.
        web.addJavascriptInterface(jsInterface = new JsInterface(), "willingox");
        web.loadUrl(url);
    }

    private JsInterface jsInterface;


    public ResourceFrag() {
    }

    /**
     * Replaces the default per-user start URL. A fragment recreated by the framework through the
     * no-argument constructor starts from the default URL instead.
     */
    public ResourceFrag(String url) {
        this.url = url;
    }

    WebChromeClient wvcc = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the WebView once the fragment is destroyed; web must already have been set by
        // init.
        web.destroy();
    }

    public class JsInterface {


        @JavascriptInterface
        public void openWebWindow(String url, String title) {
            WebAct.start(getActivity(),url,title);
        }


        @JavascriptInterface
        public void showimg(String imageurl) {
            String[] strings = new String[2];
            StringTokenizer stringTokenizer = new StringTokenizer(
                    imageurl, ",;");
            while (stringTokenizer.hasMoreTokens()) {
                for (int i = 0; i < 2 && stringTokenizer.hasMoreTokens(); i++) {
                    strings[i] = stringTokenizer.nextToken().replace("'", "");
                }
            }
        }

        @JavascriptInterface
        public long getcuruserid() {
            // Returns 0 when no user id is stored.
            return SharePre.getLong("userid",0);
        }


        @JavascriptInterface
        public void pay(String nb, String subject, int price, int paytype, String url) {
        }
        @JavascriptInterface
        public String getCurUserMobile() {  //手机号
            // Returns an empty string when no mobile number is stored.
            return SharePre.getString("mobile","");
        }

        @JavascriptInterface
        public void onlinekf(final String json) {

            // The chat intent carries the visitor's stored name and mobile number and always
            // targets ChatActivity.
            Intent intent = new IntentBuilder(getActivity())
                    .setTitleName("星河客服")
                    .setServiceIMNumber("YOUR_SERVICE_IM_NUMBER")
                    .setVisitorInfo(ContentFactory.createVisitorInfo(null).nickName(SharePre.getString("name","")).phone(SharePre.getString("mobile","")))
                    .setShowUserNick(true)
                    .setTargetClass(ChatActivity.class)
                    .build();
            // An empty JSON object means there is no product context, and the chat opens without a
            // product message. Otherwise the product fields build an order card, with the price
            // prefixed by a currency sign; the card is attached to a text message holding the
            // product name and sent before the chat screen starts.
            if (!json.equals("{}")) {
                KeFuBean bean=new Gson().fromJson(json,KeFuBean.class);
                VisitorTrack track=ContentFactory.createVisitorTrack(null);
                track.title("我正在看").price("￥"+bean.getProductPrice()).desc(bean.getProductName()).imageUrl(bean.getProductImgUrl()).itemUrl(bean.getUrl());
                OrderInfo orderInfo= ContentFactory.createOrderInfo(null);
                orderInfo.title("我正在看").orderTitle("产品号:"+bean.getProductNumber()+" \n订单号:"+bean.getOrderNumber()).price("￥"+bean.getProductPrice()).desc(bean.getProductName()).imageUrl(bean.getProductImgUrl()).itemUrl(bean.getUrl());

                com.hyphenate.chat.Message textMessage = com.hyphenate.chat.Message.createTxtSendMessage(bean.getProductName(),"YOUR_SERVICE_IM_NUMBER");
                textMessage.addContent(orderInfo);
                ChatClient.getInstance().chatManager().sendMessage(textMessage);
            }
            startActivity(intent);

        }


        @JavascriptInterface
        public void payPwd(int price) {
            // Assumes the fragment's context is an Activity. The popup is built and shown inside
            // runOnUiThread because this method runs on the JavaScript bridge thread.
            Activity context = (Activity) ResourceFrag.this.context;
            // price is in cents, e.g. 1250 becomes "12.5" and 1200 becomes "12.0".
            String money = String.valueOf(price / 100.0);
            PayPwdResult payResult = new PayPwdResult() {
                @Override
                public void sucess() {
                    // Success is posted to handler as code 1, which calls the page's
                    // payPwdSuccess() function.
                    handler.sendEmptyMessage(1);
                }
            };
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PopEnterPassword popEnterPassword = new PopEnterPassword(context, money, payResult);
                    // Anchors the popup at the bottom centre of the webframelay view, which must
                    // exist in the host activity's layout.
                    popEnterPassword.showAtLocation((View) ((Activity) ResourceFrag.this.context).findViewById(R.id.webframelay),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            });
        }

        @JavascriptInterface
        public void dashang(long userid, String name) {//打赏功能  name 是被打赏者的名字
            // Requires the host activity to be an FBaseAct, since context is cast to it.
            ActGift.startContext((FBaseAct) context, "给" + name + "打赏", 1, userid);
        }

        @JavascriptInterface
        public void chongzhi() {   //充值功能
            context.startActivity(new Intent(context, ActPay.class));
        }

        @JavascriptInterface
        public void viewActivity(int actid) {  //查看活动
            // Passes actid to handler as code 100 so the request starts off the bridge thread;
            // Message.obtain reuses a pooled message.
            Message message = Message.obtain();
            message.what = 100;
            message.arg1 = actid;
            handler.sendMessage(message);
        }
    }

    /**
     * 检测某个应用是否安装
     */
    private boolean isAvilibleApp(Context context, String packageName) {
        // Scans every installed package and compares names without regard to case. Returns false
        // when the list is empty or has no match; runs for each link that leaves the WebView.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        for (int i = 0; i < pinfo.size(); i++) {
            String pn = pinfo.get(i).packageName;
            if (pn.equalsIgnoreCase(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. Code 1 runs the page's
     * payPwdSuccess(), and code 100 requests the activity with the stored user id and msg.arg1,
     * showing the error text as a toast on failure. Other codes do nothing but are still reported
     * as handled.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                web.loadUrl("javascript:payPwdSuccess()");
            } else if (msg.what == 100) {
                int actid = msg.arg1;
                new NetUtils().setUrl(UrlPath.getActivity).setAclass(HDEntity.class)
                        .put("userid", SharePre.getLong("userid", 0))
                        .put("actid", actid)
                        .getData(new NetworkResult() {
                            @Override
                            public void sucess(Object body) {

                            }

                            @Override
                            public void failed(Object errorMsg) {
                                ToaShow.popupToast(context, String.valueOf(errorMsg));
                            }
                        });
            }
            return true;
        }
    });
}
