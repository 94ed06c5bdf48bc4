/*
 * Common base for the app's activities. onCreate tints the status bar, records the screen size,
 * registers with AppManager and fetches a token when the stored token window has lapsed, and
 * onDestroy removes the AppManager entry and the local broadcast receiver. Filters built by
 * registerReceiver always include ACT_FINISHED_ACTION, which finishes the activity, and every
 * other matched action goes to onBaseReceive. The READ_PHONE_STATE flow runs checkPermissions,
 * then onRequestPermissionsResult, and after a trip to the app settings, onActivityResult back
 * into checkPermissions. Helpers cover update checks, the soft keyboard, title text, the
 * empty-data view and slide animations.
 */
package com.qx.fchj150301.willingox.views.base;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.chosephoto.scane.ImagePagerActivity;
import com.qx.fchj150301.willingox.providers.network.Token;
import com.qx.fchj150301.willingox.tools.StatusBarCompat;
import com.qx.fchj150301.willingox.tools.SystemBarTintManager;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.code.RequestCode;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.ui.AlertDialog;
import com.qx.fchj150301.willingox.utils.crashinfo.AppManager;
import com.qx.fchj150301.willingox.views.ActInfoSimple;
import com.qx.fchj150301.willingox.views.ActLogIn;
import com.qx.fchj150301.willingox.views.ActWelcom;
import com.qx.fchj150301.willingox.views.UpDataActivity;
import com.qx.fchj150301.willingox.views.acts.WeikePlayActivity;
import com.qx.fchj150301.willingox.views.recode.YWRecordVideoActivity;

import java.util.Map;

public abstract class FBaseAct extends FragmentActivity {
    /**
     * activity完成发送广播
     */
    public static final String FINISHED_ACTION = "com.f150301d.willingox.act.FINISHED_ACTION";
    /**
     * MESSAGE 消息
     */
    public static final String MESSAGE_ACTION = "com.f150301d.willingox.act.MESSAGE_ACTION";
    /**
     * CHAT_MSG 群聊消息
     */
    public static final String CHAT_MSG_ACTION = "com.f150301d.willingox.act.CHAT_MSG_ACTION";

    /**
     * The one action the shared receiver handles itself; registerReceiver adds it to every filter.
     */
    public static final String ACT_FINISHED_ACTION = "com.f150423.fbaseapp.ACT_FINISHED_ACTION";

    private static final String TAG = "FBaseAct";

    /**
     * Request code that checkPermissions passes when asking for READ_PHONE_STATE, answered in
     * onRequestPermissionsResult by fetching a token; REQUEST_PERMISSION_CAMERA only reaches a
     * break there.
     */
    public static final int REQUEST_PERMISSION_STORAGE = 1;
    public static final int REQUEST_PERMISSION_CAMERA = 2;

    /**
     * Set in onCreate from the default display's width and height in pixels.
     */
    public float screesnHeight;
    public float screesnWidth;

    /**
     * Refers to this activity itself and is assigned at the start of onCreate; the update check
     * tests it with isFinishing before building its dialog.
     */
    public FBaseAct context;
    LocalBroadcastManager localBroadcastManager;

    /**
     * The "info" preferences file opened in onCreate; checkPermissions reads it, so it must not
     * run before onCreate.
     */
    private SharedPreferences info;

    /**
     * 动态广播
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((ACT_FINISHED_ACTION).equals(intent.getAction())) {
                FBaseAct.this.finish();
            } else {
                onBaseReceive(intent);
            }

        }
    };

    /**
     * 判断是否有某项权限
     *
     * @param string_permission 权限
     * @return true 表示有权限     * false 表示没有权限
     */
    public boolean checkPermission(String string_permission) {
        boolean flag = false;
        if (ActivityCompat.checkSelfPermission(this, string_permission) == PackageManager.PERMISSION_GRANTED) {// 已有权限
            flag = true;
        } else {// 申请授权
            flag = false;
        }
        return flag;
    }

