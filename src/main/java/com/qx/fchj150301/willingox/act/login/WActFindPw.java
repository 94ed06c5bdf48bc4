/*
 * Lets a user request a password reset by phone number. The send button checks the entered
 * account, and findPw posts it as the mobile parameter to the forgotPassword endpoint through
 * NetWorkHelper. A waiting dialog is shown before the request, and both callbacks dismiss
 * progressDialog first. A resultcode of 0 shows a long toast and closes the screen; any other code
 * shows the message NetWorkHelper maps it to.
 */
package com.qx.fchj150301.willingox.act.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.BaseActivity;
import com.qx.fchj150301.willingox.network.NetWorkHelper;
import com.qx.fchj150301.willingox.network.NetsHelper;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码界面，通过手机号找回
 */
public class WActFindPw extends BaseActivity {
	/**
	 * btn_right is looked up but gets no listener or visibility change here.
	 */
	private Button btn_left, btn_right, btn_send;
	private TextView tv_title;
	private EditText et_contacts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_findpw);
		initView();
	}

	private void initView() {
		btn_left = (Button) findViewById(R.id.title_btn_left);
		// The left title button acts as back: it is made visible and routed to the shared
		// listener, which calls exitAct.
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(onc_btn);

		btn_right = (Button) findViewById(R.id.title_btn_right);

		tv_title = (TextView) findViewById(R.id.title_tv_text);
		tv_title.setText("找回密码");

		et_contacts = (EditText) findViewById(R.id.send_et_title);

		btn_send = (Button) findViewById(R.id.send_btn_send);
		btn_send.setOnClickListener(onc_btn);
	}

	/**
	 * One listener serves both the back and send buttons and dispatches on the clicked view's id.
	 */
	private View.OnClickListener onc_btn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_btn_left:
				exitAct();
				break;
			case R.id.send_btn_send:
				String acc = et_contacts.getText().toString();
				// The text is not trimmed, so spaces count as characters. The empty check runs
				// before the length check, so an empty field gets its own message.
				if ("".equals(acc)) {
					Toast.makeText(WActFindPw.this, "账号不能为空!", Toast.LENGTH_SHORT)
							.show();
				} else if (acc.length() != 11) {
					Toast.makeText(WActFindPw.this, "账号必须为手机号或手机号位数不正确!",
							Toast.LENGTH_SHORT).show();
				} else {
					findPw(acc);
				}
				break;
			}
		}
	};

	private void findPw(final String acc) {
		// The offline branch returns before any dialog is shown, so there is nothing to dismiss on
		// that path.
		if (!NetsHelper.checkConnection(this)) {
			Toast.makeText(this, "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
		} else {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobile", acc));
			waitingDialong(this, "正在发送请求...");
			new NetWorkHelper(WillingOXApp.URL
					+ "mobileAp/forgotPassword.shtml", params,
					new NetWorkHelper.NetCallBack() {
						@Override
						public void onResponseSucceed(Header[] headers,
								String response) {
							progressDialog.dismiss();
							try {
								JSONObject jsonObj = new JSONObject(response);
								int resultcode = jsonObj.getInt("resultcode");
								// A resultcode of 0 is success. Any other value is turned into a
								// message by NetWorkHelper.errorMsg and the screen stays open.
								if (resultcode != 0) {
									Toast.makeText(WActFindPw.this,
											NetWorkHelper.errorMsg(resultcode),
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(WActFindPw.this,
											"您的密码将已短信形式发送到手机，请注意查收",
											Toast.LENGTH_LONG).show();
									finish();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onResponseFailed(String response) {
							// The failure text from NetWorkHelper is shown to the user as it is.
							progressDialog.dismiss();
							Toast.makeText(WActFindPw.this, response,
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}
}
