/*
 * Shows a web page from intent extras in a pull-to-refresh WebView, with an optional bottom bar
 * for consulting about and enrolling in an activity, a collect menu, or a share button. The static
 * start overloads pack the extras. onCreate first checks that the target user matches the
 * signed-in one, then resets unread counters and wires the bar and the top icon. init then
 * configures the WebView and loads the URL. A WebViewClient sends phone, document and non-web
 * links elsewhere and attaches or removes the JavaScript bridge by host. Bridge calls reach the UI
 * thread through handler or runOnUiThread, and the shared loadError flag decides after each load
 * whether the page or the empty view shows.
 */
package com.qx.fchj150301.willingox.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.chat.ChatClient;
import com.hyphenate.helpdesk.easeui.util.IntentBuilder;
import com.hyphenate.helpdesk.model.ContentFactory;
import com.hyphenate.helpdesk.model.OrderInfo;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.easemob.ChatActivity;
import com.qx.fchj150301.willingox.entity.ActivityResp;
import com.qx.fchj150301.willingox.entity.HDCYEntity;
import com.qx.fchj150301.willingox.entity.HDEntity;
import com.qx.fchj150301.willingox.entity.KeFuBean;
import com.qx.fchj150301.willingox.entity.LoginEntity;
import com.qx.fchj150301.willingox.presenters.PresenterManager;
import com.qx.fchj150301.willingox.presenters.base.IActionChange;
import com.qx.fchj150301.willingox.presenters.presentrs.NetWorkPre;
import com.qx.fchj150301.willingox.providers.base.ParamsCode;
import com.qx.fchj150301.willingox.providers.base.StautsCode;
import com.qx.fchj150301.willingox.tools.LogShow;
import com.qx.fchj150301.willingox.tools.RedNum;
import com.qx.fchj150301.willingox.tools.Share;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.pay.PayPwdResult;
import com.qx.fchj150301.willingox.tools.pay.PopEnterPassword;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.db.DbHelper;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.ui.AlertDialog;
import com.qx.fchj150301.willingox.ui.PayDialog;
import com.qx.fchj150301.willingox.ui.PayDialog2;
import com.qx.fchj150301.willingox.ui.PullToRefreshLayout;
import com.qx.fchj150301.willingox.ui.pullableview.PullableWebView;
import com.qx.fchj150301.willingox.views.acts.ActGift;
import com.qx.fchj150301.willingox.views.acts.wode.ActMyHd;
import com.qx.fchj150301.willingox.views.acts.wode.ActPay;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Screen state lives in fields filled by onCreate and init. The web view, progress and title
 * fields are only set once init runs, and onCreate skips init while it shows the identity prompt.
 */
public class WebAct extends FBaseAct {

    /**
     * Intent extra keys. onCreate reads them back through identical string literals, so renaming a
     * constant means changing those literals too.
     */
    public static final String TITLE_TEXT = "title_text";
    public static final String URL_TEXT = "url_text";
    public static final String MSID_LONG = "msid_long";
    public static final String TYPE_INT = "type_int";
    private static Context lastContext;
    private PullableWebView web;
    private FrameLayout viewparent;
    private LinearLayout webParent;
    private TextView tvTitle;
    private View progress;
    private WebAct context;
    /**
     * Set by either error callback or by a page title containing error. It is cleared only when
     * the user pulls to refresh, and onPageFinished reads it to pick between the page and the
     * empty view.
     */
    private boolean loadError;
    /**
     * Last URL the WebView was allowed to load itself, or the current URL captured when a refresh
     * starts.
     */
    private String loadUrl;
    private JsInterface jsInterface;
    /**
     * The defaults -1 for type and 0 for msid mean the value is absent. If either one is set, the
     * collect menu branch applies, and both are sent as parameters of the collect request.
     */
    private int type;
    private long msid;
    /**
     * Initial URL from the intent. A refresh loads it again when the WebView has no current URL,
     * and sharing cuts it at its last ampersand.
     */
    private String url;
    /**
     * Part of the back-key condition in onKeyDown; set to true again when an activity page is
     * loaded through the bridge.
     */
    private boolean ishd=true;

