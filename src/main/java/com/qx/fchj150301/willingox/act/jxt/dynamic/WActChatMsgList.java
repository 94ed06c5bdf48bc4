/*
 * Lists chat conversations for the logged-in user, read from the local database through
 * dbHelpser.getNoLookChatMsgList. Each onResume calls getChatContactsList, which shows a waiting
 * dialog and runs the query in a WThread callback. The result comes back as a Message with what 1,
 * and onHandler swaps it into msgList and refreshes MsgListAdp, which reads that field directly.
 * Tapping a row marks the conversation as looked at, both in memory and in the database, and then
 * opens WActChat for the other party. Both pull gestures are disabled, and their callbacks only
 * close the indicator after one second.
 */
package com.qx.fchj150301.willingox.act.jxt.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.BaseActivity;
import com.qx.fchj150301.willingox.customview.PullToRefreshView;
import com.qx.fchj150301.willingox.customview.RoundImageView;
import com.qx.fchj150301.willingox.entity.ChatMsgData;
import com.qx.fchj150301.willingox.tools.WThread;

import java.util.ArrayList;

public class WActChatMsgList extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private String TAG = "WActChatMsgList";

	private Button btn_left, btn_right;
	private TextView tv_title;

	private PullToRefreshView mPullToRefreshView;
	/**
	 * Shared by the adapter and the item click listener. ListView positions index straight into
	 * it. It is replaced as a whole in onHandler rather than edited in place.
	 */
	private ArrayList<ChatMsgData> msgList;

	private MsgListAdp mlAdp;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_gmsg_list);
		initView();
	}

	@Override
	protected void onResume() {

		// Loading here rather than in onCreate re-reads the list every time the screen comes back
		// to the front, for example after returning from WActChat, so rows changed by a tap are
		// queried again.
		this.getChatContactsList();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void initView() {

		btn_left = (Button) findViewById(R.id.title_btn_left);
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(ocl);
		btn_right = (Button) findViewById(R.id.title_btn_right);
		tv_title = (TextView) findViewById(R.id.title_tv_text);

		String title = this.getIntent().getStringExtra("title");
		tv_title.setText(title);

		listView = (ListView) findViewById(R.id.gmsg_listview);

		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.msg_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// With both pull gestures off, the only way the list is refreshed is through onResume.
		mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
		mPullToRefreshView.setEnablePullTorefresh(false);

		// Starts empty, so getCount returns 0 and the adapter can be attached before the first
		// query finishes.
		msgList = new ArrayList<ChatMsgData>();

		mlAdp = new MsgListAdp(WActChatMsgList.this);
		listView.setAdapter(mlAdp);

		listView.setOnItemClickListener(list_ocl);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Loads nothing: it only ends the footer state after 1000 ms.
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {

				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Loads nothing either: after 1000 ms it ends the header state, first with a fixed
				// label text and then with the plain call.
				mPullToRefreshView.onHeaderRefreshComplete("最近更新:"
						+ "01-23 12:01");
				mPullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	/** 消息联系人列表适配器 */
	private class MsgListAdp extends BaseAdapter {
		/**
		 * The adapter keeps no copy of the data. Every row reads the outer msgList by position, so
		 * notifyDataSetChanged is needed each time that field is replaced.
		 */
		private LayoutInflater layoutInflator;

		public MsgListAdp(Context context) {
			layoutInflator = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return msgList.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Rows have no item object or id. The click listener reads msgList by position
			// instead.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHold viewHold = null;

			// A row layout is inflated only when no recycled view is offered. Its child views are
			// looked up once and kept in the tag.
			if (convertView == null) {

				viewHold = new ViewHold();
				// 获得ViewHolder对象
				convertView = layoutInflator.inflate(
						R.layout.gmsg_list_chatitem, null);
				// 导入布局并赋值给convertview

				viewHold.avatar = (RoundImageView) convertView
						.findViewById(R.id.gmsg_item_headimg);
				viewHold.name = (TextView) convertView
						.findViewById(R.id.gmsg_item_title);
				viewHold.newMsg = (TextView) convertView
						.findViewById(R.id.gmsg_item_content);
				viewHold.msgnum = (TextView) convertView
						.findViewById(R.id.gmsg_item_num);
				viewHold.date = (TextView) convertView
						.findViewById(R.id.gmsg_item_date);

				convertView.setTag(viewHold);
			}

			// Reading the holder back from the tag covers both freshly inflated rows and recycled
			// ones.
			viewHold = (ViewHold) convertView.getTag();

			viewHold.avatar.isCircle = 2; // 设置类型:圆形头像
			Log.e(TAG, TAG + ",lll = msgList.get(position).photo=="
					+ msgList.get(position).photo);
			ImageLoader.getInstance().displayImage(
					msgList.get(position).photo, viewHold.avatar,
					WillingOXApp.options);

			viewHold.name.setText(msgList.get(position).sendName);
			// msgtype 1 shows the message text, and 2 and 3 show fixed labels. Any other value
			// leaves the text view unchanged.
			if (msgList.get(position).msgtype == 1) {
				viewHold.newMsg.setText(msgList.get(position).newmsg);
			} else if (msgList.get(position).msgtype == 2) {
				viewHold.newMsg.setText("图片消息");
			} else if (msgList.get(position).msgtype == 3) {
				viewHold.newMsg.setText("语音消息");
			}

			long num = msgList.get(position).count;

			// The badge is visible only when count is non-zero and someone else sent the message.
			// For example, count 3 from another user shows "3", while count 3 with sendUserid
			// equal to the own userid stays hidden.
			if (num != 0) {
				if (WillingOXApp.userData.userid.equals(msgList.get(position).sendUserid)) {
					/**当为自己发的消息时，隐藏新消息条数 */
					viewHold.msgnum.setVisibility(View.INVISIBLE);
				} else {
					/**他人发的消息则显示未查看的消息条数*/
					viewHold.msgnum.setVisibility(View.VISIBLE);
					// Concatenating with "" turns the long into text, because setText needs a
					// CharSequence here.
					viewHold.msgnum.setText(num + "");
				}
			} else {
				viewHold.msgnum.setVisibility(View.INVISIBLE);
			}

			viewHold.date.setText(msgList.get(position).sendTime);

			return convertView;
		}
	}

	/**
	 * 列表项点击事件
	 */
	private AdapterView.OnItemClickListener list_ocl = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int i, long l) {

			// The row is flagged in memory and in the database before the chat opens, so the next
			// onResume query sees the change.
			msgList.get(i).isLook = true;
			// 设置为以去查看
			WillingOXApp.dbHelpser.updataChatsIsLook(msgList.get(i).sendUserid, msgList.get(i).receiveId);

			Intent intent = new Intent(WActChatMsgList.this, WActChat.class);
			intent.putExtra("title", msgList.get(i).sendName);
			intent.putExtra("toClientID", msgList.get(i).clientID);

			Log.e(TAG, "userid == " + WillingOXApp.userData.userid);
			Log.e(TAG, "msgList.get(position).sendUserid == " + msgList.get(i).sendUserid);
			/** 根据userid值是否与sendUserid相等，判断来去，给接收方聊天id  设值 */
			if (WillingOXApp.userData.userid.equals(msgList.get(i).sendUserid)) {
				intent.putExtra("toUserID", msgList.get(i).receiveId);
			} else {
				intent.putExtra("toUserID", msgList.get(i).sendUserid);
			}

			intent.putExtra("photo", msgList.get(i).photo);

			Log.e(TAG, "msgList.get(position).clientID =="
					+ msgList.get(i).clientID
					+ ",msgList.get(position).sendUserid=="
					+ msgList.get(i).sendUserid
					+ ", msgList.get(position).photo=="
					+ msgList.get(i).photo);

			startActAnim(intent);

		}
	};

	/**
	 * 控件或view的点击事件
	 */
	private View.OnClickListener ocl = new View.OnClickListener() {
		// Only the left title button is handled, and it leaves the screen. Any other view id does
		// nothing.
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

	class ViewHold {
		RoundImageView avatar;// 头像
		TextView name;// 名字
		TextView newMsg;// 最新消息
		TextView msgnum;// 消息数量
		TextView date;// 日期

	}

	/** 获得联系人列表 */
	public void getChatContactsList() {
		Log.e("WActChatMsgList", "getChatContactsList is called");

		// onHandler dismisses progressDialog, so the dialog stays up until the callback posts its
		// message.
		this.waitingDialong(WActChatMsgList.this, "正在加载新消息联系人列表...");

		new WThread(new WThread.WTCallBack() {
			@Override
			public void onRun(WThread.ThreadHandler handler) {

				Log.e(TAG, TAG + ",lll = WillingOXApp.userData.userid=="+WillingOXApp.userData.userid);

				// The result goes into a local that shadows the field. The field itself is set
				// only in onHandler, after the message has passed through the handler.
				ArrayList<ChatMsgData> msgList = WillingOXApp.dbHelpser
						.getNoLookChatMsgList(WillingOXApp.userData.userid);

				Log.e(TAG, TAG + ",JSON.toJSONString(msgList)=="
						+ JSON.toJSONString(msgList));

				Message msg = handler.obtainMessage();
				msg.obj = msgList;
				// what 1 is the only value onHandler acts on. Any other value would just dismiss
				// the dialog.
				msg.what = 1;
				handler.sendMessage(msg);
			}

			@Override
			public void onHandler(Message msg) {
				progressDialog.dismiss();
				if (msg.what == 1) {
					// Swapping in the new list makes every row position refer to the fresh data
					// from this point on.
					msgList = (ArrayList<ChatMsgData>) msg.obj;

					Log.e(TAG, TAG + ",msgList.tostring  ===" + JSON.toJSONString(msgList));

					// The loop only logs each row's ids and does not change the list.
					for (int i = 0; i < msgList.size(); i++) {
						Log.e(TAG, "遍历 msgList.get(i).toClientID"+msgList.get(i).clientID
								+ "--------- msgList.get(i).sendUserid" + msgList.get(i).sendUserid);

					}

					// Needed because the adapter reads the msgList field directly, and the field
					// has just been replaced.
					mlAdp.notifyDataSetChanged();
				}
			}
		});
	}

}
