/*
 * Shows a paged, pull-to-refresh list of posts from the server's zone log list endpoint, and lets
 * the user like, comment on, delete, open and play the media of each post. A header pull resets
 * page to 1 and a footer pull advances it; getDynLog sends the request, and its callback closes
 * the matching indicator, rolls page back on failure and appends parsed MsgData to bmList through
 * adjustList. bmList is the one list read by the adapter and edited in place by the like, comment
 * and delete callbacks, which find their post by msgID and then call notifyDataSetChanged. A
 * broadcast with action com.wox.datachange starts a fresh header refresh; the receiver is
 * registered in initViews and unregistered in onDestroy.
 */
package com.qx.fchj150301.willingox.act.jxt.dynamic.space;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.BaseActivity;
import com.qx.fchj150301.willingox.act.jxt.WActImageBrowse;
import com.qx.fchj150301.willingox.act.jxt.navfun.WActSendMsg;
import com.qx.fchj150301.willingox.adapter.CommentListAdp;
import com.qx.fchj150301.willingox.adapter.ImgListAdp;
import com.qx.fchj150301.willingox.customview.HorizontalListView;
import com.qx.fchj150301.willingox.customview.NoScrollListView;
import com.qx.fchj150301.willingox.customview.PullToRefreshView;
import com.qx.fchj150301.willingox.customview.RoundImageView;
import com.qx.fchj150301.willingox.customview.chatview.PlayVoiceView;
import com.qx.fchj150301.willingox.entity.ImageData;
import com.qx.fchj150301.willingox.entity.MsgData;
import com.qx.fchj150301.willingox.network.NetWorkHelper;
import com.qx.fchj150301.willingox.network.NetsHelper;
import com.qx.fchj150301.willingox.tools.MediaPlayers;
import com.qx.fchj150301.willingox.tools.StringUtls;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BanjiKjAc extends BaseActivity implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	private static String TAG = BanjiKjAc.class.getSimpleName();

	private Context mContext = null;

	private Button leftButton;
	private TextView actionBarTitle;
	private Button rightButton;

	private PullToRefreshView pullView;
	private ListView listView;
	/**
	 * Backing list for BjkjAdapter. A page-1 response with a non-empty list replaces its contents,
	 * and later pages append to it.
	 */
	private List<MsgData> bmList = new ArrayList<MsgData>();
	private BjkjAdapter adapter = null;
	/**
	 * Cached delete-confirm dialog. Every button and the cancel path set it back to null, so the
	 * next delete builds a new dialog for the new logid.
	 */
	private AlertDialog mConformDelDialog = null;
	/**
	 * Request code passed to startActivityForResult for both the publish screen and the detail
	 * screen.
	 */
	public final static int REQCODE = 10;
	/**
	 * One-based page index sent as sPage. Header refresh sets it to 1 and footer refresh
	 * increments it; a failed later page decrements it again.
	 */
	private int page = 1;

	private IntentFilter dynamic_filter = null;

	private BroadcastReceiver dynamicReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if (arg1 != null) {
				// Any data-change broadcast reloads from page 1, so loaded later pages are dropped
				// once the first page arrives.
				if (arg1.getAction().equals("com.wox.datachange")) {
					onHeaderRefresh(pullView);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.act_banjikjac);
		initViews();
		// The first load goes through the same path as a pull-down, so page starts at 1.
		getBjkjList();
	}

	private void getBjkjList() {
		onHeaderRefresh(pullView);
	}

	/**
	 * Fetches one page of posts for the current user. Control returns at once, and the list is
	 * updated later in the network callback.
	 */
	public void getDynLog() {
		// When there is no connection, a toast is shown, the pull indicator is closed and no
		// request is sent.
		if (!NetsHelper.checkConnection(mContext)) {
			Toast.makeText(mContext, "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
			// page above 1 means a footer load was asked for, so that indicator is closed and page
			// stepped back; for example, page 3 offline closes the footer and leaves page at 2.
			if (page > 1) {
				pullView.onFooterRefreshComplete();
				page--;
			} else {
				pullView.onHeaderRefreshComplete();
			}
			return;
		}
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", WillingOXApp.userData.userid));
		params.add(new BasicNameValuePair("sPage", page + ""));
		// page can change before the response arrives, for instance when a header refresh resets
		// it to 1 while a footer request is in flight.
		final int reqPage = page;

		new NetWorkHelper(WillingOXApp.URL
				+ "mobileAp/getZoneLogList.shtml", params,
				new NetWorkHelper.NetCallBack() {
					@Override
					public void onResponseSucceed(Header[] heads, String result) {
						// reqPage holds the value this request was sent with, which decides
						// whether the header or the footer indicator is closed.
						if (reqPage == 1) {
							pullView.onHeaderRefreshComplete();
						} else {
							pullView.onFooterRefreshComplete();
						}
						try {
							JSONObject jsonObj = new JSONObject(result);
							int resultcode = jsonObj.getInt("resultcode");
							if (resultcode != 0) {
								Toast.makeText(mContext,
										NetWorkHelper.errorMsg(resultcode),
										Toast.LENGTH_SHORT).show();
								// The rollback happens only if page still equals the value sent.
								// Example: a footer request goes out for page 2, a header refresh
								// then sets page to 1, and the page-2 error arrives; page is 1,
								// not 2, so it stays 1 and never drops to 0.
								if (reqPage > 1 && page == reqPage) {
									page--;
								}
								return;
							}
							// A missing "list" key throws JSONException, which the catch below
							// logs; the indicator has already been closed by then.
							JSONArray ja = jsonObj.getJSONArray("list");
							// On an empty page, page is not rolled back; for example, after page 3
							// comes back empty the next footer pull asks for page 4.
							if (ja.length() == 0) {
								Toast.makeText(mContext, "没有数据了~!",
										Toast.LENGTH_SHORT).show();
							} else {
								if (reqPage == 1) {
									// Clearing happens only here, so a page-1 error or an empty
									// first page leaves the earlier entries on screen.
									bmList.clear();
								}
								Log.e(TAG, "ja.length() == " + ja.length());
								ArrayList<MsgData> mList = new NetsHelper()
										.jsonToDynGMsgData(ja);
								Log.e(TAG, "mList.size() == " + mList.size());
								adjustList(mList);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onResponseFailed(String result) {
						if (reqPage == 1) {
							pullView.onHeaderRefreshComplete();
						} else {
							pullView.onFooterRefreshComplete();
						}
						if (reqPage > 1 && page == reqPage) {
							page--;
						}
						Toast.makeText(mContext, result, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * Prepares parsed posts before they are shown and appends them to bmList. For each post with a
	 * non-empty videoUrl, imgListUrl is rebuilt so that a placeholder with imgaddr "video" sits at
	 * index 0, followed by the original images. getView's strip click handler depends on that
	 * offset whenever videoUrl is set.
	 */
	protected void adjustList(ArrayList<MsgData> list) {
		Log.v(TAG, "list.size() == " + list.size());
		for (MsgData md : list) {
			if (md != null) {
				if(md.videoUrl != null&& !"".equals(md.videoUrl)){
					// Prepend a placeholder entry that stands for the video
					ArrayList<ImageData> listimg = new ArrayList<ImageData>();
					ImageData imdV = new ImageData();
					imdV.date="";
					imdV.height = 80;
					imdV.widht = 80;
					// The "video" marker is what sets this entry apart from real images in the
					// strip.
					imdV.imgaddr = "video";
					imdV.senderName="张三";
					imdV.isLoacl = false;
					imdV.photoid = "1";
					listimg.add(imdV);
					// The original images are copied out before the clear and then added back. The
					// post keeps the same list object, now with the placeholder in front.
					listimg.addAll(md.imgListUrl);
					md.imgListUrl.clear();
					md.imgListUrl.addAll(listimg);
				}
			}
		}
		bmList.addAll(list);
		Log.v(TAG, "bmList.size() == " + bmList.size());
		// Must run after the adapter has been created in initViews, which onCreate calls before
		// the first load.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Taken from the "jumpCode" extra, defaulting to 1; the value 22 hides the publish button.
	 */
	private int mJumpCode;

	/**
	 * A single player shared by every row's voice view; it is stopped and released in onDestroy.
	 */
	private MediaPlayers mediaPlayer;

	@SuppressWarnings("deprecation")
	private void initViews() {
		Intent intent = getIntent();
		if (intent != null) {
			mJumpCode = intent.getIntExtra("jumpCode", 1);
		}
		// Registered here, before any data is loaded, and paired with unregisterReceiver in
		// onDestroy.
		registeBoardCast();
		mediaPlayer = new MediaPlayers();
		leftButton = (Button) findViewById(R.id.title_btn_left);
		actionBarTitle = (TextView) findViewById(R.id.title_tv_text);

		pullView = (PullToRefreshView) findViewById(R.id.banjikj_pullview);
		listView = (ListView) findViewById(R.id.banjikj_listview);

		leftButton.setVisibility(View.VISIBLE);
		actionBarTitle.setVisibility(View.VISIBLE);
		rightButton = (Button) findViewById(R.id.title_btn_right);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitAct();
			}
		});
		actionBarTitle.setText("动态");
		rightButton.setBackgroundResource(R.drawable.btn_hd_fb);
		if (mJumpCode == 22) {
			rightButton.setVisibility(View.GONE);
		} else {
			rightButton.setVisibility(View.VISIBLE);
		}
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WActSendMsg.class);
				// The publish screen is opened with jumpCode 7 and its own title.
				intent.putExtra("jumpCode", 7);
				intent.putExtra("title", "发布动态");
				startActivityForResult(intent, REQCODE);
			}
		});

		pullView.setOnHeaderRefreshListener(this);
		pullView.setOnFooterRefreshListener(this);

		// Created before getBjkjList runs, because the response path calls
		// adapter.notifyDataSetChanged.
		adapter = new BjkjAdapter(mContext);
		listView.setAdapter(adapter);
	}

	private void registeBoardCast() {
		dynamic_filter = new IntentFilter();
		dynamic_filter.addAction("com.wox.datachange");
		registerReceiver(dynamicReceiver, dynamic_filter);
	}

	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// The shared player is stopped and released before the receiver is unregistered and the
		// superclass teardown runs.
		if (mediaPlayer != null) {
			mediaPlayer.stopPlay();
			mediaPlayer.release();
		}
		unregisterReceiver(dynamicReceiver);
		super.onDestroy();
	}

	/**
	 * Sends a comment on post logid. On success, the post's comments are replaced with the
	 * server's returned reply list.
	 */
	private void addComments(final String logid, final String comment,
			final int pos) {
		if (!NetsHelper.checkConnection(mContext)) {
			Toast.makeText(mContext, "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
			return;
		}
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", WillingOXApp.userData.userid));
		params.add(new BasicNameValuePair("logid", logid));
		params.add(new BasicNameValuePair("replycontent", comment));
		// The waiting dialog shown here is dismissed first in both the success and the failure
		// callback.
		waitingDialong(mContext, "正在发送评论...");
		new NetWorkHelper(WillingOXApp.URL
				+ "mobileAp/addZoneLogReply.shtml", params,
				new NetWorkHelper.NetCallBack() {
					@Override
					public void onResponseSucceed(Header[] heads, String result) {
						progressDialog.dismiss();
						try {
							JSONObject jsonObj = new JSONObject(result);
							int resultcode = jsonObj.getInt("resultcode");
							if (resultcode != 0) {
								Toast.makeText(mContext,
										NetWorkHelper.errorMsg(resultcode),
										Toast.LENGTH_SHORT).show();
								return;
							}
							Toast.makeText(mContext, "评论成功！",
									Toast.LENGTH_SHORT).show();

							JSONArray ja = jsonObj.getJSONArray("replylist");
							// An empty replylist leaves the post's local comments as they were.
							if (ja.length() == 0) {
								Toast.makeText(mContext, "没有数据~!",
										Toast.LENGTH_SHORT).show();
							} else {
								// The server returns the full reply list, which replaces the
								// comments of the post with this logid instead of being appended.
								for (MsgData md : bmList) {
									if (logid.equals(md.msgID)) {
										md.commentList = new NetsHelper()
												.jsonToDynGCommentsData(ja);
										break;
									}
								}
								adapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onResponseFailed(String result) {
						progressDialog.dismiss();
						Toast.makeText(mContext, result, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * Sends a like for msgID. Server code -2 gets its own message from resources, and any other
	 * non-zero code gets the generic error text.
	 */
	protected void addLike(final String msgID, final int pos) {
		if (!NetsHelper.checkConnection(mContext)) {
			Toast.makeText(mContext, "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
			return;
		}
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", WillingOXApp.userData.userid));
		params.add(new BasicNameValuePair("logid", msgID));
		new NetWorkHelper(WillingOXApp.URL
				+ "mobileAp/addZoneLogLike.shtml", params,
				new NetWorkHelper.NetCallBack() {
					@Override
					public void onResponseSucceed(Header[] heads, String result) {
						try {
							JSONObject jsonObj = new JSONObject(result);
							int resultcode = jsonObj.getInt("resultcode");
							if (resultcode != 0) {
								// -2: already liked
								if (-2 == resultcode) {
									Toast.makeText(
											mContext,
											getResources().getString(
													R.string.like_more),
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(mContext,
											NetWorkHelper.errorMsg(resultcode),
											Toast.LENGTH_SHORT).show();
								}
								return;
							}
							// The count of the post with this msgID is raised locally by one
							// instead of being fetched again.
							for (MsgData md : bmList) {
								if (msgID.equals(md.msgID)) {
									md.like++;
									break;
								}
							}
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onResponseFailed(String result) {
						Toast.makeText(mContext, result, Toast.LENGTH_SHORT)
								.show();
					}
				});
	}

	/**
	 * Row views looked up once per inflated row and stored as the row's tag, so recycled rows skip
	 * findViewById.
	 */
	class BjkjHolder {
		RoundImageView item_bjkj_headimg;
		TextView item_bjkj_sendname;
		TextView item_bjkj_senddate;
		ImageButton item_bjkj_delbtn;
		TextView item_bjkj_title;
		TextView item_bjkj_content;
		PlayVoiceView item_bjkj_voice;
		HorizontalListView item_bjkj_imgview;
		Button item_bjkj_msgbtn;
		Button item_bjkj_zanbtn;
		EditText item_bjkj_commentinfo;
		Button item_bjkj_sendcommentbtn;
		NoScrollListView item_bjkj_commentlistview;
	}

	/**
	 * Reads bmList directly, so its position always matches an index in bmList.
	 */
	private class BjkjAdapter extends BaseAdapter {
		private LayoutInflater layoutInflator;
		private Context context;

		public BjkjAdapter(Context context) {
			this.context = context;
			layoutInflator = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return bmList.size();
		}

		@Override
		public Object getItem(int position) {
			return bmList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			BjkjHolder bh;

			final int pos = position;
			if (convertView == null) {
				bh = new BjkjHolder();
				// Inflated with a null parent, so the root layout parameters from the XML are not
				// applied against the ListView.
				convertView = layoutInflator.inflate(R.layout.item_bjkj, null);
				bh.item_bjkj_headimg = (RoundImageView) convertView
						.findViewById(R.id.item_bjkj_headimg);
				bh.item_bjkj_sendname = (TextView) convertView
						.findViewById(R.id.item_bjkj_sendname);
				bh.item_bjkj_senddate = (TextView) convertView
						.findViewById(R.id.item_bjkj_senddate);
				bh.item_bjkj_delbtn = (ImageButton) convertView
						.findViewById(R.id.item_bjkj_delbtn);
				bh.item_bjkj_title = (TextView) convertView
						.findViewById(R.id.item_bjkj_title);
				bh.item_bjkj_content = (TextView) convertView
						.findViewById(R.id.item_bjkj_content);
				bh.item_bjkj_voice = (PlayVoiceView) convertView
						.findViewById(R.id.item_bjkj_voice);
				bh.item_bjkj_imgview = (HorizontalListView) convertView
						.findViewById(R.id.item_bjkj_imgview);
				bh.item_bjkj_msgbtn = (Button) convertView
						.findViewById(R.id.item_bjkj_msgbtn);
				bh.item_bjkj_zanbtn = (Button) convertView
						.findViewById(R.id.item_bjkj_zanbtn);
				bh.item_bjkj_commentinfo = (EditText) convertView
						.findViewById(R.id.item_bjkj_commentinfo);
				bh.item_bjkj_sendcommentbtn = (Button) convertView
						.findViewById(R.id.item_bjkj_sendcommentbtn);
				bh.item_bjkj_commentlistview = (NoScrollListView) convertView
						.findViewById(R.id.item_bjkj_commentlistview);
				convertView.setTag(bh);
			} else {
				bh = (BjkjHolder) convertView.getTag();
			}

			// This is the same holder object as bh; the anonymous listeners below capture this
			// final copy.
			final BjkjHolder vh = (BjkjHolder) convertView.getTag();
			final MsgData bm = bmList.get(pos);
			bh.item_bjkj_headimg.isCircle = 2;
			ImageLoader.getInstance().displayImage(bm.userAvatar,
					bh.item_bjkj_headimg, WillingOXApp.options);
			bh.item_bjkj_sendname.setText(bm.sender);
			bh.item_bjkj_senddate.setText(bm.Date);
			bh.item_bjkj_title.setText(bm.msgTitle);
			bh.item_bjkj_content.setText(bm.msgContent);
			// 评论列表
			CommentListAdp cladp = new CommentListAdp(context, bm.commentList);
			bh.item_bjkj_commentlistview.setAdapter(cladp);
			// The comment list is collapsed on every bind, so a recycled row never shows another
			// post's opened comments.
			bh.item_bjkj_commentlistview.setVisibility(View.GONE);
			bh.item_bjkj_msgbtn.setSelected(false);
			bh.item_bjkj_msgbtn.setTextColor(context.getResources().getColor(R.color.op_normal));

			// The button labels are the comment count and the like count, each with a leading
			// space.
			bh.item_bjkj_msgbtn.setText(" " + bm.commentList.size());
			bh.item_bjkj_zanbtn.setText(" " + bm.like);

			ArrayList<ImageData> img = bm.imgListUrl;
			if (img != null && img.size() > 0) {
				vh.item_bjkj_imgview.setVisibility(View.VISIBLE);
				ImgListAdp imgadp = new ImgListAdp(context, img, 1);
				vh.item_bjkj_imgview.setAdapter(imgadp);

				vh.item_bjkj_imgview
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// When videoUrl is set, adjustList has put the video placeholder
								// at strip index 0.
								String vidiourl = bm.videoUrl;
								if (vidiourl != null && !"".equals(vidiourl)) {
									// Item 0 is the video placeholder; the rest are images
									if (position != 0) {
										Intent intent = new Intent(context,
												WActImageBrowse.class);
										// Strip index minus one is the index among the images
										// only. Example: tapping strip item 2 opens page 1, and
										// imgDate, which drops index 0, has the second real image
										// at index 1.
										intent.putExtra("page", position - 1);
										ArrayList<ImageData> imgDate = new ArrayList<ImageData>();
										for (int i = 0; i < bm.imgListUrl
												.size(); i++) {
											if (i != 0) {
												imgDate.add(bm.imgListUrl
														.get(i));
											}
										}
										intent.putParcelableArrayListExtra(
												"imglist", imgDate);
										startActAnim(intent);
									} else {
										if (bm.videoUrl == null) {
											Toast.makeText(context, "视频地址错误!",
													Toast.LENGTH_SHORT).show();
										} else {
											Uri uri = Uri
													.parse(bm.videoUrl);
											Intent it = new Intent(
													Intent.ACTION_VIEW, uri);
											Log.v(TAG, bm.videoUrl);
											it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											it.setType("video/*");
											it.setDataAndType(uri, "video/*");
											startActivity(it);
										}
									}
								} else {
									Intent intent = new Intent(context,
											WActImageBrowse.class);
									// With no video there is no placeholder, so the strip index is
									// also the image index in the full list.
									intent.putExtra("page", position);
									intent.putParcelableArrayListExtra(
											"imglist",
											bm.imgListUrl);
									startActAnim(intent);
								}
							}
						});
			} else {
				vh.item_bjkj_imgview.setVisibility(View.GONE);
			}

			String url = bm.voiceUrl;
			Log.e(TAG, "显示语音  url  ==" + url);
			// The voice view is shown only for a non-empty voiceUrl; voiceTime shows as blank when
			// null.
			if (url != null && !"".equals(url)) {
				vh.item_bjkj_voice.setVisibility(View.VISIBLE);
				vh.item_bjkj_voice.textTime.setText(bm.voiceTime == null ? ""
						: bm.voiceTime);
				vh.item_bjkj_voice.setOnPlayClike(new PlayVoiceView.onPlayClike() {

					@Override
					public void onPlayClike(boolean isplay) {
						// The shared player is pointed at this row's voice view before playback
						// starts, so progress callbacks reach the tapped row.
						mediaPlayer.reInitView();
						mediaPlayer.onMPCallBack = vh.item_bjkj_voice;
						mediaPlayer.downPlayVoice(bm.voiceUrl);
						// The duration read from the player is stored on the post, so later binds
						// of this row show it.
						bm.voiceTime = mediaPlayer.playTime;
					}
				});
			} else {
				vh.item_bjkj_voice.setVisibility(View.GONE);
			}

			bh.item_bjkj_msgbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// isShown toggles the comment list and keeps the button's selected state and
					// colour in step with it.
					if (vh.item_bjkj_commentlistview.isShown()) {
						vh.item_bjkj_commentlistview.setVisibility(View.GONE);
						vh.item_bjkj_msgbtn.setSelected(false);
						vh.item_bjkj_msgbtn.setTextColor(context.getResources()
								.getColor(R.color.op_normal));
					} else {
						vh.item_bjkj_commentlistview.setVisibility(View.VISIBLE);
						vh.item_bjkj_msgbtn.setSelected(true);
						vh.item_bjkj_msgbtn.setTextColor(context.getResources()
								.getColor(R.color.op_selected));
					}
				}
			});
			bh.item_bjkj_zanbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addLike(bm.msgID, pos);
				}
			});
			vh.item_bjkj_sendcommentbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String comment = vh.item_bjkj_commentinfo.getText().toString();
					// Only a fully empty string is rejected; text made only of spaces is still
					// sent.
					if ("".equals(comment)) {
						Toast.makeText(context, "评论不能为空", Toast.LENGTH_SHORT).show();
						return;
					}
					addComments(bm.msgID, comment, pos);
					// The input is cleared as soon as the request is sent, before the server
					// answers.
					vh.item_bjkj_commentinfo.setText("");
				}
			});
			vh.item_bjkj_delbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showConformDialog(bm.msgID, pos);
				}
			});

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 班级空间详情页面
					Intent intent = new Intent(mContext, BanjiKjDetailAc.class);
					Log.e(TAG,
							"go to BanjiKjDetailAc-----JSON.toJSONString(bm)  ==" + JSON.toJSONString(bm));
					// The whole post is serialized with fastjson under BJKJMODEL, along with the
					// no-delete jump code from StringUtls.
					intent.putExtra("BJKJMODEL", JSON.toJSONString(bm));
					intent.putExtra(StringUtls.JUMPCODE,
							StringUtls.JAMPCODE_BANJIKJ_NO_DEL);
					startActivityForResult(intent, REQCODE);
				}
			});

			return convertView;
		}
	}

	/**
	 * Asks for confirmation before deleting post logid. A dialog that still exists is only shown
	 * again, and its buttons act on the logid it was built with.
	 */
	private void showConformDialog(final String logid, final int pos) {
		if (mConformDelDialog == null) {
			mConformDelDialog = new AlertDialog.Builder(mContext)
					.setTitle("确认删除？")
					.setMessage("确认删除之后将从动态中删除！")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mConformDelDialog = null;
									// The field is cleared before the delete request is sent, so a
									// later tap on another post builds a new dialog.
									delDynLog(logid, pos);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									mConformDelDialog.dismiss();
									mConformDelDialog = null;
								}
							})
					.setOnCancelListener(
							new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									mConformDelDialog = null;
								}
							}).show();
		} else {
			mConformDelDialog.show();
		}
	}

	/**
	 * Deletes post logid on the server. On success, the first matching entry is removed from
	 * bmList, the list is redrawn and pullView is asked to begin a header refresh.
	 */
	private void delDynLog(final String logid, final int pos) {
		if (!NetsHelper.checkConnection(mContext)) {
			Toast.makeText(mContext, "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
			return;
		}
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", WillingOXApp.userData.userid));
		params.add(new BasicNameValuePair("logid", logid));
		waitingDialong(mContext, "正在删除活动...");
		new NetWorkHelper(WillingOXApp.URL
				+ "mobileAp/delZoneLog.shtml", params, new NetWorkHelper.NetCallBack() {

			@Override
			public void onResponseSucceed(Header[] heads, String result) {
				progressDialog.dismiss();
				try {
					JSONObject jsonObj = new JSONObject(result);
					int resultcode = jsonObj.getInt("resultcode");
					if (resultcode != 0) {
						Toast.makeText(mContext,
								NetWorkHelper.errorMsg(resultcode),
								Toast.LENGTH_SHORT).show();
						return;
					}
					for (int i = 0; i < bmList.size(); i++) {
						if (logid.equals(bmList.get(i).msgID)) {
							// Only the first entry with this msgID is removed, and the loop stops
							// right after, so no index shifts during iteration.
							bmList.remove(i);
							break;
						}
					}
					adapter.notifyDataSetChanged();
					pullView.headerRefreshing();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onResponseFailed(String result) {
				progressDialog.dismiss();
				Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 上拉下一页
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Incremented before the request; getDynLog moves it back if that page fails or there is
		// no connection.
		page++;
		getDynLog();
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resets paging to the first page, so the response replaces bmList instead of appending to
		// it.
		page = 1;
		getDynLog();
	}
}