    /**
     * Text sent along with the share link.
     */
    private String content;
    private static final String TAG = "WebAct";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_web);
        context = this;
        // The toidd extra defaults to the current user, so an intent without it never triggers the
        // prompt. For example, current user 42 with an extra of 57 shows the switch dialog.
        final long userId = SharePre.getLong(UrlPath.userid, 0L);
        final long toidd = getIntent().getLongExtra("toidd", userId);
        if (toidd != userId) {
            new AlertDialog(context).builder().setTitle("提示").setMsg("您查看的信息与当前身份不一致，是否切换身份").setPositiveButton("切换", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks up the stored login row for the target user. With no row, the click
                    // does nothing further.
                    List<LoginEntity.ListBean> list = DbHelper.getInstance(context).query(LoginEntity.ListBean.class,
                            "userid=?", new String[]{String.valueOf(toidd)});
                    if (list != null && list.size() > 0) {
                        LoginEntity.ListBean userInfo = list.get(0);
                        // Overwrites the six profile keys so the rest of the app reads the target
                        // identity.
                        SharedPreferences.Editor editor = SharePre.getEditor();
                        editor.putLong("userid", userInfo.getUserid());
                        editor.putInt("shenfen", userInfo.getUsertype());
                        editor.putString("name", userInfo.getRealname());
                        editor.putInt("classid", userInfo.getClassid());
                        editor.putString("photo", userInfo.getPhoto());
                        editor.putInt("schoolId", userInfo.getEcid());
                        editor.commit();


                        // Reuses this intent with all its extras but points it at the welcome
                        // screen, tagged so that screen can route back here.
                        getIntent().setClass(context, ActWelcom.class);
                        getIntent().putExtra("choseactivity", "WebAct");
                        startActivity(getIntent());
                    }
                }
            }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitAct();
                }
            }).show();
            // Returning here leaves init uncalled, so the WebView is not configured or loaded
            // while the identities differ.
            return;
        }
        // Opening one of three fixed pages resets its unread counter before refreshing the badges.
        // The title extra must be non-null, since equals is called on it directly.
        if (getIntent().getStringExtra("title_text").equals("系统消息")) {

            SharePre.getEditor().putInt("xtxxnum", 0).commit();
            RedNum.getXTXX();

        }if (getIntent().getStringExtra("title_text").equals("我的礼品")) {

            // Counter keys are per user: user 42 gives the key 42lw, and the orders page builds
            // its key with the dd suffix the same way.
            SharePre.getEditor().putInt(userId+"lw", 0).commit();
            RedNum.getXTXX();

        }
        if (getIntent().getStringExtra("title_text").equals("我的订单")) {

            SharePre.getEditor().putInt(userId+"dd", 0).commit();
            RedNum.getXTXX();

        }
        // The optional entity extra selects the bottom bar. Either activity model shows the
        // consult and enrol buttons, while a participation record hides the bar.
        if (getIntent().getSerializableExtra("entity") != null) {
            if (getIntent().getSerializableExtra("entity") instanceof HDEntity.Listinfo) {
                final HDEntity.Listinfo bean = (HDEntity.Listinfo) getIntent().getSerializableExtra("entity");

                findViewById(R.id.ll_hd).setVisibility(View.VISIBLE);
                findViewById(R.id.item_hd_zixun).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bean.getKfphone()));
                        startActivity(intent);
                    }
                });
                // A positive status hides the enrol button; its listener is still attached below.
                if (bean.getStatus() > 0) {
                    findViewById(R.id.item_hd_baoming).setVisibility(View.GONE);

                }
                findViewById(R.id.item_hd_baoming).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Price choice: with no sale tiers the base price is used, with one tier
                        // that tier's amount, and with two or more a picker opens and pays the
                        // tapped tier.
                        int size = bean.getSales().size();
                        if (size == 0) {
                            payPrice(bean, bean.getPayb());
                        } else if (size == 1) {
                            HDEntity.Listinfo.SalesEntity salesEntity = bean.getSales().get(0);
                            payPrice(bean, salesEntity.getPay_amount());

                        } else {
                            new PayDialog(context).builder().setList(bean.getSales())
                                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                                long id) {
                                            // The instanceof check ignores adapter items of any
                                            // other type.
                                            if (parent.getAdapter()
                                                    .getItem(position) instanceof HDEntity.Listinfo.SalesEntity) {
                                                HDEntity.Listinfo.SalesEntity data = (HDEntity.Listinfo.SalesEntity) parent
                                                        .getAdapter().getItem(position);
                                                payPrice(bean, data.getPay_amount());
                                            }

                                        }

                                    })
                                    .show();
                        }

                    }
                });

            } else if (getIntent().getSerializableExtra("entity") instanceof ActivityResp.ActlistBean) {
                // Same wiring as above for the second activity model, using its own picker dialog
                // and tier type.
                final ActivityResp.ActlistBean bean = (ActivityResp.ActlistBean) getIntent().getSerializableExtra("entity");
                findViewById(R.id.ll_hd).setVisibility(View.VISIBLE);
                findViewById(R.id.item_hd_zixun).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bean.getKfphone()));
                        startActivity(intent);
                    }
                });
                if (bean.getStatus() > 0) {
                    findViewById(R.id.item_hd_baoming).setVisibility(View.GONE);

                }
                findViewById(R.id.item_hd_baoming).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int size = bean.getSales().size();
                        if (size == 0) {
                            payPrice(bean, bean.getPayb());
                        } else if (size == 1) {
                            ActivityResp.SalesEntity salesEntity = bean.getSales().get(0);
                            payPrice(bean, salesEntity.getPay_amount());

                        } else {
                            new PayDialog2(context).builder().setList(bean.getSales())
                                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position,
                                                                long id) {
                                            if (parent.getAdapter()
                                                    .getItem(position) instanceof ActivityResp.SalesEntity) {
                                                ActivityResp.SalesEntity data = (ActivityResp.SalesEntity) parent.getAdapter().getItem(position);
                                                payPrice(bean, data.getPay_amount());
                                            }

                                        }

                                    })
                                    .show();
                        }

                    }
                });
            } else if (getIntent().getSerializableExtra("entity") instanceof HDCYEntity.Listinfo) {
                final HDCYEntity.Listinfo bean = (HDCYEntity.Listinfo) getIntent().getSerializableExtra("entity");
                // Participation records only display the page, so the bar stays hidden.
                findViewById(R.id.ll_hd).setVisibility(View.GONE);
            }
        }

        // Remaining extras. A missing type reads as -1 and a missing msid as 0.
        setText(getIntent().getStringExtra("title_text"));
        url = getIntent().getStringExtra("url_text");
        type = getIntent().getIntExtra("type_int", -1);
        msid = getIntent().getLongExtra("msid_long", 0L);
        content = getIntent().getStringExtra("content");
        // Menu mode applies only when a type or an id is given and the share flag is empty. The
        // top icon then opens the collect dialog.
        if (type != -1 || msid != 0L) {
            if (TextUtils.isEmpty(getIntent().getStringExtra("fenxiang"))){
                ImageView iv_add = (ImageView) findViewById(R.id.iv_add);
                iv_add.setVisibility(View.GONE);
                iv_add.setImageResource(R.drawable.menu);
                iv_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new PopupWindows(context, v);
                    }
                });

            }

        }
        // A non-empty share flag switches the same icon to sharing.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("fenxiang"))) {
            ImageView iv_add = (ImageView) findViewById(R.id.iv_add);
            iv_add.setVisibility(View.GONE);
            iv_add.setImageResource(R.drawable.zx_share);
            iv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares the URL with its last parameter dropped; for example, a?x=1&y=2
                    // becomes a?x=1.
                    String substring = url.substring(0, url.lastIndexOf("&"));
                    Share.showShare(context, substring, content, "", 3, msid);


                }
            });

        }

        // The WebView is configured and loaded only after the bar and icon setup above.
        init();
    }

    /**
     * Opens the payment page in a new instance of this screen. The order number is P, then a
     * 17-digit timestamp down to the millisecond, then the user id from the info preferences file;
     * user 42 gives P, the 17 digits, then 42.
     */
    private void payPrice(HDEntity.Listinfo bean, int pay_amount) {
        start(WebAct.this, "活动报名", UrlPath.payOrCharge(Long.valueOf(SharePre.getLong("userid", 0L)), bean.getActid() + "",
                "P" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis())) + context
                        .getSharedPreferences("info", MODE_PRIVATE).getLong(UrlPath.userid, 0L),
                "活动报名", "2", pay_amount + ""));
    }

    /**
     * Same as the overload above, for the second activity model.
     */
    private void payPrice(ActivityResp.ActlistBean bean, int pay_amount) {
        start(WebAct.this, "活动报名", UrlPath.payOrCharge(Long.valueOf(SharePre.getLong("userid", 0L)), bean.getActid() + "",
                "P" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis())) + context
                        .getSharedPreferences("info", MODE_PRIVATE).getLong(UrlPath.userid, 0L),
                "活动报名", "2", pay_amount + ""));
    }

    /**
     * Plain entry that also records the application context in lastContext. Callers must pass a
     * non-null title, because onCreate compares it without a check.
     */
    public static void start(Context context, String title, String url) {
        lastContext = context.getApplicationContext();
        Intent webAct = new Intent(context, WebAct.class);
        webAct.putExtra(URL_TEXT, url);
        webAct.putExtra(TITLE_TEXT, title);
        context.startActivity(webAct);
    }

    /**
     * Passes a Serializable entity so onCreate shows the consult and enrol bar for it.
     */
    public static void start(Context context, String title, String url, HDEntity.Listinfo bean) {
        Intent webAct = new Intent(context, WebAct.class);
        webAct.putExtra(URL_TEXT, url);
        webAct.putExtra(TITLE_TEXT, title);
        webAct.putExtra("entity", bean);
        context.startActivity(webAct);
    }

    public static void start(Context context, String title, String url, ActivityResp.ActlistBean bean) {
        Intent webAct = new Intent(context, WebAct.class);
        webAct.putExtra(URL_TEXT, url);
        webAct.putExtra(TITLE_TEXT, title);
        webAct.putExtra("entity", bean);
        context.startActivity(webAct);
    }

    /**
     * Passes a participation record, for which onCreate hides the bar; the caller parameter is
     * typed to that list screen.
     */
    public static void start(ActMyHd context, String title, String url, HDCYEntity.Listinfo bean) {
        Intent webAct = new Intent(context, WebAct.class);
        webAct.putExtra(URL_TEXT, url);
        webAct.putExtra(TITLE_TEXT, title);
        webAct.putExtra("entity", bean);
        context.startActivity(webAct);
    }

    public static void start(Context context, String title, String url, boolean ispullDown) {
        Intent webAct = new Intent(context, WebAct.class);
        webAct.putExtra(URL_TEXT, url);
        webAct.putExtra(TITLE_TEXT, title);
        webAct.putExtra("ispullDown", ispullDown);
        context.startActivity(webAct);
    }

    /**
     * type and msid enable the collect menu, and content is the text for a later share.
     */
    public static void start(Context context, String title, String url, int type, Long msid, String content) {
        Intent webAct = new Intent(context, WebAct.class);
        webAct.putExtra(URL_TEXT, url);
        webAct.putExtra(TITLE_TEXT, title);
        webAct.putExtra(TYPE_INT, type);
        webAct.putExtra(MSID_LONG, msid);
        webAct.putExtra("content", content);
        context.startActivity(webAct);
    }

    /**
     * A non-empty fenxiang value turns the top icon into a share button instead of the menu.
     */
    public static void start(Context context, String title, String url, int type, Long msid, String content, String fenxiang) {
        Intent webAct = new Intent(context, WebAct.class);
        webAct.putExtra(URL_TEXT, url);
        webAct.putExtra(TITLE_TEXT, title);
        webAct.putExtra(TYPE_INT, type);
        webAct.putExtra(MSID_LONG, msid);
        webAct.putExtra("content", content);
        webAct.putExtra("fenxiang", fenxiang);
        context.startActivity(webAct);
    }

    /**
     * Must run after setContentView. It binds the views, attaches the refresh listener, configures
     * the WebView and its two clients, then loads url.
     */
    private void init() {
        viewparent = (FrameLayout) findViewById(R.id.webframelay);
        webParent = (LinearLayout) findViewById(R.id.weblinearlay);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        findViewById(R.id.pullRefresh).setVisibility(View.VISIBLE);
        //刷新
        final PullToRefreshLayout pullLayout = (PullToRefreshLayout) findViewById(R.id.pullLayout);
        // Clears the error flag before reloading so a recovered page can show again. With no
        // current URL, for example when the first load never started, it loads the original url
        // instead of reloading.
        pullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                loadError = false;
                loadUrl = web.getUrl();
                if (TextUtils.isEmpty(loadUrl)) {
                    web.loadUrl(url);
                } else {
                    web.reload();
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Loading more is not supported, so it finishes at once with result 0.
                pullToRefreshLayout.loadmoreFinish(0);
            }
        });


        web = (PullableWebView) findViewById(R.id.pullWebView);
        progress = findViewById(R.id.progress);
        // Progress shows until onPageFinished hides it; every link the client intercepts shows it
        // again.
        progress.setVisibility(View.VISIBLE);
        // Zoom controls and cache mode are each set twice below. The later calls, which enable
        // zoom controls and pick LOAD_NORMAL, are the ones in effect.
        WebSettings webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Cache and history are wiped before the first load, so back navigation starts from this
        // page.
        web.clearCache(true);
        web.clearHistory();
        web.requestFocusFromTouch();
        web.getSettings().setBuiltInZoomControls(true);
        web.getSettings().setDomStorageEnabled(true);
        web.getSettings().setGeolocationEnabled(true);
        web.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
        web.getSettings().setPluginState(WebSettings.PluginState.ON);

        web.setWebChromeClient(wvcc);
        // Compatibility mode lets an https page load some http resources.
        if (Build.VERSION.SDK_INT > 19) {//4.4
            web.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // A single bridge instance is shared; bridgeFor only attaches or detaches it under the
        // name willingox.
        jsInterface = new JsInterface();
        // The bridge decision is made before the first load, so the initial page sees the right
        // interface.
        bridgeFor(web, url);

        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                progress.setVisibility(View.VISIBLE);
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                // Word documents open through an online viewer, with the original address
                // URL-encoded as its src parameter.
                if (url.endsWith("doc") || url.endsWith("docx")) {
                    view.loadUrl("https://view.officeapps.live.com/op/view.aspx?src=" + Uri.encode(url));
                    return true;
                }
                LogShow.i("商城地址链接：" + url);
                // Any non-web scheme goes to another app. If the app with the given package is
                // missing, the link's own scheme prefix becomes http and everything from &point on
                // is cut, so ?id=7&point=abc becomes ?id=7 and a browser can open it.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    if (!isAvilibleApp(context, "com.taobao.taobao")) {//app是否安装
                        if (url.startsWith("taobao:")) {
                            url = url.replaceFirst("taobao", "http");
                        }
                        if (url.contains("&point")) {
                            url = url.substring(0, url.indexOf("&point"));
                        }
                    }

                    LogShow.i(url);
                    // With no app to handle the link, startActivity throws. The exception is only
                    // logged, and the link still counts as handled.
                    try {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    } catch (Exception e) {
                        LogShow.i("跳转" + e.getMessage());
                    }

                    return true;
                } else {
                    // For web links the bridge is checked again against the new host before the
                    // WebView loads it.
                    loadUrl = url;
                    bridgeFor(view, url);
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // refreshFinish(1) ends any pull-to-refresh animation, and the error flag then
                // picks between the page and the no-data view.
                progress.setVisibility(View.GONE);
                pullLayout.refreshFinish(1);
                if (!loadError) {
                    findViewById(R.id.no_data).setVisibility(View.GONE);
                    web.setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.no_data).setVisibility(View.VISIBLE);
                    web.setVisibility(View.GONE);
                }

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // From API 23 the request-based overload below sets the flag for main-frame
                // failures, so this older callback returns early there.
                if (Build.VERSION.SDK_INT >= 23)
                    return;
                loadError = true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Sub-resource failures, such as a broken image, do not mark the whole page as
                // failed.
                if (request.isForMainFrame()) {
                    loadError = true;
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load rather than going on.
                handler.cancel();
            }
        });


        Log.e(TAG, "url:" + url);
        web.loadUrl(url);
    }

    /** Only the app's own pages get the bridge, which hands out the user's id and mobile and starts payment. */
    private void bridgeFor(WebView view, String url) {
        // Hosts must match exactly, so a subdomain or any other host detaches the bridge. Every
        // allowed navigation calls this again, so leaving the app's host removes it.
        if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(UrlPath.inOutUrlPath).getHost())) {
            view.addJavascriptInterface(jsInterface, "willingox");
        } else {
            view.removeJavascriptInterface("willingox");
        }
    }

    /**
     * Handles titles, fullscreen video and location prompts. myView and myCallback hold the
     * fullscreen view between the show and hide calls.
     */
    WebChromeClient wvcc = new WebChromeClient() {
        private View myView = null;
        private CustomViewCallback myCallback = null;

        /**
         * 返回WebView页面的Title
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // A title containing error in any case, such as 404 Error, marks the load as failed,
            // so onPageFinished shows the no-data view.
            if (!TextUtils.isEmpty(title) && title.toLowerCase().contains("error"))
                loadError = true;
        }

        @Override
        /**
         * 点击视频全屏播放时，回调这个函数，这播放视频View
         */
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second show request while one is active only releases the existing callback and
            // returns, without adding the new view.
            if (myCallback != null) {
                myCallback.onCustomViewHidden();
                myCallback = null;
                return;
            }
            // The page container is hidden, the video view goes into the frame and the screen
            // turns to landscape; onHideCustomView undoes each step.
            webParent.setVisibility(View.GONE);
            viewparent.addView(view);
            myView = view;
            myCallback = callback;
            wvcc = this;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        /**
         * 视频播放完成后调用
         */
        @Override
        public void onHideCustomView() {
            // Does nothing unless a fullscreen view is present. Otherwise it informs the WebView,
            // removes the view, restores the page and forces portrait.
            if (myView != null) {
                if (myCallback != null) {
                    myCallback.onCustomViewHidden();
                    myCallback = null;
                }
                viewparent.removeView(myView);
                webParent.setVisibility(View.VISIBLE);
                myView = null;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // 配置权限 （在WebChromeClinet中实现）
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            wvcc = this;
            // Each request shows a dialog naming the origin. The third invoke argument is false,
            // so the answer is not kept and the prompt appears again on later requests.
            new AlertDialog(context).builder().setTitle("提示").setMsg(origin + " 请求获取您的位置信息").setPositiveButton("允许", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.invoke(origin, true, false);// 注意个函数，第二个参数就是是否同意定位权限，第三个是是否希望内核记住
                }
            }).setNegativeButton("拒绝", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.invoke(origin, false, false);
                }
            }).show();
        }

    };


    /**
     * Scans every installed package, comparing names without regard to case, and returns false
     * when none matches.
     */
    private boolean isAvilibleApp(Context context, String packageName) {
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);//获取所有已安装程序的包信息
        for (int i = 0; i < pinfo.size(); i++) {
            String pn = pinfo.get(i).packageName;
            if (pn.equalsIgnoreCase(packageName))
                return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the identity-prompt path, where init never ran and web stays null.
        if (web != null) {
            web.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first. Only when there is nothing to go back to does the key
        // reach onBackPressed, which leaves the screen.
        if ((KeyEvent.KEYCODE_BACK == keyCode) && web != null && web.canGoBack() && ishd) {
            web.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hides the enrol button if the current layout has one.
     */
    private void onPaySuccess() {
        View view = findViewById(R.id.item_hd_baoming);
        if (view != null) {
            view.setVisibility(View.GONE);

        }
    }

    @Override
    public void onBackPressed() {
        // Leaves through exitAct rather than the default finish.
        exitAct();
    }

    /**
     * JS调用android的方法
     */
    public class JsInterface {

        /**
         * Splits the argument on commas and semicolons, strips single quotes and fills a two-slot
         * array. Each pass overwrites the slots, so 'a','b';'c','d' ends with c and d.
         */
        @JavascriptInterface
        public void showimg(String imgs) {
            String[] img = new String[2];
            StringTokenizer st = new StringTokenizer(imgs, ",;");
            while (st.hasMoreTokens()) {
                for (int i = 0; i < 2 && st.hasMoreTokens(); i++) {
                    img[i] = st.nextToken().replace("'", "");
                }
            }
        }

        @JavascriptInterface
        public void chongzhi() {
            context.startActivity(new Intent(context, ActPay.class));
        }

        /**
         * Bridge calls arrive off the main thread, so the request is posted to handler with what
         * 100 and the id in arg1 instead of touching views here.
         */
        @JavascriptInterface
        public void viewActivity(int actid) {
            Message message = Message.obtain();
            message.what = 100;
            message.arg1 = actid;
            handler.sendMessage(message);
        }

        @JavascriptInterface
        public void pay(String url, String title, int isfree, int coach, String cls_value) {
        }

        /**
         * Opens the target in a fresh instance of this screen, without entity or menu extras.
         */
        @JavascriptInterface
        public void openWebWindow(String title, String url) {
            start(context, title, url);
        }

        /**
         * Exposes the signed-in user id, or 0 when none is stored.
         */
        @JavascriptInterface
        public long getcuruserid() {
            return SharePre.getLong("userid", 0L);

        }

        @JavascriptInterface
        public String getCurUserMobile() {
            // Returns an empty string when no mobile number is stored.
            return SharePre.getString("mobile", "");

        }

        /**
         * The chat intent carries the stored name and mobile as visitor info. An argument of
         * exactly {} skips the product context. Any other JSON is parsed into product fields, put
         * in an order card and sent as a text message to the service number before the chat screen
         * opens.
         */
        @JavascriptInterface
        public void onlinekf(String json) {
            Intent intent = new IntentBuilder(WebAct.this)
                    .setTitleName("晨星客服")
                    .setServiceIMNumber("KEFU_IM_NUMBER")
                    .setVisitorInfo(ContentFactory.createVisitorInfo(null)
                            .nickName(SharePre.getString("name", ""))
                            .phone(SharePre.getString("mobile", "")))
                    .setShowUserNick(true)
                    .setTargetClass(ChatActivity.class).build();


            if (!json.equals("{}")) {
                KeFuBean keFuBean = new Gson().fromJson(json, KeFuBean.class);
                ContentFactory.createVisitorTrack(null)
                        .title("我正在看")
                        .price("￥" + keFuBean.getProductPrice())
                        .desc(keFuBean.getProductName())
                        .imageUrl(keFuBean.getProductImgUrl())
                        .itemUrl(keFuBean.getUrl());
                // The order card shows product and order numbers on two lines, plus price, name,
                // image and link.
                OrderInfo orderInfo = ContentFactory.createOrderInfo(null);
                orderInfo.title("我正在看")
                        .orderTitle("产品号:"+keFuBean.getProductNumber()+" \n订单号:"+keFuBean.getOrderNumber())
                        .price("￥"+keFuBean.getProductPrice())
                        .desc(keFuBean.getProductName())
                        .imageUrl(keFuBean.getProductImgUrl())
                        .itemUrl(keFuBean.getUrl());
                com.hyphenate.chat.Message textSendMessage = com.hyphenate.chat.Message.createTxtSendMessage(keFuBean.getProductName(), "KEFU_IM_NUMBER");
                textSendMessage.addContent(orderInfo);
                ChatClient.getInstance().chatManager().sendMessage(textSendMessage);
            }
            startActivity(intent);
        }


        @JavascriptInterface
        public void dashang(long toid, String toname) {
            ActGift.startContext(context, "给" + toname + "打赏", 1, toid);

        }

        @JavascriptInterface
        public void payPwd(int price) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final PopEnterPassword popEnterPassword = new PopEnterPassword(context, price / 100.0 + "", new PayPwdResult() {
                        @Override
                        public void sucess() {
                            // A correct password posts message 1, which calls the page's
                            // payPwdSuccess function.
                            handler.sendEmptyMessage(1);
                        }
                    });
                    // Anchored at the bottom centre of the web frame.
                    popEnterPassword.showAtLocation((View) context.findViewById(R.id.webframelay), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            });

        }
    }

    /**
     * Built while the activity is constructed, so it runs on the main thread. Message 1 tells the
     * page payment succeeded, and message 100 fetches activity details for the signed-in user and
     * the given actid.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                web.loadUrl("javascript:payPwdSuccess()");
            } else if (msg.what == 100) {
                int actid = msg.arg1;
                NetUtils netUtils = new NetUtils();
                netUtils.setUrl(UrlPath.getActivity)
                        .setAclass(HDEntity.class)
                        .put("userid", SharePre.getLong("userid", 0L))
                        .put("actid", actid)
                        .getData(new NetworkResult() {
                            @Override
                            public void sucess(Object t) {
                                HDEntity entity = (HDEntity) t;
                                List<HDEntity.Listinfo> list = entity.getList();
                                // With a non-empty list, the first entry's page replaces the
                                // current one, the bridge is checked for its host, the menu icon
                                // hides and the bar is wired as in onCreate. An empty list changes
                                // nothing.
                                if (list.size() > 0) {
                                    final HDEntity.Listinfo bean = list.get(0);
                                    bridgeFor(web, bean.getUrl());
                                    web.loadUrl(bean.getUrl());
                                    tvTitle.setText("活动");
                                    ishd=true;
                                    findViewById(R.id.iv_add).setVisibility(View.GONE);
                                    findViewById(R.id.ll_hd).setVisibility(View.VISIBLE);
                                    findViewById(R.id.item_hd_zixun).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bean.getKfphone()));
                                            startActivity(intent);
                                        }
                                    });
                                    findViewById(R.id.item_hd_baoming).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Same tier rule as in onCreate: no tiers uses the
                                            // base price, one tier its amount, and more open a
                                            // picker.
                                            int size = bean.getSales().size();
                                            if (size == 0) {
                                                payPrice(bean, bean.getPayb());

                                            } else if (size == 1) {
                                                HDEntity.Listinfo.SalesEntity salesEntity = bean.getSales().get(0);
                                                payPrice(bean, salesEntity.getPay_amount());
                                            } else {

                                                new PayDialog(context).builder().setList(bean.getSales())
                                                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                            @Override
                                                            public void onItemClick(AdapterView<?> parent, View view, int position,
                                                                                    long id) {
                                                                if (parent.getAdapter()
                                                                        .getItem(position) instanceof HDEntity.Listinfo.SalesEntity) {
                                                                    HDEntity.Listinfo.SalesEntity data = (HDEntity.Listinfo.SalesEntity) parent
                                                                            .getAdapter().getItem(position);
                                                                    payPrice(bean, data.getPay_amount());
                                                                }

                                                            }

                                                        })
                                                        .show();
                                            }

                                        }
                                    });


                                }

                            }

                            @Override
                            public void failed(Object errorMsg) {
                                // Failures show as a toast with the error text.
                                ToaShow.popupToast(context, errorMsg + "");
                            }
                        });

            }
            // Every message, known or not, is reported as handled.
            return true;
        }
    });

    /**
     * Although it extends PopupWindow, it shows a bottom-anchored dialog built in the constructor.
     * Creating an instance is what displays it.
     */
    public class PopupWindows extends PopupWindow {

        public PopupWindows(final Context mContext, View parent) {


            LayoutInflater inflater = LayoutInflater.from(context);
            @SuppressLint("InflateParams") LinearLayout layout = (LinearLayout) inflater.inflate(
                    R.layout.collect_and_share_dialog, null);

            final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context).create();
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.mypopwindow_anim_style);
            // The dialog is shown before its width is changed; the full display width is applied
            // afterwards so the sheet spans the screen.
            dialog.show();
            Display d = getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
            p.width = d.getWidth(); // 宽度填满全屏
            dialog.getWindow().setAttributes(p);
            dialog.getWindow().setContentView(layout);
            layout.findViewById(R.id.ll_sc).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NetWorkPre netWorkPre = new NetWorkPre();
                    netWorkPre.actionEntity.paramsCode = ParamsCode.POST;
                    netWorkPre.actionEntity.urlPath = UrlPath.collectUriPath;
                    // The collect request carries the user id, the content type and msid.
                    netWorkPre.actionEntity.paramMap.put("userid", SharePre.getLong("userid", 0L));
                    netWorkPre.actionEntity.paramMap.put("type", (int) type);
                    netWorkPre.actionEntity.paramMap.put("id", msid);
                    netWorkPre.actionEntity.show();
                    PresenterManager.getInstance().onAction(netWorkPre, new IActionChange() {
                        @Override
                        public void onAction(StautsCode code, Object action) {
                            // Only a successful call returning code 0 or -2 gives a toast; other
                            // codes are silent.
                            if (code == StautsCode.SUCCEED) {
                                Map<String, Object> map = (Map<String, Object>) action;
                                Integer code1 = (Integer) map.get("code");
                                if (code1 == 0) {
                                    ToaShow.popupToast(context, "收藏成功");
                                } else if (code1 == -2) {
                                    ToaShow.popupToast(context, "您已经收藏过了");
                                }
                            }
                        }
                    });
                    // The dialog closes at once, without waiting for the reply.
                    dialog.dismiss();
                }
            });
            // The share row only closes the dialog.
            layout.findViewById(R.id.ll_share).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

    }

}
