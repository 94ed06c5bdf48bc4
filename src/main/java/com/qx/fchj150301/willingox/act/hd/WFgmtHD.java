/*
 * Shows a list of activities that refreshes from the top and loads more at the bottom, with all
 * loading done by HDPresenters. The presenter reports back through the IFViewUpdate methods. The
 * adapter shares the presenter's hdList, so setViewDataChange only has to notify it. setViewHide
 * ends the header or footer spinner, and viewGoNext opens a tapped item's URL in ActWebView. A
 * header refresh starts when the view is built, on resume while visible, and whenever the fragment
 * becomes visible to the user.
 */
package com.qx.fchj150301.willingox.act.hd;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.act.ActWebView;
import com.qx.fchj150301.willingox.act.BaseFgmt;
import com.qx.fchj150301.willingox.act.IFViewUpdate;
import com.qx.fchj150301.willingox.adapter.HDListAdp;
import com.qx.fchj150301.willingox.customview.PullToRefreshView;
import com.qx.fchj150301.willingox.entity.HdEntity;
import com.qx.fchj150301.willingox.tools.Util;

public class WFgmtHD extends BaseFgmt implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, IFViewUpdate {
	private PullToRefreshView mPullToRefreshView;
	private HDListAdp hdAdp; // 适配器
	private ListView listView;// 列表控件
	private HDPresenters hdPresenters;
	/**
	 * Tracks the last visibility hint and starts true; onResume refreshes only while it is true.
	 */
	public boolean isdisPlay = true; // 当前是否显示用来确定是否重新请求数据

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fgmt_ghd, null);
		initView(v);
		return v;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The hint can arrive before onCreateView, so nothing is touched until initView has
		// created the presenter and the refresh view.
		if (hdPresenters != null) {
			isdisPlay = isVisibleToUser;
			if (isVisibleToUser) {
				mPullToRefreshView.headerRefreshing(); // 启动请求网络
			}
		}
	}

	@Override
	public void onResume() {
		if (isdisPlay) {
			mPullToRefreshView.headerRefreshing();
		}
		super.onResume();
	}

	/**
	 * 初始化
	 */
	private void initView(View v) {

		this.mPullToRefreshView = ((PullToRefreshView) v
				.findViewById(R.id.hd_pull_refresh_view));
		this.mPullToRefreshView.setOnHeaderRefreshListener(this);
		this.mPullToRefreshView.setOnFooterRefreshListener(this);

		this.listView = ((ListView) v.findViewById(R.id.fhd_listview));
		hdPresenters = new HDPresenters(this);
		hdAdp = new HDListAdp(getActivity(), true);
		// Gives the adapter the presenter's own list object, so rows the presenter adds show up
		// after a notify.
		hdAdp.indexList = hdPresenters.hdList;
		listView.setAdapter(hdAdp);
		listView.setOnItemClickListener(oicl);

		mPullToRefreshView.headerRefreshing(); // 启动请求网络
	}

	@Override
	public void setViewShow(Message paramMessage) {
		
	}

	@Override
	public void setViewHide(Message paramMessage) {
		// what 1 ends the header refresh and 2 ends the footer refresh; any other value does
		// nothing.
		if (paramMessage.what == 1) {
			mPullToRefreshView.onHeaderRefreshComplete();
		} else if (paramMessage.what == 2) {
			mPullToRefreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void setViewContent(Message paramMessage) {
		
	}

	@Override
	public void setViewDataChange(Message paramMessage) {
		hdAdp.notifyDataSetChanged();
	}

	@Override
	public void viewGoNext(Message paramMessage) {
		// obj must be an HdEntity; nothing happens when its hdUrl is empty.
		HdEntity hd = (HdEntity) paramMessage.obj;
		if (!Util.isEmpty(hd.hdUrl)) {
			Intent intent = new Intent(getActivity(), ActWebView.class);
			intent.putExtra("title", hd.hdName);
			intent.putExtra("url", hd.hdUrl);
			startActAnim(intent);
		}
	}

	@Override
	public void viewToBack(Message paramMessage) {
		
	}

	@Override
	public void setToastShow(String paramString) {
		Toast.makeText(getActivity(), paramString, Toast.LENGTH_SHORT).show();
	}

	@Override
	public Context getContext() {
		// Returns the host activity, which getActivity gives as null while the fragment is
		// detached.
		return getActivity();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		hdPresenters.loadMore();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		hdPresenters.refresh();
	}

	private AdapterView.OnItemClickListener oicl = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			System.out.println("======OnItemClickListener======");
			// The list position goes straight to the presenter, which decides whether to call
			// viewGoNext.
			hdPresenters.onItemClike(position);
		}
	};
}
