/*
 * Shows a class's attendance statistics for one selected day. On creation it asks the server
 * whether the user has attendance rights, and only after a successful reply does initView bind the
 * title bar, calendar and list and request the day's data. getSafetyData sends the app user's id
 * and the date held in currdate, fills mList with one ClassAttendances per result time, each with
 * its absent-student names, and marks that date on the calendar. The calendar's month arrows, a
 * day tap and the month picker each update currdate and call getSafetyData again, while
 * ListItemAdp renders each entry as full attendance or as an absence count with a nested grid of
 * names.
 */
package com.qx.fchj150301.willingox.act.jxt.navfun;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.BaseActivity;
import com.qx.fchj150301.willingox.customview.CalendarView;
import com.qx.fchj150301.willingox.customview.MyGridView;
import com.qx.fchj150301.willingox.entity.ClassAttendance;
import com.qx.fchj150301.willingox.entity.ClassAttendances;
import com.qx.fchj150301.willingox.entity.SafetyDate;
import com.qx.fchj150301.willingox.network.NetWorkHelper;
import com.qx.fchj150301.willingox.network.NetsHelper;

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

/**
 * 教学通-教学通功能【考勤统计-》本班考勤统计 】页面
 */
public class WActSalarySta2 extends BaseActivity {

	private Button btn_left;
	private Button btn_right;
	/**
	 * Static flag set true in onResume and false in onPause, so other code can check whether this
	 * screen is in front without holding a reference to it.
	 */
	public static boolean isForeground = false;
	private TextView tv_title;
	private String TAG = "WActSalarySta2";
	private TextView tv_shm;
	private Context mContext;
	/**
	 * Read from the launching intent in initView; the requests send WillingOXApp.userData.userid
	 * instead of this field.
	 */
	private String userid;
	private CalendarView hdCalendarView;
	private HashMap<String, ArrayList<SafetyDate>> safetyMap;
	/**
	 * The date every request is built from: today after initView, then changed by the calendar
	 * arrows, day taps and the month picker.
	 */
	private Date currdate;
	private TextView safe_tv_classname;
	private SimpleDateFormat sdf;
	/**
	 * Today's date as yyyy-MM-dd after initView and the tapped day after a day click; every
	 * parseable getSafetyData reply resets it to empty.
	 */
	private String dateKey = "";
	private Calendar calendar;
	/**
	 * Twelve yyyy-MM labels rebuilt each time the month picker opens; a choice is looked up here
	 * by its index.
	 */
	private String[] months;
	/**
	 * Rows shown by listAdp; parseJsonAndGetData swaps in a new list, which the adapter still sees
	 * because it reads this field on every call.
	 */
	private ArrayList<ClassAttendances> mList;
	private ListView listView;
	private ListItemAdp listAdp;
	private JSONArray classJSONArray;
	private Dialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wact_salary_sta2);
		mContext = this;
		// Views are not bound yet; initView runs only from this request's success callback, so
		// with no network or an error reply the fields set there stay null.
		getEcAttendance();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent makes the later getIntent calls, here and in initView, return this new intent
		// rather than the one that first started the activity.
		setIntent(intent);
		// Before the permission reply has set up the views, initView reads the new intent itself.
		if (tv_title != null) {
			String title = getIntent().getStringExtra("title");
			tv_title.setText(title);
			getSafetyData();
		}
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
	 * 	@Title: initView 
	 * 	@Description: 初始化视图 
	 */
	private void initView(int attendance) {
		btn_left = (Button) findViewById(R.id.title_btn_left);
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(ocl);
		btn_right = (Button) findViewById(R.id.title_btn_right);
		btn_right.setText("考勤");
		// An attendance value of 0 shows the right-hand 考勤 button; any other value hides it.
		if (attendance == 0) {
			btn_right.setVisibility(View.VISIBLE);
		}else {
			btn_right.setVisibility(View.GONE);
		}
		btn_right.setOnClickListener(ocl);
		tv_title = (TextView) findViewById(R.id.title_tv_text);
		String title = getIntent().getStringExtra("title");
		tv_title.setText(title);
		userid = getIntent().getStringExtra("userid");
		safe_tv_classname = (TextView) findViewById(R.id.safe_tv_classname);
		
		months = new String[12];
		currdate = new Date();
		calendar = Calendar.getInstance();
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		dateKey = sdf.format(currdate);
		tv_shm = (TextView) findViewById(R.id.safe_tv_shm);
		hdCalendarView = (CalendarView) findViewById(R.id.safety_gCalendarView);
		listView = (ListView) findViewById(R.id.safety_list_listview);
		hdCalendarView.setHDCalendarEvent(hdcEvent);
		listAdp = new ListItemAdp(this);
		mList = new ArrayList<ClassAttendances>();
		listView.setAdapter(listAdp);
		// Runs last because it reads currdate, calendar, mList and listAdp, all set just above.
		getSafetyData();
	}
	
	// 选择月份的对话列表框（当前月及之前的 11 个月）
	private void showListDalg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择月份");
		// Starts from currdate's month; calendar is shared, so this also sets the day of month
		// that the picker callback later reads.
		calendar.setTime(currdate);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < months.length; i++) {
			// Wraps the year: with month 3 the entries are 3, 2, 1, then month reaches 0, the year
			// drops by one and month becomes 12, so the fifth entry is month 11 of the previous
			// year.
			if (month == 0) {
				year--;
				month = month + 12;
			}
			sb.append(year).append("-");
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
			public void onClick(DialogInterface dialog, int which) {
				// Keeps the day of month of the date last loaded into calendar, or the chosen
				// month's last day when that month is shorter.
				int day = calendar.get(Calendar.DATE);
				// The chosen yyyy-MM label plus -01 matches sdf's pattern, so parsing gives the
				// first day of that month.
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
	 * 	@Title: getSafetyData 
	 * 	@Description: 获取数据
	 */
	private void getSafetyData() {
		// With no connection only a toast appears; the list and calendar keep what they showed
		// before.
		if (!NetsHelper.checkConnection(this)) {
			Toast.makeText(this, "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
			return;
		} else {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// Sends the app-wide logged-in user id, not the userid extra.
			params.add(new BasicNameValuePair("userid", WillingOXApp.userData.userid));
			
			// 把当前日期拼成 yyyy-MM-d 的格式
			calendar.setTime(currdate);
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH) + 1;
			int data = calendar.get(Calendar.DATE);
			// Final so the success callback can mark exactly the date string that was requested.
			final StringBuffer sb = new StringBuffer();
			sb.append(year).append("-");
			if (month < 10) {
				sb.append("0");
			}
			sb.append(month).append("-");
			// Month is zero-padded but the day is not: day 5 of month 3 gives year-03-5.
			sb.append(data);
			
			params.add(new BasicNameValuePair("date", sb.toString()));
			// The progress dialog opened here is dismissed first in both callbacks.
			waitingDialong(this, "正在获取考勤统计信息...");
			
			new NetWorkHelper(WillingOXApp.URL + "mobileAp/getClassAttendance.shtml", params,
					new NetWorkHelper.NetCallBack() {
						@Override
						public void onResponseSucceed(Header[] headers, String response) {
							progressDialog.dismiss();
							JSONObject jsonObj = null;
							try {
								jsonObj = new JSONObject(response);
								int resultcode = jsonObj.getInt("resultcode");

								// dateKey is emptied for every reply that parses and has
								// resultcode, whether it reports success or an error.
								dateKey = "";
								mList.clear();
								listAdp.notifyDataSetChanged();
								
								// mList is emptied first, so a date with no records or an error
								// code shows no rows; it is filled again only when resultcode is 0
								// and the list is non-empty.
								if (resultcode != 0) {
									Toast.makeText(WActSalarySta2.this, NetWorkHelper.errorMsg(resultcode), Toast.LENGTH_SHORT).show();
								} else {
									JSONArray ja = jsonObj.getJSONArray("list");
									if (ja.length()==0) {   		// 没有考勤数据
										Toast.makeText(WActSalarySta2.this, "没有数据", Toast.LENGTH_SHORT).show();
									} else {
										parseJsonAndGetData(jsonObj);
										
										// Only the requested day stays marked; earlier marks are
										// cleared and refresh redraws the calendar.
										hdCalendarView.markDateList.clear();
										hdCalendarView.markDateList.add(sb.toString());
										hdCalendarView.refresh();
									}
								}
							} catch (JSONException e) {
								// A body that is not JSON or lacks resultcode throws before the
								// clearing, so old rows stay; a missing list throws after it, so
								// the rows are already empty.
								e.printStackTrace();
							}
							
						}
						
						@Override
						public void onResponseFailed(String response) {
							// The failure text from NetWorkHelper is shown as it is.
							progressDialog.dismiss();
							Toast.makeText(WActSalarySta2.this, response, Toast.LENGTH_SHORT).show();
						}
					});
		}
	}


	
	/**
	 * Replaces all calendar marks with the carddate of each entry in the reply's list; any
	 * exception, such as a missing field, is swallowed, leaving the marks added so far without a
	 * refresh.
	 */
	private void parseJson(JSONObject json) {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		try {
			classJSONArray = json.getJSONArray("list");
			
			// 开始标记日期
			hdCalendarView.markDateList.clear();
			for (int i = 0; i < classJSONArray.length(); i++) {
				String datestr = classJSONArray.getJSONObject(i).getString("carddate");
				hdCalendarView.markDateList.add(datestr);
			}
			hdCalendarView.refresh();
			return;
		} catch (Exception e) {
			
		}
	}
	
	
	
	/**
	 * 	@Title: parseJsonAndGetData 
	 * 	@Description: 解析json_Data 
	 * 	@param json
	 */
	private void parseJsonAndGetData(JSONObject json) {

		// 班级
		try {
			// A missing className leaves the label unchanged and parsing goes on.
			safe_tv_classname.setText("班级名称：" + json.getString("className"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		if (mList != null) {
			// A fresh list replaces mList rather than reusing the one cleared in getSafetyData, so
			// only this reply's rows remain.
			mList = new ArrayList<ClassAttendances>();
		
			if (mDialog != null) {
				mDialog.dismiss();
			}
		
			try {
				 JSONArray JsonArray = json.getJSONArray("list");
				 // Each item needs resulttime, resultcwa and nocmslist, and each nocmslist entry
				 // needs id and uname; the first missing field ends the loop, keeping the items
				 // already added.
				 for (int i = 0; i < JsonArray.length(); i++) {
					JSONObject joResult = JsonArray.getJSONObject(i);
					
					ClassAttendances classAttendances = new ClassAttendances();
					classAttendances.resulttime = joResult.getString("resulttime");
					classAttendances.resultcwa = joResult.getInt("resultcwa");
					
					JSONArray jaNocms = joResult.getJSONArray("nocmslist");
					
					ArrayList<ClassAttendance> classAttendanceList = new ArrayList<ClassAttendance>();
					
					for (int j = 0; j < jaNocms.length(); j++) {
						ClassAttendance classAttendance = new ClassAttendance();
						JSONObject joNocms = (JSONObject)jaNocms.get(j);
						classAttendance.id = joNocms.getInt("id");
						classAttendance.uname = joNocms.getString("uname");
						classAttendanceList.add(classAttendance);
					}
					
					classAttendances.classAttendanceList = classAttendanceList;
					mList.add(classAttendances);
			}
				Log.e(TAG, "JSON.toJSONString(mList)  == "+JSON.toJSONString(mList));
			} catch (Exception e) {
				e.getMessage();
			}
		}
	}

	@Override
	public void onBaseReceive(Intent intent) {
		super.onBaseReceive(intent);
	}

	/**
	 * 	@Description: 按钮点击监听器
	 */
	private View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The back button leaves through exitAct.
			case R.id.title_btn_left:
				exitAct();
				break;
			case R.id.title_btn_right:
				// Opens the contacts screen with jumpCode 2 and the title 选择学生.
				Intent intent = new Intent(WActSalarySta2.this, WActContacts.class);
				intent.putExtra("jumpCode", 2);
				intent.putExtra("title", "选择学生");
				startActAnim(intent);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 	@Title: getEcAttendance 
	 * 	@Description: 获取考勤权限，attendance 为 0 时显示右上角考勤按钮，然后初始化视图
	 */
	private void getEcAttendance() {
		if (!NetsHelper.checkConnection(this)) {
			Toast.makeText(this, "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
			return;
		} else {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", WillingOXApp.userData.userid));
			waitingDialong(this, "正在获取信息...");
			
			new NetWorkHelper(WillingOXApp.URL + 
					"mobileAp/getEcAttendance.shtml", params,
					new NetWorkHelper.NetCallBack() {
						@Override
						public void onResponseSucceed(Header[] headers, String response) {
							progressDialog.dismiss();
							JSONObject jsonObj = null;
							try {
								jsonObj = new JSONObject(response);
								int resultcode = jsonObj.getInt("resultcode");

								// On an error code initView is not called, so the page stays
								// without bound views or data.
								if (resultcode != 0) {
									Toast.makeText(WActSalarySta2.this, NetWorkHelper.errorMsg(resultcode), Toast.LENGTH_SHORT).show();
								} else {
									int attendance = jsonObj.getInt("attendance");
									Log.e(TAG, "attendance  == "+attendance);
									// Binds the views and then fetches the day's data; this is the
									// only path that loads the page after creation.
									initView(attendance);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						
						@Override
						public void onResponseFailed(String response) {
							progressDialog.dismiss();
							Toast.makeText(WActSalarySta2.this, response, Toast.LENGTH_SHORT).show();
						}
					});
		}
	}
	
	/**
	 * @Description: 【自定义日历控件监听器】 
	 */
	private CalendarView.CalendarEvent hdcEvent = new CalendarView.CalendarEvent() {
		@Override
		public void preMonthEvent() {
			// preMonth returns the date the calendar moved to, and that date becomes the request
			// date.
			currdate = hdCalendarView.preMonth();
			getSafetyData();
		}
		
		@Override
		public void nextMonthEvent() {
			currdate = hdCalendarView.nextMonth();
			getSafetyData();
		}
		
		@Override
		public void TitleMonthClickEvent() {
			showListDalg();
		}
		
		@Override
		public void MonthClickEvent(Date date) {
			// A tapped day becomes both dateKey and the request date.
			dateKey = sdf.format(date);
			currdate = date;
			getSafetyData();
			
			Log.e(TAG, "=====dateKey=====  "+dateKey);
			Log.e(TAG, "=====currdate=====  "+currdate);
			
			// Redraws with the current rows at once; the reply replaces them later.
			listAdp.notifyDataSetChanged();
			
		}
	};

	/**
	 * @Description: 教学通 -教学通功能【考勤统计-》本班考勤统计 】页面中的考勤列表
	 */
	class ListItemAdp extends BaseAdapter {
		private LayoutInflater layoutInflator;
		ViewHodler vh;

		public ListItemAdp(Context context) {
			layoutInflator = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			int size = 0;
			if (mList != null) {
				size = mList.size();
			}
			return size;
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A new row is inflated and its three views cached in a ViewHodler tag; recycled rows
			// reuse that tag.
			if (convertView == null) {
				vh = new ViewHodler();
				convertView = layoutInflator.inflate(
						R.layout.safety_list_item_sta2, null);
				vh.time = (TextView) convertView.findViewById(R.id.list_item_tv_xqtime);
				vh.statue = (TextView) convertView.findViewById(R.id.list_item_tv_xqstatues);
				vh.gridView = (MyGridView) convertView.findViewById(R.id.list_item_grigview);
				convertView.setTag(vh);
			}
			vh = (ViewHodler) convertView.getTag();
			// Hidden first so a recycled row that showed absentees does not keep its grid.
			vh.gridView.setVisibility(View.GONE);
			if (mList != null) {
				String time = mList.get(position).resulttime;
				vh.time.setText(time);
				int flag = mList.get(position).resultcwa;
				String statue;
				
				// resultcwa 1 means absences: with three names in classAttendanceList the status
				// reads 缺勤3人 and the grid lists them, while 0 reads 全勤 with no grid.
				if (flag == 1) {
					statue = "缺勤"+mList.get(position).classAttendanceList.size()+"人";
					vh.statue.setText(statue);
					vh.gridView.setVisibility(View.VISIBLE);
					// A new grid adapter is made on each bind and holds that row's own name list.
					MyGridViewAdapter mgAd = new MyGridViewAdapter(mList.get(position).classAttendanceList);
					vh.gridView.setAdapter(mgAd);
				}else if (flag == 0) {
					statue = "全勤";
					vh.statue.setText(statue);
					vh.gridView.setVisibility(View.GONE);
				}
				
			} else {
				convertView = null;
			}
			return convertView;
		}

		/**
		 * @Description: 列表项Item的Holder类，用于存储数据，提高ListView的效率
		 */
		public class ViewHodler {
			TextView time;
			TextView statue;
			MyGridView gridView;
		}
		
		
		/**
		 * @ClassName: MyGridViewAdapter 
		 * @Description: 【缺勤名单】GridView的Adapter
		 */
		class MyGridViewAdapter extends BaseAdapter{
			
			/**
			 * The absent list of one ClassAttendances entry, which sets the cell count.
			 */
			private ArrayList<ClassAttendance> classAttendanceList;
			
			public MyGridViewAdapter(ArrayList<ClassAttendance> classAttendanceList) {
				this.classAttendanceList = classAttendanceList;
			}

			@Override
			public int getCount() {
				return classAttendanceList.size();
			}

			@Override
			public Object getItem(int position) {
				return classAttendanceList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolderNocms myHolder;
				
				if (convertView == null) {
					myHolder = new ViewHolderNocms();
					// Inflated with the activity context held in mContext.
					convertView = LayoutInflater.from(mContext)
							.inflate(R.layout.list_item_grigview_nocms,
							null);
					myHolder.uname = (TextView) convertView.findViewById(R.id.list_item_grigview_tv_uname);
					convertView.setTag(myHolder);
				}else {
					myHolder = (ViewHolderNocms)convertView.getTag();
				}
				
				if (classAttendanceList != null) {
					// Each cell shows one absent student's uname.
					myHolder.uname.setText(classAttendanceList.get(position).uname);
				} else {
					convertView = null;
				}
				
				return convertView;
			}

			/**
			 * @ClassName: ViewHolderNocms 
			 * @Description: 【考勤缺勤名单】Holder类
			 */
			class ViewHolderNocms {
				TextView uname;
			}
		}
	}

}
