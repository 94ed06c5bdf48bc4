/*
 * Settings screen that sends each row tap to another activity, clears caches or logs the user out.
 * Every row and the bottom button share this activity's onClick, which switches on the view id.
 * Clearing caches runs synchronously, then keeps a loading dialog up for a fixed delay before it
 * reports success. Logout asks for confirmation, signs out of the chat client and posts a logout
 * request. That request's callback wipes the local database, the image caches, the stored user id
 * and password, and the push settings, then opens the login screen. A progress view shown during
 * logout is hidden when that callback ends or when the activity pauses.
 */
package com.qx.fchj150301.willingox.views.acts.wode;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.helpdesk.callback.Callback;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.presenters.PresenterManager;
import com.qx.fchj150301.willingox.presenters.base.IActionChange;
import com.qx.fchj150301.willingox.presenters.presentrs.NetWorkPre;
import com.qx.fchj150301.willingox.providers.base.ParamsCode;
import com.qx.fchj150301.willingox.providers.base.StautsCode;
import com.qx.fchj150301.willingox.tools.DialogLoading;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.StatusBarCompat;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.db.DBUtils;
import com.qx.fchj150301.willingox.ui.AlertDialog;
import com.qx.fchj150301.willingox.views.ActLogIn;
import com.qx.fchj150301.willingox.views.ActRoles;
import com.qx.fchj150301.willingox.views.acts.wode.set.ActGYWM;
import com.qx.fchj150301.willingox.views.acts.wode.set.ActXGMM;
import com.qx.fchj150301.willingox.views.acts.wode.set.ActXXSZ;
import com.qx.fchj150301.willingox.views.acts.wode.set.ActYJFK;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

/**
 * 设置
 */
public class ActSet extends FBaseAct implements View.OnClickListener {

