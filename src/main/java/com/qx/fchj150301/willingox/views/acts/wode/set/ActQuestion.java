/*
 * Paged list of question titles fetched from the home news endpoint with type "300"; tapping a row
 * opens that item's URL in WebAct. The pull layout drives paging through spage: refresh resets it
 * to 1, load-more increments it, and getData sends the current value as sPage. The response
 * handler appends to the shared list that QuestionAdapter reads, clearing it first on page 1. It
 * then reports the outcome to the pull layout and rolls spage back when a later page brings
 * nothing.
 */
package com.qx.fchj150301.willingox.views.acts.wode.set;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.FirstEntity;
import com.qx.fchj150301.willingox.presenters.PresenterManager;
import com.qx.fchj150301.willingox.presenters.base.IActionChange;
import com.qx.fchj150301.willingox.presenters.presentrs.NetWorkPre;
import com.qx.fchj150301.willingox.providers.base.ParamsCode;
import com.qx.fchj150301.willingox.providers.base.StautsCode;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.ui.PullToRefreshLayout;
import com.qx.fchj150301.willingox.ui.pullableview.PullableListView;
import com.qx.fchj150301.willingox.views.WebAct;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

import java.util.ArrayList;
import java.util.List;

public class ActQuestion extends FBaseAct {
	public ActQuestion context;
	public PullToRefreshLayout pullLayout;
	public PullableListView listView;
	/**
	 * Number of the most recently requested page, starting at 1. It stays ahead only for pages
	 * that actually returned items.
	 */
	private int spage = 1;
	public QuestionAdapter adapter;
	private List<FirstEntity.ListBean> list = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_hd);
		context = this;
		setText("常见问题");
		pullLayout = (PullToRefreshLayout) findViewById(R.id.pullLayout);
		findViewById(R.id.pullRefresh).setVisibility(View.VISIBLE);
		findViewById(R.id.pullLoad).setVisibility(View.VISIBLE);
		listView = (PullableListView) findViewById(R.id.pullListView);
		adapter = new QuestionAdapter();
		listView.setAdapter(adapter);
		pullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				spage = 1;
				getData();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				spage++;
				getData();
			}
		});
		// The first page is requested through the pull layout's autoRefresh, not by a direct
		// getData call.
		pullLayout.autoRefresh();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item comes from the adapter, which returns the list element at the clicked
				// position.
				FirstEntity.ListBean item = (FirstEntity.ListBean) parent.getAdapter().getItem(position);
				WebAct.start(context, "常见问题", item.getUrl());
			}
		});
	}

	private void getData() {
		NetWorkPre networkPre = new NetWorkPre();
		networkPre.actionEntity.paramsCode = ParamsCode.POST;
		networkPre.actionEntity.urlPath = UrlPath.homeNewsUriPath;
		networkPre.actionEntity.aClass = FirstEntity.class;
		// The user id is read from the "info" preferences (mode 0 is MODE_PRIVATE) and is 0 when
		// absent.
		networkPre.actionEntity.paramMap.put("userid", getSharedPreferences("info", 0).getLong("userid", 0));
		networkPre.actionEntity.paramMap.put("sPage", spage);
		networkPre.actionEntity.paramMap.put("type", "300");
		networkPre.actionEntity.show();
		PresenterManager.getInstance().onAction(networkPre, new IActionChange() {
			@Override
			public void onAction(StautsCode code, Object obj) {
				// The list is cleared before the status is checked, so on page 1 a failed or empty
				// response also leaves the list empty.
				if (spage == 1)
					list.clear();
				if (code == StautsCode.SUCCEED) {
					FirstEntity entity = (FirstEntity) obj;
					if (entity.getList() != null && entity.getList().size() > 0) {
						list.addAll(entity.getList());
						if (spage == 1) {
							// The value passed to refreshFinish and loadmoreFinish is 1 when items
							// arrived, 3 when the page was empty and 2 when the request failed.
							pullLayout.refreshFinish(1);
						} else {
							pullLayout.loadmoreFinish(1);
						}
					} else {
						if (spage == 1) pullLayout.refreshFinish(3);
						else {
							pullLayout.loadmoreFinish(3);
							// This undoes the increment from onLoadMore, so the next load-more
							// asks for the same page again. For example, if page 3 comes back
							// empty, spage returns to 2 and the next pull requests 3 again.
							spage--;
						}
					}
				} else {
					if (spage == 1) pullLayout.refreshFinish(2);
					else {
						pullLayout.loadmoreFinish(2);
						spage--;
					}
				}
				adapter.notifyDataSetChanged();
				// isHaveData receives false only when the list holds no items after this response.
				isHaveData(list.size() == 0 ? false : true);
			}
		});
	}

	private class QuestionAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.item_question, null);
			((TextView) convertView.findViewById(R.id.tv_content)).setText(list.get(position).getTitle());
			return convertView;
		}
	}
}