    /**
     * 检查更新
     */
    public void isUpData() {
        // Posts to the version URL and shows an update dialog only when the server's
        // androidversion exceeds the installed versionCode; a response without androidversion is
        // ignored and failures are dropped.
        NetUtils netUtils = new NetUtils();
        netUtils.setUrl(UrlPath.getVersionUriPath)
                .setRequestCode(RequestCode.POST)
                .getData(new NetworkResult() {
                    @Override
                    public void sucess(Object object) {
                        // Skips the dialog if the activity started finishing while the request was
                        // in flight.
                        if (context != null && context.isFinishing()) {
                            return;
                        }
                        Map<String, Object> map = (Map<String, Object>) object;
                        if (map.get("androidversion") != null) {
                            final Integer androidversion = (Integer) map.get("androidversion");
                            final String androidurl = String.valueOf(map.get("androidurl"));
                            final String update = String.valueOf(map.get("update"));
                            Integer updatenow = (Integer) map.get("updatenow");
                            if (androidversion > getVersionCode()) {
                                final AlertDialog alertDialog = new AlertDialog(context).builder();
                                alertDialog.setTitle("版本更新").setMsg("您有新的版本，是否立即更新").setPositiveButton("立即更新", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        UpDataActivity.updata(context, update, androidurl);
                                    }
                                });
                                // Only an updatenow of 0 adds the later button. Example:
                                // androidversion 12 against installed 10 with updatenow 1 shows a
                                // dialog whose only button is 立即更新.
                                if (updatenow == 0) {
                                    alertDialog.setNegativeButton("稍后更新", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    });
                                }
                                alertDialog.show();
                            }
                        }
                    }

