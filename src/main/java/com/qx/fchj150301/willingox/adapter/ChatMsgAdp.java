/*
 * Binds a list of chat messages to rows. Messages whose sendUserid equals the current user's id
 * get the right-hand layout, and everyone else's get the left-hand one. Each row then shows one of
 * three bodies chosen by msgtype: text with emotion images, a tappable picture, or a voice bubble.
 * Callers prepend history with addHistorical and append new messages with addNewMsg; neither
 * method redraws, so rows change only after notifyDataSetChanged. The resend button on the user's
 * own rows hands the message to the listener set by setOnReSend, and voice taps drive the
 * MediaPlayers instance given to the constructor.
 */
package com.qx.fchj150301.willingox.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.jxt.dynamic.WActChatImageBrowse;
import com.qx.fchj150301.willingox.customview.RoundImageView;
import com.qx.fchj150301.willingox.customview.chatview.ChatItemImageView;
import com.qx.fchj150301.willingox.customview.chatview.PlayVoiceView;
import com.qx.fchj150301.willingox.entity.ChatMsgData;
import com.qx.fchj150301.willingox.tools.MediaPlayers;
import com.qx.fchj150301.willingox.tools.Util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatMsgAdp extends BaseAdapter {
	private String TAG = "ChatMsgAdp";
	private LayoutInflater mInflater;
	private Context mContext;
	private MediaPlayers mediaPlayers;
	public LinkedList<ChatMsgData> chatMsgList;
	/**
	 * Finds the shortest bracketed run of non-space characters, such as "[smile]" in "ok[smile]";
	 * the whole match, brackets included, is the key looked up in the face map.
	 */
	public static final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");
	
	/**
	 * The given list is kept by reference, so the caller's later changes and the adapter's own
	 * edits land in the same list; a null list becomes an empty one so getView and the add methods
	 * never meet null.
	 */
	public ChatMsgAdp(final Context context, LinkedList<ChatMsgData> chatMsgList, MediaPlayers mMediaPlayers) {
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
		this.mediaPlayers = mMediaPlayers;
		this.chatMsgList = chatMsgList;
		
		if (this.chatMsgList == null) {
			this.chatMsgList = new LinkedList<ChatMsgData>();
		}
	}
	
	/**
	 * May stay null; the resend tap checks for null before calling it.
	 */
	private OnReSendEVent onReSend;
	public void setOnReSend (OnReSendEVent onReSend) {
		this.onReSend = onReSend;
	}
	
	/**
	 * 在列表头添加历史数据
	 */
	public void addHistorical(ArrayList<ChatMsgData> chatmsglist) {
		// Inserts the batch at index 0 in its own order, e.g. [c, d] plus [a, b] gives [a, b, c,
		// d], which shifts every existing position by the batch size.
		this.chatMsgList.addAll(0,chatmsglist);
	}
	/**
	 * 初始化聊天记录和添加新消息
	 */
	public void addNewMsg(ArrayList<ChatMsgData> chatmsglist) {
		this.chatMsgList.addAll(chatmsglist);
	}

	@Override
	public int getCount() {
		return chatMsgList == null ? 0 : chatMsgList.size();
	}

	@Override
	public Object getItem(int position) {
		return chatMsgList == null ? null : chatMsgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever history is prepended.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ChatItemViewHandler civh;
		// cmd is captured once here; the tap handlers below use it alongside lookups by position
		// made at tap time.
		final ChatMsgData cmd = chatMsgList.get(position);

		// the view holder is stored under a key per sender side, so each row keeps its own left/right layout
		final int holderKey = 2130837787 + (new WillingOXApp().userData.userid.equals(cmd.sendUserid) ? 1 : 0);
		// A new holder and row are needed when nothing is recycled or when the recycled view has
		// no holder under this sender side's key.
		if (convertView == null || null == convertView.getTag(holderKey)) {
			civh = new ChatItemViewHandler();
			Log.e(TAG, "new WillingOXApp().userData.userid  1=="+new WillingOXApp().userData.userid);
			Log.e(TAG, "cmd.sendUserid  1=="+cmd.sendUserid);
			if (new WillingOXApp().userData.userid.equals(cmd.sendUserid)) {// 本人
				convertView = mInflater.inflate(R.layout.chat_item_right, null);
				
			} else {// 其他人
				convertView = mInflater.inflate(R.layout.chat_item_left, null);
			}
			// The same ids are looked up in both the right and the left layout.
			civh.riv_head = (RoundImageView) convertView.findViewById(R.id.img_msgitem_photo);
			civh.name = (TextView) convertView.findViewById(R.id.tex_msgitem_name);
			civh.time = (TextView) convertView.findViewById(R.id.tex_msgitem_time);
			civh.msg = (TextView) convertView.findViewById(R.id.tex_msgitem_text);
			civh.chatItemImgView = (ChatItemImageView) convertView.findViewById(R.id.img_msgitem_image);
			civh.playVoiceView = (PlayVoiceView) convertView.findViewById(R.id.mplaybubble);
			civh.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
			civh.btn_reSend = (ImageButton) convertView.findViewById(R.id.btn_msgitem_resend);
			
			// The key combines a fixed offset with the sender side. A view that was built for the
			// other side has no holder under this key, so a new row is inflated for it.
			convertView.setTag(holderKey, civh);

		} else {
			civh = (ChatItemViewHandler) convertView.getTag(holderKey);
		}
		
		civh.time.setVisibility(View.VISIBLE);
		civh.time.setText(Util.getChatTime(cmd.sendTime));
		civh.name.setText(cmd.sendName);
		civh.riv_head.isCircle = 2;
		ImageLoader.getInstance().displayImage(
				(new WillingOXApp().userData.userid.equals(cmd.sendUserid) ? WillingOXApp.userData.photo : cmd.photo), 
				civh.riv_head, WillingOXApp.options);
		Log.e(TAG, "new WillingOXApp().userData.userid 2 =="+new WillingOXApp().userData.userid);
		Log.e(TAG, "cmd.sendUserid 2 =="+cmd.sendUserid);
		
		if (new WillingOXApp().userData.userid.equals(cmd.sendUserid)) {// 本人
			// For own messages, isSending gives the first setting: progress shown and resend
			// hidden while sending, the reverse otherwise; the sendCoder check below may then hide
			// resend again.
			if (cmd.isSending) {
				civh.progressBar.setVisibility(View.VISIBLE);
				civh.btn_reSend.setVisibility(View.GONE);
			}else {
				civh.progressBar.setVisibility(View.GONE);
				civh.btn_reSend.setVisibility(View.VISIBLE);
			}
			// When sendCoder is 1, the resend button is always hidden. Otherwise it is visible
			// only when the progress bar is not set visible.
			if (cmd.sendCoder == 1) {
				civh.btn_reSend.setVisibility(View.GONE);
			}else {
				if (civh.progressBar.getVisibility() == View.VISIBLE) {
					civh.btn_reSend.setVisibility(View.GONE);
				}else {
					civh.btn_reSend.setVisibility(View.VISIBLE);
				}
				// The listener is replaced on every bind, so a recycled row never keeps the
				// previous message's handler.
				civh.btn_reSend.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Setting sendCoder to 1 on the list item keeps the resend button hidden
						// on every later bind of this row. The listener is given this row's message.
						civh.btn_reSend.setVisibility(View.GONE);
						civh.progressBar.setVisibility(View.VISIBLE);
						chatMsgList.get(position).sendCoder = 1;
						// Rebinds every row; for a message with isSending false, the rebind sets
						// progress to GONE and, because sendCoder is now 1, keeps resend hidden,
						// so the tapped row shows neither until isSending changes.
						notifyDataSetChanged();
						if (onReSend != null) {
							onReSend.onReSend(cmd);
						}
					}
				});
			}
		}
		
		
		// msgtype 1 is text, 2 an image and 3 voice; each branch shows its own view and hides the
		// other two, while any other value leaves whatever visibilities a recycled row already
		// had.
		if (cmd.msgtype == 1) {
			// SPANNABLE keeps the ImageSpans set by the converter.
			civh.msg.setText(convertNormalStringToSpannableString(cmd.newmsg), TextView.BufferType.SPANNABLE); 
			civh.msg.setVisibility(View.VISIBLE);
			civh.chatItemImgView.setVisibility(View.GONE);
			civh.playVoiceView.setVisibility(View.GONE);
		}else if (cmd.msgtype == 2) {
			civh.msg.setVisibility(View.GONE);
			civh.chatItemImgView.setVisibility(View.VISIBLE);
			civh.playVoiceView.setVisibility(View.GONE);
			
			// For images newmsg holds the picture address, the same value later passed as "imgurl"
			// to the browser activity.
			civh.chatItemImgView.setImgUrl(cmd.newmsg);
			// setLeft is true for other people's messages, matching the left layout.
			civh.chatItemImgView.setLeft(!new WillingOXApp().userData.userid.equals(cmd.sendUserid));
		
			civh.chatItemImgView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, WActChatImageBrowse.class);
					intent.putExtra("imgurl", chatMsgList.get(position).newmsg);
					mContext.startActivity(intent);
				}
			});
		}else if (cmd.msgtype == 3) {
			civh.msg.setVisibility(View.GONE);
			civh.chatItemImgView.setVisibility(View.GONE);
			civh.playVoiceView.setVisibility(View.VISIBLE);
			
			civh.playVoiceView.setLeft(!new WillingOXApp().userData.userid.equals(cmd.sendUserid) ? true : false);
			civh.playVoiceView.textTime.setText(chatMsgList.get(position).voiceTime == null ? "" : chatMsgList.get(position).voiceTime);
			civh.playVoiceView.setOnPlayClike(new PlayVoiceView.onPlayClike() {
				@Override
				public void onPlayClike(boolean isplay) {
					// The previous bubble is reset first, then the callback is pointed at this
					// bubble before playback starts, so updates go to the tapped row; afterwards
					// playTime is copied into the message so the next bind shows it.
					mediaPlayers.reInitView();
					mediaPlayers.onMPCallBack = civh.playVoiceView;
					mediaPlayers.downPlayVoice(chatMsgList.get(position).newmsg);
					chatMsgList.get(position).voiceTime = mediaPlayers.playTime;
				}
			});
		}
		
		return convertView;
	}
	
	/**
	 * 将普通文本信息转化为可识别图片的格式
	 */
	private CharSequence convertNormalStringToSpannableString(String message)
	{
		String hackTxt;
		// A null message throws NullPointerException here. When the text both starts with "[" and
		// ends with "]", one space is appended, e.g. "[smile]" becomes "[smile] ", so a span over
		// the whole emotion ends at 7 while the text is 8 long.
		if (message.startsWith("[") && message.endsWith("]"))
		{
			hackTxt = message + " ";
		}
		else
		{
			hackTxt = message;
		}
		SpannableString value = SpannableString.valueOf(hackTxt);

		Matcher localMatcher = EMOTION_URL.matcher(value);
		while (localMatcher.find())
		{
			String str2 = localMatcher.group(0);
			int k = localMatcher.start();
			int m = localMatcher.end();
			// Only matches shorter than 8 characters, brackets included, are replaced: "[smile]"
			// spans 7 and can become an image, while "[laughing]" spans 10 and stays as text.
			if (m - k < 8)
			{
				// Matches missing from the face map also stay as text.
				if (WillingOXApp.mFaceMap.containsKey(str2))
				{
					int face = WillingOXApp.mFaceMap.get(str2);
					// The map value is used as a drawable resource id and decoded anew for every
					// match.
					Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), face);
					if (bitmap != null)
					{
						ImageSpan localImageSpan = new ImageSpan(mContext, bitmap, ImageSpan.ALIGN_BASELINE);
						// EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
						value.setSpan(localImageSpan, k, m, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
		}
		return value;
	}
	
	/**
	 * Holds a row's child views under the sender-side key so reuse skips the findViewById calls.
	 */
	class ChatItemViewHandler {
		RoundImageView riv_head;
		TextView name;
		TextView time;
		TextView msg;
		ChatItemImageView chatItemImgView;
		PlayVoiceView playVoiceView;
		ProgressBar progressBar;
		ImageButton btn_reSend;
	}
	
	/**
	 * Called with the message whose resend button was tapped; it is one of the current user's.
	 */
	public interface OnReSendEVent {
		public void onReSend(ChatMsgData cmd);
	}
	
}
