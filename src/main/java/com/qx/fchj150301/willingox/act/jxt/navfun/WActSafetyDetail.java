/*
 * Shows one user's card-swipe records for a month on a calendar, with a list for the selected day.
 * getSafetyData sends userid and the first and last day of currdate's month. On a non-empty
 * result, parseJson keeps the returned list, marks each carddate on the calendar and redraws it.
 * Tapping a day sets dateKey, and the adapter scans the kept list for the entry with that carddate
 * and shows its cardrec records by type and time. Month arrows, the month-picker dialog,
 * onNewIntent and a broadcast with msgType 6 change currdate or userid and then call getSafetyData
 * again. If preferences hold a background image URL, it is loaded into the root layout.
 */
package com.qx.fchj150301.willingox.act.jxt.navfun;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.BaseActivity;
import com.qx.fchj150301.willingox.customview.CalendarView;
import com.qx.fchj150301.willingox.entity.SafetyDate;
import com.qx.fchj150301.willingox.network.NetWorkHelper;
import com.qx.fchj150301.willingox.network.NetsHelper;
import com.qx.fchj150301.willingox.tools.PreUtils;
import com.qx.fchj150301.willingox.tools.Util;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WActSafetyDetail extends BaseActivity {
	public static boolean isForeground = false; // 判断当前Activity生命周期
	private String TAG = "WActSafetyDetail";
	private Context mContext;

	private LinearLayout linearLayout_parent_safety;
	/**
	 * Picasso keeps only a weak reference to a Target, so it is held in this field to stay alive
	 * until the bitmap arrives.
	 */
	private Target mBgTarget;
	private Button btn_left; // 标题返回按钮
	private Button btn_right; // 标题发送按钮
	private TextView tv_title; // 标题
	private String userid;

	private TextView tv_shm; // 选择日期
	private CalendarView hdCalendarView; // 日历盘
	private ListView listView; // 显示列表
	private ListItemAdp listAdp; // listview适配器
	/**
	 * Holds the last non-empty "list" from the server; each element carries carddate and its
	 * cardrec array. It is not replaced when a reply has an error or an empty list.
	 */
	private JSONArray classJSONArray; // 日历返回来的数组

	/**
	 * Holds twelve yyyy-MM labels, rebuilt each time the month dialog opens.
	 */
	private String[] months;
	private SimpleDateFormat sdf; // 日期格式化
	private Calendar calendar; // 用于计算年月日
	private Date currdate; // 当前时间
	/**
	 * Holds the selected day as yyyy-MM-dd; an empty value matches no carddate, so the list shows
	 * no rows.
	 */
	private String dateKey = "";

	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_safety);
		mContext = this;

		initView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		String title = getIntent().getStringExtra("title");
		tv_title.setText(title + "的考勤");
		userid = getIntent().getStringExtra("userid");
		getSafetyData();
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 初始化
	 */
	private void initView() {

		linearLayout_parent_safety = (LinearLayout) findViewById(R.id.linearLayout_parent_safety);
		// The image is fetched only when a non-empty URL was saved under this key.
		String imgUrl = WillingOXApp.spf.getString(PreUtils.BackgroundImg_KAOQIN, null);
		if (!Util.isEmpty(imgUrl)) {
			Log.e(TAG, "考勤 日历界面 背景图片  imgUrl  == " + imgUrl);

			Picasso.with(mContext).load(imgUrl).into(mBgTarget = new Target() {
				@Override
				public void onPrepareLoad(Drawable placeHolderDrawable) {
				}

				@Override
				public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
					linearLayout_parent_safety.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}

				@Override
				public void onBitmapFailed(Drawable errorDrawable) {
				}
			});

		}
		btn_left = (Button) findViewById(R.id.title_btn_left);
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(ocl);
		btn_right = (Button) findViewById(R.id.title_btn_right);
		tv_title = (TextView) findViewById(R.id.title_tv_text);
		String title = getIntent().getStringExtra("title");
		tv_title.setText(title + "的考勤");
		userid = getIntent().getStringExtra("userid");

		months = new String[12];
		currdate = new Date();
		calendar = Calendar.getInstance();
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Starts at today, but the first successful reply clears it (see onResponseSucceed), so
		// the list stays empty until a day is tapped.
		dateKey = sdf.format(currdate);
		tv_shm = (TextView) findViewById(R.id.safe_tv_shm);
		hdCalendarView = (CalendarView) findViewById(R.id.safety_gCalendarView);
		listView = (ListView) findViewById(R.id.safety_list_listview);
		hdCalendarView.setHDCalendarEvent(hdcEvent);// 注册事件监听
		listAdp = new ListItemAdp(this);
		safetyMap = new HashMap<String, ArrayList<SafetyDate>>();
		listView.setAdapter(listAdp);
		getSafetyData();
	}

	private CalendarView.CalendarEvent hdcEvent = new CalendarView.CalendarEvent() {
		@Override
		public void preMonthEvent() { // 点击左侧小三角
			// The calendar returns the date it moved to; currdate follows it so the request covers
			// the shown month.
			currdate = hdCalendarView.preMonth();
			getSafetyData(); // 重新请求网络 获得当前月份的数据
		}

		@Override
		public void nextMonthEvent() { // 点击右侧小三角
			currdate = hdCalendarView.nextMonth();
			getSafetyData(); // 重新请求网络 获得当前月份的数据
		}

		@Override
		public void TitleMonthClickEvent() { // 点击标题 显示 多个月份
			showListDalg();
		}

		@Override
		public void MonthClickEvent(Date date) { // 点击某天
			// No request is made here, because the month's records are already in classJSONArray;
			// notifying the adapter makes getCount look them up again.
			dateKey = sdf.format(date);
			currdate = date;
			tv_shm.setVisibility(View.GONE);
			Log.d("safe", "=====dateKey=====  " + dateKey);
			listAdp.notifyDataSetChanged();
		}
	};

	/**
	 * 按钮事件监听
	 */
	private View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_btn_left:// 返回
				exitAct();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 请求返回来的 解析
	 */
	private void parseJson(JSONObject json) {
		if (mDialog != null)
			mDialog.dismiss();

		try {
			classJSONArray = json.getJSONArray("list");
			// Cleared first so marks from the previously shown month do not remain.
			hdCalendarView.markDateList.clear();
			for (int i = 0; i < classJSONArray.length(); i++) {
				JSONObject jo = classJSONArray.getJSONObject(i);
				String datestr = jo.getString("carddate");
				hdCalendarView.markDateList.add(datestr);
			}
			hdCalendarView.refresh();
		} catch (Exception e) {

		}
	}

	/**
	 * 显示多个月份
	 */
	private void showListDalg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择月份");
		// The labels run back twelve months from currdate's month. Example: month 3 of year Y
		// gives Y-03, Y-02 and Y-01; month then reaches 0, becomes 12 with year Y-1, and the list
		// continues (Y-1)-12 down to (Y-1)-04.
		calendar.setTime(currdate);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < months.length; i++) {
			if (month == 0) {
				month = month + 12;
				year = year - 1;
			}
			sb.append(year).append("-");
			// Zero-padding keeps the label in yyyy-MM form so that adding "-01" parses with sdf.
			if (month < 10) {
				sb.append("0");
			}
			sb.append(month);
			months[i] = sb.toString();
			sb.delete(0, sb.length());
			month--;
		}
		builder.setItems(months, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dia, int which) {
				// Keeps the day of month from currdate, so the chosen month opens on the same day
				// number, or on its last day when the month is shorter.
				int day = calendar.get(Calendar.DATE);
				// Adding the first day makes the label parseable; the day is then replaced as the
				// comment above explains.
				String datestr = months[which] + "-01";
				try {
					calendar.setTime(sdf.parse(datestr));
					calendar.set(Calendar.DATE, Math.min(day, calendar.getActualMaximum(Calendar.DATE)));
					currdate = calendar.getTime();
					hdCalendarView.setMonth(currdate);
					getSafetyData();

				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		});
		builder.create().show();
	}

	/**
	 * 请求网络
	 */
	private void getSafetyData() {
		if (!NetsHelper.checkConnection(this)) {
			Toast.makeText(this, "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
			return;
		}
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));

		// Example: currdate in month 2 of a leap year gives begindate Y-02-01 and enddate Y-02-29.
		calendar.setTime(currdate);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;

		StringBuffer sb = new StringBuffer();
		sb.append(year).append("-");
		if (month < 10) {
			sb.append("0");
		}
		sb.append(month).append("-");
		// At this point sb holds "yyyy-MM-", and it is reused below for the end date.
		params.add(new BasicNameValuePair("begindate", sb.toString() + "01"));

		// 5 is Calendar.DATE, so this appends the number of the month's last day.
		sb.append(calendar.getActualMaximum(5));
		params.add(new BasicNameValuePair("enddate", sb.toString()));

		waitingDialong(WActSafetyDetail.this, "正在获取刷卡记录...");

		new NetWorkHelper(WillingOXApp.URL + "mobileAp/searchUserCardLog.shtml", params, new NetWorkHelper.NetCallBack() {

			@Override
			public void onResponseSucceed(Header[] headers, String response) {
				// Both callbacks dismiss progressDialog, which is the dialog meant to be shown by
				// waitingDialong above.
				progressDialog.dismiss();
				try {
					JSONObject jsonObj = new JSONObject(response);
					int resultcode = jsonObj.getInt("resultcode");
					// Every parsed reply clears the selected day, so after each reload the list is
					// empty until a day is tapped.
					dateKey = "";
					listAdp.notifyDataSetChanged();
					if (resultcode != 0) {
						Toast.makeText(WActSafetyDetail.this, NetWorkHelper.errorMsg(resultcode), Toast.LENGTH_SHORT)
								.show();
					} else {
						JSONArray ja = jsonObj.getJSONArray("list");
						if (ja.length() == 0) {
							Toast.makeText(WActSafetyDetail.this, "没有数据", Toast.LENGTH_SHORT).show();
						} else {
							parseJson(jsonObj);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onResponseFailed(String response) {
				progressDialog.dismiss();
				Toast.makeText(WActSafetyDetail.this, response, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private HashMap<String, ArrayList<SafetyDate>> safetyMap;

	public class ViewHodler {
		TextView title;
		TextView date;
	}

	class ListItemAdp extends BaseAdapter {
		public JSONArray signJSONArray;
		private LayoutInflater layoutInflator;
		ViewHodler vh;

		public ListItemAdp(Context context) {
			layoutInflator = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// getCount recomputes signJSONArray on each call, so notifyDataSetChanged is enough
			// after dateKey or classJSONArray changes; getView reads the array left by the latest
			// getCount.
			int size = 0;
			getListData();
			if (signJSONArray != null) {
				size = signJSONArray.length();
			}
			return size;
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
			if (convertView == null) {
				vh = new ViewHodler();
				convertView = layoutInflator.inflate(R.layout.safety_list_item, null);
				vh.title = (TextView) convertView.findViewById(R.id.list_item_tv_xqtitle);
				vh.date = (TextView) convertView.findViewById(R.id.list_item_tv_xqdate);
				convertView.setTag(vh);
			}
			vh = (ViewHodler) convertView.getTag();
			try {
				// Type 0 is shown as leaving school, 1 as arriving and 2 as a plain swipe; any
				// other value leaves the title text as it was.
				int flag = signJSONArray.getJSONObject(position).getInt("cardtype");
				if (flag == 0) {
					vh.title.setText(" 出校");
				} else if (flag == 1) {
					vh.title.setText(" 到校");
				} else if (flag == 2) {
					vh.title.setText(" 刷卡");
				}
				vh.date.setVisibility(View.VISIBLE);
				vh.date.setText(signJSONArray.getJSONObject(position).getString("cardtime"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * 找出与选中日期对应的刷卡记录
		 */
		private void getListData() {
			// Reset first, so a day with no matching entry gives a count of 0.
			signJSONArray = null;
			if (classJSONArray != null) {
				for (int i = 0; i < classJSONArray.length(); i++) {
					JSONObject jo;
					try {
						jo = classJSONArray.getJSONObject(i);
						String datestr = jo.getString("carddate");
						// The scan stops at the first entry whose carddate equals dateKey; any
						// later entry for the same date is ignored.
						if (datestr.equals(dateKey)) {
							signJSONArray = jo.getJSONArray("cardrec");
							break;
						}
					} catch (JSONException e) {
						// A malformed element clears the result, and the scan goes on to the next
						// element.
						signJSONArray = null;
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void onBaseReceive(Intent intent) {
		// msgType 6 switches to another user and reloads the month already shown.
		if (intent.getIntExtra("msgType", 0) == 6) {
			String title = intent.getStringExtra("title");
			tv_title.setText(title + "的考勤");
			userid = intent.getStringExtra("userid");
			getSafetyData();
		}
		super.onBaseReceive(intent);
	}

}