                    @Override
                    public void failed(Object object) {

                    }
                });
    }

    /**
     * 获取版本名
     *
     * @return
     */
    public String getVersionName() {
        // Returns an empty string when the package lookup fails.
        String versionName = "";
        PackageManager pm = getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取版本吗
     *
     * @return
     */
    public int getVersionCode() {
        // Falls back to 0 on a failed lookup, which makes any server version above 0 count as
        // newer in isUpData.
        try {
            PackageInfo pinfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            return pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 关闭软键盘
     */
    public void hideSoftInputView() {
        // Hides the keyboard through the focused view's window token; with no focused view nothing
        // happens, and any exception is only printed.
        try {
            InputMethodManager manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
            int SOFT_INPUT_STATE_ALWAYS_HIDDEN = 2;
            if (getWindow().getAttributes().softInputMode != SOFT_INPUT_STATE_ALWAYS_HIDDEN) {
                if (getCurrentFocus() != null) {
                    manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showSoftInputView() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state, so a call while the keyboard is already
        // showing can hide it.
        imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 判断软键盘是否弹出
     *
     * @return
     */

    public boolean isSoftShowing() {
        //获取当屏幕内容的高度
        int screenHeight = getWindow().getDecorView().getHeight();
        //是否已有软键盘
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        Log.e(TAG, "screenHeight:" + screenHeight);
        Log.e(TAG, "visibleHeight:" + rect.bottom);
        // The keyboard counts as showing when more than 300 px of the decor view's height lies
        // below the visible frame; e.g. decor height 2000 and visible bottom 1200 give 800, which
        // is over 300, so true.
        return screenHeight - rect.bottom > 300;
    }

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        //设置状态栏透明
        context = this;

        // On API 19 and above, every activity except the six listed classes gets a translucent
        // status bar tinted colorhead; the comparison is on the exact class, so subclasses of the
        // listed classes are still tinted.
        if (Build.VERSION.SDK_INT >= 19) {
            Class c = this.getClass();
            if (!c.equals(ActWelcom.class) && !c.equals(ImagePagerActivity.class)
                    && !c.equals(ActLogIn.class) && !c.equals(WeikePlayActivity.class) && !c.equals(ActInfoSimple.class)
                    && !c.equals(YWRecordVideoActivity.class)
                    ) {
                setTranslucentStatus(true);

                SystemBarTintManager tintManager = new SystemBarTintManager(this);
                tintManager.setStatusBarTintEnabled(true);
                tintManager.setStatusBarTintResource(R.color.colorhead);
            }
        }
        // Runs for every activity, including the listed exceptions and lower API levels.
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.colorhead));

        WindowManager wm = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        screesnWidth = wm.getDefaultDisplay().getWidth();
        screesnHeight = wm.getDefaultDisplay().getHeight();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Paired with finishActivity in onDestroy.
        AppManager.getAppManager().addActivity(this);

        info = getSharedPreferences("info", MODE_PRIVATE);
        // A token fetch is due once the current time passes tokenTime plus time; when neither key
        // is stored both default to 0, so the first launch fetches. Example: tokenTime 1000 and
        // time 500 mean a fetch at any current millis above 1500.
        if (System.currentTimeMillis() > info.getLong("tokenTime", 0) + info.getLong("time", 0)) {
            Token.getToken();
        }
    }

    // 设置透明状态栏
    private void setTranslucentStatus(boolean on) {

        Window win = getWindow();

        WindowManager.LayoutParams winParams = win.getAttributes();

        // Only the FLAG_TRANSLUCENT_STATUS bit is set or cleared, leaving the other window flags
        // as they were, and the attributes are written back so the change takes effect.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;

        if (on) {

            winParams.flags |= bits;

        } else {

            winParams.flags &= ~bits;

        }

        win.setAttributes(winParams);

    }

    /**
     * android 6.0以上需要动态申请权限
     */
    public void checkPermissions() {
        // Uses the same expiry test as onCreate, and nothing is requested while the token window
        // is still open. Above API 16 the fetch waits for READ_PHONE_STATE, which is requested
        // when missing, with the answer arriving in onRequestPermissionsResult.
        if (System.currentTimeMillis() > info.getLong("tokenTime", 0) + info.getLong("time", 0)) {
            if (Build.VERSION.SDK_INT > 16) {// 首先判断是否已经有授权
                if (checkPermission(android.Manifest.permission.READ_PHONE_STATE)) {// 已经有授权
                    Token.getToken();
                } else { // 当前还没有授权，需要申请授权
                    ActivityCompat.requestPermissions(context,
                            new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PERMISSION_STORAGE);
                }
            } else {// 4.1 / 16 以下的版本默认获取到权限，不需要动态申请权限
                Token.getToken();
            }
        }
    }

    /**
     * 检查所有权限
     *
     * @param permissions
     * @return true 表示权限未开启       * false 表示权限开启 开启
     */
    public boolean checkPermissions(String[] permissions) {
        // The result is inverted: true means at least one permission is missing. Below API 23 it
        // returns false without checking, and an empty array also yields false.
        if (Build.VERSION.SDK_INT >= 23) {
            for (String permission : permissions) {
                if (!checkPermission(permission)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 获取状态栏高度 单位：px
     *
     * @param context
     * @return
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name and returns 0 when no such
        // resource id is found.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelOffset(resourceId);
        }
        return result;
    }

    /**
     * 判断数据是否为空
     *
     * @param isHave
     */
    public void isHaveData(boolean isHave) {
        // Screens without a no_data view are left unchanged; true hides that view and false shows
        // it.
        if (findViewById(R.id.no_data) != null) {
            if (isHave) {
                findViewById(R.id.no_data).setVisibility(View.GONE);
            } else {
                findViewById(R.id.no_data).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 当有权限请求时执行该回调函数，进行判断
     *
     * @param requestCode  权限的请求码（要进行匹配，进行对应操作）
     * @param permissions  请求的权限数组
     * @param grandResults 授权结果数组
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grandResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grandResults);
        switch (requestCode) {
            case REQUEST_PERMISSION_STORAGE://对与不同的请求，做出不同的操作
                // An empty result array, as from a cancelled request, does nothing, and only the
                // first permission's result is inspected.
                if (grandResults.length > 0) {
                    if (grandResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Token.getToken();
                    } else {//权限被禁止了，询问是否重新启用权限
                        // While the system will still show its own prompt, 确定 asks again through
                        // checkPermissions; otherwise 确定 opens this app's details page in the
                        // system settings.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(context, permissions[0])) {
                            new androidx.appcompat.app.AlertDialog.Builder(context).setTitle("提示")
                                    .setMessage("该操作需要相关权限，是否重新设置？")
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    checkPermissions();
                                }
                            }).show();
                        } else {
                            new androidx.appcompat.app.AlertDialog.Builder(context).setTitle("提示")
                                    .setMessage("该操作需要相关权限，是否重新设置？")
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //设置权限
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                            Uri.fromParts("package", getPackageName(), null));
                                    // 5544 ties this settings trip to onActivityResult, which
                                    // reruns checkPermissions on return.
                                    startActivityForResult(intent, 5544);
                                }
                            }).show();
                        }
                    }
                }
                break;
            case REQUEST_PERMISSION_CAMERA:

                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Rechecks for any result code, since the permission state itself decides what
            // checkPermissions does next.
            case 5544:
                checkPermissions();
                break;
        }
    }


    public void setText(String title) {

        if (findViewById(R.id.tv_title) != null) {
            // A null or empty title clears tv_title.
            if (TextUtils.isEmpty(title)) {
                ((TextView) findViewById(R.id.tv_title)).setText("");
            } else {
                ((TextView) findViewById(R.id.tv_title)).setText(title);
            }
        }

    }

    protected void onStart() {
        super.onStart();
        // The back view is bound again on every start, replacing the previous listener, and hides
        // the keyboard before exitAct.
        if (findViewById(R.id.iv_back) != null) {
            findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideSoftInputView();
                    exitAct();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        AppManager.getAppManager().finishActivity(this);
        if (localBroadcastManager != null) {
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();

    }

    /**
     * 注册广播
     *
     * @param actions
     */
    public void registerReceiver(String[] actions) {
        // Does nothing before onCreate sets localBroadcastManager; otherwise the given actions
        // plus ACT_FINISHED_ACTION are registered, so any activity that calls this closes on that
        // broadcast.
        if (localBroadcastManager != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.setPriority(1000);
            for (int i = 0; i < actions.length; i++) {
                intentFilter.addAction(actions[i]);
            }
            //注册结束广播
            intentFilter.addAction(ACT_FINISHED_ACTION);
            localBroadcastManager.registerReceiver(broadcastReceiver, intentFilter);
        }
    }


    /**
     * Takes a View so a layout can bind it through android:onClick.
     */
    public void soaftHide(View view) {
        hideSoftInputView();
    }


    /**
     * Receives every matched broadcast other than ACT_FINISHED_ACTION and does nothing by default.
     */
    public void onBaseReceive(Intent intent) {

    }

    @Override
    public void startActivity(Intent intent) {
        // Every launch through this override, including those from startActAnim, adds
        // FLAG_ACTIVITY_NEW_TASK and plays the right-in, left-out slide; startActAnim then
        // overrides that with its own pair.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        super.startActivity(intent);
        overridePendingTransition(R.anim.act_dync_in_from_right, R.anim.act_dync_out_to_left);
    }

    public void startActAnim(Intent intent, int inAnim, int outAnim) {
        startActivity(intent);
        overridePendingTransition(inAnim, outAnim);

    }


    public void startActivityForResultAnim(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.act_dync_in_from_right, R.anim.act_dync_out_to_left);

    }


    public void startActivityForResultAnim(Intent intent, int requestCode, int inAnim, int outAnim) {
        startActivityForResult(intent, requestCode);
        overridePendingTransition(inAnim, outAnim);

    }


    public void exitAct() {
        finish();
        // Plays the reverse of the slide used by startActivity.
        overridePendingTransition(R.anim.act_dync_in_from_left, R.anim.act_dync_out_to_right);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // For back, super decides whether to finish and its result is returned, and the
                // reverse slide is applied either way.
                boolean isFinish = super.onKeyDown(keyCode, event);
                overridePendingTransition(R.anim.act_dync_in_from_left, R.anim.act_dync_out_to_right);
                return isFinish;

        }
        return super.onKeyDown(keyCode,
                event);
    }

    /**
     * Same as exitAct but with caller-chosen enter and exit animations.
     */
    public void exitAct(int inAnim, int outAnim) {
        finish();
        overridePendingTransition(inAnim, outAnim);
    }
}
