/*
 * Shows the user's profile and submits edits to email, QQ and blog. onCreate runs initWidget,
 * which binds views, hides the sex and subject rows, and shows parent-only or teacher-only rows by
 * WillingOXApp.userData.usertype (0 is parent, anything else teacher). It then runs initValue,
 * which copies the read-only fields from that same shared userData. Tapping "完成" starts one
 * EditInfo request per editable field, with types 0, 1 and 2, then finishes. onActivityResult
 * takes result code 2 with "flag" and "data" extras, the shape WActMyInfoEmailQQBlog returns, and
 * writes the data into the matching field.
 */
package com.qx.fchj150301.willingox.act.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class WActMyInfo extends BaseActivity implements View.OnClickListener {
	private Button btn_left;
	private Button btn_right;
	private TextView tv_title;

	private TextView tv_nickname;
	private TextView tv_sex;
	private TextView tv_school;
	private TextView tv_identity;
	private TextView tv_subject;
	private TextView tv_tel;
	private TextView tv_classno;
	private TextView tv_studentid;
	private TextView tv_relation;
	private TextView tv_grade;
	private EditText tv_email;
	private EditText tv_qq;
	private EditText tv_blog;

	private LinearLayout linearLayout_sex;
	private LinearLayout linearLayout_subject;
	private LinearLayout linearLayout_grade;
	private LinearLayout linearLayout_classno;
	private LinearLayout linearLayout_studentid;
	private LinearLayout linearLayout_relation;
	private LinearLayout linearlayout_addidentify;

	private Context mContext;

	private String TAG = "WActMyInfo";

	/**
	 * Trimmed field values captured when "完成" is tapped; they start empty.
	 */
	private String mEmail = "";
	private String mQQ = "";
	private String mBlog = "";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.wact_my_info);
		// Kept so the anonymous network callbacks and Toasts can reach the activity.
		mContext = WActMyInfo.this;
		// initWidget must run first because initValue writes into the views it finds.
		initWidget();
		initValue();
	}

	/**
	 * 初始化组件
	 */
	private void initWidget() {
		// 标题
		btn_left = (Button) findViewById(R.id.title_btn_left);
		btn_right = (Button) findViewById(R.id.title_btn_right);
		tv_title = (TextView) findViewById(R.id.title_tv_text);
		tv_title.setText("我的资料");
		// 标题-返回
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(this);
		// "完成"按钮
		btn_right.setText("完成");
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setOnClickListener(this);

		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_school = (TextView) findViewById(R.id.tv_school);
		tv_identity = (TextView) findViewById(R.id.tv_identity);
		tv_subject = (TextView) findViewById(R.id.tv_subject);
		tv_classno = (TextView) findViewById(R.id.tv_classno);
		tv_studentid = (TextView) findViewById(R.id.tv_studentid);
		linearlayout_addidentify = (LinearLayout) findViewById(R.id.linearlayout_addidentify);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_relation = (TextView) findViewById(R.id.tv_relation);
		tv_grade = (TextView) findViewById(R.id.tv_grade);

		linearLayout_sex = (LinearLayout) findViewById(R.id.linearLayout_sex);
		linearLayout_subject = (LinearLayout) findViewById(R.id.linearLayout_subject);
		linearLayout_classno = (LinearLayout) findViewById(R.id.linearLayout_classno);
		linearLayout_studentid = (LinearLayout) findViewById(R.id.linearLayout_studentid);
		linearLayout_relation = (LinearLayout) findViewById(R.id.linearLayout_relation);
		linearLayout_grade = (LinearLayout) findViewById(R.id.linearLayout_grade);

		linearLayout_sex.setVisibility(View.GONE);// 性别
		linearLayout_subject.setVisibility(View.GONE);// 科目

		// The same usertype test in initValue decides which of these rows get text, so the two
		// places must stay in step.
		if (WillingOXApp.userData.usertype == 0) {// 家长
			linearLayout_classno.setVisibility(View.GONE);// 班级
			linearLayout_studentid.setVisibility(View.GONE);// 学号
			linearLayout_relation.setVisibility(View.VISIBLE);// 关系
			linearLayout_grade.setVisibility(View.VISIBLE);// 年级
		} else {// 老师
			linearLayout_classno.setVisibility(View.VISIBLE);// 班级
			linearLayout_studentid.setVisibility(View.VISIBLE);// 学号
			linearLayout_relation.setVisibility(View.GONE);// 关系
			linearLayout_grade.setVisibility(View.GONE);// 年级
		}

		tv_email = (EditText) findViewById(R.id.tv_email);
		tv_qq = (EditText) findViewById(R.id.tv_qq);
		tv_blog = (EditText) findViewById(R.id.tv_blog);

		linearlayout_addidentify.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initValue() {
		Log.e(TAG, "WActMyInfo  取用户信息 =" + WillingOXApp.userData.toString());
		tv_nickname.setText(WillingOXApp.userData.realname);
		tv_school.setText(WillingOXApp.userData.corpname);
		// Only 0 means parent; every other usertype is labelled teacher.
		tv_identity.setText(WillingOXApp.userData.usertype == 0 ? "家长" : "教师");
		if (WillingOXApp.userData.usertype == 0) {// 家长
			tv_relation.setText(WillingOXApp.userData.userRelative);
			tv_grade.setText(WillingOXApp.userData.grade);
		} else {// 老师
			tv_classno.setText(WillingOXApp.userData.classid);
			tv_studentid.setText(WillingOXApp.userData.userbh);
		}

		// The phone row shows userAcc for both user types.
		tv_tel.setText(WillingOXApp.userData.userAcc);

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.title_btn_left:
			exitAct();
			break;
		case R.id.title_btn_right:
			// Empty fields are still sent, as empty text, since nothing here checks for blanks.
			mEmail = tv_email.getText().toString().trim();
			mQQ = tv_qq.getText().toString().trim();
			mBlog = tv_blog.getText().toString().trim();
			/**
			 * 0邮箱 1QQ 2博客
			 */
			EditInfo(0, mEmail);
			EditInfo(1, mQQ);
			EditInfo(2, mBlog);
			finish();
			break;
		// Opens WActAddIdentify with plain startActivity, so no result comes back through
		// onActivityResult.
		case R.id.linearlayout_addidentify:
			intent = new Intent(WActMyInfo.this, WActAddIdentify.class);
			startActivity(intent);
			break;

		}
	}

	/**
	 * @param type
	 *            0邮箱 1QQ 2博客
	 */
	private void EditInfo(int type, String text) {
		// When offline only a toast is shown; the value is not kept or retried.
		if (!NetsHelper.checkConnection(mContext)) {
			Toast.makeText(mContext, "无网络,请检查网络是否打开!", 0).show();
		} else {
			ArrayList<NameValuePair> mPostParams = new ArrayList<NameValuePair>();
			mPostParams.add(new BasicNameValuePair("userid",
					WillingOXApp.userData.userid));
			// type selects which field the server updates: 0 email, 1 QQ, 2 blog.
			mPostParams.add(new BasicNameValuePair("type", String
					.valueOf(type)));
			mPostParams.add(new BasicNameValuePair("text", text));
			// Each call opens its own waiting dialog, and its callback dismisses progressDialog.
			waitingDialong(mContext, "正在修改我的资料...");
			Log.e("WActMyInfo.java", "WActMyInfo  EditInfo requestParams ==userid ="
					+ WillingOXApp.userData.userid
					+ ",type=="
					+ String.valueOf(type) + ",text==" + text);
			new NetWorkHelper(WillingOXApp.URL + "mobileAp/editInfo.shtml",
					mPostParams, new NetWorkHelper.NetCallBack() {
						@Override
						public void onResponseSucceed(Header[] headers,
								String response) {
							progressDialog.dismiss();
							try {
								JSONObject jsonObj = new JSONObject(response);
								int resultcode = jsonObj.getInt("resultcode");
								// A non-zero resultcode is turned into a message by
								// NetWorkHelper.errorMsg; zero gives the success toast.
								if (resultcode != 0) {
									Toast.makeText(mContext,
											NetWorkHelper.errorMsg(resultcode),
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(mContext, "修改我的资料成功",
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								progressDialog.dismiss();
								e.printStackTrace();
							}
						}

						@Override
						public void onResponseFailed(String errorMsg) {
							progressDialog.dismiss();
							Toast.makeText(mContext, errorMsg,
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	/**
	 * 此函数接收在跳转Activity时传回的数据 参数 是等待响应的onActivityResult
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Matches on resultCode, not requestCode, so any returning screen that sets result 2 is
		// handled here.
		switch (resultCode) {
		case 2:// 以此值作为判断
			String flag = data.getStringExtra("flag");
			String dataResult = data.getStringExtra("data");
			// A flag other than email, qq or blog leaves all three fields unchanged.
			if ("email".equals(flag)) {
				tv_email.setText(dataResult);
			} else if ("qq".equals(flag)) {
				tv_qq.setText(dataResult);
			} else if ("blog".equals(flag)) {
				tv_blog.setText(dataResult);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void exitAct() {
		finish();
		overridePendingTransition(R.anim.act_dync_in_from_left,
				R.anim.act_dync_out_to_right);
	}
}
