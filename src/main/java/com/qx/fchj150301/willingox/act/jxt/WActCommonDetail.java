/*
 * Shows one message in full: the sender's avatar, name, date and title, the text, an optional
 * voice clip, an attachment list, an image strip that can start with a video entry, and a grid of
 * recipients with their read state. onCreate picks the data source from the "msgType" extra.
 * Values 1 and 3 fetch the message with Netmessagedetails and render it with initViewByPush, and
 * any other value renders the app-wide willingOXApp.gmsgData with initView. Unless jumpCode is 3,
 * both render paths call setReadFlag, which marks the message read or finished and refills the
 * recipient grid through jsonToNSData. The fields mMsgType, mMsgid and mType carry the chosen mode
 * from onCreate to the title-button handler.
 */
package com.qx.fchj150301.willingox.act.jxt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.BaseActivity;
import com.qx.fchj150301.willingox.act.jxt.navfun.WActSafetyDetail;
import com.qx.fchj150301.willingox.adapter.ImgListAdp;
import com.qx.fchj150301.willingox.customview.HorizontalListView;
import com.qx.fchj150301.willingox.customview.MyGridView;
import com.qx.fchj150301.willingox.customview.NoScrollListView;
import com.qx.fchj150301.willingox.customview.RoundImageView;
import com.qx.fchj150301.willingox.customview.chatview.PlayVoiceView;
import com.qx.fchj150301.willingox.entity.FuJianData;
import com.qx.fchj150301.willingox.entity.ImageData;
import com.qx.fchj150301.willingox.entity.MsgData;
import com.qx.fchj150301.willingox.entity.UserData;
import com.qx.fchj150301.willingox.network.NetWorkHelper;
import com.qx.fchj150301.willingox.network.NetsHelper;
import com.qx.fchj150301.willingox.tools.MediaPlayers;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作业详情
 * 
 */
public class WActCommonDetail extends BaseActivity {

