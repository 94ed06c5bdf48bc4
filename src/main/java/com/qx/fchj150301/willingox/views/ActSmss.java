/*
 * Handles the flows that need an SMS verification code: setting a six-digit pay password when a
 * nonzero userid extra is given, registering a public user when type is 1, and resetting the login
 * password when type is 0. Tapping btTime asks SMSSDK for a code and starts a 60-second countdown
 * that the handler drives with what=1 messages once a second. SMSSDK error events arrive in
 * eventHandler and are passed to the handler as what=2, which stops the countdown and shows the
 * error. The submit button checks the code and then branches on userid and type. onDestroy clears
 * pending messages and unregisters the SMS handler that onCreate registered.
 */
package com.qx.fchj150301.willingox.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.mob.MobSDK;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.tools.LogShow;
import com.qx.fchj150301.willingox.tools.MD5;
import com.qx.fchj150301.willingox.tools.TextNum;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

public class ActSmss extends FBaseAct {

    public EditText etMa, pwdafter, pwdBefore;
    /**
     * modile is the phone number that the code is sent to and that is submitted with every
     * request.
     */
    public String modile;
    public TextView tvModile;
    /**
     * A nonzero userid selects pay-password mode. It reads as 0 when the extra is absent.
     */
    public long userid;
    public TextView btTime;
    /**
     * type is -1 when absent, 0 for a password reset and 1 for registration.
     */
    public int type;
    /**
     * Seconds left in the resend countdown. -1 marks a countdown cancelled by an SMS error.
     */
    private int mineter;
    private EditText edPwd, edName;

    /**
     * The pay-password launcher. It sets no type, so type reads as -1.
     */
    public static void start(Context context, String s, String title, long userid) {
        Intent it = new Intent(context, ActSmss.class);
        it.putExtra("modile", s);
        it.putExtra("title", title);
        it.putExtra("userid", userid);
        context.startActivity(it);
    }

