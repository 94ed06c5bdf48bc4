/*
 * Shows a paged, pull-to-refresh list of messages fetched from either a received-messages or a
 * sent-messages server endpoint, and opens a detail screen when a row is tapped. The jumpCode
 * extra read at startup, the current user's usertype and the tab field decide which endpoint is
 * called, which type parameter it gets and which row widgets are visible. Pulling the header
 * resets page to 1 and replaces msgList, while pulling the footer raises page and appends. Each
 * request keeps its own page, so the response closes the matching indicator and, on failure,
 * undoes the page step through rollbackPage. MsgListAdp renders msgList, and AddReAdapter fills
 * each row's grid with comma-separated recipient names.
 */
package com.qx.fchj150301.willingox.act.jxt.dynamic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.BaseActivity;
import com.qx.fchj150301.willingox.act.jxt.WActCommonDetail;
import com.qx.fchj150301.willingox.customview.PullToRefreshView;
import com.qx.fchj150301.willingox.customview.RoundImageView;
import com.qx.fchj150301.willingox.entity.MsgData;
import com.qx.fchj150301.willingox.network.NetWorkHelper;
import com.qx.fchj150301.willingox.network.NetsHelper;
import com.qx.fchj150301.willingox.tools.Util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WActMsgWorkList extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private String TAG = "WActMsgWorkList";
	/**
	 * When 1, the tab listener only updates tab and does not start a refresh; onResume raises it
	 * around its own check() call so that only its explicit refresh runs.
	 */
	private int initFlag = 0;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * Rows shown by MsgListAdp in server order; cleared only when a page-1 response succeeds, and
	 * appended to by later pages.
	 */
	private LinkedList<MsgData> msgList;
	private MsgListAdp mlAdp;
	private ListView listView;

	/**
	 * 1-based page sent as sPage; 1 means the next result replaces the list, and above 1 means it
	 * is appended.
	 */
	private int page;
	private Button btn_left, btn_right;
	private TextView tv_title;
	/**
	 * Chooses the endpoint when jmpCode is neither 5 nor 6: 1 uses the received-messages endpoint
	 * and 2 the sent-messages one. When it is 2, parents also see no unread marker.
	 */
	private int tab;
	private RadioGroup rg_tab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_tgmsg_list);
		initView();
	}

	/**
	 * Sets tab from the parent's two radio buttons and, unless initFlag is 1, reloads from page 1
	 * so the list matches the selected tab.
	 */
	private RadioGroup.OnCheckedChangeListener rg_occl = new RadioGroup.OnCheckedChangeListener() {
		// usertype：(0:教师) （1：家长）

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			Log.e(TAG, "checked checkid == " + checkedId);
			if (checkedId == R.id.work_rb_ywch) {
				tab = 1;
				if (1 != initFlag) {
					mPullToRefreshView.headerRefreshing();
				}
			} else if (checkedId == R.id.work_rb_wwch) {
				tab = 2;
				if (1 != initFlag) {
					mPullToRefreshView.headerRefreshing();
				}

			}
		};
	};

	/**
	 * Screen mode from the jumpCode extra, 0 if absent; it picks the endpoint, the type parameter,
	 * the detail title and which row widgets show.
	 */
	private int jmpCode;

	/**
	 * Runs after onCreate and on every return to the screen, so the list is reloaded from page 1
	 * each time, for example after coming back from the detail screen. Only parents (usertype 1)
	 * with jmpCode 2 get the tab bar; parents with jmpCode 1 or 5 start on tab 2, and every other
	 * case starts on tab 1.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 2：教育通
		if (jmpCode == 2 && WillingOXApp.userData.usertype == 1) {// 家长
			// initFlag is raised so that check() below, which may fire the listener and set tab to
			// 2, does not start its own refresh; it is lowered before the single explicit refresh.
			initFlag = 1;
			rg_tab.setVisibility(View.VISIBLE);
			rg_tab.setOnCheckedChangeListener(rg_occl);
			rg_tab.check(R.id.work_rb_wwch);
			initFlag = 0;
			mPullToRefreshView.headerRefreshing();

		} else if (jmpCode == 1 && WillingOXApp.userData.usertype == 1) {// 家长
			tab = 2;
			mPullToRefreshView.headerRefreshing();
		} else if (jmpCode == 5 && WillingOXApp.userData.usertype == 1) {// 家长
			tab = 2;
			mPullToRefreshView.headerRefreshing();
		} else {
			tab = 1;
			mPullToRefreshView.headerRefreshing();
		}

	}

	private AdapterView.OnItemClickListener oicl_list = new AdapterView.OnItemClickListener() {

		// Stores the tapped message in the shared gmsgData field and passes jmpCode on under the
		// same jumpCode key that initView reads. The title is picked from jmpCode and, for jmpCode
		// 2, from the user type. Codes outside 1, 2, 5, 6, 8 and 9 start the detail screen without
		// a title extra.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			willingOXApp.gmsgData = msgList.get(position);
			mlAdp.notifyDataSetChanged();
			Intent intent = new Intent(WActMsgWorkList.this,
					WActCommonDetail.class);
			intent.putExtra("jumpCode", jmpCode);
			if (jmpCode == 2) {// 教育通
				if (WillingOXApp.userData.usertype == 0) {
					intent.putExtra("title", "通知");
				} else {
					intent.putExtra("title", "OA通知");
				}

			} else if (jmpCode == 1) {// 往期作业
				intent.putExtra("title", "往期作业");
			} else if (jmpCode == 6) {// 接收记录
				intent.putExtra("title", "接收记录");
			} else if (jmpCode == 5) {// 发送记录
				intent.putExtra("title", "发送记录");
			}else if (jmpCode == 8) {// 评语
				intent.putExtra("title", "评语");
			}	else if (jmpCode == 9) {// 评语
				intent.putExtra("title", "评语");
			}
			
			startActAnim(intent);
		}
	};

	/**
	 * Must run before onResume, which uses mPullToRefreshView, rg_tab and jmpCode set here.
	 * msgList is created before the adapter is attached because getCount reads it, and the tab bar
	 * starts hidden until onResume shows it.
	 */
	private void initView() {
		tab = 1;
		page = 1;
		btn_left = (Button) findViewById(R.id.title_btn_left);
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(ocl);
		btn_right = (Button) findViewById(R.id.title_btn_right);
		tv_title = (TextView) findViewById(R.id.title_tv_text);
		String title = getIntent().getStringExtra("title");
		tv_title.setText(title);
		jmpCode = getIntent().getIntExtra("jumpCode", 0);// (2：教育通) (1:往期作业)

		listView = (ListView) findViewById(R.id.gmsg_listview);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.msg_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		msgList = new LinkedList<MsgData>();
		mlAdp = new MsgListAdp(this);
		listView.setAdapter(mlAdp);
		listView.setOnItemClickListener(oicl_list);
		rg_tab = (RadioGroup) findViewById(R.id.work_rg);
		rg_tab.setVisibility(View.GONE);
	}
	/**
	 * page is raised before the request, and the response callbacks read the page their request
	 * was sent with. Any value above 1 means "append" and closes the footer indicator.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		page++;
		// jmpCode 5 always uses the sent endpoint and 6 the received one; other codes follow tab,
		// which the code shown only ever sets to 1 or 2.
		if (jmpCode == 5) {
			this.getSendedTZHMsg();// 请求已发送的消息记录

		} else if (jmpCode == 6) {
			getTZHMsg();// 请求接收的消息记录
		} else {
			if (tab == 1) {
				getTZHMsg();// 请求接收的消息记录
			} else if (tab == 2) {
				this.getSendedTZHMsg();// 请求已发送的消息记录
			}
		}
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resetting to 1 makes the response clear msgList before adding rows and close the header
		// indicator; routing matches onFooterRefresh.
		page = 1;
		if (jmpCode == 5) {
			this.getSendedTZHMsg();// 请求已发送的消息记录
		} else if (jmpCode == 6) {
			getTZHMsg();// 请求接收的消息记录
		} else {
			if (tab == 1) {
				getTZHMsg();// 请求接收的消息记录
			} else if (tab == 2) {
				this.getSendedTZHMsg();// 请求已发送的消息记录
			}
		}
	}

	/**
	 * Undoes a footer step after a failed request, but only while page still holds the value that
	 * request used. Example: a request for page 3 fails while page is 3, so page returns to 2; if
	 * a header refresh has meanwhile set page to 1, it is left alone. Page-1 requests are never
	 * rolled back.
	 */
	private void rollbackPage(int reqPage) {
		if (reqPage > 1 && page == reqPage) {
			page--;
		}
	}
	/**
	 * Handles only the title bar's back button, which closes the screen through exitAct.
	 */
	private View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_btn_left:
				exitAct();
				break;
			default:
				break;
			}
		}
	};


	/**
	 * getTZHMsg 获取教育通消息接口，以往作业，以往通知，请求个人记录

	 * userid	用户id</li>
	 * <li>type	0	教育通消息</li>
	 * <li>sPage	分页显示时当前所在页，从1开始</li>
	 */

	private void getTZHMsg() {
		// Without a connection nothing is sent, so no callback will run; the open indicator is
		// closed here and a footer step is undone directly.
		if (!NetsHelper.checkConnection(this)) {
			Toast.makeText(this, "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
			if (page == 1) {
				mPullToRefreshView.onHeaderRefreshComplete();
			} else {
				mPullToRefreshView.onFooterRefreshComplete();
				page--;
			}
		} else {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// type follows jmpCode: for 2, 5 and 6 it is 0 for teachers (usertype 0) and 10 for
			// anyone else, for 1 it is 1, and any other code, such as 8 or 9, keeps 0.
			String usertype = "0";// jmpCode (2：教育通) (1:往期作业)
									// （5：发送记录）(6：接收记录)
			if (jmpCode == 2) {// 教育通

				if (WillingOXApp.userData.usertype == 0) {
					usertype = "0";
				} else {
					usertype = "10";
				}
			} else if (jmpCode == 1) {// 往期作业
				usertype = "1";
			} else if (jmpCode == 5 || jmpCode == 6) {// 发送记录、接收记录
				if (WillingOXApp.userData.usertype == 0) {
					usertype = "0";
				} else {
					usertype = "10";
				}
			}

			params.add(new BasicNameValuePair("userid",
					WillingOXApp.userData.userid));// 当前用户的id
			params.add(new BasicNameValuePair("type", usertype));
			params.add(new BasicNameValuePair("sPage", page + ""));
			// Captured so the callbacks use the page this request was sent with, even if a later
			// pull changes page before the response arrives.
			final int reqPage = page;

			new NetWorkHelper(WillingOXApp.URL
					+ "mobileAp/searchRecvNetMessage.shtml", params,
					new NetWorkHelper.NetCallBack() {
						@Override
						public void onResponseSucceed(Header[] headers,
								String response) {
							// The indicator is closed before parsing, so it cannot stay open when
							// the body reports an error.
							if (reqPage == 1) {
								mPullToRefreshView.onHeaderRefreshComplete();
							} else {
								mPullToRefreshView.onFooterRefreshComplete();
							}

							try {
								JSONObject jsonObj = new JSONObject(response);
								int resultcode = jsonObj.getInt("resultcode");
								// A nonzero resultcode shows the mapped error text and undoes the
								// footer step; msgList stays unchanged.
								if (resultcode != 0) {
									Toast.makeText(WActMsgWorkList.this,
											NetWorkHelper.errorMsg(resultcode),
											Toast.LENGTH_SHORT).show();
									rollbackPage(reqPage);
								} else {
									JSONArray ja = jsonObj.getJSONArray("list");

									// An empty later page only shows an end-of-list notice;
									// msgList and page are left as they are.
									if (reqPage > 1 && ja.length() == 0) {
										Toast.makeText(WActMsgWorkList.this,
												"已经到底了~!", Toast.LENGTH_SHORT)
												.show();
									} else {

										// Only a first-page result replaces the list, so a refresh
										// drops old rows while later pages append after them.
										if (reqPage == 1) {
											msgList.clear();
										}
										// Received entries are converted by jsonToGMsgData with
										// argument 0, whereas the sent path uses jsonToGMsgData1
										// with 1.
										ArrayList<MsgData> mList = new NetsHelper()
												.jsonToGMsgData(ja, 0);
										if (mList.size() > 0)
											Log.e("mLIst    ===",
													"mLIst    ==="
															+ JSON.toJSONString(mList
																	.get(0)));
										msgList.addAll(mList);
										mlAdp.notifyDataSetChanged();
									}

								}
							} catch (JSONException e) {
								// Reached when the body is not valid JSON or lacks resultcode or
								// list, since the getters throw on a missing key; a footer request
								// also gives back its page step.
								if (reqPage == 1) {
									mPullToRefreshView
											.onHeaderRefreshComplete();
								} else {
									mPullToRefreshView
											.onFooterRefreshComplete();
									rollbackPage(reqPage);
								}
								e.printStackTrace();
							}

						}

						@Override
						public void onResponseFailed(String response) {
							// On transport failure the indicator is closed, a footer step is
							// undone, and the callback's response text is shown unchanged.
							if (reqPage == 1) {
								mPullToRefreshView.onHeaderRefreshComplete();
							} else {
								mPullToRefreshView.onFooterRefreshComplete();
								rollbackPage(reqPage);
							}
							Toast.makeText(WActMsgWorkList.this, response,
									Toast.LENGTH_SHORT).show();
						}
					});
		}

	}

	/**
	 * getSendedTZHMsg 获取教育通消息接口，以往作业，以往通知，发送消息记录

	 * userid 用户id</li>
	 * <li>type 0 教育通消息</li>
	 * <li>sPage 分页显示时当前所在页，从1开始</li>
	 */
	private void getSendedTZHMsg() {
		// Follows the same flow as getTZHMsg against the sent-messages endpoint, with identical
		// no-connection handling.
		if (!NetsHelper.checkConnection(this)) {
			Toast.makeText(this, "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
			if (page == 1) {
				mPullToRefreshView.onHeaderRefreshComplete();
			} else {
				mPullToRefreshView.onFooterRefreshComplete();
				page--;
			}
		} else {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			// Here type ignores usertype: jmpCode 2 gives 0, 1 gives 1, 5 gives 10, and any other
			// code keeps 0.
			String usertype = "0";// jmpCode (2：教育通) (1:往期作业)
									// （5：发送记录）(6：接收记录)
			if (jmpCode == 2) {// 教育通
				usertype = "0";
			} else if (jmpCode == 1) {// 往期作业
				usertype = "1";
			} else if (jmpCode == 5) {// 发送记录
				usertype = "10";
			}
			params.add(new BasicNameValuePair("userid",
					WillingOXApp.userData.userid));// 当前用户的id
			params.add(new BasicNameValuePair("type", usertype));
			params.add(new BasicNameValuePair("sPage", page + ""));
			// Fixed for each request so its callbacks close the matching indicator and roll back
			// the matching page.
			final int reqPage = page;

			new NetWorkHelper(WillingOXApp.URL
					+ "mobileAp/searchSendNetMessage.shtml", params,
					new NetWorkHelper.NetCallBack() {
						@Override
						public void onResponseSucceed(Header[] headers,
								String response) {
							if (reqPage == 1) {
								mPullToRefreshView.onHeaderRefreshComplete();
							} else {
								mPullToRefreshView.onFooterRefreshComplete();
							}
							try {
								JSONObject jsonObj = new JSONObject(response);
								int resultcode = jsonObj.getInt("resultcode");
								if (resultcode != 0) {
									Toast.makeText(WActMsgWorkList.this,
											NetWorkHelper.errorMsg(resultcode),
											Toast.LENGTH_SHORT).show();
									rollbackPage(reqPage);
								} else {

									// Same list handling as the received path: an empty later page
									// only shows the notice, page 1 replaces the list and later
									// pages append to it.
									JSONArray ja = jsonObj.getJSONArray("list");
									if (reqPage > 1 && ja.length() == 0) {
										Toast.makeText(WActMsgWorkList.this,
												"已经到底了~!", Toast.LENGTH_SHORT)
												.show();
									} else {
										if (reqPage == 1) {
											msgList.clear();
										}
										ArrayList<MsgData> mList = new NetsHelper()
												.jsonToGMsgData1(ja, 1);
										msgList.addAll(mList);
										mlAdp.notifyDataSetChanged();
									}
								}
							} catch (JSONException e) {
								if (reqPage == 1) {
									mPullToRefreshView
											.onHeaderRefreshComplete();
								} else {
									mPullToRefreshView
											.onFooterRefreshComplete();
									rollbackPage(reqPage);
								}
								e.printStackTrace();
							}
						}

						@Override
						public void onResponseFailed(String response) {
							if (reqPage == 1) {
								mPullToRefreshView.onHeaderRefreshComplete();
							} else {
								mPullToRefreshView.onFooterRefreshComplete();
								rollbackPage(reqPage);
							}
							Toast.makeText(WActMsgWorkList.this, response,
									Toast.LENGTH_SHORT).show();
						}
					});
		}
	}

	/**
	 * getPYData 按给定接口地址分页获取消息列表

	 * userid 用户id</li>
	 * <li>type 2</li>
	 * <li>toid 当前用户id</li>
	 * <li>sPage 分页显示时当前所在页，从1开始</li>
	 */
	private void getPYData(String netRequstUrl) {
		// Unlike the two fetchers above, this reads page when the response arrives rather than
		// when the request was sent, and it changes page on no path; without a connection it
		// closes no indicator.
		if (!NetsHelper.checkConnection(this)) {
			Toast.makeText(this, "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
		} else {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			String userid = WillingOXApp.userData.userid;
			params.add(new BasicNameValuePair("userid",
					WillingOXApp.userData.userid));
			// Sends the fixed type 2 and the current user's id as both userid and toid, to the
			// path given by netRequstUrl appended to WillingOXApp.URL.
			params.add(new BasicNameValuePair("type", "2"));
			params.add(new BasicNameValuePair("toid", userid));
			params.add(new BasicNameValuePair("sPage", page + ""));

			new NetWorkHelper(WillingOXApp.URL
					+ netRequstUrl, params, new NetWorkHelper.NetCallBack() {
				@Override
				public void onResponseSucceed(Header[] headers, String response) {
					if (page == 1) {
						mPullToRefreshView.onHeaderRefreshComplete();
					} else {
						mPullToRefreshView.onFooterRefreshComplete();
					}
					try {
						JSONObject jsonObj = new JSONObject(response);
						int resultcode = jsonObj.getInt("resultcode");
						if (resultcode != 0) {
							Toast.makeText(WActMsgWorkList.this,
									NetWorkHelper.errorMsg(resultcode),
									Toast.LENGTH_SHORT).show();
						} else {

							JSONArray jsonArray = null;
							if (page == 1) {
								jsonArray = jsonObj.getJSONArray("list");
							} else {
								// For later pages the list is copied element by element into a new
								// JSONArray before conversion, so it holds the same entries as
								// list.
								JSONArray jsonArrayMore = jsonObj.getJSONArray("list");
								jsonArray = new JSONArray();
								int length = jsonArrayMore.length();
								for (int i = 0; i < length; i++) {
									jsonArray.put(jsonArrayMore.get(i));
								}
							}

							if (page > 1 && jsonArray.length() == 0) {
								Toast.makeText(WActMsgWorkList.this,
										"已经到底了~!", Toast.LENGTH_SHORT)
										.show();
							} else {
								if (page == 1) {
									msgList.clear();
								}
								ArrayList<MsgData> mList = new NetsHelper()
										.jsonToGMsgData(jsonArray, 0);
								if (mList.size() > 0)
									Log.e("mLIst    ===",
											"mLIst    ==="
													+ JSON.toJSONString(mList
															.get(0)));
								msgList.addAll(mList);
								mlAdp.notifyDataSetChanged();
							}
						}
					} catch (JSONException e) {
						if (page == 1) {
							mPullToRefreshView.onHeaderRefreshComplete();
						} else {
							mPullToRefreshView.onFooterRefreshComplete();
						}
						e.printStackTrace();
					}
				}

				@Override
				public void onResponseFailed(String response) {
					if (page == 1) {
						mPullToRefreshView.onHeaderRefreshComplete();
					} else {
						mPullToRefreshView.onFooterRefreshComplete();
					}
					Toast.makeText(WActMsgWorkList.this, response,
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Binds each row of msgList from that row's MsgData plus jmpCode, tab and the user type;
	 * recycled rows carry their ViewHold in the view tag.
	 */
	private class MsgListAdp extends BaseAdapter {
		private Context mContext;
		private LayoutInflater layoutInflator;
		public MsgListAdp(Context context) {
			mContext = context;
			layoutInflator = LayoutInflater.from(context);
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold vh;
			// A new row is inflated and its views are looked up once, then cached in the tag for
			// recycled rows to reuse.
			if (convertView == null) {
				vh = new ViewHold();
				convertView = layoutInflator
						.inflate(R.layout.gmsg_list_item, null);
				vh.avatar = (RoundImageView) convertView
						.findViewById(R.id.gmsg_item_headimg);
				vh.title = (TextView) convertView
						.findViewById(R.id.gmsg_item_title);
				vh.content = (TextView) convertView
						.findViewById(R.id.gmsg_item_content);
				vh.readnum = (TextView) convertView
						.findViewById(R.id.gmsg_item_tshnum);
				vh.sender = (TextView) convertView
						.findViewById(R.id.gmsg_itemsender);
				vh.fujiannum = (TextView) convertView
						.findViewById(R.id.gmsg_item_fj);
				vh.imgnum = (TextView) convertView
						.findViewById(R.id.gmsg_item_pic);
				vh.newflag = (TextView) convertView
						.findViewById(R.id.gmsg_item_newflag);
				vh.date = (TextView) convertView
						.findViewById(R.id.gmsg_item_date);
				vh.layout_receiver = (LinearLayout) convertView
						.findViewById(R.id.layout_receiver);
				vh.gridView_addreceiver = (GridView) convertView
						.findViewById(R.id.gridView_addreceiver);
				convertView.setTag(vh);
			} else
				vh = (ViewHold) convertView.getTag();

			// Reset first because the view may be recycled; the readFlag checks below show the
			// marker again only for unread rows.
			vh.newflag.setVisibility(View.GONE);
			vh.title.setText(msgList.get(position).msgTitle);
			String text = msgList.get(position).msgContent;
			// Non-empty content is cut to at most 25 characters and followed by the 6-character
			// read-more suffix, which the span below covers. Example: 40 characters become 25 + 6
			// = 31 with the span on 25 to 31, and 10 characters become 16 with the span on 10 to
			// 16. Empty content is shown without a suffix.
			if (text.length() == 0)
				vh.content.setText(msgList.get(position).msgContent);
			else {
				if (text.length() < 25)
					text = msgList.get(position).msgContent + "【阅读全文】";
				else
					text = msgList.get(position).msgContent.substring(0, 25)
							+ "【阅读全文】";
				SpannableString spannableString = new SpannableString(text);
				spannableString.setSpan(new ClickableSpan() {
					// Opens the detail screen with jumpCode, and with a title only for codes 1 and
					// 2; unlike a row click, it does not set gmsgData.
					@Override
					public void onClick(View widget) {
						Intent intent = new Intent(WActMsgWorkList.this,
								WActCommonDetail.class);
						intent.putExtra("jumpCode", jmpCode);
						if (jmpCode == 2) {// 教育通
							intent.putExtra("title", "OA通知");
						} else if (jmpCode == 1) {// 往期作业
							intent.putExtra("title", "往期作业");
						}
						startActAnim(intent);
					}
				}, text.length() - 6, text.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				vh.content.setText(spannableString);
			}
			// jmpCode 2 hides the recipient grid and shows the picture, read and attachment
			// counts, while 1, 8 and 9 show the grid, make its items inert and hide the counts.
			// Other codes change none of these here, and 6 then hides the grid.
			if (jmpCode == 2) {// 教育通
				vh.layout_receiver.setVisibility(View.GONE);
				vh.imgnum.setVisibility(View.VISIBLE);
				vh.readnum.setVisibility(View.VISIBLE);
				vh.fujiannum.setVisibility(View.VISIBLE);
			} else if (jmpCode == 1) {// 往期作业
				vh.layout_receiver.setVisibility(View.VISIBLE);
				vh.gridView_addreceiver.setSelector(new ColorDrawable(
						Color.TRANSPARENT));
				vh.gridView_addreceiver.setOnItemClickListener(null);
				vh.imgnum.setVisibility(View.GONE);
				vh.readnum.setVisibility(View.GONE);
				vh.fujiannum.setVisibility(View.GONE);
			}else if (jmpCode == 9||jmpCode == 8) {// 评语
				vh.layout_receiver.setVisibility(View.VISIBLE);
				vh.gridView_addreceiver.setSelector(new ColorDrawable(
						Color.TRANSPARENT));
				vh.gridView_addreceiver.setOnItemClickListener(null);
				vh.imgnum.setVisibility(View.GONE);
				vh.readnum.setVisibility(View.GONE);
				vh.fujiannum.setVisibility(View.GONE);
			}
			if (jmpCode == 6) {// 接收记录
				vh.layout_receiver.setVisibility(View.GONE);
			}
			
			Log.e(TAG, "msgList.get(position).msgTitle ==" + msgList.get(position).msgTitle);
			Log.e(TAG, "msgList.get(position).toname 1 ==" + msgList.get(position).toname);

			// Recipients come from toname split on commas, so "A,B" gives two cells; a value that
			// Util.isEmpty accepts leaves the grid empty.
			List<String> mAddResList = new ArrayList<String>();
			if (!Util.isEmpty(msgList.get(position).toname)) {
				Log.e(TAG, "msgList.get(position).toname 2 ==" + msgList.get(position).toname);
				String[] strTonames = msgList.get(position).toname.split(",");
				for (int i = 0; i < strTonames.length; i++) {
					mAddResList.add(strTonames[i]);
				}
			}
			// 填充gridview收信人
			AddReAdapter myAdapter = new AddReAdapter(mContext, mAddResList);
			// A fresh adapter is built on every bind, so the grid shows this row's names rather
			// than those of a recycled row.
			vh.gridView_addreceiver.setAdapter(myAdapter);
			vh.avatar.isCircle = 2;
			ImageLoader.getInstance().displayImage(
					msgList.get(position).userAvatar, vh.avatar,
					WillingOXApp.options);
			vh.readnum.setText("已阅(" + msgList.get(position).readNum + ")");
			vh.sender.setText(msgList.get(position).sender);
			// readFlag 0 shows the new marker, 1 appends a read tag to the sender and 2 a
			// completed tag; any other value leaves the plain sender and no marker.
			if (msgList.get(position).readFlag == 0) {// 未读
				vh.newflag.setVisibility(View.VISIBLE);
			}
			if (msgList.get(position).readFlag == 1) {// 已读
				vh.newflag.setVisibility(View.GONE);
				vh.sender
						.setText(msgList.get(position).sender + "   [已阅]");
			}
			if (msgList.get(position).readFlag == 2) {// 已完成
				vh.newflag.setVisibility(View.GONE);
				vh.sender.setText(msgList.get(position).sender + "   [已完成]");
			}
			// For parents on tab 2 these readFlag effects are undone, leaving no marker and the
			// bare sender name.
			if (WillingOXApp.userData.usertype == 1) {
				if (tab == 2) {
					vh.newflag.setVisibility(View.GONE);
					vh.sender.setText(msgList.get(position).sender);
				}
			}
			// The counts are the sizes of fuJianList and imgListUrl, and they appear only where
			// the jmpCode block above made them visible.
			vh.fujiannum.setText("附件(" + msgList.get(position).fuJianList.size()
					+ ")");
			vh.imgnum.setText("图片("
					+ msgList.get(position).imgListUrl.size() + ")");
			vh.date.setText(msgList.get(position).Date);
			return convertView;
		}

	}

	/**
	 * Lists one row's recipient names, one TextView cell each; because isEnabled returns false,
	 * cells are neither clickable nor selectable.
	 */
	class AddReAdapter extends BaseAdapter {
		private Context mContext;
		private List<String> mAddResList;

		public AddReAdapter(Context mContext, List<String> mAddResList) {
			this.mContext = mContext;
			this.mAddResList = mAddResList;
		}

		@Override
		public int getCount() {
			return mAddResList.size();
		}

		@Override
		public Object getItem(int position) {
			return mAddResList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mHolder;
			// Inflates a cell once and caches its TextView in the tag for reuse.
			if (convertView == null) {
				mHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.act_sendmsg_gridviewi_tem_2, null);
				mHolder.tv_addreceive = (TextView) convertView
						.findViewById(R.id.tv_addreceive);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			mHolder.tv_addreceive.setText(mAddResList.get(position));
			return convertView;
		}

		class ViewHolder {
			private TextView tv_addreceive;
		}

	}

	/**
	 * Per-row cache of the widgets MsgListAdp fills, stored as the row view's tag.
	 */
	class ViewHold {
		RoundImageView avatar;
		TextView title, content, readnum, sender, fujiannum, imgnum, newflag,
				date;
		private LinearLayout layout_receiver;
		private GridView gridView_addreceiver;

	}

}
