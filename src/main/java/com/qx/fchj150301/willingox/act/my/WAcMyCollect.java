/*
 * Lists the current user's saved items page by page in a pull-to-refresh list and opens a saved
 * item's url in ActWebView on tap. Loading goes through the pull view: onResume asks it for a
 * header refresh, and its header and footer callbacks set mPage and call GetMyCollection. That
 * method posts the user id and page and shows a waiting dialog. Its callback fills
 * mCollectionList, which the inner CollectListAdp and the item click listener both read by
 * position. Each request keeps its own page number, so replies for a page above the current one
 * are dropped.
 */
package com.qx.fchj150301.willingox.act.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.ActWebView;
import com.qx.fchj150301.willingox.act.BaseActivity;
import com.qx.fchj150301.willingox.customview.PullToRefreshView;
import com.qx.fchj150301.willingox.entity.MyCollectBean;
import com.qx.fchj150301.willingox.network.NetWorkHelper;
import com.qx.fchj150301.willingox.network.NetsHelper;
import com.qx.fchj150301.willingox.tools.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收藏的资源
 * */
public class WAcMyCollect extends BaseActivity implements View.OnClickListener,PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener{
	private Context mContext;
	private TextView tv_title;
	private Button btn_left,btn_right;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * One-based page number. Only a header refresh resets it to 1, and a footer refresh raises it
	 * by one; it is lowered again when that page fails to load.
	 */
	private int mPage;
	private ListView mListView;
	/**
	 * Single source for the adapter rows and for item clicks. A first-page load replaces its
	 * content; later pages append to it.
	 */
	private List<MyCollectBean> mCollectionList = new ArrayList<MyCollectBean>();
	private CollectListAdp mAdp;
	
