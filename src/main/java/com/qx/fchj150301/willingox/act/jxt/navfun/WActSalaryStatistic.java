/*
 * Shows one day's class attendance counts for the logged-in user and lets the user pick another
 * day. onCreate sets the static mDate to today's yyyy-MM-dd, wires the views and fetches that
 * day's counts. The date button opens a year/month/day picker seeded from the shown date.
 * Confirming it writes the new date to the label and mDate and fetches again. The fetch posts
 * userid and date to the server and writes the class name and five counts into text views. The
 * static afterN helpers format today shifted by a number of days, months or years.
 */
package com.qx.fchj150301.willingox.act.jxt.navfun;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.BaseActivity;
import com.qx.fchj150301.willingox.customview.PickDateView;
import com.qx.fchj150301.willingox.customview.PickerView;
import com.qx.fchj150301.willingox.customview.TrlDialog;
import com.qx.fchj150301.willingox.network.NetWorkHelper;
import com.qx.fchj150301.willingox.network.NetsHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class WActSalaryStatistic extends BaseActivity{
	private TextView tv_title,tv_date;
	private Button btn_left,btn_right,btn_date,btn_beginsalary;
	/**
	 * Selected date as yyyy-MM-dd; being static it is shared by every instance of this activity
	 * and outlives it; set at creation and on each confirmed pick.
	 */
	private static String mDate ;
	private static String TAG = "WActSalaryStatistic";
	/**
	 * Null whenever no picker is open; the dismiss listener resets it so the next date click
	 * builds a fresh dialog.
	 */
	private TrlDialog mSelectDateDialog = null;
	private TextView tv_classname,tv_totalnum,tv_amarrivenum,tv_amleavenum,tv_pmarrivenum,tv_pmleavenum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_wact_salary_statistic);
		// Must run before intView, which copies mDate into the date label, and before the first
		// fetch.
		getCurrentDate();
		intView();
		getClassAttendance(mDate);
	}
	/**
	 * 得到当天的日期
	 */
	private void getCurrentDate() {
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");    
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间      
		mDate = formatter.format(curDate); 
	}
	private void intView(){
		btn_left = (Button)findViewById(R.id.title_btn_left);
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(ocl);
		btn_right = (Button)findViewById(R.id.title_btn_right);
		tv_title = (TextView)findViewById(R.id.title_tv_text);
		String title = getIntent().getStringExtra("title");
		tv_title.setText(title);		
		tv_date = (TextView)findViewById(R.id.tv_date);
		btn_date = (Button)findViewById(R.id.btn_date);
		tv_classname = (TextView)findViewById(R.id.tv_classname);   //班级名
		tv_totalnum = (TextView)findViewById(R.id.tv_totalnum); 	//班级总人数
		tv_amarrivenum = (TextView)findViewById(R.id.tv_amarrivenum); //上午正常出勤人数
		tv_amleavenum = (TextView)findViewById(R.id.tv_amleavenum);   //上午请假人数
		tv_pmarrivenum = (TextView)findViewById(R.id.tv_pmarrivenum); //下午正常出勤人数
		tv_pmleavenum = (TextView)findViewById(R.id.tv_pmleavenum);   //下午请假人数
		btn_beginsalary = (Button)findViewById(R.id.btn_beginsalary); 
		// showDialog later splits this label's text on '-', so it must stay in yyyy-MM-dd form.
		tv_date.setText(mDate);
		btn_date.setOnClickListener(ocl);
		btn_beginsalary.setOnClickListener(ocl);
		
	}
	/**
	 * One listener for the back button, the date button and the start button, dispatched by view
	 * id.
	 */
	private OnClickListener ocl = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_btn_left:
				exitAct();
				break;
			case R.id.btn_date:
				showDialog(tv_date);
				break;
			case R.id.btn_beginsalary:
				//选择学生 
				Intent intent = new Intent(WActSalaryStatistic.this,WActContacts.class);
				// Passes jumpCode 2 and a title to the contacts screen, which reads them from the
				// intent.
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
	 * Fetches one day's attendance summary; date is sent as given, in the yyyy-MM-dd form used
	 * throughout this class.
	 */
	private void getClassAttendance(String date){
		Log.e(TAG, "1111111111");
		// Without a connection only a toast is shown and the labels keep their previous values.
		if(!NetsHelper.checkConnection(this)){
			Toast.makeText(this, "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
		}else{
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", WillingOXApp.userData.userid));
			params.add(new BasicNameValuePair("date", date));
			// The progress dialog shown here is dismissed in each callback path, including a parse
			// failure.
			waitingDialong(this, "正在请求数据...");
			new NetWorkHelper(WillingOXApp.URL
					+ "mobileAp/getClassAttendance.shtml", params,
					new NetWorkHelper.NetCallBack() {
				@Override
				public void onResponseSucceed(Header[] headers, String response) {
					progressDialog.dismiss();
					try {
						JSONObject jsonObj = new JSONObject(response);
						int resultcode = jsonObj.getInt("resultcode");
						// Any nonzero resultcode is turned into a message by
						// NetWorkHelper.errorMsg and the labels are left untouched.
						if(resultcode != 0 ){
							Toast.makeText(WActSalaryStatistic.this, NetWorkHelper.errorMsg(resultcode), Toast.LENGTH_SHORT).show() ;
						}else{
							// getString and getInt throw JSONException if a key is missing or not
							// convertible, which falls to the catch below.
							String cName = jsonObj.getString("cName");
							int stuCount = jsonObj.getInt("stuCount");		//班级总人数
							int am0count = jsonObj.getInt("am0count");		//上午正常出勤人数
							int am1count = jsonObj.getInt("am1count");		//上午请假人数
							int pm0count = jsonObj.getInt("pm0count");		//下午正常出勤人数
							int pm1count = jsonObj.getInt("pm1count");		//下午请假人数
							tv_classname.setText(cName);
							// Counts are concatenated with an empty string so setText receives a
							// String rather than an int, which TextView would treat as a resource
							// id.
							tv_totalnum.setText(""+stuCount);
							tv_amarrivenum.setText(""+am0count);
							tv_amleavenum.setText(""+am1count);
							tv_pmarrivenum.setText(""+pm0count);
							tv_pmleavenum.setText(""+pm1count);
						}
					} catch (JSONException e) {
						// A missing field or malformed body lands here, after the dialog was
						// already dismissed at the top of the callback.
						progressDialog.dismiss();
						e.printStackTrace();
						Toast.makeText(WActSalaryStatistic.this, "数据解析失败,请稍后重试!", Toast.LENGTH_SHORT).show();
					}
				}
				@Override
				public void onResponseFailed(String response) {
					progressDialog.dismiss();
					// The failure text supplied by NetWorkHelper is shown as is.
					Toast.makeText(WActSalaryStatistic.this, response, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	/**
	 * Builds and shows the date picker for textView, whose text must be yyyy-MM-dd.
	 */
	private void showDialog(final TextView  textView){
		String dateS =textView.getText().toString().substring(0);		
		// A click while the picker is already open does nothing, since the whole build sits behind
		// this null check.
		if (mSelectDateDialog == null) {
			WindowManager m = getWindowManager();
			mSelectDateDialog = new TrlDialog(this,m,R.layout.dialog_gettime,
			   R.style.add_dialog_gra,1.0F);
			mSelectDateDialog.setCanceledOnTouchOutside(true);
			mSelectDateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					mSelectDateDialog = null;
				}
			});
			// Shown before the lookups below, which find the picker views inside the dialog's
			// content.
			mSelectDateDialog.show();
			final PickDateView getDateView = (PickDateView) mSelectDateDialog.findViewById(R.id.pickdateview);
			final PickerView dialog_pickyear = (PickerView) getDateView.findViewById(R.id.dialog_pickyear);
			final PickerView dialog_pickmonth = (PickerView) getDateView.findViewById(R.id.dialog_pickmonth);
			final PickerView dialog_pickday = (PickerView) getDateView.findViewById(R.id.dialog_pickday);
			Log.e(TAG, "dates :"+dateS.split("-")[0]+","+dateS.split("-")[1]+","+dateS.split("-")[2]);
			// Each wheel gets an index from getDateSelected and PickDateView gets the matching
			// text; the split assumes exactly three dash-separated numeric parts.
			int yearSelected = getDateSelected(dateS.split("-")[0],1);
			int monthSelected = getDateSelected(dateS.split("-")[1],2);
			int daySelected = getDateSelected(dateS.split("-")[2],3);
			getDateView.setSelectYear(dateS.split("-")[0]);
			dialog_pickyear.setSelected(yearSelected);
			getDateView.setSelectMonth(dateS.split("-")[1]);
			dialog_pickmonth.setSelected(monthSelected);
			getDateView.setSelectDay(dateS.split("-")[2]);
			dialog_pickday.setSelected(daySelected);
			final Button selecttimecancel = (Button) mSelectDateDialog.findViewById(R.id.selecttimecancel);	
			final Button selecttimeconform = (Button) mSelectDateDialog.findViewById(R.id.selecttimeconform);
			selecttimeconform.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.e(TAG, "run here 8  $$$$$$$$");
				// Joins the picker's current year, month and day with '-', giving the same
				// yyyy-MM-dd shape the label started with.
				String selectTime=getDateView.getSelectYear()+"-"
						+getDateView.getSelectMonth()+"-"
						+getDateView.getSelectDay();		
				textView.setText(selectTime);
				mDate = selectTime.substring(0);				
				Log.e(TAG, "choose  mDate =="+mDate);
					// Refetches for the chosen date, then dismisses, which also clears
					// mSelectDateDialog through the dismiss listener.
					getClassAttendance(mDate);
					mSelectDateDialog.dismiss();
				}
			});
			selecttimecancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mSelectDateDialog != null)
					mSelectDateDialog.dismiss();	
			}
			});
		}
	}
	/**
	 * @param kind 1表年;2表月;3表日
	 */
	private int getDateSelected(String dateStr ,int kind){
		// Turns a date part into a wheel index. For month and day it is the value minus one, so
		// '05' gives 4 and '01' gives 0. For the year it is the current year minus the given year,
		// so a year two before the current one gives 2. Integer.parseInt throws
		// NumberFormatException on a non-numeric part.
		String dateFormat="yyyy";
		switch (kind) {
		case 1:
			dateFormat="yyyy";
			break;
		case 2:
			dateFormat="MM";
			break;
		case 3:
			dateFormat="dd";
			break;
		default:
			break;
		}
		int date = Integer.parseInt(dateStr);
		SimpleDateFormat sdfF=new SimpleDateFormat(dateFormat);
		Date cDate = new Date();
		int cd= Integer.parseInt(sdfF.format(cDate));
		return 1==kind?cd-date:date-1;
	}
	/***
	 * @param i i=1表示后一天;i=-1表示前一天
	 * @return returns a date in String type
	 */
	public  static String afterNDay(int i){ 
        // Shifts today by i days; Calendar.add carries across month and year ends, so i = -1 on
        // the first of a month gives the last day of the previous month, formatted yyyy-MM-dd.
        Calendar c =Calendar.getInstance();//Calendar
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//Date formate
        c.setTime(new Date());
        c.add(Calendar.DATE, i);
        Date d2 = c.getTime();  // from calendar we get an new Date object
        String daysAfter=df.format(d2);
        return daysAfter;
    } 
	/***
	 * @param i i=1表示下一年;i=-1表示前一年
	 * @return 返回年份
	 */
	public  static String afterNyear(int i){ 
        // Same as afterNDay but adds years and returns only the four-digit year.
        Calendar c =Calendar.getInstance();//Calendar
        SimpleDateFormat df = new SimpleDateFormat("yyyy");//Date formate
        c.setTime(new Date());
        c.add(Calendar.YEAR, i);
        Date d2 = c.getTime();  // calendarから新しいDateオブジェクト（ｄ２）を取得する
        String daysAfter=df.format(d2);
        return daysAfter;
    }
	/***
	 * @param i i=1表示下一个月;i=-1表示前一个月
	 * @return 返回月份
	 */
	public  static String afterNmonth(int i){ 
        // Adds i months, rolling the year as needed, and returns the two-digit month, so i = 1 in
        // December gives '01'.
        Calendar c =Calendar.getInstance();//Calendar
        SimpleDateFormat df = new SimpleDateFormat("MM");//Date formate
        c.setTime(new Date());
        c.add(Calendar.MONTH, i);
        Date d2 = c.getTime();  // calendarから新しいDateオブジェクト（ｄ２）を取得する
        String daysAfter=df.format(d2);
        return daysAfter;
    }
	/***
	 * @param i i=1表示下一天;i=-1表示前一天
	 * @return 返回日中的日
	 */
	public  static String afterNday(int i){ 
        // Differs from afterNDay only in returning just the two-digit day of the shifted date, so
        // i = 1 on the last day of a month gives '01'.
        Calendar c =Calendar.getInstance();//Calendar
        SimpleDateFormat df = new SimpleDateFormat("dd");//Date formate
        c.setTime(new Date());
        c.add(Calendar.DATE, i);
        Date d2 = c.getTime();  // calendarから新しいDateオブジェクト（ｄ２）を取得する
        String daysAfter=df.format(d2);
        return daysAfter;
    }
}
