/*
 * Shows a paged message list fetched from the server. The jumpCode extra picks the endpoint (8 for
 * searchMsg, 9 for querySendOverMsg) and also which name field each row shows. initView puts the
 * pull view into its header-refreshing state. A header pull resets page to 1 and a footer pull
 * increments it, and both call getPYData, which posts userid, type, toid and sPage through
 * NetWorkHelper. A page-1 response replaces jsonArray, and later pages are appended to it; when a
 * later page fails, page is rolled back. MsgListAdp reads jsonArray directly.
 */
package com.qx.fchj150301.willingox.act.jxt.dynamic;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.BaseActivity;
import com.qx.fchj150301.willingox.customview.PullToRefreshView;
import com.qx.fchj150301.willingox.customview.RoundImageView;
import com.qx.fchj150301.willingox.network.NetWorkHelper;
import com.qx.fchj150301.willingox.network.NetsHelper;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message List Activity
 */
public class WActTextMsgList extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private String TAG = "WActTextMsgList";

	private Button btn_left, btn_right;
	private TextView tv_title;
	
	private PullToRefreshView mPullToRefreshView;

	private MsgListAdp mlAdp;
	private ListView listView;

	/**
	 * Stays null until the first successful load. getCount treats null as an empty list.
	 */
	private JSONArray jsonArray;

	/** 跳转代码,标记从哪一个页面跳过来的 */
	private int jumpCode;
	
	/** 页码,分页获取数据使用 */
	private int page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_gmsg_list);
		initView();
	}

	private void initView() {
		
		// Pages are counted from 1, and page 1 is what makes a response replace the list instead
		// of extending it.
		page = 1;
		
		btn_left = (Button) findViewById(R.id.title_btn_left);
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(ocl);
		btn_right = (Button) findViewById(R.id.title_btn_right);
		tv_title = (TextView) findViewById(R.id.title_tv_text);

		String title = this.getIntent().getStringExtra("title");
		tv_title.setText(title);
		
		// Defaults to 1 when the extra is missing. With any value other than 8 or 9, the refresh
		// handlers send no request at all.
		jumpCode = getIntent().getIntExtra("jumpCode", 1);

		Log.e(TAG, "jumpCode  ==" + jumpCode);
		
		listView = (ListView) findViewById(R.id.gmsg_listview);
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.msg_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);

		mPullToRefreshView.headerRefreshing();
		mlAdp = new MsgListAdp(WActTextMsgList.this);
		
		listView.setAdapter(mlAdp);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {

		// The page is advanced before the request is sent, and getPYData steps it back if the load
		// fails. For example, 2 becomes 3, and a failed load returns it to 2.
		page++;

		Log.e(TAG, "WActTextMsgList onFooterRefresh  jumpCode  ==" + jumpCode);

		if (jumpCode == 8) {

			getPYData("mobileAp/searchMsg.shtml");

		} else if (jumpCode == 9) {

			getPYData("mobileAp/querySendOverMsg.shtml");
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {

		// Resetting to 1 makes the next response replace jsonArray entirely.
		page = 1;

		Log.e(TAG, "WActTextMsgList onHeaderRefresh  jumpCode  ==" + jumpCode);

		if (jumpCode == 8) {

			getPYData("mobileAp/searchMsg.shtml");

		} else if (jumpCode == 9) {

			getPYData("mobileAp/querySendOverMsg.shtml");
		}
	}

	private void getPYData(String netRequstUrl) {
        // Without a connection, the method ends whichever indicator matches the page. On a later
        // page it also undoes the increment, so the next pull-up asks for the same page again.
        if (!NetsHelper.checkConnection(WActTextMsgList.this)) {
            Toast.makeText(WActTextMsgList.this, "无网络,请检查网络是否打开!",
                    Toast.LENGTH_SHORT).show();
            if (page == 1) {
                mPullToRefreshView.onHeaderRefreshComplete();
            } else {
                mPullToRefreshView.onFooterRefreshComplete();
                page--;
            }
        } else {
            ArrayList<NameValuePair> params = new ArrayList<>();
            // The user's id is sent both as userid and as toid, with type fixed at "2".
            String userid=WillingOXApp.userData.userid;
            params.add(new BasicNameValuePair("userid", WillingOXApp.userData.userid));
            params.add(new BasicNameValuePair("type","2"));
            params.add(new BasicNameValuePair("toid",userid));
            params.add(new BasicNameValuePair("sPage", page + ""));

            new NetWorkHelper(WillingOXApp.URL + netRequstUrl, params, new NetWorkHelper.NetCallBack() {

                @Override
                public void onResponseSucceed(Header[] headers, String response) {

                    // page is read when the response arrives, and the same value chooses both the
                    // indicator to end and whether the data replaces or extends the list.
                    if (page == 1) {
                        mPullToRefreshView.onHeaderRefreshComplete();
                    } else {
                        mPullToRefreshView.onFooterRefreshComplete();
                    }

                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        // A body without resultcode throws JSONException here and is handled by
                        // the catch block below.
                        int resultcode = jsonObj.getInt("resultcode");

                        if (resultcode == 0) {

                            if (page == 1) {

                                jsonArray = jsonObj.getJSONArray("list");

                            } else {

                                JSONArray jsonArrayMore = jsonObj.getJSONArray("list");

                                // Guards the case where a later page arrives before any page-1
                                // result has been stored.
                                if (jsonArray == null) {
                                    jsonArray = new JSONArray();
                                }

                                int size = jsonArrayMore.length();

                                // Copies each new element to the end in server order. For example,
                                // 20 existing rows plus 20 new ones give 40.
                                for (int i = 0; i < size; i++) {

                                    jsonArray.put(jsonArrayMore.get(i));
                                }
                            }

                            // 加载更多时本页没有新数据即已到底
                            if (page > 1 && jsonObj.getJSONArray("list").length() == 0) {

                                Toast.makeText(WActTextMsgList.this, "已经到底了~!", Toast.LENGTH_SHORT).show();

                            } else {

                                // On a later page that came back empty, only the toast is shown
                                // and the list is not redrawn, because nothing was added.
                                mlAdp.notifyDataSetChanged();
                            }

                        } else {

                            // Shows the text for the non-zero code. A later page is rolled back so
                            // it can be requested again, while page 1 stays at 1.
                            Toast.makeText(WActTextMsgList.this, NetWorkHelper.errorMsg(resultcode),
                                    Toast.LENGTH_SHORT).show();
                            if (page > 1) {
                                page--;
                            }
                        }

                    } catch (JSONException e) {

                        // A malformed body or missing key ends up here. Because the parse stops
                        // before the list is changed, the rows on screen stay as they were.
                        if (page == 1) {
                            mPullToRefreshView.onHeaderRefreshComplete();
                        } else {
                            mPullToRefreshView.onFooterRefreshComplete();
                            page--;
                        }
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponseFailed(String error) {

                    // Transport failures end the indicator in the same way, roll back a later page
                    // and show the error text.
                    if (page == 1) {
                        mPullToRefreshView.onHeaderRefreshComplete();
                    } else {
                        mPullToRefreshView.onFooterRefreshComplete();
                        page--;
                    }

                    Toast.makeText(WActTextMsgList.this, error, Toast.LENGTH_SHORT).show();

                }
            });
        }
    }

	private class MsgListAdp extends BaseAdapter {

		/**
		 * Holds the JSON object of the row currently being bound and is overwritten on every
		 * getView call.
		 */
		private JSONObject jo;

		private LayoutInflater layoutInflator;

		public MsgListAdp(Context context) {
			layoutInflator = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			
			return jsonArray == null ? 0 : jsonArray.length();
		}

		@Override
		public Object getItem(int arg0) {
			// Rows have no item object or id. Data is taken from jsonArray by position in getView.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		class ViewHold {

			RoundImageView avatar;// 头像
			TextView content;// 内容
			TextView sender;// 发送者
			TextView readnum;// 已读数量
			TextView date;// 日期

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHold viewHold = null;

			// Inflates the row only when no recycled view is offered, and keeps the child views in
			// the tag for reuse.
			if (convertView == null) {

				viewHold = new ViewHold();
				// 获得ViewHolder对象
				convertView = layoutInflator.inflate(R.layout.gmsg_list_textitem, null);
				// 导入布局并赋值给convertview

				viewHold.avatar = (RoundImageView) convertView
						.findViewById(R.id.gmsg_item_headimg);
				viewHold.content = (TextView) convertView
						.findViewById(R.id.gmsg_item_content);
				viewHold.readnum = (TextView) convertView
						.findViewById(R.id.gmsg_item_tshnum);
				viewHold.sender = (TextView) convertView
						.findViewById(R.id.gmsg_itemsender);
				viewHold.date = (TextView) convertView
						.findViewById(R.id.gmsg_item_date);

				convertView.setTag(viewHold);
			}

			viewHold = (ViewHold) convertView.getTag();

			viewHold.avatar.isCircle = 2; // 设置类型:圆形头像

			try {
				// getJSONObject and getString throw when a key is missing. The catch is per row,
				// so fields bound before the missing key keep their new values, and later fields
				// keep whatever the recycled view showed.
				jo = jsonArray.getJSONObject(position);

				ImageLoader.getInstance().displayImage(
					jo.getString("photo"),
					viewHold.avatar,
					WillingOXApp.options);

				viewHold.content.setText(jo.getString("content"));
				viewHold.date.setText(jo.getString("sendtime"));

				// For jumpCode 8 the row shows the sender's name, and for 9 the receiver's. Any
				// other value leaves the sender view unchanged.
				if (jumpCode == 8) {

					viewHold.sender.setText(jo.getString("sendname"));
					
				} else if (jumpCode == 9) {

					viewHold.sender.setText(jo.getString("receivename"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}


			return convertView;
		}
	}

	/**
	 * 控件或view的点击事件
	 */
	private View.OnClickListener ocl = new View.OnClickListener() {
		// Only the left title button is handled, and it leaves the screen.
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
}
