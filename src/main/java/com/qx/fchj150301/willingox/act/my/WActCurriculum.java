/*
 * Shows a weekly course timetable for the logged-in user. onCreate sets the layout, and initView
 * fills the header row with day names, attaches the adapter and starts getData. getData posts the
 * user id to the course-table endpoint behind a progress dialog. On a zero resultcode with a
 * non-empty list, it swaps kechList for the map built by NetsHelper.jsonToGKeChengData and calls
 * notifyDataSetChanged. The adapter reads that shared map on every call: one row per map entry,
 * with row position p drawn from key p+1, and each course placed in the day column picked by its
 * weeknum.
 */
package com.qx.fchj150301.willingox.act.my;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.BaseActivity;
import com.qx.fchj150301.willingox.entity.KeChengData;
import com.qx.fchj150301.willingox.network.NetWorkHelper;
import com.qx.fchj150301.willingox.network.NetsHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程表
 *
 */
public class WActCurriculum extends BaseActivity {

	private Button btn_right;
	private Button btn_left;
	private TextView tv_title;

	/**
	 * Holds the header row's day cells, found in the activity layout; each list row gets its own
	 * separate ViewHold inside the adapter.
	 */
	private ViewHold vh;
	/**
	 * One cell per day column plus the period number; used for the header row and tagged onto
	 * every recycled list row.
	 */
	class ViewHold {
		TextView num;
		TextView Monday;
		TextView Tuesday;
		TextView Wednesday;
		TextView Thursday;
		TextView Friday;
		TextView Saturday;
		TextView Sunday;
	}

	/**
	 * Keyed by period number starting at 1, with the courses in that period as values. It starts
	 * empty so the list has no rows until a response arrives, and it is replaced whole rather than
	 * edited.
	 */
	private HashMap<Integer, ArrayList<KeChengData>> kechList;

