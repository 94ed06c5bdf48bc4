/*
 * Login screen that checks the account and password fields are filled in and posts them to the
 * login endpoint. On a zero resultcode it caches the response, builds a fresh current user from
 * the typed credentials, marks the app logged in and opens the home screen. The register and
 * forgot-password links open those screens. onCreate calls initView once, which prefills the
 * fields from the intent extras or from the current userData and wires all three click targets to
 * one shared listener.
 */
package com.qx.fchj150301.willingox.act.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.BaseActivity;
import com.qx.fchj150301.willingox.act.WActHome;
import com.qx.fchj150301.willingox.entity.UserData;
import com.qx.fchj150301.willingox.network.NetWorkHelper;
import com.qx.fchj150301.willingox.network.NetsHelper;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面. Extras: "userPhone" and "jumpCode" 1 from WActRegister (the new account is filled in
 * with the password WActRegister kept in userData); "jumpCode" 2 from WActChangePwd, which has
 * cleared the user, so the fields start empty as after logging out.
 */
public class WActLogIn extends BaseActivity {
	/**
	 * Both fields are read and trimmed only when the login button is pressed, so edits up to that
	 * moment count.
	 */
	private EditText et_acc, et_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wact_login);
		initView();
	}

	private void initView() {
		TextView tv_title = (TextView) findViewById(R.id.title_tv_text);
		tv_title.setText("登录");
		et_acc = (EditText) findViewById(R.id.login_et_zhanghu);
		et_pwd = (EditText) findViewById(R.id.login_et_pwd);

		Intent intent = getIntent();
		// Only jumpCode 1 fills both fields. Any other value, including a missing extra (read as
		// 0) or 2, fills just the account from the current userData.
		if (intent.getIntExtra("jumpCode", 0) == 1) {
			et_acc.setText(intent.getStringExtra("userPhone"));
			et_pwd.setText(WillingOXApp.userData.userPwd);
		} else {
			et_acc.setText(WillingOXApp.userData.userAcc);
		}

		Button bt_login = (Button) findViewById(R.id.bt_login);
		bt_login.setOnClickListener(ocl);
		findViewById(R.id.tv_register).setOnClickListener(ocl);
		findViewById(R.id.tv_forgetpwd).setOnClickListener(ocl);
	}

	private View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_login:
				String acc = et_acc.getText().toString().trim();
				String pwd = et_pwd.getText().toString().trim();
				// The account is checked first, so with both fields empty only the account toast
				// appears.
				if ("".equals(acc)) {
					Toast.makeText(WActLogIn.this, "账号不能为空!", Toast.LENGTH_SHORT).show();
				} else if ("".equals(pwd)) {
					Toast.makeText(WActLogIn.this, "密码不能为空!", Toast.LENGTH_SHORT).show();
				} else {
					logIn(acc, pwd);
				}
				break;
			case R.id.tv_register:
				startActAnim(new Intent(WActLogIn.this, WActRegister.class));
				break;
			case R.id.tv_forgetpwd:
				startActAnim(new Intent(WActLogIn.this, WActFindPw.class));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * When offline it returns before the waiting dialog is shown. Otherwise both callbacks dismiss
	 * progressDialog before doing anything else, so the dialog never outlives the request.
	 */
	private void logIn(final String acc, final String pwd) {
		if (!NetsHelper.checkConnection(this)) {
			Toast.makeText(this, "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
			return;
		}
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile", acc));// 电话
		params.add(new BasicNameValuePair("pwd", pwd));// 密码
		waitingDialong(this, "正在登录...");
		new NetWorkHelper(WillingOXApp.URL + NetsHelper.LogIn, params,
				new NetWorkHelper.NetCallBack() {
					@Override
					public void onResponseSucceed(Header[] headers, String response) {
						progressDialog.dismiss();
						try {
							JSONObject jsonObj = new JSONObject(response);
							// getInt throws JSONException when resultcode is missing. The catch
							// below only logs it, so the dialog is gone and no toast is shown.
							int resultcode = jsonObj.getInt("resultcode");
							if (resultcode != 0) {
								Toast.makeText(WActLogIn.this, NetWorkHelper.errorMsg(resultcode),
										Toast.LENGTH_SHORT).show();
								return;
							}
							// The raw response is cached under the LogIn path key before the
							// identity check, so it stays cached even when that check fails below.
							WillingOXApp.dbHelpser.saveDataCache(NetsHelper.LogIn, response);
							// With no userid set, reading the identities makes the first one the
							// current user, carrying this account and password.
							WillingOXApp.userData = new UserData();
							WillingOXApp.userData.userAcc = acc;
							WillingOXApp.userData.userPwd = pwd;
							// An empty identity list shows error -11 and returns. The user is then
							// neither saved nor marked logged in, and the screen stays open.
							if (WillingOXApp.getUserList(false).isEmpty()) {
								Toast.makeText(WActLogIn.this, NetWorkHelper.errorMsg(-11),
										Toast.LENGTH_SHORT).show();
								return;
							}
							// Saves the user, sets and persists the logged-in flag, closes the
							// other activities and only then starts home and finishes this screen.
							WillingOXApp.savaCurrentUserData(WillingOXApp.userData);
							WillingOXApp.isLogIn = true;
							WillingOXApp.setIsLogIn();
							// Closes login screens left below this one (register, password change).
							WillingOXApp.allActivityColse(WActLogIn.this);
							startActAnim(new Intent(WActLogIn.this, WActHome.class));
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onResponseFailed(String response) {
						progressDialog.dismiss();
						// The failure text from NetWorkHelper is shown to the user as it is.
						Toast.makeText(WActLogIn.this, response, Toast.LENGTH_SHORT).show();
					}
				});
	}
}
