/*
 * Shows one user's growth-event messages in a pull-to-refresh list that loads page by page from
 * the server. A header refresh sets page to 1 and a footer refresh increments it. Both call
 * getGrowthProceMsg, which posts userid, type 3 and the page number. On success it replaces
 * growthList for page 1 or appends to it for later pages, then notifies the adapter, which renders
 * each entry from growthList by position. The title and userid come from the launching intent.
 * onNewIntent or a broadcast with msgType 5 replaces them and starts a header refresh, and
 * onResume starts one on every resume, so initView must have run in onCreate first.
 */
package com.qx.fchj150301.willingox.act.jxt.navfun;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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
import com.qx.fchj150301.willingox.act.BaseActivity;
import com.qx.fchj150301.willingox.act.jxt.WActCommonDetail;
import com.qx.fchj150301.willingox.customview.PullToRefreshView;
import com.qx.fchj150301.willingox.entity.MsgData;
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

/**
 * 类描述： 成长过程 
 */
public class WActGrowthProcess extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Static, so one flag covers every instance of this screen; it is true only between onResume
	 * and onPause.
	 */
	public static boolean isForeground = false; // 判断当前Activity生命周期
	private Button btn_left; // 标题返回按钮
	private Button btn_right; // 标题发送按钮
	private TextView tv_title;// 标题

	private PullToRefreshView mPullToRefreshView; // 刷新加载组件
	private ListView listView; // 显示列表
	/**
	 * The adapter and the item click listener both index this list by row position. It is cleared
	 * only when a page-1 request succeeds.
	 */
	private LinkedList<MsgData> growthList; // 成长数据列表
	private GrowthListAdp growthAdp; // listview适配器

	private String userid;
	/**
	 * 1 means a pull-down refresh and higher values are load-more pages. The response handlers
	 * read the value it had when the request was sent to pick which indicator to finish.
	 */
	private int page; // 加载更多 和 下拉刷新时 加载的页数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_growth_list);
		initView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Stores the new intent so getIntent below reads its extras; a missing title extra shows
		// as the text null before the suffix.
		setIntent(intent);
		String title = getIntent().getStringExtra("title");
		tv_title.setText(title + "的成长");
		userid = getIntent().getStringExtra("userid");
		mPullToRefreshView.headerRefreshing();// 自动刷新一次
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		// This also runs right after onCreate, so the first load of the list starts here and not
		// in initView.
		mPullToRefreshView.headerRefreshing();// 每次回到页面时自动刷新一次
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
	 * 初始化
	 */
	private void initView() {
		btn_left = (Button) findViewById(R.id.title_btn_left);
		btn_right = (Button) findViewById(R.id.title_btn_right);
		tv_title = (TextView) findViewById(R.id.title_tv_text);
		String title = getIntent().getStringExtra("title");
		tv_title.setText(title + "的成长");
		userid = getIntent().getStringExtra("userid");

		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(ocl);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setOnClickListener(ocl);
		btn_right.setText("发布");

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.growth_pull_refresh_view);
		listView = (ListView) findViewById(R.id.growth_listview);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		growthList = new LinkedList<MsgData>();
		growthAdp = new GrowthListAdp(this);
		listView.setAdapter(growthAdp);
		listView.setOnItemClickListener(list_ocl);

		// Starting at 1 means the first footer pull asks for page 2.
		page = 1;
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Example: after a refresh page is 1, so this pull sends sPage=2; if that request fails,
		// page steps back to 1 so the next pull asks for 2 again.
		page++;
		getGrowthProceMsg();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page = 1;
		getGrowthProceMsg();
	}

	/**
	 * 获取成长过程的通知信息
	 */
	private void getGrowthProceMsg() {
		// The response may arrive after page has moved on (another footer pull, or a header
		// refresh resetting it to 1), so the callbacks decide by this snapshot rather than the
		// live field.
		final int reqPage = page;
		if (!NetsHelper.checkConnection(this)) {
			Toast.makeText(this, "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
			if (reqPage == 1) {
				mPullToRefreshView.onHeaderRefreshComplete();
			} else {
				// Undoes the increment from onFooterRefresh, because this page was never
				// requested.
				page--;
				mPullToRefreshView.onFooterRefreshComplete();
			}
			return;
		}
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", userid));
		params.add(new BasicNameValuePair("type", "3"));
		params.add(new BasicNameValuePair("sPage", page + ""));
		new NetWorkHelper(WillingOXApp.URL
				+ "mobileAp/searchRecvNetMessage.shtml", params,
				new NetWorkHelper.NetCallBack() {

					@Override
					public void onResponseSucceed(Header[] headers,
							String response) {
						// 网络请求结束 复位加载更多 和刷新
						if (reqPage == 1) {
							// The indicator is finished before any checks, so it stops spinning
							// even when the response is ignored or fails to parse.
							mPullToRefreshView.onHeaderRefreshComplete();
						} else {
							mPullToRefreshView.onFooterRefreshComplete();
						}
						// Drops a load-more response that is no longer the newest. Example: pulls
						// for pages 2 and 3 are both pending and page is 3; the page-2 reply has
						// reqPage 2, which is not 3, so its items are not appended. Page-1 replies
						// always pass this check.
						if (reqPage != 1 && reqPage != page) {
							return;
						}

						try {
							Log.e("WActGrowthProcess", "response == " + response);
							JSONObject jsonObj = new JSONObject(response);
							int resultcode = jsonObj.getInt("resultcode");
							if (resultcode != 0) {
								// A server error on load-more steps page back so the same page is
								// requested on the next pull.
								if (reqPage > 1) {
									page--;
								}
								Toast.makeText(WActGrowthProcess.this,
										NetWorkHelper.errorMsg(resultcode),
										Toast.LENGTH_SHORT).show();
							} else {
								JSONArray ja = jsonObj.getJSONArray("list");
								// An empty list on load-more means no more data; page is left as
								// it is, so the next pull asks for the following number. An empty
								// list on page 1 falls through, clears the list and shows nothing.
								if (reqPage > 1 && ja.length() == 0) {
									Toast.makeText(WActGrowthProcess.this,
											"已经到底了~!", Toast.LENGTH_SHORT)
											.show();
								} else {
									if (reqPage == 1) {
										growthList.clear(); // 如果是下拉刷新的话先清除所有数据
									}
									ArrayList<MsgData> gList = new NetsHelper()
											.jsonToGMsgData(ja, 0);
									for (MsgData data : gList) { // 打印 请求回来的所有数据
										Log.e("WActGrowthProcess",
												data.toString());
									}
									growthList.addAll(gList);
									growthAdp.notifyDataSetChanged();
								}
							}
						} catch (JSONException e) { // 请求网络时 json解析异常时 要把 加载更多
													// 或刷新 等组件复位
							if (reqPage == 1) {
								mPullToRefreshView.onHeaderRefreshComplete();
							} else {
								// A parse failure on load-more steps page back so the same page is
								// asked for again.
								page--;
								mPullToRefreshView.onFooterRefreshComplete();
							}
							e.printStackTrace();
						}
					}

					@Override
					public void onResponseFailed(String response) {
						// 网络请求失败 把 加载更多 和刷新 等组件复位
						if (reqPage == 1) {
							mPullToRefreshView.onHeaderRefreshComplete();
						} else {
							// Only steps back when no newer load-more was sent since this one, so
							// a late failure cannot undo a later increment.
							if (reqPage == page) {
								page--;
							}
							mPullToRefreshView.onFooterRefreshComplete();
						}
						Toast.makeText(WActGrowthProcess.this, response,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 按钮事件监听
	 */
	private View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.title_btn_left: // 返回
				exitAct();
				break;
			case R.id.title_btn_right: // 发布
				intent = new Intent(WActGrowthProcess.this, WActSendMsg.class);
				intent.putExtra("jumpCode", 4);
				intent.putExtra("title", "发布成长事件");
				startActAnim(intent);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * listiew item 点击事件
	 */
	private AdapterView.OnItemClickListener list_ocl = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(WActGrowthProcess.this,
					WActCommonDetail.class);
			intent.putExtra("jumpCode", 3);
			intent.putExtra("title", "成长");
			// The tapped entry is handed over through a field on the application object rather
			// than as an intent extra.
			willingOXApp.gmsgData = growthList.get(position);
			startActAnim(intent);
		}
	};

	/**
	 * 成长过程 list适配器
	 */
	private class GrowthListAdp extends BaseAdapter {
		private LayoutInflater layoutInflator;

		public GrowthListAdp(Context context) {
			layoutInflator = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return growthList.size();
		}

		/**
		 * Returns null and 0 because row data is read straight from growthList by position.
		 */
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
			if (convertView == null) {
				// The holder is built only when a row is inflated and is kept as its tag, so
				// recycled rows skip the findViewById lookups.
				ViewHold vh = new ViewHold();
				convertView = layoutInflator.inflate(R.layout.growth_list_item, null);
				vh.img_top = (ImageView) convertView
						.findViewById(R.id.growth_item_jt);
				vh.img_icon = (ImageView) convertView
						.findViewById(R.id.growth_item_icon);
				vh.img_bottom = (ImageView) convertView
						.findViewById(R.id.growth_item_line);
				vh.content = (TextView) convertView
						.findViewById(R.id.growth_item_text);
				convertView.setTag(vh);
			}
			ViewHold vh = (ViewHold) convertView.getTag();
			// Only the first row gets the list_jt image at the top; every later row gets
			// list_line.
			if (position > 0) {
				vh.img_top.setBackgroundResource(R.drawable.list_line);
			} else {
				vh.img_top.setBackgroundResource(R.drawable.list_jt);
			}
			vh.content.setText(Html
					.fromHtml(setHtmlStr(growthList.get(position))));
			return convertView;
		}

		/**
		 * 设置显示内容 日期显示为绿色 标题显示为黑色
		 */
		private String setHtmlStr(MsgData gld) {
			// Builds markup for Html.fromHtml: the date in #00bbaa, a line break, then the title
			// in black.
			StringBuffer sb = new StringBuffer();
			sb.append("<font color=\"#00bbaa\">");
			sb.append(gld.Date);
			sb.append("</font><br>");
			sb.append("<font color=\"black\">");
			sb.append(gld.msgTitle);
			sb.append("</font>");
			return sb.toString();
		}

		class ViewHold {
			ImageView img_top;
			ImageView img_icon;
			ImageView img_bottom;
			TextView content;
		}
	}

	@Override
	public void onBaseReceive(Intent intent) {
		// msgType 5 switches the screen to another user and reloads; any other type is only passed
		// to the base class.
		if (intent.getIntExtra("msgType", 0) == 5) {
			String title = intent.getStringExtra("title");
			tv_title.setText(title + "的成长");
			userid = intent.getStringExtra("userid");
			mPullToRefreshView.headerRefreshing();// 自动刷新一次
		}
		super.onBaseReceive(intent);
	}

}