    /**
     * The register or reset launcher. It sets no userid, so userid reads as 0 and the pay branch
     * is skipped.
     */
    public static void start(Context context, String s, String title, int type) {
        Intent it = new Intent(context, ActSmss.class);
        it.putExtra("modile", s);
        it.putExtra("title", title);
        it.putExtra("type", type);
        context.startActivity(it);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sms);
        context = this;
        // The intent is read before init() because init() uses userid and type to choose which
        // layouts to show.
        getIntentData();
        init();
        MobSDK.init(context, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");
        // Registered here and unregistered in onDestroy.
        SMSSDK.registerEventHandler(eventHandler);
        etMa = (EditText) findViewById(R.id.et_ma);
        btTime = (TextView) findViewById(R.id.bt_time);
        findViewById(R.id.send_btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String ma = etMa.getText().toString().trim();
                if (TextUtils.isEmpty(ma)) {
                    ToaShow.popupToast(context, "验证码不能为空");
                    return;
                }
                // sendPayPwd() returns true when the input is rejected, which stops here. After it
                // sends the request it returns false, but with the pay launcher type stays -1, so
                // the branches below do nothing.
                if (userid != 0 && sendPayPwd(ma)) return;//支付密码
                if (type != -1) {
                    String pwd = edPwd.getText().toString().trim();
                    String name;
                    if (TextUtils.isEmpty(pwd)) {
                        ToaShow.popupToast(context, "密码不能为空");
                        return;
                    }
                    // Registration needs a name as well. For type 0 the name row is hidden in
                    // init() and never read.
                    if (type == 1) {
                        name = edName.getText().toString().trim();
                        if (TextUtils.isEmpty(name)) {
                            ToaShow.popupToast(context, "名字不能为空");
                            return;
                        }
                        new NetUtils().setUrl(UrlPath.regPublicUserUriPath)
                                .put("mobile", modile)
                                .put("pwd", pwd)
                                .put("userName", name)
                                .put("code", ma)
                                .getData(new NetworkResult() {
                                    @Override
                                    public void sucess(Object json) {
                                        ToaShow.popupToast(context, "注册成功");
                                        startActivity(new Intent(context, ActLogIn.class));
                                        exitAct();
                                    }

                                    @Override
                                    public void failed(Object json) {
                                        // An already-registered number goes to the login page, and
                                        // the server message is still shown below.
                                        if (String.valueOf(json).equals("此号码已注册")) {
                                            startActivity(new Intent(context, ActLogIn.class));
                                            exitAct();
                                        }
                                        ToaShow.popupToast(context, String.valueOf(json));
                                    }
                                });
                    } else if (type == 0) {
                        // Resets the login password for modile, checked against the SMS code.
                        new NetUtils().setUrl(UrlPath.forgetUriPath)
                                .put("mobile", modile)
                                .put("pwd", pwd)
                                .put("code", ma)
                                .getData(new NetworkResult() {
                                    @Override
                                    public void sucess(Object json) {
                                        ToaShow.popupToast(context, "密码修改成功，请用新密码登陆");
                                        startActivity(new Intent(context, ActLogIn.class));
                                        exitAct();
                                    }

                                    @Override
                                    public void failed(Object json) {
                                        ToaShow.popupToast(context, String.valueOf(json));
                                    }
                                });
                    }
                }
            }
        });
        btTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is always requested with the +86 country code.
                SMSSDK.getVerificationCode("+86", modile);
                // The button stays disabled until the countdown reaches 0 or an SMS error
                // re-enables it.
                mineter = 60;
                btTime.setText(mineter + "s");
                handler.sendEmptyMessageDelayed(1, 1000);
                btTime.setClickable(false);
                // Keeps characters 0 to 2 and 8 to 10 and masks the rest. For example,
                // "13812345678" is shown as "138****678".
                tvModile.setText("我们已经将验证码发送至" + modile.substring(0, 3) + "****" + modile.substring(8, 11) + "，请注意查收");
            }
        });
    }

    /**
     * Returns true when the input is rejected and false once the request has been sent.
     */
    private boolean sendPayPwd(String yzm) {
        String bbPwd = pwdBefore.getText().toString().trim();
        String abPwd = pwdafter.getText().toString().trim();
        // Only the first field is checked for six characters. The second must equal it, which
        // makes it six as well.
        if (bbPwd.length() != 6) {
            ToaShow.popupToast(context, "支付密码为6位");
            return true;
        }
        if (!bbPwd.equals(abPwd)) {
            ToaShow.popupToast(context, "两次密码输入的密码不一致");
            return true;
        }

        new NetUtils().setUrl(UrlPath.configPayPwdPwdUriPath)
                .put("userid", userid)
                .put("paypwd", MD5.md5(bbPwd))
                .put("mobile", modile)
                .put("code", yzm)
                .getData(new NetworkResult() {
                    @Override
                    public void sucess(Object json) {
                        // Stops any pending countdown tick before the page closes.
                        handler.removeCallbacksAndMessages(null);
                        ToaShow.popupToast(context, "修改成功");
                        exitAct();
                    }

                    @Override
                    public void failed(Object json) {
                        ToaShow.popupToast(context, String.valueOf(json));
                    }
                });
        return false;
    }

    private void getIntentData() {
        setText(getIntent().getStringExtra("title"));
        modile = getIntent().getStringExtra("modile");
        userid = getIntent().getLongExtra("userid", 0);
        type = getIntent().getIntExtra("type", -1);
    }

    private void init() {
        tvModile = (TextView) findViewById(R.id.tv_modile);
        // Pay mode shows the pay-password block. Otherwise the registration block is shown, and
        // type 0 hides the name row from it.
        if (userid != 0) findViewById(R.id.ll_pay).setVisibility(View.VISIBLE);
        else {
            findViewById(R.id.ll_resigter).setVisibility(View.VISIBLE);
            if (type == 0) findViewById(R.id.ll_name).setVisibility(View.GONE);
        }
        // The name is typed into the view with id et_phone.
        edName = (EditText) findViewById(R.id.et_phone);
        edPwd = (EditText) findViewById(R.id.et_pwd);
        pwdBefore = (EditText) findViewById(R.id.et_befopwd);
        pwdafter = (EditText) findViewById(R.id.et_pwdafter);
        new TextNum(pwdafter, 6, context);
        new TextNum(pwdBefore, 6, context);
        new TextNum(edName, 10, context);
        new TextNum(edPwd, 20, context);
    }

    /**
     * Any result other than -1 is treated as an error. The data is sent to the handler as a what=2
     * message, so the button and toast changes run on the handler's looper.
     */
    EventHandler eventHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {
            LogShow.i("===event+" + event + "  result:" + result + "   object:" + data);
            if (result != -1) {
                Message message = Message.obtain();
                message.what = 2;
                message.obj = String.valueOf(data);
                handler.sendMessage(message);
                ((Throwable) data).printStackTrace();
            }
        }
    };
    /**
     * Built in a field initializer without a Looper argument, so it is bound to the thread that
     * creates the activity. A what=1 tick lowers mineter and reschedules itself until mineter
     * reaches 0. Starting from 60, the screen shows "59s" down to "1s", and the sixtieth tick
     * shows resend.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                mineter--;
                if (mineter <= 0) {
                    btTime.setText("重新发送");
                    btTime.setClickable(true);
                } else {
                    handler.sendEmptyMessageDelayed(1, 1000);
                    btTime.setText(mineter + "s");
                }

            } else if (msg.what == 2) {
                // With -1 stored, a tick that is still queued finds mineter at 0 or below and does
                // not reschedule.
                mineter = -1;
                btTime.setText("重新发送");
                btTime.setClickable(true);
                ToaShow.popupToast(context, String.valueOf(msg.obj));

            }
            return true;
        }
    });

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued ticks so the handler does not touch views after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        SMSSDK.unregisterEventHandler(eventHandler);
    }


}
