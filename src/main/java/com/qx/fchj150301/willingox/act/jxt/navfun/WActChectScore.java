/*
 * Shows one user's score records as a paged list, fetched from the server's searchMsg endpoint.
 * The title and user id come from the launching intent, and can be replaced later by onNewIntent
 * or by a broadcast with msgType 8; either one starts a header refresh. A header pull resets page
 * to 1 and a footer pull advances it. getScoreData sends that page, and its callback stops the
 * matching indicator, then replaces or extends scoreList, or rolls the page back on failure.
 * scoreList is shared between the callback and the inner adapter, which draws each record with a
 * nested list of details.
 */
package com.qx.fchj150301.willingox.act.jxt.navfun;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.BaseActivity;
import com.qx.fchj150301.willingox.adapter.GScoreDetailAdp;
import com.qx.fchj150301.willingox.customview.NoScrollListView;
import com.qx.fchj150301.willingox.customview.PullToRefreshView;
import com.qx.fchj150301.willingox.entity.ScoreDetailData;
import com.qx.fchj150301.willingox.entity.ScoreListData;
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

public class WActChectScore extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private ListView listView;
	private Button btn_left;
	private Button btn_right;
	private TextView tv_title;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * 1-based number of the page last requested; a footer pull raises it before the request is
	 * sent, and rollbackPage lowers it again if that request fails.
	 */
	private int page;
	/**
	 * Backing data for MsgListAdp: page 1 replaces its contents and later pages append to it.
	 */
	private LinkedList<ScoreListData> scoreList;
	private MsgListAdp mlAdp;
	private TextView empty_list_view;
	private String userid = "";
	private AdapterView.OnItemClickListener list_ocl = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	};
	/**
	 * Handles only the title bar's back button; any other id falls through the switch and does
	 * nothing.
	 */
	private View.OnClickListener ocl = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.title_btn_left:
				exitAct();
				break;
			}
		}
	};
	/**
	 * Static, so other classes can read it without an instance; it is true only between onResume
	 * and onPause.
	 */
	public static boolean isForeground;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_gmsg_list);
		initView();
	}

	/**
	 * Runs when an intent reaches an existing instance. It takes the new title and user id and
	 * starts a header refresh, so the list is reloaded from page 1 for that user.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		String title = intent.getStringExtra("title");
		tv_title.setText(title + "的成绩");
		userid = intent.getStringExtra("userid");
		mPullToRefreshView.headerRefreshing();
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The title and user id are read from the launching intent here, before any request is sent,
	 * so the first refresh already uses them.
	 */
	private void initView() {
		page = 1;
		btn_left = (Button) findViewById(R.id.title_btn_left);
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(ocl);
		btn_right = (Button) findViewById(R.id.title_btn_right);
		tv_title = (TextView) findViewById(R.id.title_tv_text);
		String title = getIntent().getStringExtra("title");
		tv_title.setText(title + "的成绩");
		userid = getIntent().getStringExtra("userid");

		empty_list_view = (TextView) findViewById(R.id.empty_list_view);
		listView = (ListView) findViewById(R.id.gmsg_listview);
		listView.setEmptyView(empty_list_view);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.msg_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.headerRefreshing();

		scoreList = new LinkedList<ScoreListData>();

		mlAdp = new MsgListAdp(this);
		listView.setAdapter(mlAdp);
		listView.setOnItemClickListener(list_ocl);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		page++;
		getScoreData();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page = 1;
		getScoreData();
	}

	/**
	 * Undoes a failed page advance. For example, a footer pull moves page from 2 to 3; if that
	 * request fails, reqPage is 3 and page is still 3, so page returns to 2. If a header refresh
	 * has meanwhile reset page to 1, page no longer equals reqPage and nothing changes. A failed
	 * page 1 is never lowered to 0.
	 */
	private void rollbackPage(int reqPage) {
		if (reqPage > 1 && page == reqPage) {
			page--;
		}
	}

	/**
	 * Without a connection, no request is made: it stops whichever indicator the current page
	 * implies, rolls the page back and shows a toast.
	 */
	private void getScoreData() {
		if (!NetsHelper.checkConnection(this)) {
			if (page == 1) {
				mPullToRefreshView.onHeaderRefreshComplete();
			} else {
				mPullToRefreshView.onFooterRefreshComplete();
			}
			rollbackPage(page);
			Toast.makeText(this, "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
		} else {
			// The page is captured now because another pull can change the field before this
			// response arrives; the callback relies on this copy alone.
			final int reqPage = page;
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// userid and toid both carry the same id taken from the intent.
			params.add(new BasicNameValuePair("userid", userid));
			params.add(new BasicNameValuePair("type", "3"));
			params.add(new BasicNameValuePair("toid", userid));
			// The page number is sent as a decimal string.
			params.add(new BasicNameValuePair("sPage", page + ""));
			new NetWorkHelper(WillingOXApp.URL + "mobileAp/searchMsg.shtml",
					params, new NetWorkHelper.NetCallBack() {
						@Override
						public void onResponseSucceed(Header[] hs,
								String response) {
							// Which indicator to stop is decided by the page that was requested.
							// Page 1 always means a header refresh, and any later page
							// means a footer load.
							if (reqPage == 1) {
								mPullToRefreshView.onHeaderRefreshComplete();
							} else {
								mPullToRefreshView.onFooterRefreshComplete();
							}
							try {
								JSONObject jsonObj = new JSONObject(response);
								int resultcode = jsonObj.getInt("resultcode");
								// A non-zero resultcode counts as failure: the page is rolled back
								// and NetWorkHelper turns the code into the toast text.
								if (resultcode != 0) {
									rollbackPage(reqPage);
									Toast.makeText(
											WActChectScore.this,
											NetWorkHelper.errorMsg(resultcode),
											Toast.LENGTH_SHORT).show();
								} else {
									JSONArray ja = jsonObj.getJSONArray("list");
									// An empty array on a later page shows an end-of-list toast
									// and leaves scoreList unchanged.
									if (reqPage > 1 && ja.length() == 0) {
										Toast.makeText(WActChectScore.this,
												"已经到底了~!", Toast.LENGTH_SHORT)
												.show();
									} else {
										// Clearing only for page 1 makes a header refresh replace
										// the list while a footer load appends to it.
										if (reqPage == 1) {
											scoreList.clear();
										}
										ArrayList<ScoreListData> scList = new NetsHelper()
												.jsonToGScoreListData(ja);
										scoreList.addAll(scList);
										// The adapter reads scoreList directly, so it needs this
										// notification to redraw.
										mlAdp.notifyDataSetChanged();
									}
								}
							} catch (JSONException e) {
								// The indicator was already stopped above; a malformed body is
								// logged, the page is rolled back and the list keeps its previous contents.
								rollbackPage(reqPage);
								if (reqPage == 1) {
									mPullToRefreshView
											.onHeaderRefreshComplete();
								} else {
									mPullToRefreshView
											.onFooterRefreshComplete();
								}
								e.printStackTrace();
							}
						}

						@Override
						public void onResponseFailed(String response) {
							// The failure text from NetWorkHelper is shown as the toast as it is.
							rollbackPage(reqPage);
							if (reqPage == 1) {
								mPullToRefreshView.onHeaderRefreshComplete();
							} else {
								mPullToRefreshView.onFooterRefreshComplete();
							}
							Toast.makeText(WActChectScore.this, response,
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	/**
	 * For msgType 8 it does the same as onNewIntent: new title, new user id and a header refresh.
	 * Every intent, including other types, is still passed to the base class.
	 */
	@Override
	public void onBaseReceive(Intent intent) {
		// msgType 8: score notification
		if (intent.getIntExtra("msgType", 0) == 8) {
			String title = intent.getStringExtra("title");
			tv_title.setText(title + "的成绩");
			userid = intent.getStringExtra("userid");
			mPullToRefreshView.headerRefreshing();
		}
		super.onBaseReceive(intent);
	}

	/**
	 * Draws rows straight from the enclosing scoreList, so getCount follows that list's current
	 * size.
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
			return scoreList.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are inflated and looked up only for new rows; recycled rows reuse the ViewHold
			// stored in their tag.
			if (convertView == null) {
				ViewHold vh = new ViewHold();
				convertView = layoutInflator.inflate(R.layout.chectscore_list_item, null);
				vh.name = (TextView) convertView.findViewById(R.id.score_item_title);
				vh.km = (TextView) convertView.findViewById(R.id.score_item_km);
				vh.chj = (TextView) convertView.findViewById(R.id.score_item_chj);
				vh.py = (TextView) convertView.findViewById(R.id.score_item_py);
				vh.kmListView = (NoScrollListView) convertView
						.findViewById(R.id.score_listview);
				convertView.setTag(vh);
			}
			ViewHold vh = (ViewHold) convertView.getTag();
			// The record's name and date share one TextView, separated by a run of spaces.
			vh.name.setText(scoreList.get(position).name
					+ "             " + scoreList.get(position).date);

			ArrayList<ScoreDetailData> gsdList = scoreList.get(position).detailList;

			// Each bind gets a fresh detail adapter. Setting null for a record without details
			// clears a nested list left over from a recycled row.
			if (gsdList != null && gsdList.size() > 0) {
				GScoreDetailAdp gsdAdp = new GScoreDetailAdp(context, gsdList);
				vh.kmListView.setAdapter(gsdAdp);
			} else {
				vh.kmListView.setAdapter(null);
			}
			return convertView;
		}
	}

	/**
	 * Holds a row's child views, found once per inflated row.
	 */
	class ViewHold {
		TextView name;
		TextView km;
		TextView chj;
		TextView py;
		NoScrollListView kmListView;
	}

}
