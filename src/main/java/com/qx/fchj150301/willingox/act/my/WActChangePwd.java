/*
 * Lets the user change the login password. The submit button first checks the typed current
 * password against the stored one and checks the two new-password fields, then changePw posts the
 * change. On success the new password is saved, the stored login state and cached login response
 * are cleared, and the login screen opens so the user signs in again.
 */
package com.qx.fchj150301.willingox.act.my;

import android.app.Dialog;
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
import com.qx.fchj150301.willingox.act.login.WActLogIn;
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
 * 描述：修改密码界面
 */
public class WActChangePwd extends BaseActivity {

	private Button btn_left;
	private Button btn_right;
	private TextView tv_title;
	private EditText et_pw;
	private Button btn_ChangePw;
	private EditText et_newPw;
	private EditText input_usernewpw_confirm;

	private Dialog mDialog;

	/**
	 * Handles both the back button and the submit button. Submit checks stop at the first failure:
	 * wrong current password, empty new password, empty confirmation, then a mismatch between the
	 * two.
	 */
	private View.OnClickListener onc_btn = new View.OnClickListener() {// 点击事件

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_btn_left:// 返回按钮
				exitAct();
				break;
			case R.id.changePw_bt:// 提交按钮
				// 判断输入的原密码是否正确
				if (!WillingOXApp.userData.userPwd.equals(et_pw.getText().toString())) {
					// 如果不正确给出提示
					Toast.makeText(WActChangePwd.this, "原密码不正确,请重新输入!", Toast.LENGTH_SHORT).show();
				}
				// 判断输入的新密码不能为空
				else if ("".equals(et_newPw.getText().toString())) {
					Toast.makeText(WActChangePwd.this, "新密码不能为空!", Toast.LENGTH_SHORT).show();
				} else if ("".equals(input_usernewpw_confirm.getText().toString())) {
					Toast.makeText(WActChangePwd.this, "确认新密码不能为空!", Toast.LENGTH_SHORT).show();
				} else if (!et_newPw.getText().toString().equals(input_usernewpw_confirm.getText().toString())) {
					// The comparison is exact and untrimmed, so a trailing space in only one field
					// counts as a mismatch.
					Toast.makeText(WActChangePwd.this, "新密码和确认新密码不一致!", Toast.LENGTH_SHORT).show();
				}
				// 提交修改密码
				else {
					changePw();
				}
				break;
			default:
				break;
			}

		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_changepw);
		initView();
	}

	private void initView() {
		btn_left = (Button) findViewById(R.id.title_btn_left);
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(onc_btn);
		btn_right = (Button) findViewById(R.id.title_btn_right);
		tv_title = (TextView) findViewById(R.id.title_tv_text);
		tv_title.setText("修改密码");
		et_pw = (EditText) findViewById(R.id.input_userpw);
		et_newPw = (EditText) findViewById(R.id.input_usernewpw);
		btn_ChangePw = (Button) findViewById(R.id.changePw_bt);
		btn_ChangePw.setOnClickListener(onc_btn);
		input_usernewpw_confirm = (EditText) findViewById(R.id.input_usernewpw_confirm);
	}

	/**
	 * 修改密码
	 */
	private void changePw() {
		// When offline, only a toast appears and no progress dialog is opened.
		if (!NetsHelper.checkConnection(this)) {
			Toast.makeText(this, "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
		} else {
			// 请求服务器修改密码
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobile", WillingOXApp.userData.userAcc));
			// The old password sent is the stored one, which the submit check has already required
			// to equal the typed value exactly.
			params.add(new BasicNameValuePair("oldpwd", WillingOXApp.userData.userPwd));
			params.add(new BasicNameValuePair("newpwd", et_newPw.getText().toString()));
			waitingDialong(this, "正在提交...");
			new NetWorkHelper(WillingOXApp.URL + "mobileAp/editPwd.shtml", params, new NetWorkHelper.NetCallBack() {
				public void onResponseSucceed(Header[] headers, String response) {
					progressDialog.dismiss();
					try {
						JSONObject jsonObj = new JSONObject(response);
						int resultcode = jsonObj.getInt("resultcode");
						if (resultcode != 0) {
							Toast.makeText(WActChangePwd.this, NetWorkHelper.errorMsg(resultcode), Toast.LENGTH_SHORT)
									.show();
						} else {
							// The new password is read again from the field when the reply arrives
							// and saved before the session is cleared below.
							WillingOXApp.userData.userPwd = et_newPw.getText().toString();
							WillingOXApp.savaCurrentUserData(WillingOXApp.userData);
							Toast.makeText(WActChangePwd.this, "密码修改成功", Toast.LENGTH_SHORT).show();
							// 清除登录信息，回到登录界面重新登录
							WillingOXApp.userData = new UserData();
							WillingOXApp.savaCurrentUserData(null);
							// Removes the login response cached under the same key that the
							// add-role screen writes its reply to.
							WillingOXApp.dbHelpser.delDataCahe("mobileAp/login.shtml");
							WillingOXApp.allActivityColse(WActChangePwd.this);
							WillingOXApp.isLogIn = false;
							Intent intent = new Intent(WActChangePwd.this, WActLogIn.class);
							// Opening the login screen with this extra comes after the login flag
							// is cleared and the other screens are closed.
							intent.putExtra("jumpCode", 2);
							startActAnim(intent);
							finish();
						}

					} catch (JSONException e) {
						// This also runs when a reply lacks resultcode or is not JSON, after the
						// dialog was already dismissed at the start of the callback.
						progressDialog.dismiss();
						Toast.makeText(WActChangePwd.this, "修改密码失败,请稍后重试!", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}

				public void onResponseFailed(String response) {
					// The failure text from NetWorkHelper is shown as given, and no stored data is
					// changed.
					progressDialog.dismiss();
					Toast.makeText(WActChangePwd.this, response, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

}
