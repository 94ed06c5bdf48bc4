/*
 * Shows a paged list of video entries fetched from the server, where a pull-down reloads page 1
 * and a pull-up requests the next page. The page counter and the entry list are shared by the
 * refresh callbacks, the network callbacks and the list adapter. Each row opens its video URL in
 * an external viewer, and a delete button asks for confirmation before calling the server. After a
 * successful delete, the row is dropped and page 1 is reloaded.
 */
package com.qx.fchj150301.willingox.act.jxt.dynamic.space;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.BaseFgmt;
import com.qx.fchj150301.willingox.act.jxt.navfun.WActSendMsg;
import com.qx.fchj150301.willingox.customview.PullToRefreshView;
import com.qx.fchj150301.willingox.customview.RoundImageView;
import com.qx.fchj150301.willingox.entity.VideoData;
import com.qx.fchj150301.willingox.network.NetWorkHelper;
import com.qx.fchj150301.willingox.network.NetsHelper;

import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WFgmtVideos extends BaseFgmt implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private Button btn_left, btn_right;
	private TextView tv_title;
	private MsgListAdp msgAdp;
	private ListView listView;
	/**
	 * Rows shown by the adapter. A non-empty page 1 replaces them, later pages append to them, and
	 * a delete removes one entry.
	 */
	private LinkedList<VideoData> msgList;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * One-based page to request next. A header refresh sets it to 1, a footer refresh increments
	 * it, and rollbackPage undoes a failed increment.
	 */
	private int page;
	/**
	 * Last visibility hint, so that onResume reloads only the fragment the user is looking at.
	 */
	private boolean isdisPlay = false;
	private AlertDialog mConformDelDialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.act_gmsg_list, null);
		initView(v);
		return v;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isdisPlay = isVisibleToUser;
		// The hint can arrive before onCreateView has built the view; isdisPlay is still recorded,
		// so onResume can refresh once the view exists.
		if (isVisibleToUser && mPullToRefreshView != null) {
			mPullToRefreshView.headerRefreshing();
		}
	}

	@Override
	public void onResume() {
		if (mPullToRefreshView != null && isdisPlay) {
			mPullToRefreshView.headerRefreshing();
		}
		super.onResume();
	}

	private void initView(View v) {
		page = 1;
		btn_left = (Button) v.findViewById(R.id.title_btn_left);
		btn_right = (Button) v.findViewById(R.id.title_btn_right);
		tv_title = (TextView) v.findViewById(R.id.title_tv_text);
		tv_title.setText("视频");
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(ocl);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setOnClickListener(ocl);
		btn_right.setBackgroundResource(R.drawable.btn_upvideo);
		listView = (ListView) v.findViewById(R.id.gmsg_listview);

		mPullToRefreshView = (PullToRefreshView) v
				.findViewById(R.id.msg_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		// Created before the adapter because getCount reads this list directly.
		msgList = new LinkedList<VideoData>();
		msgAdp = new MsgListAdp(getActivity());
		listView.setAdapter(msgAdp);
	}

	/**
	 * The left button leaves the screen; the right one opens the send screen with jumpCode 6 and a
	 * title as extras.
	 */
	private OnClickListener ocl = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_btn_left:
				exitAct();
				break;
			case R.id.title_btn_right:
				Intent intent = new Intent(getActivity(), WActSendMsg.class);
				intent.putExtra("jumpCode", 6);
				intent.putExtra("title", "发视频");
				startActAnim(intent);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The page is advanced before the request and moved back when the request fails, but not
		// on an empty result; a header refresh resets it to 1.
		page++;
		getVideo();
	}

	/**
	 * Example: a footer request for page 3 fails while page is still 3, so page becomes 2. If a
	 * header refresh has meanwhile reset page to 1, page no longer equals reqPage and is left
	 * alone. Page 1 is never decremented, so page stays at least 1.
	 */
	private void rollbackPage(int reqPage) {
		if (reqPage > 1 && page == reqPage) {
			page--;
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page = 1;
		getVideo();
	}

	public void getVideo() {
		// Without a connection no request is sent; the indicator for the current page is completed
		// and a footer increment is undone, e.g. page 2 back to 1.
		if (!NetsHelper.checkConnection(getActivity())) {
			Toast.makeText(getActivity(), "无网络,请检查网络是否打开!",
					Toast.LENGTH_SHORT).show();
			if (page == 1) {
				mPullToRefreshView.onHeaderRefreshComplete();
			} else {
				mPullToRefreshView.onFooterRefreshComplete();
			}
			rollbackPage(page);
		} else {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid",
					WillingOXApp.userData.userid));
			params.add(new BasicNameValuePair("type", "1"));
			params.add(new BasicNameValuePair("sPage", page + ""));
			// Captured because page can change before the response arrives, for example when
			// another refresh starts, so the callbacks use the page this request was sent with.
			final int reqPage = page;
			new NetWorkHelper(WillingOXApp.URL + "mobileAp/getZoneLogList.shtml",
					params, new NetWorkHelper.NetCallBack() {

						@Override
						public void onResponseSucceed(Header[] headers,
								String response) {
							// The page value read here is the one this request was sent with; page 1
							// means a header refresh, so only that indicator is completed, any other
							// page completes the footer.
							if (reqPage == 1) {
								mPullToRefreshView.onHeaderRefreshComplete();
							} else {
								mPullToRefreshView.onFooterRefreshComplete();
							}
							try {
								JSONObject jsonObj = new JSONObject(response);
								int resultcode = jsonObj.getInt("resultcode");
								// A nonzero result code shows the server's message and undoes the
								// footer increment for this request.
								if (resultcode != 0) {
									rollbackPage(reqPage);
									Toast.makeText(getActivity(),
											NetWorkHelper.errorMsg(resultcode),
											Toast.LENGTH_SHORT).show();
								} else {
									JSONArray ja = jsonObj.getJSONArray("list");
									// An empty list leaves the current rows untouched, even on
									// page 1, so a reload that returns nothing does not blank the
									// list.
									if (ja.length() == 0) {
										Toast.makeText(getActivity(),
												"没有数据了~!", Toast.LENGTH_SHORT)
												.show();
									} else {
										// Clearing only here keeps the old rows visible when a
										// reload fails or comes back empty.
										if (reqPage == 1) {
											msgList.clear();
										}
										ArrayList<VideoData> mList = new NetsHelper()
												.jsonToGVideoData(ja);
										msgList.addAll(mList);
										msgAdp.notifyDataSetChanged();
									}
								}
							} catch (JSONException e) {
								// A malformed response only logs; the indicator was already
								// completed above and the page is not rolled back.
								e.printStackTrace();
							}
						}

						@Override
						public void onResponseFailed(String response) {
							// Page 1 needs no rollback, since rollbackPage ignores it; the failure
							// text is shown as a toast either way.
							if (reqPage == 1) {
								mPullToRefreshView.onHeaderRefreshComplete();
							} else {
								mPullToRefreshView.onFooterRefreshComplete();
								rollbackPage(reqPage);
							}
							Toast.makeText(getActivity(), response,
									Toast.LENGTH_SHORT).show();
						}
					});

		}
	}

	/**
	 * Renders msgList; getCount reads the list size directly, so every change to msgList must be
	 * followed by notifyDataSetChanged.
	 */
	private class MsgListAdp extends BaseAdapter {
		private LayoutInflater layoutInflator;
		private Context context;

		public MsgListAdp(Context context) {
			layoutInflator = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			return msgList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Copy captured by both click listeners, which look up msgList at click time, so they
			// act on whatever entry then sits at this index.
			int pos = position;
			ViewHold vh;
			// Child views are looked up once per inflated row and kept in the tag, so recycled
			// rows skip findViewById.
			if (convertView == null) {
				vh = new ViewHold();
				convertView = layoutInflator.inflate(
						R.layout.fgmt_bjkj_videolist_item, null);
				vh.avatar = (RoundImageView) convertView
						.findViewById(R.id.gmsg_item_headimg);
				vh.videoView = (ImageView) convertView
						.findViewById(R.id.gmsg_item_imglay);
				vh.title = (TextView) convertView
						.findViewById(R.id.gmsg_item_title);
				vh.sender = (TextView) convertView.findViewById(R.id.gmsg_itemsender);
				vh.date = (TextView) convertView.findViewById(R.id.gmsg_item_date);
				vh.btn_del = (Button) convertView.findViewById(R.id.video_btn_del);
				convertView.setTag(vh);
			}

			vh = (ViewHold) convertView.getTag();
			vh.avatar.isCircle = 2;
			ImageLoader.getInstance().displayImage(
					msgList.get(position).userAvatar, vh.avatar,
					WillingOXApp.options);

			vh.title.setText(msgList.get(position).msgTitle);
			vh.videoView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// A null URL shows an error toast instead of starting a viewer.
					if(msgList.get(pos).videoUrl == null){
						Toast.makeText(getActivity(), "视频地址错误!", Toast.LENGTH_SHORT).show();
					}else{
					Uri uri = Uri.parse(msgList.get(pos).videoUrl);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// 设置类型
					it.setType("video/*");
					it.setDataAndType(uri, "video/*");
					startActivity(it);
					}
				}
			});
			vh.sender.setText(msgList.get(position).sender);
			vh.date.setText(msgList.get(position).Date);
			// Deleting goes through the confirmation dialog rather than calling the server
			// directly.
			vh.btn_del.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showConformDialog(msgList.get(pos).msgID, pos);
				}
			});

			return convertView;
		}

		class ViewHold {
			RoundImageView avatar;
			ImageView videoView;
			TextView title;
			TextView sender;
			TextView date;
			Button btn_del;
		}
	}

	/**
	 * Sends userid and logid to the delete endpoint. A waiting dialog is shown while the request
	 * runs, and each callback dismisses progressDialog before anything else.
	 */
	private void delVide(final String logid, final int pos) {
		if (!NetsHelper.checkConnection(getActivity())) {
			Toast.makeText(getActivity(), "无网络,请检查网络是否打开!",
					Toast.LENGTH_SHORT).show();
		} else {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid",
					WillingOXApp.userData.userid));
			params.add(new BasicNameValuePair("logid", logid));
			waitingDialong(getActivity(), "正在删除视频...");
			new NetWorkHelper(WillingOXApp.URL + "mobileAp/delZoneLog.shtml",
					params, new NetWorkHelper.NetCallBack() {

						@Override
						public void onResponseSucceed(Header[] headers,
								String response) {
							progressDialog.dismiss();
							try {
								int resultcode = new JSONObject(response)
										.getInt("resultcode");
								if (resultcode != 0) {
									Toast.makeText(getActivity(),
											NetWorkHelper.errorMsg(resultcode),
											Toast.LENGTH_SHORT).show();
								} else {
									// Success shows the message that errorMsg gives for result
									// code 0.
									Toast.makeText(getActivity(),
											NetWorkHelper.errorMsg(0),
											Toast.LENGTH_SHORT).show();
									// The row with this logid is removed, then page 1 is reloaded
									// from the server.
									for (int i = 0; i < msgList.size(); i++) {
										// Matching by logid rather than by position removes the
										// entry with that id even if the list has shifted since
										// the dialog opened.
										if (logid.equals(msgList.get(i).msgID)) {
											msgList.remove(i);
											break;
										}
									}
									msgAdp.notifyDataSetChanged();
									mPullToRefreshView.headerRefreshing();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onResponseFailed(String response) {
							progressDialog.dismiss();
							Toast.makeText(getActivity(), response,
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	/**
	 * While a dialog is still showing, a further call re-shows that same dialog instead of
	 * building one for the new row, so the first row's logid and position stay in effect.
	 */
	private void showConformDialog(final String logid, final int pos) {
		// A dialog closed without either button keeps this field set but is no longer showing, so
		// the next call builds a new dialog with its own logid and position.
		if (mConformDelDialog == null || !mConformDelDialog.isShowing()) {
			mConformDelDialog = new AlertDialog.Builder(getActivity())
					.setTitle("确认删除？").setMessage("确认删除之后将从动态中删除！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// the dialog is bound to this item, so it must not be reused
							mConformDelDialog = null;
							delVide(logid,pos);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Dismisses and clears the field so that the next delete builds a
							// fresh dialog bound to its own row.
							mConformDelDialog.dismiss();
							mConformDelDialog = null;
						}
					}).show();
		} else {
			mConformDelDialog.show();
		}
	}
}