	private String TAG = "WActCommonDetail";
	private Button btn_left, btn_right;
	private TextView tv_title;
	private RoundImageView gmsg_item_headimg;
	private TextView gmsg_itemsender,gmsg_item_date,gmsg_item_title;
	private LinearLayout layout_receivepepeo;
	/**
	 * Only initView sets this, from the "jumpCode" extra with a default of 1. A value of 3 hides
	 * the recipients and skips the read request, and only 1 can show the finish button. On the
	 * fetched path it stays 0.
	 */
	private int jumpCode;
	/**
	 * Both render paths set this to 1 and pass it to jsonToNSData, whose body never reads its
	 * parameter.
	 */
	private int tab;
	private NoScrollListView fjList;
	private FuJianAdp fjAdp;
	private HorizontalListView hlist;
	private ImgListAdp imglistAdp;
	private MyGridView nsList;
	private ArrayList<UserData> nsListData;
	private ListItemAdp nsListAdp;
	private TextView tv_content;
	private PlayVoiceView pb_voice;
	private MediaPlayers mediaPlayer;
	private NetWorkHelper nwh;
	/**
	 * Holds the "list" array from the last successful setReadFlag response; jsonToNSData reads
	 * this field rather than taking a parameter.
	 */
	private JSONArray jsonAry;
	/**
	 * Sent as "userid" in the details request, not as the current user's id.
	 */
	private String mToid="";
	private int mMsgid =0;
	private int mMsgType =0;
	/**
	 * Server "type" on the fetched path: 0 for msgType 1 and 1 for msgType 3. It stays -1 on the
	 * gmsgData path, where gmsgData.msgType is sent instead.
	 */
	private int mType = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_homeword_detail);
		// Must run before either render path, because both write to the view fields set here.
		initWidget();
		mToid = getIntent().getStringExtra("toid");
		mMsgType = getIntent().getIntExtra("msgType",0);
		mMsgid = getIntent().getIntExtra("msgid",0);
		Log.e(TAG, "mMsgType   =="+mMsgType);
		Log.e(TAG, "mMsgid   =="+mMsgid);
		// Example: msgType 3 with msgid 42 leads to mType = 1 and a details request for "42" with
		// type 1. msgType 0 or any value other than 1 and 3 renders gmsgData with no request.
		if (mMsgType ==1) {
			mType = 0;
			Netmessagedetails(mToid,String.valueOf(mMsgid),0);
		} else if(mMsgType ==3){
			mType = 1;
			Netmessagedetails(mToid,String.valueOf(mMsgid),1);
		}else{
			initView();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// mediaPlayer is created only when a voice URL is present, so other screens have nothing
		// to release.
		if (mediaPlayer != null) {
			mediaPlayer.stopPlay();
			mediaPlayer.release();
		}
		super.onDestroy();
	}

	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Later presses of the right title button read these fields, so they switch to the new
		// mode; the views built earlier are kept.
		mMsgType = intent.getIntExtra("msgType",0);
		mMsgid = intent.getIntExtra("msgid",0);
	}
	
	/**
	 * fjList is not looked up here; each render path finds it before use.
	 */
	private void initWidget() {
		btn_left = (Button) findViewById(R.id.title_btn_left);
		btn_right = (Button) findViewById(R.id.title_btn_right);
		tv_title = (TextView) findViewById(R.id.title_tv_text);
		gmsg_item_headimg = (RoundImageView) findViewById(R.id.gmsg_item_headimg);
		gmsg_itemsender = (TextView) findViewById(R.id.gmsg_itemsender);
		gmsg_item_date = (TextView) findViewById(R.id.gmsg_item_date);
		gmsg_item_title = (TextView) findViewById(R.id.gmsg_item_title_detail);
		layout_receivepepeo = (LinearLayout) findViewById(R.id.layout_receivepepeo);
		tv_content = (TextView) findViewById(R.id.work_content);
		pb_voice = (PlayVoiceView) findViewById(R.id.work_mplaybubble);
		hlist = (HorizontalListView) findViewById(R.id.work_hv_imglist);
		nsList = (MyGridView) findViewById(R.id.work_hv_receivelist);
	}
	private void initViewByPush(MsgData msgData) {
		tab = 1;
		// Prepends a "video" placeholder so the strip shows the video as its first cell. Example:
		// images [a, b] with a videoUrl become [video, a, b], and tapping position 0 opens the
		// video.
		if (msgData.videoUrl != null && !"".equals(msgData.videoUrl)) {
			ArrayList<ImageData> listimg = new ArrayList<ImageData>();
			ImageData imdV = new ImageData();
			imdV.date = "";
			imdV.height = 80;
			imdV.widht = 80;
			imdV.imgaddr = "video";
			imdV.senderName = "李明";
			imdV.isLoacl = false;
			imdV.photoid = "1";
			listimg.add(imdV);
			listimg.addAll(msgData.imgListUrl);
			msgData.imgListUrl.clear();
			msgData.imgListUrl.addAll(listimg);
		}
		gmsg_item_headimg.isCircle = 2;
		ImageLoader.getInstance().displayImage(msgData.userAvatar, gmsg_item_headimg, WillingOXApp.options);
		gmsg_itemsender.setText(msgData.sender);
		gmsg_item_date.setText(msgData.Date);
		gmsg_item_title.setText(msgData.msgTitle);
		String title="";
		// Only msgType 1 or 3 reaches this path, so the title is never left empty here.
		if (mMsgType ==1) {
			title = "通知";
		} else if(mMsgType ==3){
			title = "往期作业";
		}
		tv_title.setText(title);
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(ocl);
		// Only users of type 0 see the right button. readFlag below 2 turns it into the finish
		// button; otherwise it is hidden but keeps its layout space.
		if (WillingOXApp.userData.usertype == 0) {
			btn_right.setVisibility(View.VISIBLE);
			if (msgData.readFlag < 2) {
				btn_right.setOnClickListener(ocl);
				btn_right.setBackgroundResource(R.drawable.wrokfinshed);
			} else {
				btn_right.setVisibility(View.INVISIBLE);
			}
		}
		nsList.setSelector(new ColorDrawable(0));
		fjList = (NoScrollListView) findViewById(R.id.work_fjlist);
		if (msgData == null) {
			finish();
		}

		tv_content.setText(msgData.msgContent);
		pb_voice.setVisibility(View.GONE);
		// A single MediaPlayers serves every play tap. Each tap hooks pb_voice up as the callback
		// and then calls downPlayVoice with the URL.
		if (!"".equals(msgData.voiceUrl)&& msgData.voiceUrl != null) {
			pb_voice.setVisibility(View.VISIBLE);
			mediaPlayer = new MediaPlayers();
			pb_voice.setOnPlayClike(new PlayVoiceView.onPlayClike() {

				@Override
				public void onPlayClike(boolean isplay) {
					mediaPlayer.onMPCallBack = pb_voice;
					mediaPlayer.downPlayVoice(msgData.voiceUrl);
				}
			});
		} else {
			pb_voice.setVisibility(View.GONE);
		}
		fjList.setVisibility(View.GONE);
		// fuJianList must not be null; an empty list keeps the attachment section hidden.
		if (msgData.fuJianList.size() != 0) {
			fjList.setVisibility(View.VISIBLE);
			fjAdp = new FuJianAdp(WActCommonDetail.this, msgData.fuJianList);
			fjList.setAdapter(fjAdp);
		}
		hlist.setVisibility(View.GONE);
		if (msgData.imgListUrl.size() != 0) {
			hlist.setVisibility(View.VISIBLE);
			imglistAdp = new ImgListAdp(WActCommonDetail.this, msgData.imgListUrl, 1);
			hlist.setAdapter(imglistAdp);
			hlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Only the placeholder carries imgaddr "video". Any other cell opens
					// WActImageBrowse at the tapped index, using the full list, placeholder
					// included.
					if ("video".equals(msgData.imgListUrl.get(position).imgaddr)) {
						Intent it = new Intent(Intent.ACTION_VIEW);
						it.setDataAndType(Uri.parse(msgData.videoUrl), "video/*");
						startActivity(it);
						return;
					}
					Intent intent = new Intent(WActCommonDetail.this, WActImageBrowse.class);
					intent.putExtra("page", position);
					intent.putParcelableArrayListExtra("imglist", msgData.imgListUrl);
					startActAnim(intent);
				}
			});
		}

		// Must be non-null before the adapter is attached, because ListItemAdp.getCount reads it
		// directly. The setReadFlag response fills it.
		nsListData = new ArrayList<UserData>();
		nsListAdp = new ListItemAdp(WActCommonDetail.this);
		nsList.setAdapter(nsListAdp);
		nsList.setOnItemClickListener(ns_ocl);

		// jumpCode is still 0 on this path, so the read request always runs here, with finish left
		// out and type mType.
		if (jumpCode == 3) {
			nsList.setVisibility(View.GONE);
		} else {
			setReadFlag(msgData.msgID,0,mType);
		}
		
	}

	/**
	 * Renders willingOXApp.gmsgData and closes the screen at once if it is null. The title comes
	 * from the "title" extra rather than from msgType.
	 */
	private void initView() {

		Log.e(TAG, "initView run"); 
		Log.e(TAG, "JSON.toJSONString(willingOXApp.gmsgData) ==" + JSON.toJSONString(willingOXApp.gmsgData));
		MsgData md = willingOXApp.gmsgData;
		if (md == null) {
			finish();
			return;
		}
		// The images are copied first because md.imgListUrl is cleared and then refilled. The
		// result always starts with the video placeholder when videoUrl is set. Since gmsgData is
		// app-wide, a placeholder left by an earlier run is dropped when the images are copied.
		ArrayList<ImageData> listimg = new ArrayList<ImageData>();
		// Example: a stored list [video, a, b] with videoUrl set gives imgimg = [a, b] and then
		// [video, a, b]. With no videoUrl it gives [a, b]. Null entries are kept.
		ArrayList<ImageData> imgimg = new ArrayList<ImageData>();
		for (ImageData img : md.imgListUrl) {
			if (img == null || !"video".equals(img.imgaddr)) {
				imgimg.add(img);
			}
		}
		if (md.videoUrl != null && !"".equals(md.videoUrl)) {
			ImageData imdV = new ImageData();
			imdV.date = "";
			imdV.height = 80;
			imdV.widht = 80;
			imdV.imgaddr = "video";
			imdV.senderName = "李明";
			imdV.isLoacl = false;
			imdV.photoid = "1";
			listimg.add(imdV);
			listimg.addAll(imgimg);
			md.imgListUrl.clear();
			md.imgListUrl.addAll(listimg);
		}else{
			listimg.addAll(imgimg);
			md.imgListUrl.clear();
			md.imgListUrl.addAll(listimg);
		}
		willingOXApp.gmsgData = md;
		
		jumpCode = getIntent().getIntExtra("jumpCode", 1);
		tab = 1;
		if (jumpCode == 3) {
			layout_receivepepeo.setVisibility(View.GONE);
		} else {
			layout_receivepepeo.setVisibility(View.VISIBLE);
		}
		gmsg_item_headimg.isCircle = 2;
		ImageLoader.getInstance().displayImage(willingOXApp.gmsgData.userAvatar, gmsg_item_headimg, WillingOXApp.options);
		gmsg_itemsender.setText(willingOXApp.gmsgData.sender);
		gmsg_item_date.setText(willingOXApp.gmsgData.Date);
		gmsg_item_title.setText(willingOXApp.gmsgData.msgTitle);
		String title = getIntent().getStringExtra("title");
		tv_title.setText(title);
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(ocl);
		// The finish button needs both jumpCode 1 and user type 0; with readFlag of 2 or more it
		// is hidden instead.
		if (jumpCode == 1 && WillingOXApp.userData.usertype == 0) {
			btn_right.setVisibility(View.VISIBLE);
			if (willingOXApp.gmsgData.readFlag < 2) {
				btn_right.setOnClickListener(ocl);
				btn_right.setBackgroundResource(R.drawable.wrokfinshed);
			} else {
				btn_right.setVisibility(View.INVISIBLE);
			}
		}
		nsList.setSelector(new ColorDrawable(0));
		fjList = (NoScrollListView) findViewById(R.id.work_fjlist);
		if (willingOXApp.gmsgData == null) {
			finish();
		}

		tv_content.setText(willingOXApp.gmsgData.msgContent);
		pb_voice.setVisibility(View.GONE);
		if (!"".equals(willingOXApp.gmsgData.voiceUrl)&& willingOXApp.gmsgData.voiceUrl != null) {
			pb_voice.setVisibility(View.VISIBLE);
			mediaPlayer = new MediaPlayers();
			pb_voice.setOnPlayClike(new PlayVoiceView.onPlayClike() {

				@Override
				public void onPlayClike(boolean isplay) {
					mediaPlayer.onMPCallBack = pb_voice;
					mediaPlayer.downPlayVoice(willingOXApp.gmsgData.voiceUrl);
				}
			});
		} else {
			pb_voice.setVisibility(View.GONE);
		}

		fjList.setVisibility(View.GONE);
		Log.e(TAG, "附件 fuJianList.size()  ="+willingOXApp.gmsgData.fuJianList.size());
		Log.e(TAG, "附件 JSON.toJSONString(willingOXApp.gmsgData.fuJianList)  ="+JSON.toJSONString(willingOXApp.gmsgData.fuJianList));
		if (willingOXApp.gmsgData.fuJianList.size() != 0) {
			fjList.setVisibility(View.VISIBLE);
			fjAdp = new FuJianAdp(WActCommonDetail.this, willingOXApp.gmsgData.fuJianList);
			fjList.setAdapter(fjAdp);
		}
		hlist.setVisibility(View.GONE);
		Log.e(TAG, "willingOXApp.gmsgData.imgListUrl.size()  ="+willingOXApp.gmsgData.imgListUrl.size());
		if (willingOXApp.gmsgData.imgListUrl.size() != 0) {
			hlist.setVisibility(View.VISIBLE);
			Log.e(TAG, "JSON.toJSONString(willingOXApp.gmsgData.imgListUrl)  ="+JSON.toJSONString(willingOXApp.gmsgData.imgListUrl));
			imglistAdp = new ImgListAdp(WActCommonDetail.this, willingOXApp.gmsgData.imgListUrl, 1);
			hlist.setAdapter(imglistAdp);
			// Uses imgList_ocl, which leaves the video placeholder out of the list it sends to the
			// image browser.
			hlist.setOnItemClickListener(imgList_ocl);
		}

		nsListData = new ArrayList<UserData>();
		nsListAdp = new ListItemAdp(WActCommonDetail.this);
		nsList.setAdapter(nsListAdp);
		nsList.setOnItemClickListener(ns_ocl);

		if (jumpCode == 3) {
			nsList.setVisibility(View.GONE);
		} else {
			// Sends the stored message's own msgType as the server type, not mType.
			setReadFlag(willingOXApp.gmsgData.msgID,0,willingOXApp.gmsgData.msgType);
		}
	}

	/**
	 * With finshed 0 this only marks the message read; with 1 it also sends "finish"=1. With no
	 * network it shows a toast and sends nothing. The wait dialog opened before the request is
	 * dismissed in both callbacks.
	 */
	private void setReadFlag(String msgid,final int finshed, int msgTtype){
		if (!NetsHelper.checkConnection(this)) {
			Toast.makeText(this, "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
		} else {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", WillingOXApp.userData.userid));
			params.add(new BasicNameValuePair("msgid", msgid));
			// Formats the number as decimal text, for example type 1 becomes "1".
			params.add(new BasicNameValuePair("type",new StringBuilder(String.valueOf(msgTtype)).toString()));
			if (finshed == 1) {
				params.add(new BasicNameValuePair("finish",new StringBuilder(String.valueOf(finshed)).toString()));
			}
			waitingDialong(this, "正在请求...");
			new NetWorkHelper( new StringBuilder(String.valueOf(WillingOXApp.URL)).append("mobileAp/readOrFinishNetMessage.shtml").toString(), params,
				new NetWorkHelper.NetCallBack() {
					public void onResponseSucceed(Header[] headers, String response) {
						WActCommonDetail.this.progressDialog.dismiss();
						try {
							JSONObject jsonObj = new JSONObject(response);
							int resultcode = jsonObj.getInt("resultcode");
							// A non-zero resultcode shows NetWorkHelper.errorMsg for that code and
							// leaves the recipient grid unchanged.
							if (resultcode != 0) {
								Toast.makeText(WActCommonDetail.this,NetWorkHelper.errorMsg(resultcode), Toast.LENGTH_SHORT).show();
							} else {
								jsonAry = jsonObj.getJSONArray("list");
								// jsonAry has to be set before this call, because jsonToNSData
								// reads the field.
								jsonToNSData(tab);
								// Only a finish request hides and disables the right button once
								// the server accepts it.
								if (finshed==1) {
									btn_right.setText("已完成");
									btn_right.setVisibility(View.INVISIBLE);
									btn_right.setClickable(false);
								}
							}
						} catch (JSONException e) {
							// A response that is not valid JSON or has no "resultcode" or "list"
							// lands here. The dialog is already dismissed and nothing else
							// changes.
							e.printStackTrace();
						}
					}
					public void onResponseFailed(String response) {
						WActCommonDetail.this.progressDialog.dismiss();
						Toast.makeText(WActCommonDetail.this,response, Toast.LENGTH_SHORT).show();
					}
				});
		}
	}
	
	/**
	 * The mType parameter hides the field of the same name, and toid is sent as "userid". On
	 * success the "pDto" object is parsed into a MsgData and rendered by initViewByPush. On
	 * failure the views keep their layout defaults.
	 */
	private void Netmessagedetails(String toid,String msgid,int mType) {
		if (!NetsHelper.checkConnection(this)) {
			Toast.makeText(this, "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
		} else {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", toid));
			params.add(new BasicNameValuePair("msgid", msgid));
			params.add(new BasicNameValuePair("type",String.valueOf(mType)));
			waitingDialong(this, "正在请求...");
			new NetWorkHelper( new StringBuilder(String.valueOf(WillingOXApp.URL)).append("mobileAp/netMessageDetails.shtml").toString(), params,
				new NetWorkHelper.NetCallBack() {
					public void onResponseSucceed(Header[] headers, String response) {
						WActCommonDetail.this.progressDialog.dismiss();
						try {
							JSONObject jsonObj = new JSONObject(response);
							int resultcode = jsonObj.getInt("resultcode");
							if (resultcode != 0) {
								Toast.makeText(WActCommonDetail.this,NetWorkHelper.errorMsg(resultcode), Toast.LENGTH_SHORT).show();
							} else {
								JSONObject jsonOb = jsonObj.getJSONObject("pDto");
								MsgData msgData = new NetsHelper().jsonToGMsgData(jsonOb,0);
								Log.e(TAG, "JSON.toJSONString(msgData)  =="+JSON.toJSONString(msgData));
								initViewByPush(msgData);
								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
	
					public void onResponseFailed(String response) {
						WActCommonDetail.this.progressDialog.dismiss();
						Toast.makeText(WActCommonDetail.this,response, Toast.LENGTH_SHORT).show();
					}
				});
		}
	}

	/**
	 * Maps the tapped strip position to an index in a list that leaves out the video placeholder,
	 * so the browser only receives real images.
	 */
	private AdapterView.OnItemClickListener imgList_ocl = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MsgData msgData = willingOXApp.gmsgData;
			if (msgData == null) {
				return;
			}

			// null entries are ignored, so a tap on one does nothing.
			ImageData imagedata = msgData.imgListUrl.get(position);
			if (imagedata != null) {
				if (!"video".equals(imagedata.imgaddr)) {
					Intent intent = new Intent(WActCommonDetail.this,WActImageBrowse.class);
					// This initial page is always overwritten in the loop, since the tapped item
					// is not a video and the loop reaches it.
					intent.putExtra("page", position);
					ArrayList<ImageData> imgDate = new ArrayList<ImageData>();
					for (int i = 0; i < msgData.imgListUrl.size(); i++) {
						if (!"video".equals(msgData.imgListUrl.get(i).imgaddr)) {
							// Example: in [video, a, b], tapping position 2 skips i=0 and adds a
							// at i=1. At i=2 the page becomes 1, so the browser opens on b in [a,
							// b].
							if (i == position) {
								intent.putExtra("page", imgDate.size());
							}
							imgDate.add(msgData.imgListUrl.get(i));
						}
					}
					intent.putParcelableArrayListExtra("imglist", imgDate);
					startActAnim(intent);
				} else {
					Uri uri = Uri.parse(msgData.videoUrl);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					it.setType("video/*");
					it.setDataAndType(uri, "video/*");
					startActivity(it);
				}
			}
		}
	};

	/**
	 * Keeps only the last path segment of the server-supplied name, with backslashes treated as
	 * separators, so the file lands directly in appSDFiles. Example: "docs\\a\\report.pdf" and
	 * "../report.pdf" both give "report.pdf"; "." and ".." give "".
	 */
	private static String attachmentFileName(String name) {
		String fileName = new File(String.valueOf(name).replace('\\', '/')).getName();
		if (".".equals(fileName) || "..".equals(fileName)) {
			return "";
		}
		return fileName;
	}

	// 附件
	public class FuJianAdp extends BaseAdapter {

		private ArrayList<FuJianData> gsdList;
		private LayoutInflater layoutInflator;

		/**
		 * Holds a reference to the list it is given; getCount returns 0 when that list is null.
		 */
		public FuJianAdp(Context context, ArrayList<FuJianData> gsdList) {
			super();
			this.layoutInflator = LayoutInflater.from(context);
			this.gsdList = gsdList;
		}

		@Override
		public int getCount() {
			return gsdList == null ? 0 : gsdList.size();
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
			// pos is copied into a local so the click listener created below can capture the row
			// index.
			int pos = position;
			ViewHold vh;
			// Rows are reused through the ViewHold tag. Each bind resets the text and replaces the
			// download listener, so a reused row never keeps the listener of an earlier item.
			if (convertView == null) {
				vh = new ViewHold();
				convertView = layoutInflator.inflate(
						R.layout.chectscore_detail_item_file, null);
				vh.km = (TextView) convertView.findViewById(R.id.score_item_km);
				vh.chj = (TextView) convertView.findViewById(R.id.score_item_chj);
				vh.py = (TextView) convertView.findViewById(R.id.score_item_py);
				convertView.setTag(vh);
			}
			vh = (ViewHold) convertView.getTag();
			vh.km.setText(gsdList.get(position).name);
			vh.chj.setText(gsdList.get(position).size);
			vh.py.setVisibility(View.VISIBLE);
			vh.py.setText("下载");
			vh.py.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			vh.py.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					waitingDialong(WActCommonDetail.this, "正在下载文件...");
					// Downloads the attachment URL to appSDFiles plus the reduced file name, so a
					// name containing folders cannot place the file elsewhere.
					new NetWorkHelper(gsdList.get(pos).url,new StringBuilder(String.valueOf(WillingOXApp.appSDFiles)).append(attachmentFileName(gsdList.get(pos).name)).toString(),new NetWorkHelper.NetCallBack() {
						@Override
						public void onResponseSucceed(Header[] headers,String response) {
							// Success and failure both dismiss the dialog and show the response
							// text with the same folder hint; only the toast length differs.
							progressDialog.dismiss();
							Toast.makeText(WActCommonDetail.this,new StringBuilder(String.valueOf(response)).append("\n请到此\"sdcard/willingOx/files\"目录查看文件").toString(),Toast.LENGTH_LONG).show();
						}
						@Override
						public void onResponseFailed(String response) {
							progressDialog.dismiss();
							Toast.makeText(WActCommonDetail.this,new StringBuilder(String.valueOf(response)).append("\n请到此\"sdcard/willingOx/files\"目录查看文件").toString(),Toast.LENGTH_SHORT).show();
						}
					});
				}
			});
			return convertView;
		}

		class ViewHold {
			TextView km, chj, py;
		}
	}

	// 接收对象
	class ListItemAdp extends BaseAdapter {
		/**
		 * Assigned nowhere in this adapter; rows use NsViewHodler instead.
		 */
		WActSafetyDetail.ViewHodler vh;
		private LayoutInflater layoutInflator;

		public ListItemAdp(Context context) {
			layoutInflator = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reads the activity's nsListData, so the adapter always shows what jsonToNSData last
			// stored there.
			return nsListData.size();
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
			NsViewHodler nvh;
			if (convertView == null) {
				nvh = new NsViewHodler();
				convertView = layoutInflator.inflate(R.layout.nslist_item, null);
				nvh.name = (TextView) convertView.findViewById(R.id.contact_list_item_name);
				nvh.imageView_hasread = (ImageView) convertView.findViewById(R.id.imageView_hasread);
				convertView.setTag(nvh);
			}
			nvh = (NsViewHodler) convertView.getTag();
			// isread 0 shows the unread background and hides the check mark; any other value
			// counts as read.
			if (nsListData.get(position).isread == 0) {
				nvh.name.setBackgroundResource(R.drawable.noread);
				nvh.imageView_hasread.setVisibility(View.GONE);
			} else {
				nvh.name.setBackgroundResource(R.drawable.hasread);
				nvh.imageView_hasread.setVisibility(View.VISIBLE);
			}
			nvh.name.setText(nsListData.get(position).realname);
			return convertView;
		}

		class NsViewHodler {
			ImageView imageView_hasread;
			TextView name;
		}
	}

	/**
	 * Recipient cells are clickable, but a tap runs nothing.
	 */
	private AdapterView.OnItemClickListener ns_ocl = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

		}
	};

	private View.OnClickListener ocl = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_btn_left:
				exitAct();
				break;
			case R.id.title_btn_right:
				// The fetched modes use the extra msgid and mType; the gmsgData mode uses the
				// stored message's msgID and msgType. Example: msgType 3 with msgid 42 calls
				// setReadFlag("42", 1, 1).
				if (mMsgType ==1 || mMsgType ==3) {
					setReadFlag(String.valueOf(mMsgid),1,mType);
				} else {
					setReadFlag(willingOXApp.gmsgData.msgID,1,willingOXApp.gmsgData.msgType);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 解析接收对象成功的数据
	 * 
	 */
	private void jsonToNSData(int tab) {
		// Clears the recipient list first, so a null jsonAry leaves the grid empty.
		// notifyDataSetChanged is not called in that case.
		nsListData.clear();
		try {
			if (jsonAry != null) {
				Log.e("OA通知界面中的==================", "=="+ jsonAry.length());

				for (int i = 0; i < jsonAry.length(); i++) {
					JSONObject json = jsonAry.getJSONObject(i);
					// Every element must have "isread", "user_id", "realname" and "photo". A
					// missing key throws, which keeps the entries parsed so far and skips
					// notifyDataSetChanged.
					int flag = json.getInt("isread");
					UserData guser = new UserData();
					guser.userid = json.getString("user_id");
					guser.realname = json.getString("realname");
					guser.photo = json.getString("photo");
					guser.isread = flag;
					nsListData.add(guser);
				}
				Log.e(TAG, "JSON.toJSONString(nsListData)   =="+ JSON.toJSONString(nsListData));
				// Runs only after the whole array has parsed, so the grid redraws once with the
				// full list.
				nsListAdp.notifyDataSetChanged();
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

}
