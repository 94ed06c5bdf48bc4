/*
 * Registers a new account with a phone number, an SMS verification code and a password. Getting a
 * code validates the phone, calls GetCheckCode and starts the shared TimeCount countdown, which
 * disables the code button until it ends. A non-zero server result cancels that countdown early
 * and restores the button. The enter button validates every field and then calls Register, which
 * on resultcode 0 opens WActLogIn with the phone and finishes. The role popup is built on demand
 * from mStatueList, and its dismiss listener clears mStatuePop so that the next tap rebuilds it.
 */
package com.qx.fchj150301.willingox.act.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.BaseActivity;
import com.qx.fchj150301.willingox.network.NetWorkHelper;
import com.qx.fchj150301.willingox.network.NetsHelper;
import com.qx.fchj150301.willingox.tools.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 */
public class WActRegister extends BaseActivity implements View.OnClickListener {
	/**
	 * Tag for the Log.e call that dumps the verification-code response.
	 */
	private String TAG = "WActRegister";
	private Context mContext;

	private TextView tv_title, register_tv_statue;// 标题栏，身份选择
	private EditText register_et_tel, register_putcode, register_setpwd,
			register_comfirmpwd; // 手机号，验证码、输入密码、确认密码
	private Button btn_getcode, register_btn_enter;// 获取验证码、注册按钮

