/*
 * Shows a paged list of either exam scores or written comments for the person given by the "ids"
 * extra; the "typeid" extra picks both the row layout and how convert fills each row. A pull to
 * refresh asks for page 1 again and a load-more asks for the next page, and both post userid,
 * sPage, type and toid to the searchMsg URL. The reply's "list" replaces the adapter contents on
 * page 1 and is appended on later pages, and the empty-state view follows the adapter count after
 * each reply.
 */
package com.qx.fchj150301.willingox.views.acts.jxt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.adapters.AdapterHelper;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.code.RequestCode;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.ui.PullToRefreshLayout;
import com.qx.fchj150301.willingox.views.base.ActListView;

import java.util.List;
import java.util.Map;

public class ActCj extends ActListView {
	/**
	 * The page number that was last asked for; it is reset to 1 on refresh and goes up by one on
	 * each load-more.
	 */
	private int sPage;
	private long toid;
	private int typeid;//成绩还是评语
	@Override
	protected void start(Bundle savedInstanceState) {
		setText(getIntent().getStringExtra("name"));
		toid=getIntent().getLongExtra("ids", 0);
		typeid=getIntent().getIntExtra("typeid", 0);
		// Any typeid other than UrlPath.cj is treated as comments.
		if (typeid==UrlPath.cj) {
			setAdapter(R.layout.item_cj);
		}else {//评语
			setAdapter(R.layout.item_pingyu);
		}
		pullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				sPage = 1;
				getData();
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				sPage++;
				getData();
			}
		});
		pullLayout.autoRefresh();
	}
	private void getData() {
		new NetUtils().setUrl(UrlPath.searchMsgUriPath).setRequestCode(RequestCode.POST).put("userid", SharePre.getLong("userid", 0)).put("sPage", sPage).put("type", typeid).put("toid", toid).getData(new NetworkResult() {
			@Override
			public void sucess(Object data) {
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> list=(List<Map<String, Object>>) ((Map<String, Object>) data).get("list");
				if (sPage == 1) {
					if (list == null || list.size() == 0) {
						// Finish code 3 marks an empty page, 1 a page with data and 2 a failure.
						pullLayout.refreshFinish(3);
					} else {
						pullLayout.refreshFinish(1);
					}
					// Page 1 replaces everything, even when it is empty, so an empty first page
					// clears the old rows.
					adapter.replaceAll(list);
				} else {
					if (list == null || list.size() == 0) {
						pullLayout.loadmoreFinish(3);
					} else {
						pullLayout.loadmoreFinish(1);
						adapter.addAll(list);
					}
				}
				isHaveData(adapter.getCount()==0 ? false : true);
			}
			@Override
			public void failed(Object error) {
				if (sPage == 1) {
					pullLayout.refreshFinish(2);
				} else {
					// A failed load-more steps sPage back, so the next attempt asks for the same
					// page again; for example, if page 3 fails, sPage goes back to 2 and the next
					// load-more asks for 3.
					sPage--;
					pullLayout.loadmoreFinish(2);
				}
				isHaveData(adapter.getCount()==0 ? false : true);
			}
		});
	}
	@SuppressWarnings("unchecked")
	@Override
	protected void convert(AdapterHelper helper, Object item) {
		Map<String, Object> itemMap = (Map<String, Object>)item;
		if (typeid==UrlPath.cj) {//成绩的显示
			helper.setText(R.id.tv_item_title, String.valueOf(itemMap.get("ksname")));
			helper.setText(R.id.tv_data, String.valueOf(itemMap.get("kstime")));
			
			final List<Map<String, Object>> result=(List<Map<String, Object>>) itemMap.get("result");
			// Each score item gets an inner list built from its "result" entries, with "kmname" as
			// the subject and "kmresult" as the score.
			helper.setAdapter(R.id.customeListView, new BaseAdapter() {
				@Override
				public View getView(int position, View view, ViewGroup parent) {
					if (view==null) {
						view=LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.item_textview_two, null);
					}
					TextView tv_name=(TextView) view.findViewById(R.id.tv_name);
					TextView tv_score=(TextView) view.findViewById(R.id.tv_score);
					// Row 0 is the header, so data row n reads result entry n-1.
					if (position==0) {
						tv_name.setText("项目");
						tv_score.setText("成绩");
					}else {
						tv_name.setText((String)result.get(position-1).get("kmname"));
						tv_score.setText((String)result.get(position-1).get("kmresult"));
					}
					return view;
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public Object getItem(int position) {
					return position==0?null:result.get(position-1);
				}

				@Override
				public int getCount() {
					// For example, 3 subjects give 4 rows; with no subjects there are no rows, not
					// even a header.
					return result.size()==0?0:result.size()+1;
				}
			});
		}else {//评语的显示
			helper.setImageRoundUrl(R.id.iv_head, String.valueOf(itemMap.get("photo")));
			helper.setText(R.id.tv_content, String.valueOf(itemMap.get("content")));
			helper.setText(R.id.tv_name, String.valueOf(itemMap.get("sendname")));
			helper.setText(R.id.tv_data, String.valueOf(itemMap.get("sendtime")));
		}
	}
}
