/*
 * Shows the accounts saved on the device as a selectable list and makes the tapped one the current
 * account, with a checkmark on the entry whose rolesActivate is 1. The "jumpCode" extra sets where
 * back, the title button and a selection lead: 0 opens the home screen and finishes, any other
 * value calls exitAct. A value of 2 also picks which user list is loaded and turns on the
 * per-account message badge. The logout button sends a logout request, then at once clears the
 * stored session and opens the login screen.
 */
package com.qx.fchj150301.willingox.act.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.BaseActivity;
import com.qx.fchj150301.willingox.act.WActHome;
import com.qx.fchj150301.willingox.act.login.WActLogIn;
import com.qx.fchj150301.willingox.customview.RoundImageView;
import com.qx.fchj150301.willingox.entity.UserData;
import com.qx.fchj150301.willingox.network.NetWorkHelper;
import com.qx.fchj150301.willingox.network.NetsHelper;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WActRolesList extends BaseActivity {

	private String TAG = "WActRolesList";

	private Button btn_left, btn_right;
	private TextView tv_title;

	/**
	 * Read once in initWidget from the "jumpCode" extra and defaulting to 0; every navigation
	 * branch and the badge display test this one value.
	 */
	private int jmpCoder;
	private ListView listView;

	private RolesListAdp rolesAdp;

	/**
	 * Replaced on every resume; the adapter and the item listener both index this field directly,
	 * so they always see the list loaded last.
	 */
	private ArrayList<UserData> userList;

	private LinearLayout mToAddRoleBtn = null;

	private Button mExistBtn = null;

	private Context mContext = null;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		mContext = this;
		setContentView(R.layout.act_file_list);
		initWidget();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the list is reloaded and a fresh adapter set each time the
		// screen comes back to the front, picking up changes made on other screens.
		initView();
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected boolean PreExitDo() {
		if (jmpCoder == 0) {
			Intent intent = new Intent(WActRolesList.this, WActHome.class);
			startActAnim(intent);
			finish();
		}

		if (jmpCoder == 2) {
			return false;
		}
		return true;
	}

	private void initWidget() {
		this.btn_left = (Button) this.findViewById(R.id.title_btn_left);
		this.btn_left.setVisibility(View.VISIBLE);
		this.btn_left.setOnClickListener(ocl);
		this.btn_right = (Button) this.findViewById(R.id.title_btn_right);
		this.tv_title = (TextView) this.findViewById(R.id.title_tv_text);
		this.tv_title.setText("身份切换");
		Intent intent = getIntent();
		// Missing extra gives 0, which sends every exit path to the home screen.
		this.jmpCoder = intent.getIntExtra("jumpCode", 0);
		listView = (ListView) this.findViewById(R.id.gmsg_listview);
		mToAddRoleBtn = (LinearLayout) this.findViewById(R.id.adduserbtn);
		mExistBtn = (Button) this.findViewById(R.id.exituserbtn);
		//隐藏加身份的功能
		mToAddRoleBtn.setVisibility(View.GONE);
	}
	
	private void initView(){
		mToAddRoleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WActRolesList.this,
						WActAddIdentify.class);
				startActivity(intent);
			}
		});
		
		mExistBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// exitAcc reads the credentials from WillingOXApp.userData into its request before
				// finishAc replaces userData, so this order keeps the old account in the request;
				// finishAc runs straight away whether or not the request was sent or has answered.
				exitAcc();
				finishAc();
			}
		});

		userList = new ArrayList<UserData>();
		// The flag passed to getUserList follows jumpCode, and 2 is also the only value for which
		// getView shows message counts.
		if (jmpCoder == 2) {
			userList = WillingOXApp.getUserList(true);
		} else {
			userList = WillingOXApp.getUserList(false);
		}
		// Throws a NullPointerException here if getUserList returns null.
		Log.e(TAG, "身份列表  userList.size() ==" + userList.size());
		rolesAdp = new RolesListAdp(this);
		listView.setAdapter(rolesAdp);
		listView.setOnItemClickListener(list_ocl);
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (jmpCoder == 0) {
				Intent intent = new Intent(WActRolesList.this, WActHome.class);
				startActAnim(intent);
				finish();
			} else {
				exitAct();
			}
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	private AdapterView.OnItemClickListener list_ocl = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Clears every flag and sets only the tapped one, so exactly one entry is active; with
			// three accounts and position 1 the flags become 0, 1, 0.
			int cnt = userList.size();
			for (int i = 0; i < cnt; i++) {
				userList.get(i).rolesActivate = i == position ? 1 : 0;
			}
			WillingOXApp.userData = userList.get(position);
			// The chosen account is stored as the current user before leaving the screen, so the
			// next screen reads the new identity.
			WillingOXApp.savaCurrentUserData(WillingOXApp.userData);
			// Refreshes the checkmarks before navigation; the move to the chosen account does not
			// depend on it.
			rolesAdp.notifyDataSetChanged();
			if (jmpCoder == 0) {
				Intent intent = new Intent(WActRolesList.this, WActHome.class);
				startActAnim(intent);
				finish();
			} else {
				exitAct();
			}
		}
	};

	private View.OnClickListener ocl = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_btn_left:
				if (jmpCoder == 0) {
					Intent intent = new Intent(WActRolesList.this,
							WActHome.class);
					startActAnim(intent);
					finish();
				} else {
					exitAct();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Binds userList rows by position; getItem and getItemId are not used by this screen, whose
	 * item listener indexes userList itself.
	 */
	private class RolesListAdp extends BaseAdapter {

		private LayoutInflater layoutInflator;

		public RolesListAdp(Context context) {
			layoutInflator = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return userList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates and caches the child views in a ViewHold tag only for new rows; recycled
			// rows reuse the tag, so every field below must be reset on each bind.
			if (convertView == null) {
				ViewHold vh = new ViewHold();
				convertView = layoutInflator.inflate(
						R.layout.roleslist_item, null);
				vh.avatar = (RoundImageView) convertView
						.findViewById(R.id.group_indicator);
				vh.name = (TextView) convertView.findViewById(R.id.group_name);
				vh.num = (TextView) convertView
						.findViewById(R.id.group_textview_num);
				vh.cb = (ImageView) convertView
						.findViewById(R.id.grouptreeitem_cb);
				convertView.setTag(vh);
			}

			ViewHold vh = (ViewHold) convertView.getTag();
			vh.avatar.isCircle = 2;
			ImageLoader.getInstance().displayImage(
					userList.get(position).photo, vh.avatar,
					WillingOXApp.options);
			String roleName = "教师";
			// A usertype of 1 labels the row 教师, any other value 家长; the label and the account's
			// corpname go on a second line under the real name.
			if (1 != userList.get(position).usertype) {
				roleName = "家长";
			}
			vh.name.setText(userList.get(position).realname + " - " + roleName
					+ "\n" + userList.get(position).corpname);
			// For other jumpCode values the count view is never touched, so it keeps whatever
			// visibility the layout gives it.
			if (jmpCoder == 2) {
				// A count of 0 or below hides the badge but keeps its space, since INVISIBLE is
				// used rather than GONE.
				if (userList.get(position).msgNum > 0) {
					vh.num.setVisibility(View.VISIBLE);
					vh.num.setText(userList.get(position).msgNum + "");
				} else {
					vh.num.setVisibility(View.INVISIBLE);

				}
			}
			// Both branches set visibility, so a recycled row never keeps a checkmark from another
			// account.
			if (1 == userList.get(position).rolesActivate) {
				vh.cb.setVisibility(View.VISIBLE);
			} else {
				vh.cb.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		class ViewHold {

			RoundImageView avatar;
			TextView name, num;
			ImageView cb;
		}
	}

	/**
	 * 退出账号. * 参数: mobile,pwd,clientid
	 * 
	 * */
	private void exitAcc() {
		// Without a connection only a toast is shown and nothing is sent; the caller still clears
		// the local session afterwards.
		if (!NetsHelper.checkConnection(mContext)) {
			Toast.makeText(mContext, "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
			return;
		}
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("mobile", WillingOXApp.userData.userAcc));
		params.add(new BasicNameValuePair("pwd", WillingOXApp.userData.userPwd));
		params.add((new BasicNameValuePair("clientid", WillingOXApp.clientID)));
		waitingDialong(mContext, "正在退出登录...");
		new NetWorkHelper(WillingOXApp.URL + "mobileAp/loginOut.shtml", params,
				new NetWorkHelper.NetCallBack() {
					@Override
					public void onResponseSucceed(Header[] headers,
							String successMsg) {
						// The server's answer only decides whether to show an error toast; it has
						// no effect on the local logout.
						progressDialog.dismiss();
						try {
							JSONObject jsonObj = new JSONObject(successMsg);
							int resultcode = jsonObj.getInt("resultcode");
							// A resultcode of 0 is treated as success and shows nothing; any other
							// code is turned into text by NetWorkHelper.errorMsg.
							if (resultcode != 0) {
								Toast.makeText(mContext,
										NetWorkHelper.errorMsg(resultcode), 0)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onResponseFailed(String failMsg) {
						progressDialog.dismiss();
						Toast.makeText(mContext, failMsg, Toast.LENGTH_SHORT)
								.show();
					}
				});

	}

	private void finishAc() {
		Intent intentC = new Intent();
		// Broadcasts the "com.att.close" action so receivers listening for it can react before the
		// login screen opens.
		intentC.setAction("com.att.close");
		sendBroadcast(intentC);
		// The empty UserData replaces the current account in memory, and the null save clears the
		// stored current user.
		WillingOXApp.userData = new UserData();
		WillingOXApp.savaCurrentUserData(null);
		// Removes the cached login response and stored push messages, then clears the logged-in
		// flag and saves it.
		WillingOXApp.dbHelpser.delDataCahe("mobileAp/login.shtml");
		WillingOXApp.dbHelpser.delPushMsg();
		WillingOXApp.isLogIn = false;
		WillingOXApp.setIsLogIn();
		// 清除通知栏消息
		WillingOXApp.mNotificationManager.cancel(0);
		Intent intent = new Intent(mContext, WActLogIn.class);
		startActAnim(intent);
		finish();
		// The push service is stopped last, after the login screen has been started and this
		// activity finished.
		PushManager.getInstance().stopService(
				mContext.getApplicationContext());
	}

}
