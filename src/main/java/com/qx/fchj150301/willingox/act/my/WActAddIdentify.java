/*
 * Lets a logged-in user add another role. On start it loads a school list from the server, offers
 * drop-down pickers for school, identity and relation, and posts the chosen values to a
 * registration endpoint. Picker choices are kept in shared fields (mSchoolId, mUserType) and in
 * the tapped TextView, and the identity choice changes which extra input rows are shown. The
 * submit branch of onClick checks those fields before Registeruser sends them. On success the
 * reply is cached under the login key and the role list screen opens.
 */
package com.qx.fchj150301.willingox.act.my;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.BaseActivity;
import com.qx.fchj150301.willingox.entity.MySchoolBean;
import com.qx.fchj150301.willingox.network.NetWorkHelper;
import com.qx.fchj150301.willingox.network.NetsHelper;
import com.qx.fchj150301.willingox.tools.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加角色的界面
 */
public class WActAddIdentify extends BaseActivity implements View.OnClickListener {
	private String TAG = "WActAddIdentify.java";

	private Context mContext;
	private Button btn_left, btn_right;
	private TextView tv_title;
	private EditText et_nickname, et_classno, et_studentid, et_gradeid;
	private TextView et_school, et_identify, et_relation, et_subject;
	/**
	 * Filled only when the school-list request in GetEcList succeeds; it stays empty when offline
	 * or when the request fails, and the school picker then has no rows.
	 */
	private List<MySchoolBean> mStatueListSchool = new ArrayList<MySchoolBean>();
	private List<String> mStatueListIdentify = new ArrayList<String>();
	private List<String> mStatueListSubject = new ArrayList<String>();
	private List<String> mRelationListSubject = new ArrayList<String>();
	private StatueAdapter mAd = null;
	private SchoolAdapter mschoolAd = null;
	private PopupWindow mStatuePop = null;
	/**
	 * Popup height in pixels, recomputed on each initStatuePop call: 190 by default, or 270 when
	 * the chosen list has more than two entries.
	 */
	private int mPopWindowHeitht = 200;
	/**
	 * -1 means no identity has been chosen yet and blocks submission; only the identity picker
	 * changes it.
	 */
	private int mUserType = -1;// 身份类型 0：家长 1：老师
	private LinearLayout linearLayout_classno, linearLayout_gradeid, linearLayout_relation, linearLayout_studentid,
			linearLayout_subject;
	/**
	 * Stays empty until a school row is tapped, and the submit check rejects the empty value.
	 */
	private String mSchoolId = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wact_add_identify);
		mContext = this;
		initWidget();
		iniIdentifyDate();
		iniSubjectDate();
		iniRelationDate();
		// The school list arrives asynchronously, so a school picker built before the reply uses
		// the empty initial list.
		GetEcList();
	}

	// 初始化控件
	private void initWidget() {
		btn_left = (Button) findViewById(R.id.title_btn_left);
		btn_right = (Button) findViewById(R.id.title_btn_right);
		tv_title = (TextView) findViewById(R.id.title_tv_text);
		tv_title.setText("添加角色");
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(this);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setOnClickListener(this);
		btn_right.setBackgroundResource(R.drawable.iconfont_duigou);

		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_school = (TextView) findViewById(R.id.et_school);
		et_identify = (TextView) findViewById(R.id.et_identify);
		linearLayout_classno = (LinearLayout) findViewById(R.id.linearLayout_classno);
		linearLayout_relation = (LinearLayout) findViewById(R.id.linearLayout_relation);
		linearLayout_studentid = (LinearLayout) findViewById(R.id.linearLayout_studentid);
		linearLayout_gradeid = (LinearLayout) findViewById(R.id.linearLayout_gradeid);
		et_classno = (EditText) findViewById(R.id.et_classno);
		et_relation = (TextView) findViewById(R.id.et_relation);
		et_studentid = (EditText) findViewById(R.id.et_studentid);
		et_gradeid = (EditText) findViewById(R.id.et_gradeid);
		et_school.setOnClickListener(this);
		et_identify.setOnClickListener(this);
		et_relation.setOnClickListener(this);
		// All role-specific rows start hidden but still take up layout space (INVISIBLE); the
		// identity picker later switches each one between VISIBLE and GONE.
		linearLayout_classno.setVisibility(View.INVISIBLE);
		linearLayout_relation.setVisibility(View.INVISIBLE);
		linearLayout_studentid.setVisibility(View.INVISIBLE);
		linearLayout_gradeid.setVisibility(View.INVISIBLE);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		// 返回上一个界面
		case R.id.title_btn_left:
			exitAct();
			break;

		// 提交角色信息
		case R.id.title_btn_right:
			// Checks run in this order and stop at the first failure: nickname, school, identity,
			// then relation for parents (type 0) only. Class number, student id and grade are
			// optional.
			String username = et_nickname.getText().toString().trim();

			String relation = et_relation.getText().toString().trim();

			String classid = et_classno.getText().toString().trim();// 班级号
			if (Util.isEmpty(classid)) {
				// An empty class number is sent as "0". For example, a parent, whose class row is
				// hidden, submits classId=0.
				classid = "0";
			}

			if (Util.isEmpty(username)) {
				Toast.makeText(mContext, "请填写昵称", Toast.LENGTH_LONG).show();
			} else if (Util.isEmpty(String.valueOf(mSchoolId))) {
				Toast.makeText(mContext, "请选择学校", Toast.LENGTH_LONG).show();
			} else if (mUserType == -1) {
				Toast.makeText(mContext, "请选择身份类型", Toast.LENGTH_LONG).show();
			} else if (mUserType == 0 && Util.isEmpty(relation)) {
				Toast.makeText(mContext, "请选择亲情关系", Toast.LENGTH_LONG).show();
			} else {
				Log.e(TAG, "提交之前 mSchoolId  ==" + mSchoolId);
				// These keys are exactly the ones Registeruser reads back, so renaming one here
				// without renaming it there sends a null value for that parameter.
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobile", WillingOXApp.userData.userAcc);
				map.put("usertype", String.valueOf(mUserType));
				map.put("schoolId", String.valueOf(mSchoolId));
				map.put("userName", username);
				map.put("classId", classid);
				// Student id and grade are sent even when their rows are hidden, so they carry
				// whatever text is left in those fields, often empty.
				map.put("userbh", et_studentid.getText().toString().trim());
				map.put("userRelative", relation);
				map.put("grade", et_gradeid.getText().toString().trim());
				Registeruser(map);
			}

			break;
		case R.id.et_school:
			// Flags 0, 1 and 3 pick the school, identity and relation lists in initStatuePop; the
			// same popup field serves all three.
			popOrderWindow(0, et_school);
			break;
		case R.id.et_identify:
			popOrderWindow(1, et_identify);
			break;
		case R.id.et_relation:
			popOrderWindow(3, et_relation);
			break;
		default:
			break;
		}
	}

	private void iniIdentifyDate() {
		mStatueListIdentify.add("家长");
		mStatueListIdentify.add("教师");
	}

	private void iniSubjectDate() {
		mStatueListSubject.add("语文");
		mStatueListSubject.add("历史");
		mStatueListSubject.add("英语");
		mStatueListSubject.add("数学");
	}

	private void iniRelationDate() {
		mRelationListSubject.add("父亲");
		mRelationListSubject.add("母亲");
		mRelationListSubject.add("其他");
	}

	/**
	 * flag == 0下拉框显示学校，flag == 1下拉框显示身份，flag == 3显示亲情关系
	 */
	// 弹出popWindow
	protected void popOrderWindow(int flag, final TextView tv) {
		// A popup for the given flag is built only when none exists. The dismiss listener nulls
		// the field, so the next tap builds a new popup with the list for that tap's flag.
		if (mStatuePop == null) {
			initStatuePop(flag, tv);
			mStatuePop.showAsDropDown(tv);
		}
		mStatuePop.showAsDropDown(tv);
	}

	/**
	 * 下拉选择弹出窗口
	 */
	private void initStatuePop(final int flag, final TextView tv) {
		// Example: the relation list has 3 entries, so flag 3 gives 270; the identity list has 2,
		// so flag 1 stays at 190.
		mPopWindowHeitht = 190;
		if (flag == 0) {
			if (mStatueListSchool.size() > 2) {
				mPopWindowHeitht = 270;
			}
		} else if (1 == flag) {
			if (mStatueListIdentify.size() > 2) {
				mPopWindowHeitht = 270;
			}
		} else if (3 == flag) {
			if (mRelationListSubject.size() > 2) {
				mPopWindowHeitht = 270;
			}
		}

		View view = LayoutInflater.from(mContext).inflate(R.layout.pop_register_statue, null);
		// Full width and focusable, so a touch outside or the back key can dismiss it.
		mStatuePop = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, mPopWindowHeitht, true);
		mStatuePop.setBackgroundDrawable(new BitmapDrawable());// 响应返回键必须的语句
		mStatuePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				// Nulling the field on every dismissal lets popOrderWindow build a popup for a
				// different picker next time.
				mStatuePop = null;
			}
		});
		ListView mStatueListView = (ListView) view.findViewById(R.id.listView_statue);// 查找页面listView资源

		// 有关学校事件选择
		if (flag == 0) {
			mschoolAd = new SchoolAdapter(mContext, mStatueListSchool);// 设置适配器
			mStatueListView.setAdapter(mschoolAd);// 设置listview数据源
		}
		// 有关身份选择
		else if (1 == flag) {
			mAd = new StatueAdapter(mContext, mStatueListIdentify);// 设置适配器
			mStatueListView.setAdapter(mAd);// 设置listview数据源
		}
		// 有关亲属关系选择
		else if (3 == flag) {
			mAd = new StatueAdapter(mContext, mRelationListSubject);// 设置适配器
			mStatueListView.setAdapter(mAd);// 设置listview数据源
		}

		mStatueListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View itemView, int position, long id) {
				// Dismissing first also nulls mStatuePop through the dismiss listener. The flag,
				// the target view and the lists come from the enclosing call and fields.
				mStatuePop.dismiss();
				String str = null;
				if (flag == 0) {
					str = mStatueListSchool.get(position).getName();
					// Only the id is submitted; the name is just shown in the tapped view.
					mSchoolId = mStatueListSchool.get(position).getId();
					Log.e(TAG, "str  mSchoolName==" + str + ",mSchoolId  =" + mSchoolId);
				} else if (1 == flag) {

					str = mStatueListIdentify.get(position);
					// The identity text sets the user type. The first entry gives 0 and shows the
					// relation and grade rows; the second gives 1 and shows the class number and
					// student id rows.
					if ("家长".equals(str)) {
						mUserType = 0;
						linearLayout_classno.setVisibility(View.GONE);
						linearLayout_relation.setVisibility(View.VISIBLE);
						linearLayout_studentid.setVisibility(View.GONE);
						linearLayout_gradeid.setVisibility(View.VISIBLE);
					} else if ("教师".equals(str)) {
						mUserType = 1;
						linearLayout_classno.setVisibility(View.VISIBLE);
						linearLayout_relation.setVisibility(View.GONE);
						linearLayout_studentid.setVisibility(View.VISIBLE);
						linearLayout_gradeid.setVisibility(View.GONE);
					}

				} else if (3 == flag) {
					str = mRelationListSubject.get(position);
				}
				// The chosen text goes into the tapped view. For the relation picker, that view is
				// where the submit handler reads the value back.
				tv.setText(str);
			}
		});
	}

	/** 获取学校列表 */
	private void GetEcList() {
		// When offline, only a toast appears and the school list stays empty; nothing here retries
		// later.
		if (!NetsHelper.checkConnection(mContext)) {
			Toast.makeText(mContext, "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
		} else {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			new NetWorkHelper(WillingOXApp.URL + "mobileAp/getEcList.shtml", params, new NetWorkHelper.NetCallBack() {
				public void onResponseSucceed(Header[] headers, String response) {
					try {
						JSONObject jsonObj = new JSONObject(response);
						int resultcode = jsonObj.getInt("resultcode");
						// Only resultcode 0 replaces the school list; any other code is shown as a
						// message from NetWorkHelper.errorMsg.
						if (resultcode != 0) {
							Toast.makeText(mContext, NetWorkHelper.errorMsg(resultcode), Toast.LENGTH_SHORT).show();
						} else {
							JSONArray ja = jsonObj.getJSONArray("list");
							// A new list object replaces the field. An adapter built earlier keeps
							// the old list until a new popup creates a new adapter.
							mStatueListSchool = new NetsHelper().jsonToSchoolData(ja);
							Log.e(TAG, "mStatueListSchool.size()  ==" + mStatueListSchool.size());

							Log.e(TAG, "mStatueListSchool.toString  ==" + JSON.toJSONString(mStatueListSchool));
						}

					} catch (JSONException e) {
						// A malformed reply is only logged; the user sees no message and the
						// school list is left as it was.
						e.printStackTrace();
					}
				}

				public void onResponseFailed(String response) {
					Toast.makeText(mContext, response, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Copies the eight submit values into form parameters and posts them. A progress dialog covers
	 * the request and is dismissed on each callback path.
	 */
	private void Registeruser(Map<String, String> map) {
		if (!NetsHelper.checkConnection(mContext)) {
			Toast.makeText(mContext, "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
		} else {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("mobile", map.get("mobile")));
			params.add(new BasicNameValuePair("usertype", map.get("usertype")));
			params.add(new BasicNameValuePair("schoolId", map.get("schoolId")));
			params.add(new BasicNameValuePair("userName", map.get("userName")));
			params.add(new BasicNameValuePair("classId", map.get("classId")));
			params.add(new BasicNameValuePair("userbh", map.get("userbh")));
			params.add(new BasicNameValuePair("userRelative", map.get("userRelative")));
			params.add(new BasicNameValuePair("grade", map.get("grade")));

			waitingDialong(this, "正在添加角色...");
			new NetWorkHelper(WillingOXApp.URL + "mobileAp/registeruser.shtml", params,
					new NetWorkHelper.NetCallBack() {
						public void onResponseSucceed(Header[] headers, String response) {
							progressDialog.dismiss();

							try {
								JSONObject jsonObj = new JSONObject(response);
								int resultcode = jsonObj.getInt("resultcode");
								if (resultcode != 0) {
									Toast.makeText(mContext, NetWorkHelper.errorMsg(resultcode), Toast.LENGTH_SHORT)
											.show();
								} else {
									Toast.makeText(mContext, "添加角色成功", Toast.LENGTH_SHORT).show();

									JSONArray ja = jsonObj.getJSONArray("list");
									Log.e(TAG, "ja.length  ==" + ja.length());
									// The registration reply is stored under the same cache key
									// used for the login response.
									WillingOXApp.dbHelpser.saveDataCache("mobileAp/login.shtml", response);
									Intent intent = new Intent(WActAddIdentify.this, WActRolesList.class);
									startActAnim(intent);
									// Finishing removes this screen, so going back from the role
									// list does not return to the filled form.
									finish();

								}

							} catch (JSONException e) {
								progressDialog.dismiss();
								e.printStackTrace();
							}
						}

						public void onResponseFailed(String response) {
							progressDialog.dismiss();
							Toast.makeText(mContext, response, Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	/**
	 * 身份适配器
	 */
	class StatueAdapter extends BaseAdapter {
		/**
		 * Shows plain strings, one per row, in the picker popup. It holds a reference to the
		 * caller's list, so position i maps straight to the list entry the click handler reads.
		 */
		class ViewHolder {
			private TextView tv_statueNm;
		}

		private Context mContext;
		private List<String> mlist;

		public StatueAdapter(Context mContext, List<String> mlist) {
			this.mContext = mContext;
			this.mlist = mlist;

		}

		public int getCount() {
			return mlist.size();
		}

		public Object getItem(int position) {
			return mlist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// 一个ViewHolder对象装数据
			ViewHolder myViewHolder = null;
			// Each row view is inflated once and reused when it comes back as convertView. The
			// holder stored in its tag saves looking up the TextView again.
			if (convertView == null) {
				// 懒加载
				myViewHolder = new ViewHolder();
				// 把xml资源文件找出来
				convertView = LayoutInflater.from(mContext).inflate(R.layout.pop_register_statue_item, null);
				// 找各个资源
				myViewHolder.tv_statueNm = (TextView) convertView.findViewById(R.id.tv_statueNm);
				// 保存viewholder
				convertView.setTag(myViewHolder);
			} else {
				// 对象暂存一下
				myViewHolder = (ViewHolder) convertView.getTag();

			}

			myViewHolder.tv_statueNm.setText(mlist.get(position));
			return convertView;
		}
	}

	/**
	 * 学校适配器
	 */
	class SchoolAdapter extends BaseAdapter {
		/**
		 * Uses the same row layout as StatueAdapter, but each row shows the school's name; the
		 * click handler reads the id from the same position.
		 */
		class ViewHolder {
			private TextView tv_statueNm;
		}

		private Context mContext;
		private List<MySchoolBean> mlist;

		public SchoolAdapter(Context mContext, List<MySchoolBean> mlist) {
			this.mContext = mContext;
			this.mlist = mlist;

		}

		public int getCount() {
			return mlist.size();
		}

		public Object getItem(int position) {
			return mlist.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// 一个ViewHolder对象装数据
			ViewHolder myViewHolder = null;
			if (convertView == null) {
				// 懒加载
				myViewHolder = new ViewHolder();
				// 把xml资源文件找出来
				convertView = LayoutInflater.from(mContext).inflate(R.layout.pop_register_statue_item, null);
				// 找各个资源
				myViewHolder.tv_statueNm = (TextView) convertView.findViewById(R.id.tv_statueNm);
				// 保存viewholder
				convertView.setTag(myViewHolder);
			} else {
				// 对象暂存一下
				myViewHolder = (ViewHolder) convertView.getTag();

			}

			myViewHolder.tv_statueNm.setText(mlist.get(position).getName());
			return convertView;
		}
	}
}
