/*
 * Shows a mall web page in a pull-to-refresh WebView inside MainAct and keeps the status bar
 * colour and the Back key in step with that page. onCreate registers a Back handler on the host;
 * init configures the WebView, its link routing and the willingox bridge, then loads url.
 * onHiddenChanged writes the shared-preference flag niushiflag as true while the fragment is
 * visible. onPageFinished reads that flag, so the ztlblack start-page colour is applied only while
 * this fragment is shown. http and https links load in the view, and any other scheme is handed to
 * an outside app.
 */
package com.qx.fchj150301.willingox.views.fgmt;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.tools.LogShow;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.StatusBarCompat;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.ui.PullToRefreshLayout;
import com.qx.fchj150301.willingox.utils.crashinfo.AppManager;
import com.qx.fchj150301.willingox.views.MainAct;
import com.qx.fchj150301.willingox.views.acts.wode.ActPay;
import com.qx.fchj150301.willingox.views.base.FBaseFgmt;

import java.util.List;

public class SCFrag extends FBaseFgmt {
    private MainAct context;
    private WebView web;
    private View progress;
    private int sPage = 1;
    /**
     * Start page: it counts as home for the status bar colour and for Back handling.
     */
    private String url;
    /**
     * Time of the last Back press on the start page, used for the two-press exit.
     */
    private long exitTime;
    private String loadUrl;

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // commit writes synchronously, so the flag is set before any later onPageFinished reads
        // it.
        SharePre.getEditor().putBoolean("niushiflag", !hidden).commit();
        boolean tag = SharePre.getBoolean("niushiflag", false);
        if (!hidden){//显示
            // When shown on the start page, or before any page has a URL, the bar uses ztlblack;
            // on any other page, and whenever the fragment is hidden, it uses colorhead.
            if (web.getUrl() == null || web.getUrl().equals(url))
                StatusBarCompat.setStatusBarColor(context, getResources().getColor(R.color.ztlblack));
            else
                StatusBarCompat.setStatusBarColor(context, getResources().getColor(R.color.colorhead));
        }else{
            StatusBarCompat.setStatusBarColor(context, getResources().getColor(R.color.colorhead));
        }
    }

    public SCFrag() {
    }

    public SCFrag(String url) {
        this.url = url;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be MainAct, or this cast fails; setBack hands the host this fragment's
        // Back handling.
        context = (MainAct) getActivity();
        context.setBack(new MainAct.BackInterfer() {
            @Override
            public void onKeyDown(int keyCode, KeyEvent event) {
                // Three cases: step back in history unless the view is on the order-list page or
                // the start page; on the start page, two presses within 2000 ms exit the app;
                // elsewhere, including the order-list page, jump straight to url.
                String webUrl = web.getUrl();
                // Before the first page has a URL, webUrl is null and the view counts as on its start page.
                if (web.canGoBack()&&!webUrl.startsWith(UrlPath.inOutUrlPath+"/rzn/include/webapp/mall/order_list.jsp?userid=")
                        &&!webUrl.equals(url))
                    web.goBack();
                else if (webUrl == null || webUrl.equals(url)) {
                    // E.g. a press at t=10000 ms only sets exitTime and shows the hint; a second
                    // press at t=11500 is 1500 ms later, so the app exits, while one at t=12500
                    // shows the hint again.
                    if (System.currentTimeMillis() - exitTime > 2000) {
                        ToaShow.popupToast(context, "再按一次 退出程序");
                        exitTime = System.currentTimeMillis();
                    } else {
                        AppManager.getAppManager().AppExit(context);
                    }
                }
                else
                    web.loadUrl(url);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_web, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    private void init(View view) {
        view.findViewById(R.id.pullRefresh).setVisibility(View.VISIBLE);
        final PullToRefreshLayout pullToRefreshLayout = view.findViewById(R.id.pullLayout);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Reloads the current URL with loadUrl rather than reload and falls back to url
                // before anything has loaded. The status bar keeps bankgroupcolor until
                // onPageFinished sets it again.
                loadUrl = web.getUrl();
                StatusBarCompat.setStatusBarColor(context, getResources().getColor(R.color.bankgroupcolor));
                if (TextUtils.isEmpty(loadUrl))
                    web.loadUrl(url);
                else
                    web.loadUrl(loadUrl);

            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // There is nothing to page through, so load-more closes at once with result 0.
                pullToRefreshLayout.loadmoreFinish(0);
            }
        });
        web = (WebView) view.findViewById(R.id.pullWebView);
        progress = view.findViewById(R.id.progress);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
        // 设置是否支持缩放
        web.getSettings().setSupportZoom(false);
        //设置缩放按钮
        web.getSettings().setBuiltInZoomControls(false);
        web.getSettings().setUseWideViewPort(true);
        web.getSettings().setLoadWithOverviewMode(true);
        //设置缓存
        web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //缓存
        web.getSettings().setDomStorageEnabled(true);

        // Only chongzhi is exposed to page script, under the name willingox; it runs on a WebView
        // background thread.
        web.addJavascriptInterface(new JsInterface(), "willingox");
        web.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogShow.i("商城地址链接：" + url);
                // Every http(s) link stays in this WebView whatever its host; only other schemes
                // reach the intent below.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false;
                }
                if (!isAvilibleApp(context, "com.taobao.taobao")) {
                    if (url.startsWith("taobao:")) {
                        url = url.replaceFirst("taobao", "http");
                    }
                    if (url.contains("&point")) {
                        url = url.substring(0, url.indexOf("&point"));
                    }
                }
                LogShow.i(url);
                // If no app handles the URI, the exception is only logged; true is returned either
                // way, so the WebView does not load the link.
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
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progress.setVisibility(View.GONE);
                pullToRefreshLayout.refreshFinish(1);
                // The dark colour applies only while the fragment is visible (flag true) and the
                // view is on the start page; every other finished page gets colorhead.
                boolean tag = SharePre.getBoolean("niushiflag", false);
                if (tag && web.getUrl().equals(SCFrag.this.url))
                    StatusBarCompat.setStatusBarColor(context, getResources().getColor(R.color.ztlblack));
                else
                    StatusBarCompat.setStatusBarColor(context, getResources().getColor(R.color.colorhead));
            }
        });
        web.setWebChromeClient(wvcc);
        web.loadUrl(url);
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
        // web is set in init, so this expects onViewCreated to have run.
        web.destroy();
    }

    public class JsInterface {
        @JavascriptInterface
        public void chongzhi() {   //充值功能
            context.startActivity(new Intent(context, ActPay.class));
        }
    }

    /**
     * 检测某个应用是否安装
     */
    private boolean isAvilibleApp(Context context, String packageName) {
        // Scans all installed packages in order without regard to case, and returns false when
        // none matches.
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
}
