/*
 * Common base for the app's activities. On creation it registers the activity with AppManager,
 * subscribes to three local broadcast actions and gets the audio service; onDestroy undoes the
 * registrations. A FINISHED_ACTION broadcast closes every live subclass, while chat and other
 * messages go to the onBaseReceive hook. It also supplies a reusable waiting dialog, slide
 * animations for opening and leaving screens, and key handling in which Back consults PreExitDo
 * before exitAct and the volume keys change the music stream.
 */
package com.qx.fchj150301.willingox.act;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.utils.crashinfo.AppManager;

public abstract class BaseActivity extends FragmentActivity {
    /**
     * Set in onCreate before registerReceiver runs; registerReceiver does nothing while this is
     * null.
     */
    LocalBroadcastManager localBroadcastManager;
    protected Dialog progressDialog;

    protected WillingOXApp willingOXApp;
    /**
     * Used by onKeyDown for the volume keys, so it must be set in onCreate before any key arrives.
     */
    AudioManager audio;//音量管理器

    //广播消息类型
    public static final String CHAT_MSG_ACTION = "com.f150301d.willingox.act.CHAT_MSG_ACTION";
    public static final String MESSAGE_ACTION = "com.f150301d.willingox.act.MESSAGE_ACTION";//不是聊天消息
    public static final String FINISHED_ACTION = "com.f150301d.willingox.act.FINISHED_ACTION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        willingOXApp = (WillingOXApp) getApplication();
        // Paired with finishActivity in onDestroy.
        AppManager.getAppManager().addActivity(this);
        localBroadcastManager = LocalBroadcastManager
                .getInstance(this);
        registerReceiver();

        audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the same receiver instance that onCreate registered, because
        // broadcastReceiver is a field.
        localBroadcastManager.unregisterReceiver(broadcastReceiver);
        AppManager.getAppManager().finishActivity(this);
        super.onDestroy();
    }

    /**
     * 广播接收器
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each activity that receives FINISHED_ACTION closes itself, so one broadcast can
            // close all open screens.
            if (FINISHED_ACTION.equals(intent.getAction())) {
                finish();
            } else {
                // Chat and plain message actions are passed on for subclasses to handle.
                onBaseReceive(intent);
            }
        }
    };

    /**
     * 如果子类没有复写，就不执行任何操作
     *
     * @param intent
     */
    public void onBaseReceive(Intent intent) {
    }

    //注册接收聊天消息、普通消息与finished消息
    public void registerReceiver() {
        if (localBroadcastManager != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.setPriority(1000);
            intentFilter.addAction(MESSAGE_ACTION);
            intentFilter.addAction(FINISHED_ACTION);
            intentFilter.addAction(CHAT_MSG_ACTION);
            localBroadcastManager.registerReceiver(broadcastReceiver,
                    intentFilter);
        }
    }

    /**
     * 用于等待弹窗
     *
     * @param context
     */
    public void waitingDialong(Context context, String text) {
        // The dialog is built once and reused; later calls only change its text and show it again,
        // and it keeps the context from the first call.
        if (progressDialog == null) {
            progressDialog = new Dialog(context,
                    R.style.waitDialog);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.waitingdialg_lay);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        TextView tv = (TextView) progressDialog
                .findViewById(R.id.waiting_tv_text);
        tv.setText(text);
        progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public void startActAnim(Intent intent) {
        startActivity(intent);
        // The new screen slides in from the right while this one slides out to the left; exitAct
        // uses the opposite pair.
        overridePendingTransition(R.anim.act_dync_in_from_right,
                R.anim.act_dync_out_to_left);
    }

    public void startActivityForResultAnim(Intent intent, int code) {
        startActivityForResult(intent, code);
        overridePendingTransition(R.anim.act_dync_in_from_right,
                R.anim.act_dync_out_to_left);
    }

    public void exitAct() {
        finish();
        overridePendingTransition(R.anim.act_dync_in_from_left,
                R.anim.act_dync_out_to_right);
    }

    /**
     * 退出时预处理，默认不进行任何操作
     *
     * @return true表示已处理，不退出
     */
    protected boolean PreExitDo() {
        // Subclasses return true when they have handled Back themselves, as ActWebView does to
        // step back through page history.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                //默认不进行特殊处理直接退出
                if (!PreExitDo()) {
                    exitAct();
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP://音量增加键
                // The volume keys change the music stream, showing the system volume UI and
                // playing a feedback sound.
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE,
                        AudioManager.FLAG_SHOW_UI
                                | AudioManager.FLAG_PLAY_SOUND);
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN://音量减小键
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER,
                        AudioManager.FLAG_SHOW_UI
                                | AudioManager.FLAG_PLAY_SOUND);
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        // Returns true for Back and volume keys, so they do not reach FragmentActivity's default handling.
        return true;

    }

}