	/**
	 * Request code passed to startActivityForResult when a saved item is opened.
	 */
	public static final int  requestCode_collect=1;//单击收藏列表 页面返回
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wac_my_collect);
		mContext = this;
		initWidget();
	}

	private void initWidget() {
		btn_left 		= (Button) findViewById(R.id.title_btn_left);
		btn_right 		= (Button) findViewById(R.id.title_btn_right);
		tv_title 		= (TextView) findViewById(R.id.title_tv_text);
		tv_title.setText("我的收藏");
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(this);
		
		mPage=1;
		mListView = (ListView) findViewById(R.id.listView_mycollect);
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.mycollect_ptrView);
		
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mAdp = new CollectListAdp(this);
		mListView.setAdapter(mAdp);
		mListView.setOnItemClickListener(oicl_list);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.title_btn_left://退出
			exitAct();
			break;
		}
	}
	
	@Override
	protected void onResume() {
		// onCreate loads nothing, so apart from the pull gestures, this call on each resume (the
		// first included) is where a load of the list begins, by way of the pull view's header
		// refresh.
		mPullToRefreshView.headerRefreshing();
		super.onResume();
	}
	
	/**刷新我的收藏界面*/
	private void GetMyCollection() {

		// With no connection nothing is sent. The pull animation is still ended, and a footer load
		// gives back its page increment.
		if (!NetsHelper.checkConnection(mContext)) {
			Toast.makeText(mContext, "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT)
					.show();
			if(mPage==1){
				mPullToRefreshView.onHeaderRefreshComplete();
			}else{
				mPullToRefreshView.onFooterRefreshComplete();
				mPage--;
			}
			return;
		}
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		Log.e("WAcMyCollect", "userid    ==="+WillingOXApp.userData.userid);
		
		params.add(new BasicNameValuePair("userid", WillingOXApp.userData.userid));
		params.add(new BasicNameValuePair("sPage", mPage + ""));
		
		// Every callback path below dismisses progressDialog.
		waitingDialong(mContext, "正在发送...");
		
		// Snapshot of the page this request asks for. mPage can change before the reply arrives,
		// because another pull may start a new request in the meantime.
		final int page = mPage;
		new NetWorkHelper(WillingOXApp.URL + "mobileAp/getCollect.shtml",
				params, new NetWorkHelper.NetCallBack() {
					@Override
					public void onResponseSucceed(Header[] headers,
							String response) {

						progressDialog.dismiss();
						
						if(page==1){
    						mPullToRefreshView.onHeaderRefreshComplete();
    					}else{
    						mPullToRefreshView.onFooterRefreshComplete();
    					}
						// Drops a reply for a page above the current one. Example: footer pulls
						// raise mPage to 3, then a pull-down resets it to 1. When the page-3 reply
						// arrives, 3 > 1, so it is ignored and cannot append to the fresh list.
						if(page>mPage){
							return;
						}
						
						try {
							JSONObject jsonObj = new JSONObject(response);
									// 解析json
	
									int resultcode = jsonObj.getInt("resultcode");
									
									// A nonzero resultcode only shows its message. Parsing still
									// goes on to read list, and if that key is missing the
									// JSONException branch runs.
									if(resultcode!=0){
										Toast.makeText(mContext, NetWorkHelper.errorMsg(resultcode), Toast.LENGTH_SHORT).show();
									}
									
									JSONArray ja = jsonObj.getJSONArray("list");
									
									// An empty page after the first only shows an end-of-list
									// notice and leaves the rows as they are. An empty first page
									// still clears them.
									if(mPage>1&&ja.length()==0){
										Toast.makeText(mContext, "已经到底了~!", Toast.LENGTH_SHORT).show();
										return;
									}
									
									// Clearing is keyed to the current mPage, not to this
									// request's page.
									if(mPage==1){
										//刷新 清空原数据
										mCollectionList.clear();
									}
									
									// 解析json
	
									ArrayList<MyCollectBean> mList = new NetsHelper().jsonToCollectionData(ja);
	
									Log.e("mLIst    ===", "从网上请求下来的 mLIst.size    ==="+mList.size());
									
									mCollectionList.addAll(mList);
									
									Log.e("mLIst    ===", "最后数据源 mCollectionList.size    ==="+mCollectionList.size());

									// 更新显示收藏列表
									mAdp.notifyDataSetChanged();
									
						} catch (JSONException e) {
								progressDialog.dismiss();
								
								// The animation was already ended above. This branch also lowers
								// mPage, so the same page is asked for on the next footer pull.
								if(mPage==1){
		    						mPullToRefreshView.onHeaderRefreshComplete();
		    					}else{
		    						mPullToRefreshView.onFooterRefreshComplete();
		    						mPage--;
		    					}
								e.printStackTrace();
								return;
							}

					}

					@Override
					public void onResponseFailed(String response) {
						progressDialog.dismiss();
						if(page==1){
	    						mPullToRefreshView.onHeaderRefreshComplete();
	    					}else{
	    						mPullToRefreshView.onFooterRefreshComplete();
	    						// Only the newest request may undo the increment. Example: footer
	    						// pulls send pages 2 and 3; if page 2 fails after mPage reached 3,
	    						// mPage stays 3.
	    						if(page==mPage){
	    							mPage--;
	    						}
	    					}
						Toast.makeText(mContext, response, Toast.LENGTH_SHORT)
								.show();

					}

				});
	}
		
		
		

		@Override
		public void onFooterRefresh(PullToRefreshView view) {
			mPage++;
			GetMyCollection();
		}

		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			mPage = 1;
			GetMyCollection();
		}
		
		
	private AdapterView.OnItemClickListener oicl_list= new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			if (!Util.isEmpty(mCollectionList.get(position).getUrl())) {
				Intent intent = new Intent(WAcMyCollect.this, ActWebView.class);
				intent.putExtra("opcode", 2);
				// Type 0 is sent as kindcode A and type 1 as B. Any other type sends no kindcode.
				if(mCollectionList.get(position).getType()==0){
					intent.putExtra("kindcode","A");
				}else if(1==mCollectionList.get(position).getType()){
					intent.putExtra("kindcode","B");
				}
				
				intent.putExtra("id", mCollectionList.get(position).getId());
				intent.putExtra("title", mCollectionList.get(position).getName());
				intent.putExtra("url", mCollectionList.get(position).getUrl());
				startActivityForResult(intent, requestCode_collect);
			}
		}
	}; 
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// There is only a default case, so results from the opened page change nothing here.
		switch (requestCode) {
		default:
			break;
		}
	}
	
	
	/**
	 * 收藏列表
	 * */
	class CollectListAdp extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mLayoutInflater;

		public CollectListAdp(Context mContext) {
			this.mContext = mContext;
			mLayoutInflater=LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return mCollectionList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCollectionList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			// Rows are inflated once and reused. The ViewHolder kept in the tag saves repeated
			// findViewById lookups.
			if (null == convertView) {
				mHolder = new ViewHolder();
				convertView = this.mLayoutInflater.inflate(
						R.layout.wac_my_collect_item, null);
				
				mHolder.img_collect 	= (ImageView) convertView.findViewById(R.id.img_collect);
				mHolder.tv_name			= (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(mHolder);
			}else{
				mHolder = (ViewHolder)convertView.getTag();
			}
			
			int cType=mCollectionList.get(position).getType();
			
			// Types 0 and 1 each set an icon. Other types leave whatever image the reused row view
			// already shows.
			if(cType==0){
				mHolder.img_collect.setImageResource(R.drawable.home_select);
			}else if(1==cType){
				mHolder.img_collect.setImageDrawable(getResources().getDrawable(R.drawable.ziyuan_select));
			}
			mHolder.tv_name.setText(mCollectionList.get(position).getName());
			return convertView;
		}

		class ViewHolder {
			private ImageView	img_collect;
			private TextView	tv_name;
		}
	}
	
	
	
}