	private KChListAdp kchAdp;
	private ListView listView;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.act_kechengbiao_list);
		initView();
	}

	private void initView(){
		btn_left = (Button)findViewById(R.id.title_btn_left);
		btn_right = (Button)findViewById(R.id.title_btn_right);
		tv_title = (TextView)findViewById(R.id.title_tv_text);
		tv_title.setText("课程表");

		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(ocl);

		// The header uses the same ids as a row item but never looks up num, so vh.num stays null
		// here.
		vh = new ViewHold();
		vh.Monday = (TextView)findViewById(R.id.kch_item_monday);
		vh.Tuesday = (TextView)findViewById(R.id.kch_item_tuesday);
		vh.Wednesday = (TextView)findViewById(R.id.kch_item_Wednesday);
		vh.Thursday = (TextView)findViewById(R.id.kch_item_Thursday);
		vh.Friday = (TextView)findViewById(R.id.kch_item_Friday);
		vh.Saturday = (TextView)findViewById(R.id.kch_item_Saturday);
		vh.Sunday = (TextView)findViewById(R.id.kch_item_Sunday);

		vh.Monday.setText("星期一");
		vh.Tuesday.setText("星期二");
		vh.Wednesday.setText("星期三");
		vh.Thursday.setText("星期四");
		vh.Friday.setText("星期五");
		vh.Saturday.setText("星期六");
		vh.Sunday.setText("星期日");

		listView = (ListView)findViewById(R.id.gmsg_listview);
		// Created before the adapter is attached because getCount reads kechList.size() on the
		// first layout pass.
		kechList = new HashMap<Integer, ArrayList<KeChengData>>();
		kchAdp = new KChListAdp(this);
		listView.setAdapter(kchAdp);

		// Runs last, after the adapter is set, so a quick response can notify it.
		getData();
	}

	/**
	 * Only the back button is handled; btn_right is found but gets no listener in this class.
	 */
	private View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_btn_left:
				exitAct();
				break;
			}
		}
	};

	/***
	 * 网络数据获取
	 */
	private void getData(){
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", WillingOXApp.userData.userid));

		// The dialog is shown before the connectivity check, so both branches must dismiss it: the
		// offline branch directly, the online branch in each callback.
		waitingDialong(this, "正在发送...");
		if(!NetsHelper.checkConnection(this)){
			progressDialog.dismiss();
			Toast.makeText(this, "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
		}else{
			new NetWorkHelper(WillingOXApp.URL + "mobileAp/getCourseTable.shtml", params, new NetWorkHelper.NetCallBack() {
				@Override
				public void onResponseSucceed(Header[] headers, String response) {
					progressDialog.dismiss();
					try {
						JSONObject jsonObj = new JSONObject(response);
						int resultcode = jsonObj.getInt("resultcode");
						// A non-zero resultcode is shown through NetWorkHelper.errorMsg and leaves
						// the current map in place; an empty list gives a "no data" toast and also
						// keeps the old map.
						if(resultcode != 0){
							Toast.makeText(WActCurriculum.this, NetWorkHelper.errorMsg(resultcode), Toast.LENGTH_SHORT).show();
						}else{
							JSONArray ja = jsonObj.getJSONArray("list");
							if(ja.length() == 0){
								Toast.makeText(WActCurriculum.this, "没有数据", Toast.LENGTH_SHORT).show();
							}else{
								// Replacing the field is enough because the adapter reads kechList
								// from the outer activity each time rather than keeping its own
								// copy.
								kechList = (new NetsHelper()).jsonToGKeChengData(ja);
								kchAdp.notifyDataSetChanged();
							}
						}
					} catch (JSONException e) {
						// The dialog was already dismissed before parsing, so a malformed response
						// only prints the trace and leaves the screen unchanged.
						e.printStackTrace();
					}
				}

				@Override
				public void onResponseFailed(String errorMsg) {
					progressDialog.dismiss();
					Toast.makeText(WActCurriculum.this, errorMsg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/***
	 * 
	 * 课程表列表
	 * 
	 */
	private class KChListAdp extends BaseAdapter {
		private LayoutInflater layoutInflator;
		/**
		 * Scratch fields reused by every getView call: the current row's course list and the
		 * course being placed.
		 */
		ArrayList<KeChengData> kclist;
		KeChengData gcd;

		public KChListAdp(Context context) {
			this.layoutInflator = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return kechList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read by position straight from kechList, so getItem and getItemId carry no
			// data.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates and looks up the cells once per new row view, then stores the holder as the
			// tag so recycled views skip findViewById.
			if(convertView == null){
				ViewHold vh = new ViewHold();
				convertView = layoutInflator.inflate(R.layout.kch_list_item, null);

				vh.num = (TextView)convertView.findViewById(R.id.kch_item_num);
				vh.Monday = (TextView)convertView.findViewById(R.id.kch_item_monday);
				vh.Tuesday = (TextView)convertView.findViewById(R.id.kch_item_tuesday);
				vh.Wednesday = (TextView)convertView.findViewById(R.id.kch_item_Wednesday);
				vh.Thursday = (TextView)convertView.findViewById(R.id.kch_item_Thursday);
				vh.Friday = (TextView)convertView.findViewById(R.id.kch_item_Friday);
				vh.Saturday = (TextView)convertView.findViewById(R.id.kch_item_Saturday);
				vh.Sunday = (TextView)convertView.findViewById(R.id.kch_item_Sunday);

				convertView.setTag(vh);
			}

			ViewHold vh = (ViewHold)convertView.getTag();

			// Rows are 0-based but periods start at 1: position 0 reads key 1 and shows "1" in the
			// number cell, position 2 reads key 3.
			kclist = kechList.get(position+1);

			vh.num.setText(position+1+"");
			// All seven cells are cleared first because a recycled view still shows the previous
			// row's subjects.
			vh.Monday.setText("");
			vh.Tuesday.setText("");
			vh.Wednesday.setText("");
			vh.Thursday.setText("");
			vh.Friday.setText("");
			vh.Saturday.setText("");
			vh.Sunday.setText("");

			// weeknum 1 to 7 maps Monday to Sunday, and other values are ignored. If two courses
			// in one period share a weeknum, the later one in the list wins; for example, entries
			// (3, A) then (3, B) leave Wednesday showing B.
			for (int i=0; i<kclist.size(); i++) {
				gcd = kclist.get(i);
				if(gcd.weeknum == 1){
					vh.Monday.setText(gcd.keMu);
				} else if(gcd.weeknum == 2){
					vh.Tuesday.setText(gcd.keMu);
				} else if(gcd.weeknum == 3){
					vh.Wednesday.setText(gcd.keMu);
				} else if(gcd.weeknum == 4){
					vh.Thursday.setText(gcd.keMu);
				} else if(gcd.weeknum == 5){
					vh.Friday.setText(gcd.keMu);
				} else if(gcd.weeknum == 6){
					vh.Saturday.setText(gcd.keMu);
				} else if(gcd.weeknum == 7){
					vh.Sunday.setText(gcd.keMu);
				}
			}
			return convertView;
		}
	}
}
