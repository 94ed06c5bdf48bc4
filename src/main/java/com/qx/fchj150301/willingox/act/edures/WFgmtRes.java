/*
 * Fragment that shows education resources in a pull-to-refresh grid and acts as the IFViewUpdate
 * for an EduResPresenters it creates in initView. onHeaderRefresh, registered as the pull view's
 * header listener, calls getEduResData; onResume and setUserVisibleHint call headerRefreshing on
 * the pull view. The presenter then calls back setViewHide to end the refresh and
 * setViewDataChange to point the adapter at its new list. Tapping a cell goes through the
 * presenter back to viewGoNext, which shows a disclaimer naming the provider; confirming it opens
 * the resource URL in ActWebView when the URL is not empty.
 */
package com.qx.fchj150301.willingox.act.edures;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.act.ActWebView;
import com.qx.fchj150301.willingox.act.BaseFgmt;
import com.qx.fchj150301.willingox.act.IFViewUpdate;
import com.qx.fchj150301.willingox.adapter.EduResGridViewAdp;
import com.qx.fchj150301.willingox.customview.PullToRefreshView;
import com.qx.fchj150301.willingox.entity.EduResEntity;
import com.qx.fchj150301.willingox.tools.Util;

/**
 * 教育资源
 */
public class WFgmtRes extends BaseFgmt implements
		PullToRefreshView.OnHeaderRefreshListener, IFViewUpdate {

	/**
	 * Set when the view is made and on each visibility change; the disclaimer dialog is built with it.
	 */
	private Context mContext = null;
	/**
	 * Starts true so the first onResume asks for a refresh; it only follows visibility once the
	 * presenter exists, since setUserVisibleHint can run before onCreateView.
	 */
	public boolean isdisPlay = true;

	private PullToRefreshView mPullToRefreshView;

	private GridView gridView;
	private EduResPresenters eduResPresenters;
	private EduResGridViewAdp eduResAdp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fgmt_gres, null);
		initView(v);

		return v;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// getContext is overridden below to return getActivity, so mContext is null while the
		// fragment is not attached to an activity.
		mContext = getContext();

		// The presenter is created in initView, so this guard skips hints that arrive before the
		// view exists, when mPullToRefreshView would still be null.
		if (eduResPresenters != null) {
			isdisPlay = isVisibleToUser;
			if (isVisibleToUser) {
				mPullToRefreshView.headerRefreshing();
			}
		}

	}

	@Override
	public void onResume() {
		// Runs on the first resume because isdisPlay starts true, and on later resumes only when
		// the last visibility hint was true.
		if (isdisPlay) {
			mPullToRefreshView.headerRefreshing();
		}
		super.onResume();
	}

	// 跳转到列表  选定的资源项
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			eduResPresenters.onItemClike(position);

		}

	};
	private EduResEntity edures = null;
	private String mCorpname = null;

	private void initView(View v) {
		// 数据初始化 /
		mContext = getActivity();
		// Passing this makes the fragment the target of all the presenter's callbacks.
		eduResPresenters = new EduResPresenters(this);

		mPullToRefreshView = (PullToRefreshView) v
				.findViewById(R.id.edures_pull_refresh_view);

		mPullToRefreshView.setOnHeaderRefreshListener(this);
		// Only the header refresh is used; pulling for more data is turned off.
		mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);

		gridView = (GridView) v.findViewById(R.id.fgres_gridview);

		gridView.setOnItemClickListener(onItemClickListener);

		eduResAdp = new EduResGridViewAdp(getActivity());
		gridView.setAdapter(eduResAdp);

		// Shares the presenter's initial empty list; setViewDataChange repeats this assignment
		// because each successful load replaces that list.
		eduResAdp.indexList = eduResPresenters.eduresList;

	}

	@Override
	public void setViewShow(Message paramMessage) {

	}

	@Override
	public void setViewHide(Message paramMessage) {

		// The presenter calls this on every outcome it reports, so the header refresh ends whether
		// or not data arrived.
		mPullToRefreshView.onHeaderRefreshComplete();

	}

	@Override
	public void setViewContent(Message paramMessage) {

	}

	@Override
	public void setViewDataChange(Message paramMessage) {
		eduResAdp.indexList = eduResPresenters.eduresList;
		eduResAdp.notifyDataSetChanged();

	}

	@Override
	public void viewGoNext(Message paramMessage) {

		// obj is the entity the presenter took from its list at the tapped position; it and its
		// corpname are kept in fields because the dialog text and its click handler read them
		// later.
		edures = (EduResEntity) paramMessage.obj;
		mCorpname = edures.corpname;
		showConformDialog();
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
		return getActivity();
	}

	// 网络请求
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		// Guards against a refresh before initView has created the presenter.
		if (eduResPresenters != null) {
			eduResPresenters.getEduResData();
		}

	}

	public AlertDialog mConformDelDialog = null;

	private void showConformDialog() {

		// The click handler clears this field, so after each confirmation a new dialog is built
		// with the current mCorpname; if it was closed another way, the existing dialog is shown
		// again with its text set from the current mCorpname.
		if (mConformDelDialog == null) {
			// Builder.show creates, shows and returns the dialog, so the field is set before any
			// click can reach the handler that reads it.
			mConformDelDialog = new AlertDialog.Builder(mContext)
					.setTitle("免责声明")
					.setMessage(
							"本服务由“" + mCorpname
									+ "”提供。相关服务和责任将由该第三方承担。如有问题请咨询该公司客服。")
					.setNegativeButton("我知道了",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mConformDelDialog.dismiss();
									mConformDelDialog = null;

									// With an empty URL the dialog just closes and nothing opens;
									// otherwise ActWebView gets opcode 1, kind B, and the entity's
									// id as a string, its name and its URL.
									if (!Util.isEmpty(edures.resUrl)) {
										Intent intent = new Intent(
												getActivity(), ActWebView.class);
										intent.putExtra("opcode", 1);
										intent.putExtra("kindcode", "B");// 类别

										// 跳转页参数：id, title, url
										intent.putExtra("id",
												String.valueOf(edures.resID));
										intent.putExtra("title", edures.resName);
										intent.putExtra("url", edures.resUrl);
										
										
										startActAnim(intent);

									}
									
									

								}
							}).show();

		} else {
			mConformDelDialog.setMessage("本服务由“" + mCorpname
					+ "”提供。相关服务和责任将由该第三方承担。如有问题请咨询该公司客服。");
			mConformDelDialog.show();
		}



	}
}
