/*
 * Shows the activities the current user has joined as a paged list with pull-down refresh and
 * pull-up loading. Both pull callbacks set page and reshormore, then call getBmHD. getBmHD posts
 * the user id and page number to the server. Its callback ends the pull view's animation, puts the
 * parsed HdEntity rows into the adapter's indexList, and lowers page again when a raised page
 * yields nothing. Tapping a row that has a url opens it in ActWebView.
 */
package com.qx.fchj150301.willingox.act.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.ActWebView;
import com.qx.fchj150301.willingox.act.BaseActivity;
import com.qx.fchj150301.willingox.adapter.HDListAdp;
import com.qx.fchj150301.willingox.customview.PullToRefreshView;
import com.qx.fchj150301.willingox.entity.HdEntity;
import com.qx.fchj150301.willingox.network.NetWorkHelper;
import com.qx.fchj150301.willingox.network.NetsHelper;
import com.qx.fchj150301.willingox.tools.Util;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我参与的活动列表
 */
public class MyBmActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{

	/* Fields */
	/** The m context. */
	private Context mContext = null;
	
	/** The back btn. */
	private Button leftBtn = null;
	
	/** The title. */
	private TextView title;
	
	/** The list view. */
	private ListView listView;
	
	private PullToRefreshView pullView;
	
	/**
	 * One-based page to request. onHeaderRefresh sets it to 1 and onFooterRefresh raises it. Every
	 * failed or empty load during a footer refresh lowers it back.
	 */
	private int page=1;
	
	private HDListAdp mAdapter = null;
	
	/** 1 = 下拉刷新, 2 = 加载更多 */
	private int reshormore = 1;
	
	/* Lifecycle */
	/**
	 * Called when the activity is first created.
	 * 
	 * @param savedInstanceState
	 *            If the activity is being re-initialized after previously being
	 *            shut down then this Bundle contains the data it most recently
	 *            supplied in onSaveInstanceState(Bundle). Otherwise it is null.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mContext = this;

		setContentView(R.layout.act_wodebm);
		
		initViews();
		// Loads the first page at once through the same path as a pull-down, so page is 1 and the
		// list is replaced rather than appended.
		onHeaderRefresh(pullView);
	}

	/* Activity Setups */
	/**
	 * Inits the views.
	 */
	private void initViews() {
		title = (TextView) findViewById(R.id.title_tv_text);

		leftBtn = (Button) findViewById(R.id.title_btn_left);
		
		title.setVisibility(View.VISIBLE);
		title.setText("参与活动");
	
		leftBtn.setVisibility(View.VISIBLE);

		leftBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exitAct();
			}
		}); 

		pullView=(PullToRefreshView)findViewById(R.id.banjikj_pullview);
		
		listView=(ListView)findViewById(R.id.wodehuodong_listview);
		
		mAdapter = new HDListAdp(mContext, false);
		Log.e("MyBmActivity", "参与活动mAdapter.indexList.size  =="+mAdapter.indexList.size());
		
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(oicl);
		
		
		
		pullView.setOnHeaderRefreshListener(this);
		pullView.setOnFooterRefreshListener(this);
	}
	
	/** The oicl. */
	private AdapterView.OnItemClickListener oicl = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos,
				long id) {
			// pos is used directly as an index into the adapter's indexList. Rows whose hdUrl is
			// empty do nothing when tapped.
			HdEntity hd = mAdapter.indexList.get(pos);
			if (!Util.isEmpty(hd.hdUrl)) {
				Intent intent = new Intent(mContext, ActWebView.class);
				intent.putExtra("title", hd.hdName);
				intent.putExtra("url", hd.hdUrl);
				startActAnim(intent);
			}
		}
	};
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Example: with pages 1 and 2 shown, page becomes 3. If page 3 comes back empty, getBmHD
		// lowers it to 2, so the next pull asks for 3 again.
		page++;
		reshormore = 2;
		getBmHD();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page = 1;
		reshormore = 1;
		getBmHD();
	}
	/**
	 * 获取我参与的活动
	 */
	private void getBmHD(){
		// Without a connection no request is sent, but the pull animation still has to be ended
		// here, and a footer load undoes its page increment.
		if(!NetsHelper.checkConnection(mContext)){
			Toast.makeText(mContext, "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
			if(reshormore==2){
				page--;
				pullView.onFooterRefreshComplete();
			}else{
				pullView.onHeaderRefreshComplete();
			}
			return;
		}	
		
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("userid", ""+WillingOXApp.userData.userid));
		params.add(new BasicNameValuePair("sPage", ""+page));
		
		// page and reshormore are fields, so the callback below reads their values when the
		// response arrives, not when the request was made.
		new NetWorkHelper(WillingOXApp.URL + "mobileAp/getMyActivityList.shtml",
				params, new NetWorkHelper.NetCallBack(){

					@Override
					public void onResponseSucceed(Header[] headers,
							String response) {
						// The animation to end is chosen by page, whereas the rollbacks below are
						// chosen by reshormore.
						if(page==1){
    						pullView.onHeaderRefreshComplete();
    					}else{
    						pullView.onFooterRefreshComplete();
    					}
						if(response==null){
							if(reshormore==2){
	    						page--;
	    					}
							return;
						}
						
						try {
							JSONObject jsonObj = new JSONObject(response);
							int resultcode = jsonObj.getInt("resultcode");
							// A nonzero resultcode is dropped without any message; only the page
							// rollback happens.
							if(resultcode!=0){
								if(reshormore==2){
		    						page--;
		    					}
								return;
							}
							
							JSONArray jsonArray = jsonObj.getJSONArray("list");
							// An empty list leaves the shown rows untouched, whether it came from
							// a refresh or a footer load.
							if(jsonArray.length()==0){
								if(reshormore==2){
		    						page--;
		    					}
								return;
							}
					
							Log.e("MyBmActivity", "参与活动 reshormore  =="+reshormore);
							
							ArrayList<HdEntity> hlist = NetsHelper.jsonToHDEntity(jsonArray);

							// A refresh replaces the rows; a footer load appends them after the
							// existing ones.
							if(reshormore==1){
								mAdapter.indexList.clear();
								Log.e("MyBmActivity", "b hdList.size  =="+mAdapter.indexList.size());
								mAdapter.indexList.addAll(hlist);
								Log.e("MyBmActivity", "b1 hdList.size  =="+mAdapter.indexList.size());
							}else{
								mAdapter.indexList.addAll(hlist);
							}

							mAdapter.notifyDataSetChanged();	
							
						} catch (JSONException e) {
							e.printStackTrace();
							if(reshormore==2){
	    						page--;
	    					}
							return;
						}
					
						
					}

					@Override
					public void onResponseFailed(String response) {
						if(page==1){
    						pullView.onHeaderRefreshComplete();
    					}else{
    						pullView.onFooterRefreshComplete();
    					}
						if(reshormore==2){
    						page--;
    					}
						
						// The failure text from NetWorkHelper is shown as it is.
						Toast.makeText(mContext, response, Toast.LENGTH_SHORT).show();
					}
					
		});
	}
}
