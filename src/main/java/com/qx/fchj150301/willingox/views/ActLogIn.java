/*
 * Login screen prefilled with the mobile and password saved in the "info" preferences. Empty
 * fields stop the login with a prompt; otherwise the mobile is saved and both values go on to the
 * roles screen. The two links open the password screen in mode 0 for recovery or 1 for
 * registration, and Back exits the app.
 */
package com.qx.fchj150301.willingox.views;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.utils.crashinfo.AppManager;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

public class ActLogIn extends FBaseAct {
    private static final String TAG = "ActLogIn";
    private EditText etConut;
    private EditText etPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_login);

        etConut = (EditText) this.findViewById(R.id.login_et_zhanghu);
        etPwd = (EditText) this.findViewById(R.id.login_et_pwd);

        // Missing saved values prefill as empty strings.
        etConut.setText(getSharedPreferences("info", MODE_PRIVATE).getString("mobile", ""));

        etPwd.setText(getSharedPreferences("info", MODE_PRIVATE).getString("pwd", ""));
        if (!TextUtils.isEmpty(etConut.getText().toString().trim()) && !TextUtils.isEmpty(etPwd.getText().toString().trim())) {
        }

        this.findViewById(R.id.tv_forgetpwd).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 找回密码
                ActPwd.start(context, 0, "找回密码");
            }
        });

        this.findViewById(R.id.tv_register).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 注册
                ActPwd.start(context, 1, "注册用户");
            }
        });

        this.findViewById(R.id.bt_login).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    /**
     * Inputs are trimmed before the checks, so whitespace-only input counts as empty; the account
     * is checked first, so only the first missing field is reported.
     */
    public void login() {
        String mobile = etConut.getText().toString().trim();
        String pwd = etPwd.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToaShow.popupToast(context, "请输入账号");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            ToaShow.popupToast(context, "请输入密码");
            return;
        }
        // commit writes synchronously, so the account is stored before the next screen starts; the
        // password is not saved here.
        SharePre.getEditor().putString("mobile", mobile).commit();//保存账号
        ActRoles.start(context, mobile, pwd, true);
    }

    @Override
    public void onBackPressed() {
        // Back hands off to AppManager's AppExit instead of returning to an earlier screen.
        AppManager.getAppManager().AppExit(this);
    }


}
