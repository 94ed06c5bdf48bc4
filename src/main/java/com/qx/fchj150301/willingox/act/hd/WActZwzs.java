/*
 * Shows a paged, pull-to-refresh list of posts in one of two modes, chosen by the boolean
 * "jumpCode" extra. The public mode has a publish button. The own-space mode has per-row delete
 * buttons and uses a different endpoint. A header refresh resets page to 1 and a footer refresh
 * increments it; getZwzs then posts userid and sPage and either replaces or appends to bmList,
 * which the inner adapter renders directly. Posts with a video get a placeholder image prepended,
 * so the first cell of the image strip plays the video and the rest open an image browser. A
 * broadcast, a REQCODE_OK result from a child screen, or a successful delete each reload from page
 * 1.
 */
package com.qx.fchj150301.willingox.act.hd;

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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WActSendZwzs;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.BaseActivity;
import com.qx.fchj150301.willingox.act.jxt.WActImageBrowse;
import com.qx.fchj150301.willingox.act.jxt.dynamic.space.BanjiKjDetailAc;
import com.qx.fchj150301.willingox.adapter.ImgListAdp;
import com.qx.fchj150301.willingox.customview.HorizontalListView;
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

public class WActZwzs extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	/**
	 * Used as the request code for both the publish screen and the detail screen; onActivityResult
	 * looks only at the result code.
	 */
	public static final int REQCODE = 10;
	public static final int REQCODE_OK = 11;
	private static String TAG = "BanjiKjAc";

	private Context mContext = null;

	public AlertDialog mConformDelDialog = null;

	/**
	 * Shared with ZwzsAdapter, which reads it directly; a page-1 response replaces its contents
	 * and later pages append to it.
	 */
	private List<MsgData> bmList = new ArrayList<MsgData>(); // 活动列表
	private PullToRefreshView pullView;
	private ListView listView;
	private ZwzsAdapter adapter = null;
	/**
	 * One-based page number sent as sPage; a failed footer load rolls it back so the next pull
	 * retries the same page.
	 */
	private int page = 1;
	/**
	 * Holds the msgID of the post whose delete button was tapped last; the confirm dialog reads it
	 * when its positive button is pressed.
	 */
	private String login = "";
	/**
	 * Also selects the endpoint in both refresh handlers; only 0 and 1 are ever assigned.
	 */
	private int mFlagOpen = 0; // 0获取公开的自我展示列表,1获取我的空间列表

	private IntentFilter dynamic_filter = null;
	private int mJumpcode = -1; // 跳转码
	/**
	 * Stays true when the intent has no extras; if extras exist but lack the key, getBoolean
	 * returns false and own-space mode is used.
	 */
	private boolean notShow = true;// 判断是查看自己的状态显示还是查看别人的自我展示

	/**
	 * DYNAMIC_MYSHOW reloads from page 1 and DYNAMIC_CLOSE leaves the screen through exitAct.
	 */
	private BroadcastReceiver dynamicReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (intent.getAction().equals(StringUtls.DYNAMIC_MYSHOW)) {
					getZwzsList();
				} else if (intent.getAction().equals(StringUtls.DYNAMIC_CLOSE)) {
					exitAct();
				}
			}
		}
	};

	private Button leftButton;
	private TextView actionBarTitle;
	private Button rightButton;
	private MediaPlayers mediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.act_zwzs);

		initViews();
		// Must follow initViews, because the load goes through onHeaderRefresh and uses pullView
		// and adapter.
		getZwzsList();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registeBoardCast();
	}

	private void registeBoardCast() {
		dynamic_filter = new IntentFilter();
		dynamic_filter.addAction(StringUtls.DYNAMIC_MYSHOW);
		dynamic_filter.addAction(StringUtls.DYNAMIC_CLOSE);
		registerReceiver(dynamicReceiver, dynamic_filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(dynamicReceiver);
	}

	private void getZwzsList() {
		// Calls the header handler directly, so page is reset to 1 and a successful response
		// replaces the whole list.
		onHeaderRefresh(pullView);
	}

	private void initViews() {

		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				notShow = bundle.getBoolean("jumpCode");
				mJumpcode = bundle.getInt(StringUtls.JUMPCODE);
			}
		}

		mediaPlayer = new MediaPlayers();

		leftButton = (Button) findViewById(R.id.title_btn_left);
		actionBarTitle = (TextView) findViewById(R.id.title_tv_text);

		pullView = (PullToRefreshView) findViewById(R.id.zwzs_pullview);
		listView = (ListView) findViewById(R.id.zwzs_listview);

		leftButton.setVisibility(View.VISIBLE);
		actionBarTitle.setVisibility(View.VISIBLE);
		rightButton = (Button) findViewById(R.id.title_btn_right);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitAct();
			}
		});

		// 当notShow为TRUE时说明为自我展示,那么显示该自我展示为开放
		if (notShow) {
			mFlagOpen = 0;
			actionBarTitle.setText("自我展示");
			rightButton.setBackgroundResource(R.drawable.btn_hd_fb);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, WActSendZwzs.class);
					intent.putExtra("jumpCode", 7);
					intent.putExtra("title", "发布自我展示");
					startActivityForResult(intent, REQCODE);
				}
			});

		} else {
			mFlagOpen = 1;
			actionBarTitle.setText("我的空间");
			rightButton.setVisibility(View.GONE);

		}

		pullView.setOnHeaderRefreshListener(this);
		pullView.setOnFooterRefreshListener(this);

		adapter = new ZwzsAdapter(mContext);
		listView.setAdapter(adapter);

	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Incremented before the request is sent; getZwzs decrements it again if the load cannot
		// complete.
		page++;
		if (mFlagOpen == 1) {
			getZwzs("mobileAp/getMyLogList.shtml");
		} else if (mFlagOpen == 0) {
			getZwzs("mobileAp/getOpenMyLogList.shtml");
		}

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page = 1;
		if (mFlagOpen == 1) {
			getZwzs("mobileAp/getMyLogList.shtml");
		} else if (mFlagOpen == 0) {
			getZwzs("mobileAp/getOpenMyLogList.shtml");
		}

	}

	private void getZwzs(String NetRequestUrl) {
		// Captures the page at send time, so the callbacks can tell a header load from a footer
		// load and spot responses that have gone stale.
		final int reqPage = page;

		if (!NetsHelper.checkConnection(mContext)) {
			Toast.makeText(mContext, "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT)
					.show();
			// Without a network a page-1 request only stops the header spinner. A footer request
			// undoes its increment: page 3 goes back to 2, so the next pull asks for page 3 again.
			if (reqPage == 1) {
				pullView.onHeaderRefreshComplete();
			} else {
				page--;
				pullView.onFooterRefreshComplete();
			}
			return;
		}

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", WillingOXApp.userData.userid));

		params.add(new BasicNameValuePair("sPage", page + ""));

		new NetWorkHelper(WillingOXApp.URL
				+ NetRequestUrl, params, new NetWorkHelper.NetCallBack() {
			@Override
			public void onResponseSucceed(Header[] headers, String response) {
				// Each response stops its own spinner before the staleness check, so a discarded
				// response still ends its indicator.
				if (reqPage == 1) {
					pullView.onHeaderRefreshComplete();
				} else {
					pullView.onFooterRefreshComplete();
				}
				// Drops a footer response when page has moved since it was sent. For example, a
				// header refresh resets page to 1 while a page-3 request is pending, so reqPage 3
				// != page 1 and the result is ignored. Page-1 responses are never dropped.
				if (reqPage != 1 && reqPage != page) {
					return;
				}

				try {
					JSONObject jsonObj = new JSONObject(response);
					int resultcode = jsonObj.getInt("resultcode");
					// A nonzero resultcode shows the mapped message and leaves the list as it was.
					if (resultcode != 0) {
						Toast.makeText(mContext,
								NetWorkHelper.errorMsg(resultcode),
								Toast.LENGTH_SHORT).show();
					} else {
						JSONArray ja = jsonObj.getJSONArray("list");
						// An empty page 1 clears the list, while an empty later page keeps the
						// rows already shown; both cases report that there is no more data.
						if (ja.length() == 0) {
							if (reqPage == 1) {
								bmList.clear();
							}
							adapter.notifyDataSetChanged();

							Toast.makeText(mContext, "没有数据了~!",
									Toast.LENGTH_SHORT).show();
						} else {

							if (reqPage == 1) {
								bmList.clear();
							}

							Log.e(TAG, "ja.length() == " + ja.length());
							ArrayList<MsgData> mList = new NetsHelper()
									.jsonToDynGMsgData(ja);
							Log.e(TAG, "mList.size() == " + mList.size());
							// adjustList appends the parsed posts to bmList and refreshes the
							// adapter.
							adjustList(mList);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onResponseFailed(String response) {

				// On failure a footer load rolls page back only if no later request has changed it
				// since; e.g. page 2 stays 2 only while page still equals reqPage 2.
				if (reqPage == 1) {
					pullView.onHeaderRefreshComplete();
				} else {
					if (reqPage == page) {
						page--;
					}
					pullView.onFooterRefreshComplete();
				}
				// The failure text from NetWorkHelper is shown to the user unchanged.
				Toast.makeText(mContext, response, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * For each post with a non-empty videoUrl, a placeholder ImageData with imgaddr "video" is
	 * inserted at index 0, so [a, b] becomes [video, a, b]. The MsgData objects are changed in
	 * place before all of them, nulls included, are appended to bmList.
	 */
	protected void adjustList(ArrayList<MsgData> list) {
		Log.e(TAG, "list.size() == " + list.size());
		for (MsgData md : list) {
			if (md != null
					&& md.videoUrl != null
					&& !"".equals(md.videoUrl)) {

				ArrayList<ImageData> listimg = new ArrayList<ImageData>();

				ImageData imdV = new ImageData();// 添加视频到图像里
				imdV.date = "";
				imdV.height = 80;
				imdV.widht = 80;
				imdV.imgaddr = "video";
				imdV.senderName = "示例用户";
				imdV.isLoacl = false;
				imdV.photoid = "1";
				listimg.add(imdV);

				// The combined list is copied back into the existing imgListUrl instance rather
				// than assigned, so the post keeps the same list object.
				listimg.addAll(md.imgListUrl);
				md.imgListUrl.clear();
				md.imgListUrl.addAll(listimg);

			}
		}
		bmList.addAll(list);
		Log.e(TAG, "bmList.size() == " + bmList.size());
		adapter.notifyDataSetChanged();
	}

	private class ZwzsAdapter extends BaseAdapter {
		private LayoutInflater layoutInflator;
		private Context context;

		public ZwzsAdapter(Context context) {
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final int pos = position;
			ZwzsHolder bh;
			// Inflates and looks up the child views only for a new row; recycled rows reuse the
			// holder stored in the tag.
			if (convertView == null) {
				bh = new ZwzsHolder();
				convertView = layoutInflator.inflate(R.layout.item_zwzs, null);
				bh.item_zwzs_headimg = (RoundImageView) convertView
						.findViewById(R.id.item_zwzs_headimg);
				bh.item_zwzs_sendname = (TextView) convertView
						.findViewById(R.id.item_zwzs_sendname);
				bh.item_zwzs_senddate = (TextView) convertView
						.findViewById(R.id.item_zwzs_senddate);
				bh.item_zwzs_delbtn = (ImageButton) convertView
						.findViewById(R.id.item_zwzs_delbtn);
				bh.item_zwzs_title = (TextView) convertView
						.findViewById(R.id.item_zwzs_title);
				bh.item_zwzs_content = (TextView) convertView
						.findViewById(R.id.item_zwzs_content);

				bh.item_zwzs_voice = (PlayVoiceView) convertView
						.findViewById(R.id.item_zwzs_voice);
				bh.item_zwzs_imgview = (HorizontalListView) convertView
						.findViewById(R.id.item_zwzs_imgview);

				convertView.setTag(bh);
			} else {
				bh = (ZwzsHolder) convertView.getTag();
			}
			// Same holder as bh, held in a final local so the listeners below can capture it.
			final ZwzsHolder vh = (ZwzsHolder) convertView.getTag();

			final MsgData bm = bmList.get(pos);
			bh.item_zwzs_headimg.isCircle = 2;
			ImageLoader.getInstance().displayImage(bm.userAvatar,
					bh.item_zwzs_headimg, WillingOXApp.options);

			bh.item_zwzs_sendname.setText(bm.sender);
			bh.item_zwzs_senddate.setText(bm.Date);
			bh.item_zwzs_title.setText(bm.msgTitle);
			bh.item_zwzs_content.setText(bm.msgContent);

			ArrayList<ImageData> img = bm.imgListUrl;
			// The strip is hidden when the post has no images, and a fresh ImgListAdp is bound on
			// every getView call.
			if (img != null && img.size() > 0) {

				vh.item_zwzs_imgview.setVisibility(View.VISIBLE);
				ImgListAdp imgadp = new ImgListAdp(context, img, 1);
				vh.item_zwzs_imgview.setAdapter(imgadp);
				vh.item_zwzs_imgview
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {

								// In a video post, cell 0 is the placeholder. Tapping cell n > 0
								// opens the browser at page n-1 over the list without cell 0; e.g.
								// with [video, a, b], tapping 2 opens page 1, which is b.
								String vidiourl = bm.videoUrl;
								if (vidiourl != null && !"".equals(vidiourl)) {
									if (position != 0) {
										// 不含第一位置的对象 展示图像
										Intent intent = new Intent(
												ZwzsAdapter.this.context,
												WActImageBrowse.class);
										intent.putExtra("page", position - 1);
										ArrayList<ImageData> imgDate = new ArrayList<ImageData>();
										for (int i = 0; i < bm.imgListUrl
												.size(); i++) {
											if (i != 0) {
												imgDate.add(bm.imgListUrl.get(i));
											}
										}
										intent.putParcelableArrayListExtra(
												"imglist", imgDate);
										startActAnim(intent);

									} else {
										// 播放第一个位置的对象，视频
										if (bm.videoUrl == null) {
											Toast.makeText(
													ZwzsAdapter.this.context,
													"视频地址错误!",
													Toast.LENGTH_SHORT).show();
										} else {
											Uri uri = Uri.parse(bm.videoUrl);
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
									// 没有视频播放图像
									Intent intent = new Intent(
											ZwzsAdapter.this.context,
											WActImageBrowse.class);
									// Without a video the tapped position maps directly to the
									// browser page over the full image list.
									intent.putExtra("page", position);
									intent.putParcelableArrayListExtra(
											"imglist", bm.imgListUrl);
									startActAnim(intent);
								}

							}
						});

			} else {
				vh.item_zwzs_imgview.setVisibility(View.GONE);
			}

			// The voice row appears only for a non-empty voiceUrl. Pressing play resets the one
			// shared MediaPlayers, routes its callback to this row's view and calls downPlayVoice.
			// It then copies playTime into bm.voiceTime so a later bind shows it.
			String url = bm.voiceUrl;
			if (url != null && !"".equals(url)) {

				vh.item_zwzs_voice.setVisibility(View.VISIBLE);
				vh.item_zwzs_voice.textTime
						.setText(bm.voiceTime == null ? "" : bm.voiceTime);
				vh.item_zwzs_voice
						.setOnPlayClike(new PlayVoiceView.onPlayClike() {
							@Override
							public void onPlayClike(boolean isplay) {
								mediaPlayer.reInitView();
								mediaPlayer.onMPCallBack = vh.item_zwzs_voice;
								mediaPlayer.downPlayVoice(bm.voiceUrl);
								bm.voiceTime = mediaPlayer.playTime;
							}
						});
			} else {
				vh.item_zwzs_voice.setVisibility(View.GONE);
			}

			// Delete is offered only in own-space mode; in public mode the button is hidden but
			// its listener is still set.
			if (notShow) {
				vh.item_zwzs_delbtn.setVisibility(View.GONE);
			} else {
				vh.item_zwzs_delbtn.setVisibility(View.VISIBLE);
			}
			vh.item_zwzs_delbtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					login = bm.msgID;
					showConformDialog(pos);
				}
			});
			// A row tap opens the detail screen with the post serialized to JSON; in public mode
			// JAMPCODE_ZWZS_NO_DEL is added under JUMPCODE.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, BanjiKjDetailAc.class);
					intent.putExtra("BJKJMODEL", JSON.toJSONString(bm));

					if (notShow) {
						intent.putExtra(StringUtls.JUMPCODE,
								StringUtls.JAMPCODE_ZWZS_NO_DEL);
					}

					startActivityForResult(intent, REQCODE);
				}
			});
			return convertView;
		}
	}

	class ZwzsHolder {
		RoundImageView item_zwzs_headimg;
		TextView item_zwzs_sendname;
		TextView item_zwzs_senddate;
		ImageButton item_zwzs_delbtn;
		PlayVoiceView item_zwzs_voice;

		TextView item_zwzs_content;
		TextView item_zwzs_title;
		HorizontalListView item_zwzs_imgview;
	}

	/**
	 * Builds the dialog on first use and keeps it, so later taps just show it again. Cancel
	 * dismisses it and nulls the field, so the next tap builds a new one. The positive button
	 * reads login at click time and deletes whichever post was tapped last.
	 */
	private void showConformDialog(final int pos) {
		Log.v(TAG, "show logid == " + login + "pos == " + pos);
		if (mConformDelDialog == null) {
			mConformDelDialog = new AlertDialog.Builder(mContext)
					.setTitle("确认删除？").setMessage("确认删除之后将从动态中删除！")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							delDynLog(login, pos);

						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mConformDelDialog.dismiss();
							mConformDelDialog = null;
						}
					}).show();
		} else {
			mConformDelDialog.show();
		}
	}

	private void delDynLog(String logid, final int pos) {
		Log.e(TAG, "logid == " + logid + "pos == " + pos);
		// Without a network nothing is sent and no progress dialog is shown.
		if (!NetsHelper.checkConnection(mContext)) {
			Toast.makeText(mContext, "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", WillingOXApp.userData.userid));
		params.add(new BasicNameValuePair("logid", logid));

		// Both callbacks dismiss progressDialog, so this must run before the request is made.
		waitingDialong(mContext, "正在删除活动...");
		new NetWorkHelper(WillingOXApp.URL
				+ "mobileAp/delMyLog.shtml", params, new NetWorkHelper.NetCallBack() {
			@Override
			public void onResponseSucceed(Header[] headers, String response) {
				progressDialog.dismiss();
				try {
					JSONObject jsonObj = new JSONObject(response);
					int resultcode = jsonObj.getInt("resultcode");
					if (resultcode != 0) {
						Toast.makeText(mContext,
								NetWorkHelper.errorMsg(resultcode),
								Toast.LENGTH_SHORT).show();
					} else {
						// A successful delete reloads from page 1 instead of removing the row
						// locally; pos is used only for logging.
						getZwzsList();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onResponseFailed(String response) {
				progressDialog.dismiss();
				Toast.makeText(mContext, response, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Switches on resultCode, not requestCode, so any child screen that returns REQCODE_OK
		// triggers a reload.
		switch (resultCode) {
			case REQCODE_OK:
				getZwzsList();
				break;
		}
	}

}
