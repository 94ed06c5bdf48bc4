/*
 * Sign-up screen for one activity. It fills the fields from WillingOXApp.userData, checks the name
 * and the phone length, then posts userid, activity id, name and phone to the EnrollActivity
 * address through NetWorkHelper while a waiting dialog shows. A zero resultcode closes the screen;
 * other codes or failures only show a toast.
 */
package com.qx.fchj150301.willingox.act.hd;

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
 * 活动报名: the sign-up form of the activity whose id comes in the long extra "hdid". Name and
 * phone start with the current user's.
 */
public class WActBm extends BaseActivity {
	/**
	 * 0 when the starting intent carries no "hdid".
	 */
	private long hdid;
	private EditText et_name, et_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wact_bm);
		hdid = getIntent().getLongExtra("hdid", 0);
		initView();
	}

	private void initView() {
		Button btn_left = (Button) findViewById(R.id.title_btn_left);
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(ocl);
		TextView tv_title = (TextView) findViewById(R.id.title_tv_text);
		tv_title.setText("活动报名");
		et_name = (EditText) findViewById(R.id.et_name);
		et_name.setText(WillingOXApp.userData.realname);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_phone.setText(WillingOXApp.userData.userAcc);
		findViewById(R.id.send_btn_send).setOnClickListener(ocl);
	}

	/**
	 * One listener serves the back button and the send button, chosen by view id.
	 */
	private View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_btn_left:
				exitAct();
				break;
			case R.id.send_btn_send:
				String name = et_name.getText().toString().trim();
				String phone = et_phone.getText().toString().trim();
				// The value is trimmed first, so a name of only spaces is rejected.
				if ("".equals(name)) {
					Toast.makeText(WActBm.this, "姓名不能为空!", Toast.LENGTH_SHORT).show();
				} else if (phone.length() != 11) {
					Toast.makeText(WActBm.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
				} else {
					enroll(name, phone);
				}
				break;
			default:
				break;
			}
		}
	};

	private void enroll(String name, String phone) {
		// Checked before the dialog opens, so no dialog appears when offline.
		if (!NetsHelper.checkConnection(this)) {
			Toast.makeText(this, "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
			return;
		}
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", WillingOXApp.userData.userid));
		params.add(new BasicNameValuePair("actid", String.valueOf(hdid)));
		params.add(new BasicNameValuePair("userName", name));
		params.add(new BasicNameValuePair("mobile", phone));
		// Each callback below dismisses progressDialog before doing anything else.
		waitingDialong(this, "正在报名...");
		new NetWorkHelper(WillingOXApp.URL + NetsHelper.EnrollActivity, params,
				new NetWorkHelper.NetCallBack() {
					@Override
					public void onResponseSucceed(Header[] headers, String response) {
						progressDialog.dismiss();
						try {
							// 0 means signed up; any other code is turned into a message by
							// errorMsg.
							int resultcode = new JSONObject(response).getInt("resultcode");
							if (resultcode != 0) {
								Toast.makeText(WActBm.this, NetWorkHelper.errorMsg(resultcode),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(WActBm.this, "报名成功", Toast.LENGTH_SHORT).show();
								exitAct();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onResponseFailed(String response) {
						progressDialog.dismiss();
						// The failure text is shown to the user as it is.
						Toast.makeText(WActBm.this, response, Toast.LENGTH_SHORT).show();
					}
				});
	}
}
