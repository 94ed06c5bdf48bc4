/*
 * Shows the user's point total and a paged list of point records fetched from the server,
 * reloading when the screen resumes. A header pull resets to page 1, and a successful reply
 * replaces the list. A footer pull raises mPage and appends the next page. Each request keeps its
 * own page number. It uses that number to stop the matching spinner, to drop replies for a page
 * above the current mPage, and to roll mPage back when a later page fails. The inner adapter reads
 * mJiFenList directly, so each change to that list is followed by notifyDataSetChanged.
 */
package com.qx.fchj150301.willingox.act.my;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.BaseActivity;
import com.qx.fchj150301.willingox.customview.PullToRefreshView;
import com.qx.fchj150301.willingox.entity.JiFenBean;
import com.qx.fchj150301.willingox.network.NetWorkHelper;
import com.qx.fchj150301.willingox.network.NetsHelper;
import com.qx.fchj150301.willingox.tools.PreUtils;
import com.qx.fchj150301.willingox.tools.Util;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WAcMyIntegral extends BaseActivity implements View.OnClickListener,PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{
	private String TAG = "WAcMyIntegral";
	
	private LinearLayout linearlayout_parent;
	private Context mContext;
	private Button btn_left, btn_right;
	private TextView tv_title;
	private TextView tv_totalintegeral;
	private List<JiFenBean> mJiFenList = new ArrayList<JiFenBean>();
	/**
	 * Page number of the newest request, starting at 1. Footer pulls raise it, and a failed later
	 * page lowers it again.
	 */
	private int mPage;
	private ListView mListView;
	private PullToRefreshView mPullToRefreshView;
	private IntegralListAdp mlAdp;
	private int mIntegral = 0;//总积分
	/**
	 * Picasso holds targets only weakly, so this field keeps the background load alive until the
	 * bitmap arrives.
	 */
	private Target mBgTarget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wac_my_integral);
		mContext = this;
		initWidget();
	}

	private void initWidget() {
		
		linearlayout_parent = (LinearLayout) findViewById(R.id.linearlayout_parent);
		// The background image is optional. With no stored URL, the layout keeps its own
		// background.
		String imgUrl = WillingOXApp.spf.getString(PreUtils.BackgroundImg_INTEGER, null);
		if(!Util.isEmpty(imgUrl)){
			Log.e(TAG, "我的积分 背景图片  imgUrl  == "+imgUrl);
			Picasso.with(mContext).load(imgUrl).into(mBgTarget = new Target() {
				@Override
				public void onPrepareLoad(Drawable arg0) {}
				@Override
				public void onBitmapLoaded(Bitmap arg0, Picasso.LoadedFrom arg1) {
					linearlayout_parent.setBackgroundDrawable(new BitmapDrawable(arg0));
				}
				@Override
				public void onBitmapFailed(Drawable arg0) {}
			});
		}
		
		btn_left = (Button) findViewById(R.id.title_btn_left);
		btn_right = (Button) findViewById(R.id.title_btn_right);
		tv_title = (TextView) findViewById(R.id.title_tv_text);
		tv_title.setText("我的积分");
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(this);
		
		tv_totalintegeral = (TextView) findViewById(R.id.tv_totalintegeral);
		mPage = 1;
		mListView = (ListView) findViewById(R.id.listView_integral);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.integral_ptrView);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mlAdp = new IntegralListAdp(this);
		mListView.setAdapter(mlAdp);
	}
	
	@Override
	protected void onResume() {
		// Starts the header refresh on every resume, including the first one after onCreate.
		mPullToRefreshView.headerRefreshing();
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_left:
			exitAct();
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The page is raised before the request because the callback reads the requested page to
		// choose what to clear and which indicator to stop.
		mPage++;
		getSignMsg();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resetting to 1 makes the success path clear the list before adding rows.
		mPage = 1;
		getSignMsg();
	}

	/**
	 * 获取积分
	 */
	private void getSignMsg() {
		// Without a connection a toast is shown, the spinner is ended, and no request is made.
		if (!NetsHelper.checkConnection(this)) {
			Toast.makeText(this, "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
			// The page was already raised for a footer pull, so it is lowered back to the last
			// loaded page. A retry then asks for the same page again.
			if (mPage == 1) {
				mPullToRefreshView.onHeaderRefreshComplete();
			} else {
				mPullToRefreshView.onFooterRefreshComplete();
				mPage--;
			}
		} else {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", WillingOXApp.userData.userid));
			params.add(new BasicNameValuePair("sPage", mPage + ""));
			// Records the page for this request, because mPage can change before the reply
			// arrives.
			final int page = mPage;
			new NetWorkHelper(WillingOXApp.URL + "mobileAp/getIntegral.shtml",
					params, new NetWorkHelper.NetCallBack() {
						@Override
						public void onResponseSucceed(Header[] headers, String response) {
							// Uses the page that was requested. Page 1 ends the
							// header spinner, and any other page ends the footer spinner.
							if (page == 1) {
								mPullToRefreshView.onHeaderRefreshComplete();
							} else {
								mPullToRefreshView.onFooterRefreshComplete();
							}
							// A reply for a page above the current mPage is dropped. For example,
							// a footer pull asks for page 3 and a header pull then resets mPage to
							// 1. The page-3 reply has page 3 > 1, so it is not appended to the
							// freshly loaded list.
							if (page > mPage) {
								return;
							}
							try {
								JSONObject jsonObj = new JSONObject(response);
								int resultcode = jsonObj.getInt("resultcode");
								if (resultcode != 0) {
									// mPage is rolled back only if this request is still the
									// newest. A late failure therefore cannot undo a page that was
									// requested after it.
									if (page > 1 && page == mPage) {
										mPage--;
									}
									Toast.makeText(WAcMyIntegral.this,
											NetWorkHelper.errorMsg(resultcode), Toast.LENGTH_SHORT)
											.show();
								} else {
									mIntegral = jsonObj.getInt("integral");
									tv_totalintegeral.setText("总积分："+mIntegral);
									Log.e(TAG, "WAcMyIntegral total integral = "+mIntegral);
									
									JSONArray ja = jsonObj.getJSONArray("list");
									// An empty later page means there is no more data. The list is
									// left unchanged and only a toast is shown.
									if (page > 1 && ja.length() == 0) {
										Toast.makeText(WAcMyIntegral.this,
												"已经到底了~!", Toast.LENGTH_SHORT)
												.show();
									} else {
										if (page == 1) {
											// Page 1 replaces the whole list, and later pages are
											// appended.
											mJiFenList.clear();
										}
										ArrayList<JiFenBean> mList = new NetsHelper().jsonToSignData(ja);
										mJiFenList.addAll(mList);
										mlAdp.notifyDataSetChanged();
									}
								}
							} catch (JSONException e) {
								if (page == 1) {
									mPullToRefreshView.onHeaderRefreshComplete();
								} else {
									mPullToRefreshView.onFooterRefreshComplete();
									// A parse error on a later page rolls the page back under the
									// same newest-request rule as a nonzero result code.
									if (page == mPage) {
										mPage--;
									}
								}
								e.printStackTrace();
							}
						}
						
						@Override
						public void onResponseFailed(String response) {
							// Same rollback rule as for an error result code, applied before the
							// spinner stops and the server message is shown.
							if (page > 1 && page == mPage) {
								mPage--;
							}
							if (page == 1) {
								mPullToRefreshView.onHeaderRefreshComplete();
							} else {
								mPullToRefreshView.onFooterRefreshComplete();
							}
							Toast.makeText(WAcMyIntegral.this, response, Toast.LENGTH_SHORT).show();
						}
					});
		}
	}
	
	//积分适配器
	class IntegralListAdp extends BaseAdapter{
		private Context mContext;
		private LayoutInflater mLayoutInflater;
		
		public IntegralListAdp(Context mContext) {
			super();
			this.mContext = mContext;
			this.mLayoutInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return mJiFenList.size();
		}

		@Override
		public Object getItem(int position) {
			return mJiFenList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position, because the items carry no id of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			// A new row is inflated only when there is no view to recycle. Its child views are
			// cached in a ViewHolder tag, so recycled rows skip findViewById.
			if (convertView == null) {
				mHolder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.wac_my_integral_item, null);
				mHolder.img_point = (ImageView) convertView.findViewById(R.id.img_point);
				mHolder.tv_signdate = (TextView) convertView.findViewById(R.id.tv_signdate);
				mHolder.tv_signtime = (TextView) convertView.findViewById(R.id.tv_signtime);
				mHolder.tv_signscore = (TextView) convertView.findViewById(R.id.tv_signscore);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			// Each row shows the record's year, month and points, each with its unit suffix.
			mHolder.tv_signdate.setText(mJiFenList.get(position).getYear()+"年");
			mHolder.tv_signtime.setText(mJiFenList.get(position).getMonth()+"月");
			mHolder.tv_signscore.setText(mJiFenList.get(position).getIntegral()+"积分");
			return convertView;
		}
		class ViewHolder{
			private ImageView img_point;
			private TextView tv_signdate;
			private TextView tv_signtime;
			private TextView tv_signscore;
		}
	}
}