    //上下文
    private ActSet context;
    /**
     * Log tag for the chat client's logout callbacks.
     */
    private static final String TAG = "ActSet";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_set);

        context = this;

        setText("设置");

        // Each row and the button use this activity as their listener, so all taps go to onClick
        // below.
        findViewById(R.id.ll_xxsz).setOnClickListener(this);//消息设置
        findViewById(R.id.ll_dizhi).setOnClickListener(this);//地址管理
        findViewById(R.id.ll_qhsf).setOnClickListener(this);//切换身份

        findViewById(R.id.ll_xgmm).setOnClickListener(this);//修改密码
        findViewById(R.id.ll_yjfk).setOnClickListener(this);//意见反馈
        findViewById(R.id.ll_qlhc).setOnClickListener(this);//清理缓存
        findViewById(R.id.ll_gywm).setOnClickListener(this);//关于我们
        findViewById(R.id.bt).setOnClickListener(this);//退出当前账户

        // Tints the status bar with the header color.
        StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.colorhead));
    }

    @Override
    public void onClick(View v) {

        SharedPreferences sharedPreferences = getSharedPreferences("info", MODE_PRIVATE);
        switch (v.getId()) {

            case R.id.ll_xxsz:
                //消息设置
                startActivity(new Intent(context, ActXXSZ.class));
                break;
            case R.id.ll_dizhi:
                //地址管理
                context.startActivity(new Intent(context, ActAddress.class));
                break;
            case R.id.ll_qhsf:
                //切换身份
                ActRoles.start(context,SharePre.getString("mobile",""),SharePre.getString("pwd",""),false);
                break;


            case R.id.ll_xgmm:
                //修改密码
                startActivity(new Intent(context, ActXGMM.class));
                break;
            case R.id.ll_yjfk:
                //意见反馈
                startActivity(new Intent(context,ActYJFK.class));
                break;
            case R.id.ll_qlhc:
                //清理缓存
                DialogLoading loading=new DialogLoading(context,"");
                loading.show("正在清理");
                // Clears the app's own stores and then both image loader caches; these calls
                // finish before the delayed message is sent.
                UrlPath.clean();
                UrlPath.cleanInternalCache(context);
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().clearDiskCache();

                 // The handler is created on the UI thread inside onClick, so its callback runs
                 // there. The 1500 ms delay only keeps the dialog visible: the toast appears about
                 // 1.5 s after the tap, however long the clearing took.
                 new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        loading.dismiss();
                        ToaShow.popupToast(context,"清理成功");
                        return true;
                    }
                }).sendEmptyMessageDelayed(1,1500);

                break;
            case R.id.ll_gywm:
                //关于我们
                startActivity(new Intent(context, ActGYWM.class));
                break;
            case R.id.bt:
                //退出当前账户

                    AlertDialog alertDialog=   new AlertDialog(context).builder().setTitle("温馨提示").setMsg("您确定要注销登录吗？")
                            .setPositiveButton("注销", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // The chat logout is not awaited: its callbacks only log, and
                                    // any exception is caught so the server logout below still
                                    // runs.
                                    try{
                                        ChatClient.getInstance().logout(true, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                Log.e(TAG, "huanxin logout onSuccess: " );
                                            }

                                            @Override
                                            public void onError(int error, String errorMsg) {
                                                Log.e(TAG, "huanxin logout onError: " );
                                            }

                                            @Override
                                            public void onProgress(int progress, String status) {

                                            }
                                        });
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }


                                    // Shown before the request starts, and hidden again in the
                                    // request's callback or in onPause.
                                    findViewById(R.id.progress).setVisibility(View.VISIBLE);
                                    //点击退出
                                    SharedPreferences sp = getSharedPreferences("info", MODE_PRIVATE);
                                    NetWorkPre di = new NetWorkPre();
                                    di.actionEntity.paramsCode = ParamsCode.POST;
                                    di.actionEntity.urlPath = UrlPath.loginOutUriPath;
                                    // Credentials and the push client id come from the info
                                    // preferences here, before the callback clears the password,
                                    // so the request carries the values of the account being
                                    // logged out.
                                    di.actionEntity.paramMap.put(UrlPath.mobile, sp.getString(UrlPath.mobile, ""));
                                    di.actionEntity.paramMap.put(UrlPath.pwd, sp.getString(UrlPath.pwd, ""));
                                    di.actionEntity.paramMap.put("clientid", sp.getString("clientid", ""));

                                    di.isShow = false;
                                    // The callback ignores the status code, so the local logout
                                    // happens whether or not the server request succeeded.
                                    PresenterManager.getInstance().onAction(di, new IActionChange() {
                                        @Override
                                        public void onAction(StautsCode stautsCode, Object o) {
                                            //数据库删除
                                            DBUtils.cleanDatabaseByName(context);
                                            //清空图片缓存
                                            ImageLoader.getInstance().clearMemoryCache();
                                            ImageLoader.getInstance().clearDiskCache();

                                            // The login screen is started before the stored
                                            // credentials are reset. Both writes use commit, which
                                            // writes synchronously, so they are finished when this
                                            // callback returns.
                                            startActivity(new Intent(context, ActLogIn.class));
                                            //在点击注销的时候，清空本地登录账号信息
                                            SharedPreferences.Editor edit = getSharedPreferences("info", MODE_PRIVATE).edit();
                                            // -1 is written as the cleared user id.
                                            edit.putLong(UrlPath.userid,-1);
                                            edit.commit();
                                            //清空密码；
                                            SharedPreferences.Editor editpwd = getSharedPreferences("info", MODE_PRIVATE).edit();
                                            editpwd.putString(UrlPath.pwd,"");
                                            editpwd.commit();

                                            // Turns off push delivery for the application context
                                            // before the tags are reset below.
                                            PushManager.getInstance().turnOffPush(getApplicationContext());

                                            findViewById(R.id.progress).setVisibility(View.GONE);

                                            PushManager.getInstance().setTag(context, null,System.currentTimeMillis()+"");//   清除个推推送的标签

                                        }
                                    });
                                }
                            }).setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            });
                    alertDialog.show();


                break;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        View progress = findViewById(R.id.progress);
        // If the activity pauses during logout, for example when the login screen covers it, the
        // progress view is hidden so it is not still showing on return.
        if(progress.getVisibility()==View.VISIBLE){
            progress.setVisibility(View.GONE);
        }
    }
}