	/**
	 * Filled by iniDate with two role labels and shown by StatueAdapter in the role popup.
	 */
	private List<String> mStatueList = new ArrayList<String>();// 角色信息
	private StatueAdapter mAd = null;// 角色信息
	/**
	 * Null whenever no popup exists: it is created in initStatuePop and set back to null by its
	 * dismiss listener.
	 */
	private PopupWindow mStatuePop = null;// 角色窗口
	/**
	 * Passed straight to the PopupWindow constructor as the height in pixels, without density
	 * scaling.
	 */
	private int mPopWindowHeitht = 200;// 角色窗口高度
	/**
	 * Shared by the get-code click, GetCheckCode's error path and TimeCount.onFinish. Null means
	 * no countdown object is held, so the next click creates a new one.
	 */
	private TimeCount timer = null;// 定时器
	private String mUserPhone = null;// 注册手机号
	private int mUsertype = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wact_register);
		mContext = this;
		initView();
		iniDate();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.title_tv_text);
		tv_title.setText(getString(R.string.titlebar_register));
		register_tv_statue = (TextView) findViewById(R.id.register_tv_statue);
		register_et_tel = (EditText) findViewById(R.id.register_et_tel);
		btn_getcode = (Button) findViewById(R.id.btn_getcode);
		register_putcode = (EditText) findViewById(R.id.register_putcode);
		register_setpwd = (EditText) findViewById(R.id.register_setpwd);
		register_comfirmpwd = (EditText) findViewById(R.id.register_comfirmpwd);
		register_btn_enter = (Button) findViewById(R.id.register_btn_enter);

		// The role selector starts hidden but stays wired to onClick.
		register_tv_statue.setVisibility(View.GONE);
		register_tv_statue.setOnClickListener(this);
		btn_getcode.setOnClickListener(this);
		register_btn_enter.setOnClickListener(this);
	}

	private void iniDate() {
		// 状态
		mStatueList.add("家长");
		mStatueList.add("教师");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_tv_statue:
			popOrderWindow();
			break;
		case R.id.btn_getcode:
			// The phone is trimmed before validation and kept in mUserPhone, which the register
			// success path later puts into the login intent.
			mUserPhone = register_et_tel.getText().toString().trim();
			if (!Util.checkPhone(mUserPhone)) {
				Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_LONG)
						.show();
				return;
			}
			// The countdown starts right after the request call, whatever its outcome, including
			// when GetCheckCode returns early because there is no connection.
			GetCheckCode(mUserPhone);
			if (timer == null) {
				// Total length comes from WillingOXApp.VOCODETIME, and the 1000 ms interval makes
				// each tick show whole remaining seconds on the button.
				timer = new TimeCount(WillingOXApp.VOCODETIME, 1000);// 构造CountDownTimer对象
			}
			timer.start();
			break;

		case R.id.register_btn_enter:
			// 角色身份
			String statue = register_tv_statue.getText().toString().trim();
			mUserPhone = register_et_tel.getText().toString().trim();
			String codeNum = register_putcode.getText().toString().trim();
			String setpwd = register_setpwd.getText().toString().trim();
			String confirmpwd = register_comfirmpwd.getText().toString().trim();
			// Checks run in a fixed order: phone, code, password, then the confirm match. The
			// first failure shows a toast and returns, so Register is reached only when all four
			// pass.
			if (!Util.checkPhone(mUserPhone)) {
				Toast.makeText(mContext, "请输入正确的手机号", Toast.LENGTH_LONG)
						.show();
				return;
			}
			if (Util.isEmpty(codeNum)) {
				Toast.makeText(mContext, "验证码不能为空", Toast.LENGTH_LONG).show();
				return;
			}
			// The empty-password message is shown whenever Util.checkPwd returns true for the
			// trimmed password.
			if (Util.checkPwd(setpwd)) {
				Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_LONG).show();
				return;
			}
			// Both passwords are compared after trimming, so surrounding spaces never cause a
			// mismatch.
			if (!setpwd.equals(confirmpwd)) {
				Toast.makeText(mContext, "请确认密码", Toast.LENGTH_LONG).show();
				return;
			}
			Register(mUserPhone, codeNum, setpwd);

			break;

		default:
			break;
		}
	}

	/**
	 * popOrderWindow: 弹出身份选择窗口
	 */
	protected void popOrderWindow() {
		// The popup is built on first use, or again after a dismiss has cleared the reference.
		if (mStatuePop == null) {
			initStatuePop();
			mStatuePop.showAsDropDown(register_tv_statue);
		}
		mStatuePop.showAsDropDown(register_tv_statue);
	}

	/**
	 * 初始化身份选择窗口
	 */
	private void initStatuePop() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.pop_register_statue, null);
		mStatuePop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				mPopWindowHeitht, true);
		// The popup gets a background drawable, which older platform versions need before a
		// PopupWindow closes on an outside touch.
		mStatuePop.setBackgroundDrawable(new BitmapDrawable());
		mStatuePop
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					// Clearing the reference here is what makes popOrderWindow rebuild the popup
					// the next time it is opened.
					public void onDismiss() {
						mStatuePop = null;
					}
				});
		ListView mStatueListView = (ListView) view
				.findViewById(R.id.listView_statue);
		mAd = new StatueAdapter(mContext, mStatueList);
		mStatueListView.setAdapter(mAd);
		mStatueListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// Dismissing first runs the listener that nulls mStatuePop, so the chosen label is
				// read from mStatueList, not from the popup.
				mStatuePop.dismiss();
				String statue = mStatueList.get(position);
				register_tv_statue.setText(statue);

			}
		});
	}

	// 获取验证码
	private void GetCheckCode(String acc) {
		if (!NetsHelper.checkConnection(this)) {
			Toast.makeText(this, "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
		} else {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobile", acc));
			waitingDialong(this, "正在发送...");
			new NetWorkHelper(WillingOXApp.URL
					+ "mobileAp/getCheckCode.shtml", params,
					new NetWorkHelper.NetCallBack() {
						@Override
						public void onResponseSucceed(Header[] headers,
								String response) {
							progressDialog.dismiss();
							// The account is stored before resultcode is checked, so a server
							// error still leaves it in userData.
							WillingOXApp.userData.userAcc = acc;
							try {
								JSONObject jsonObj = new JSONObject(response);
								int resultcode = jsonObj.getInt("resultcode");
								Log.e(TAG,
										"JSON.toJSONString(jsonObj) ="
												+ JSON.toJSONString(jsonObj));
								if (resultcode != 0) {
									Toast.makeText(WActRegister.this,
											NetWorkHelper.errorMsg(resultcode),
											Toast.LENGTH_SHORT).show();
									// On a server error the countdown stops and the button is
									// restored, so the user can ask again at once. Setting timer
									// to null makes the next click build a fresh one.
									if (timer != null) {
										timer.cancel();
										btn_getcode.setEnabled(true);
										btn_getcode.setText("获取验证码");
										timer = null;
									}
								} else {
									Toast.makeText(WActRegister.this, "正在发送",
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								// A parse failure only prints a stack trace; the countdown keeps
								// running until it finishes.
								progressDialog.dismiss();
								e.printStackTrace();
							}
						}

						@Override
						public void onResponseFailed(String response) {
							progressDialog.dismiss();
							Toast.makeText(WActRegister.this, response,
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	// 注册
	private void Register(String acc, String code_num, String pwd) {
		if (!NetsHelper.checkConnection(this)) {
			Toast.makeText(this, "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
		} else {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobile", acc));
			params.add(new BasicNameValuePair("code_num", code_num));
			params.add(new BasicNameValuePair("pwd", pwd));
			waitingDialong(this, "正在注册...");
			new NetWorkHelper(WillingOXApp.URL
					+ "mobileAp/register.shtml", params, new NetWorkHelper.NetCallBack() {
				@Override
				public void onResponseSucceed(Header[] headers, String response) {
					progressDialog.dismiss();
					// Account and password are stored in userData before resultcode is checked, so
					// they are saved even when registration is refused.
					WillingOXApp.userData.userAcc = acc;
					WillingOXApp.userData.userPwd = pwd;
					try {
						JSONObject jsonObj = new JSONObject(response);
						int resultcode = jsonObj.getInt("resultcode");
						if (resultcode != 0) {
							Toast.makeText(WActRegister.this,
									NetWorkHelper.errorMsg(resultcode),
									Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent(WActRegister.this,
									WActLogIn.class);
							// mUserPhone is the trimmed phone set in onClick just before Register
							// was called.
							intent.putExtra("userPhone", mUserPhone);
							intent.putExtra("jumpCode", 1);
							startActAnim(intent);
							finish();
						}
					} catch (JSONException e) {
						// A response that cannot be parsed gets a generic try-again toast and
						// keeps the user on this screen.
						progressDialog.dismiss();
						e.printStackTrace();
						Toast.makeText(WActRegister.this, "注册失败,请稍后重试",
								Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onResponseFailed(String response) {
					progressDialog.dismiss();
					Toast.makeText(WActRegister.this, response,
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * TimeCount: 验证码倒计时定时器
	 */
	class TimeCount extends CountDownTimer {
		/**
		 * The base class handles the timing; this subclass only updates btn_getcode on each tick
		 * and at the end.
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_getcode.setText("获取验证码");
			btn_getcode.setEnabled(true);
			timer = null;
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_getcode.setEnabled(false);
			btn_getcode.setText(millisUntilFinished / 1000 + "s");
		}
	}

	/**
	 * Shows each role string in one row, reusing recycled row views through a ViewHolder kept in
	 * the view's tag.
	 */
	class StatueAdapter extends BaseAdapter {
		private Context mContext;// 上下文对象
		private List<String> mlist;// 封装实体

		public StatueAdapter(Context mContext, List<String> mlist) {
			super();
			this.mContext = mContext;
			this.mlist = mlist;
		}

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position, since the list holds plain strings.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			View nview = convertView;
			// A row is inflated only when there is no recycled view, so findViewById runs once per
			// row view; later reuse reads the holder back from the tag.
			if (convertView == null) {
				mViewHolder = new ViewHolder();
				nview = LayoutInflater.from(mContext).inflate(
						R.layout.pop_register_statue_item, null);
				mViewHolder.tv_statueNm = (TextView) nview
						.findViewById(R.id.tv_statueNm);
				nview.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) nview.getTag();
			}

			String bean = mlist.get(position);
			mViewHolder.tv_statueNm.setText(bean);

			return nview;
		}

		class ViewHolder {

			private TextView tv_statueNm;// 名称
		}
	}
}
