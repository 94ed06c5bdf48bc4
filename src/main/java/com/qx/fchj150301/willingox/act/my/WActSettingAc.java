/*
 * Settings screen whose buttons all go through one click listener that switches on the view id. It
 * can open password change, start an update check, clear the image loader's memory and disk
 * caches, or log out. An update check starts only when the static UpdateManager.isEnd is true;
 * otherwise a busy toast is shown. Logout sends a logout request but always ends in finishAc,
 * which wipes the stored session and opens the login screen, whether the device is offline, the
 * request fails or the server replies.
 */
package com.qx.fchj150301.willingox.act.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.BaseActivity;
import com.qx.fchj150301.willingox.act.login.WActLogIn;
import com.qx.fchj150301.willingox.entity.UserData;
import com.qx.fchj150301.willingox.network.NetWorkHelper;
import com.qx.fchj150301.willingox.network.NetsHelper;
import com.qx.fchj150301.willingox.network.UpdateManager;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WActSettingAc extends BaseActivity {

	private Button btn_left;

	private Button btn_right;

	private TextView tv_title;

	private Button setting_changepsw, setting_sysmsg, setting_yjfk,
			setting_update, setting_clearcacher, setting_about,
			setting_logoutbtn;

	/**
	 * Created once in initView and reused for every update check started from this screen.
	 */
	private UpdateManager um;

	private Context mContext = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setting);
		mContext = this;
		initView();
	}

	private void initView() {
		if (um == null) {
			um = new UpdateManager(mContext);
		}
		btn_left = (Button) this.findViewById(R.id.title_btn_left);
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(onc_btn);
		btn_right = (Button) this.findViewById(R.id.title_btn_right);
		tv_title = (TextView) this.findViewById(R.id.title_tv_text);
		tv_title.setText("设置");
		setting_changepsw = (Button) this.findViewById(R.id.setting_changepsw);
		setting_sysmsg = (Button) this.findViewById(R.id.setting_sysmsg);
		setting_yjfk = (Button) this.findViewById(R.id.setting_yjfk);
		setting_update = (Button) this.findViewById(R.id.setting_update);
		setting_clearcacher = (Button) this
				.findViewById(R.id.setting_clearcacher);
		setting_about = (Button) this.findViewById(R.id.setting_about);
		setting_logoutbtn = (Button) this.findViewById(R.id.setting_logoutbtn);
		// The about and feedback buttons are hidden, so their listeners and the feedback branch
		// below cannot be reached from this layout.
		setting_about.setVisibility(View.GONE);
		setting_yjfk.setVisibility(View.GONE);

		setting_changepsw.setOnClickListener(onc_btn);
		setting_sysmsg.setOnClickListener(onc_btn);
		setting_yjfk.setOnClickListener(onc_btn);
		setting_update.setOnClickListener(onc_btn);
		setting_clearcacher.setOnClickListener(onc_btn);
		setting_about.setOnClickListener(onc_btn);
		setting_logoutbtn.setOnClickListener(onc_btn);
	}

	private View.OnClickListener onc_btn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			Toast tst = null;
			switch (v.getId()) {
			case R.id.title_btn_left:
				exitAct();
				break;
			case R.id.setting_changepsw:
				intent = new Intent(mContext, WActChangePwd.class);
				startActAnim(intent);
				// This screen finishes when password change opens, so backing out of that screen
				// does not return here.
				finish();
				break;
			case R.id.setting_yjfk:
				intent = new Intent(mContext, WActYJFK.class);
				startActAnim(intent);
				break;
			case R.id.setting_update:
				Log.v("WFgmtMy", "checkUpdate is called UpdateManager.isEnd == "
						+ UpdateManager.isEnd);
				// isEnd is static, so a check already running anywhere in the app blocks a new one
				// here; isTs is set on this instance before checkUpdate starts.
				if (UpdateManager.isEnd) {
					um.isTs = true;
					um.checkUpdate();
					tst = Toast
							.makeText(mContext, "正在检查更新...", Toast.LENGTH_LONG);
					tst.show();
				} else {
					tst = Toast.makeText(mContext, "正在努力的请求...",
							Toast.LENGTH_SHORT);
					tst.show();
				}
				break;
			case R.id.setting_clearcacher:
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.clearMemoryCache();
				// Both the memory and the disk image caches are cleared, so images load again from
				// their sources afterwards.
				imageLoader.clearDiscCache();
				tst = Toast.makeText(mContext, "清理完成...", Toast.LENGTH_LONG);
				tst.show();
				break;
			case R.id.setting_logoutbtn:
				exitAcc();
				break;
			}
		}
	};

	/**
	 * 退出账号. * 参数: mobile,pwd,clientid
	 * 
	 * */
	private void exitAcc() {
		// With no connection the session is cleared locally without telling the server.
		if (!NetsHelper.checkConnection(mContext)) {
			Toast.makeText(mContext, "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
			finishAc();
			return;
		}
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile",
				WillingOXApp.userData.userAcc));
		params.add(new BasicNameValuePair("pwd",
				WillingOXApp.userData.userPwd));
		params.add((new BasicNameValuePair("clientid", WillingOXApp.clientID)));
		// The progress dialog is dismissed in both callbacks before finishAc moves to the login
		// screen.
		waitingDialong(mContext, "正在退出登录...");
		new NetWorkHelper(WillingOXApp.URL + "mobileAp/loginOut.shtml", params,
				new NetWorkHelper.NetCallBack() {
					@Override
					public void onResponseSucceed(Header[] headers,
							String successMsg) {
						progressDialog.dismiss();
						try {
							JSONObject jsonObj = new JSONObject(successMsg);
							int resultcode = jsonObj.getInt("resultcode");
							// A resultcode of 0 is success; any other code is shown as a toast
							// through NetWorkHelper.errorMsg, and the logout still goes ahead.
							if (resultcode != 0) {
								Toast.makeText(mContext,
										NetWorkHelper.errorMsg(resultcode), 0)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after the try block, so even a reply that fails to parse clears the
						// session.
						finishAc();
					}

					@Override
					public void onResponseFailed(String failMsg) {
						progressDialog.dismiss();
						Toast.makeText(mContext, failMsg, Toast.LENGTH_SHORT)
								.show();
						finishAc();
					}
				});

	}

	/**
	 * Broadcasts "com.att.close", replaces the current user with an empty UserData and saves null,
	 * and deletes the cached login response and push messages. It then clears and saves the login
	 * flag, cancels notification 0, opens the login screen, finishes, and stops the push service
	 * last.
	 */
	protected void finishAc() {
		Intent intentC = new Intent();
		intentC.setAction("com.att.close");
		sendBroadcast(intentC);
		WillingOXApp.userData = new UserData();
		WillingOXApp.savaCurrentUserData(null);
		WillingOXApp.dbHelpser.delDataCahe("mobileAp/login.shtml");
		WillingOXApp.dbHelpser.delPushMsg();
		WillingOXApp.isLogIn = false;
		WillingOXApp.setIsLogIn();
		// 清除通知栏消息
		WillingOXApp.mNotificationManager.cancel(0);
		Intent intent = new Intent(mContext, WActLogIn.class);
		startActAnim(intent);
		finish();
		PushManager.getInstance().stopService(
				mContext.getApplicationContext());
	}
}
