/*
 * Runs a one-to-one chat screen between the logged-in user and one contact, whose ids come from
 * intent extras or from a stored message. A header refresh loads the newest page from the local
 * database through getChatMsgData and asks the server through getChatMsgList when that page is
 * empty. A footer refresh or a received broadcast fetches one message by id through
 * getCurChatMsgData. Text, voice and picture sends each build a ChatMsgData, append it to the
 * adapter's list and hand it to sendChatMsg, which uploads it and records the server reply on that
 * same object. The fields page, msgId, jmpCode and index are shared by these paths and decide
 * which branch a load takes.
 */
package com.qx.fchj150301.willingox.act.jxt.dynamic;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.BaseActivity;
import com.qx.fchj150301.willingox.act.WActHome;
import com.qx.fchj150301.willingox.act.login.WActWelcome;
import com.qx.fchj150301.willingox.adapter.ChatMsgAdp;
import com.qx.fchj150301.willingox.adapter.FaceAdapter;
import com.qx.fchj150301.willingox.adapter.FacePageAdeapter;
import com.qx.fchj150301.willingox.customview.CirclePageIndicator;
import com.qx.fchj150301.willingox.customview.PullToRefreshView;
import com.qx.fchj150301.willingox.customview.PullToRefreshView.OnFooterRefreshListener;
import com.qx.fchj150301.willingox.customview.PullToRefreshView.OnHeaderRefreshListener;
import com.qx.fchj150301.willingox.customview.chatview.FaceViewPager;
import com.qx.fchj150301.willingox.customview.chatview.FaceViewPager.TransitionEffect;
import com.qx.fchj150301.willingox.customview.chatview.RecordVoiceView;
import com.qx.fchj150301.willingox.customview.chatview.RecordVoiceView.GRecordedCallBack;
import com.qx.fchj150301.willingox.entity.ChatMsgData;
import com.qx.fchj150301.willingox.entity.UpFormFiles;
import com.qx.fchj150301.willingox.network.NetWorkHelper;
import com.qx.fchj150301.willingox.network.NetsHelper;
import com.qx.fchj150301.willingox.tools.MediaPlayers;
import com.qx.fchj150301.willingox.tools.PictureUtil;
import com.qx.fchj150301.willingox.tools.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, touch and pull-to-refresh listener, so onClick and onTouch dispatch on
 * the view id.
 */
public class WActChat extends BaseActivity implements OnClickListener, OnTouchListener,
		OnHeaderRefreshListener, OnFooterRefreshListener {

	private Context mContext;
	private String TAG = "WActChat";
	/** 页码 默认是1 */
	private int page;
	private boolean isHead;
	private String photo;
	/**
	 * Push client id of the contact, sent as "dclientid"; while it is null or empty, sendChatMsg
	 * shows a toast and uploads nothing.
	 */
	private String toClientID;
	/**
	 * User id of the contact; it filters database queries, is sent as "toid" and "sendid", and
	 * decides whether an incoming message belongs to this chat.
	 */
	private String toUserID;
	/**
	 * Set to true in onResume and back to false in onDestroy.
	 */
	public static boolean isForeground = false;
	/** 顶部 */
	private Button btn_left, btn_right;
	private TextView tv_title;
	/** listView */
	private PullToRefreshView mPullToRefreshView;
	ListView msg_listView;
	/** bottom */
	Button btn_msgsend_govoice, btn_msgsend_more2, btn_msgsend_send,
			btn_msgsend_softkey;
	EditText edt_msgsend_text;
	/** 发送语音 */
	RelativeLayout btn_msgsend_voice;
	FrameLayout panelLayout;
	LinearLayout faceLinearLayout, editor_tool_more;
	GridView panel;
	Button btn_tool_camera, btn_tool_expression, btn_tool_image;
	/** 最大页码 */
	private static final int maxPage = 10;
	InputMethodManager imm;
	/** 相机拍照 */
	private static final int REQUEST_TAKE_PHOTO = 0;
	/** 图库选图 */
	private static final int REQUEST_TAKE_IMAGE = 1;
	/** photo Path */
	private String mCurrentPhotoPath;
	/** 表情解析 */

	private List<String> keys;
	private RecordVoiceView recordVoiceView;
	/** 当前表情页 */
	private int currentPage = 0;
	/**
	 * Handed to the adapter for playing voice messages; stopped and released in onDestroy.
	 */
	private MediaPlayers mediaPlayer;
	/** 显示表情页的viewpager */
	FaceViewPager faceViewPager;
	/** 聊天消息list */
	private LinkedList<ChatMsgData> msgList;
	private ChatMsgAdp chatMstAdp;
	/** mTransitionEffects */
	private TransitionEffect mEffects[] = { TransitionEffect.Standard,
			TransitionEffect.Tablet, TransitionEffect.CubeIn,
			TransitionEffect.CubeOut, TransitionEffect.FlipVertical,
			TransitionEffect.FlipHorizontal, TransitionEffect.Stack,
			TransitionEffect.ZoomIn, TransitionEffect.ZoomOut,
			TransitionEffect.RotateUp, TransitionEffect.RotateDown,
			TransitionEffect.Accordion };

	CirclePageIndicator indicator;

	/**
	 * Value of the "jumpcode" extra; 100 makes the contact come from the stored message msgId, and
	 * makes back navigation open WActHome instead of a plain exit.
	 */
	private int jmpCode;
	/**
	 * Message id still to be fetched; "0" means none, and onFooterRefresh then only ends the
	 * footer.
	 */
	private String msgId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_chat);
		mContext = this;
		if (!WillingOXApp.isLogIn) {
			Intent intent = new Intent(this, WActWelcome.class);
			startActAnim(intent);
			finish();
		}
		// findView has to run first, because initData sets the adapter on msg_listView and
		// initFacePage fills faceViewPager.
		findView();
		initData();
		initFacePage();
		// Read after initData, which has already set msgId to "0", so the extra overrides that
		// default.
		jmpCode = getIntent().getIntExtra("jumpcode", 0);
		msgId = getIntent().getStringExtra("msg");
		if (jmpCode == 100) {
			setCurSendUser(msgId);
			page = 1;
		}
		// Puts the view into the header refresh state; onHeaderRefresh of this activity is the
		// registered handler, and it reloads page 1.
		mPullToRefreshView.headerRefreshing();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Same handling as onCreate for a new intent, but toClientID, toUserID and photo are not
		// read again from it.
		jmpCode = intent.getIntExtra("jumpcode", 0);
		msgId = intent.getStringExtra("msg");
		if (jmpCode == 100) {
			page = 1;
			setCurSendUser(msgId);
		}
		mPullToRefreshView.headerRefreshing();
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		isForeground = true;
		// flag_chat is 1 while this screen is resumed and 2 after onDestroy.
		WillingOXApp.flag_chat = 1;
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Leaving the screen hides the keyboard and the face panel so both start closed on return.
		imm.hideSoftInputFromWindow(edt_msgsend_text.getWindowToken(), 0);
		faceLinearLayout.setVisibility(View.GONE);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		isForeground = false;
		WillingOXApp.flag_chat = 2;
		if (mediaPlayer != null) {
			mediaPlayer.stopPlay();
			mediaPlayer.release();
		}
		super.onDestroy();
	}

	/**
	 * Resets paging to page 1 and msgId to "0", reads the contact from extras, and builds the
	 * adapter and the voice recorder.
	 */
	private void initData() {
		page = 1;
		isHead = true;
		msgId = "0";
		toClientID = getIntent().getStringExtra("toClientID");
		toUserID = getIntent().getStringExtra("toUserID");
		photo = getIntent().getStringExtra("photo");
		Log.e(TAG, "toClientID ==" + toClientID + ",toUserID==" + toUserID
				+ ",photo =" + photo);
		mediaPlayer = new MediaPlayers();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// keys is filled from keySet while getGridView reads face resources from values(); both
		// are indexed by the same count, so the two iterations must keep the same order.
		Set<String> keySet = WillingOXApp.mFaceMap.keySet();
		keys = new ArrayList<String>();
		keys.addAll(keySet);

		int index = 0;
		msgList = new LinkedList<ChatMsgData>();

		// msgList was just created empty, so index stays 0 here.
		if (msgList.size() > 0) {
			index = msgList.size() - 1;
		}

		chatMstAdp = new ChatMsgAdp(this, msgList, mediaPlayer);
		chatMstAdp.setOnReSend(onReSend);
		msg_listView.setAdapter(chatMstAdp);
		msg_listView.setSelection(index);

		recordVoiceView = new RecordVoiceView(this);
		recordVoiceView.setCallBack(new GRecordedCallBack() {

			// Builds a voice message of type 3 whose newmsg is the local file path; sendChatMsg
			// later uploads that file because the type is above 1.
			@Override
			public void onComplete() {
				ChatMsgData chatMsgSend = new ChatMsgData();
				chatMsgSend.clientID = toClientID;
				chatMsgSend.sendUserid = WillingOXApp.userData.userid;
				chatMsgSend.msgtype = 3;
				chatMsgSend.newmsg = WillingOXApp.appFilesVoice
						+ recordVoiceView.voiceName;
				chatMsgSend.comeFromSelf = true;
				chatMsgSend.receiveId = toUserID;
				chatMsgSend.photo = photo;
				String sendName = tv_title.getText().toString().trim();
				chatMsgSend.sendName = sendName;
				chatMsgSend.sendTime = Util.getDateToString(0);
				// Appended before sending so the message shows at once, whatever the send outcome.
				chatMstAdp.chatMsgList.addLast(chatMsgSend);
				chatMsgSend.fileName = recordVoiceView.voiceName;
				sendChatMsg(chatMsgSend);
			}

			@Override
			public void onClear() {
			}

		});

	}

	public void findView() {
		btn_left = (Button) findViewById(R.id.title_btn_left);
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(this);
		btn_right = (Button) findViewById(R.id.title_btn_right);
		tv_title = (TextView) findViewById(R.id.title_tv_text);
		String title = getIntent().getStringExtra("title");
		tv_title.setText(title);

		// listView
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.chat_ptrView);
		mPullToRefreshView.isSwap = true;
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		/** bottom */
		btn_msgsend_govoice = (Button) findViewById(R.id.btn_msgsend_govoice);
		btn_msgsend_more2 = (Button) findViewById(R.id.btn_msgsend_more2);
		btn_msgsend_send = (Button) findViewById(R.id.btn_msgsend_send);
		edt_msgsend_text = (EditText) findViewById(R.id.edt_msgsend_text);
		btn_msgsend_softkey = (Button) findViewById(R.id.btn_msgsend_softkey);
		btn_msgsend_voice = (RelativeLayout) findViewById(R.id.btn_msgsend_voice);
		editor_tool_more = (LinearLayout) findViewById(R.id.editor_tool_more);
		panelLayout = (FrameLayout) findViewById(R.id.panelLayout);
		faceLinearLayout = (LinearLayout) findViewById(R.id.face_ll);
		msg_listView = (ListView) findViewById(R.id.msg_listView);
		btn_tool_expression = (Button) findViewById(R.id.btn_tool_expression);
		btn_tool_image = (Button) findViewById(R.id.btn_tool_image);
		btn_tool_camera = (Button) findViewById(R.id.btn_tool_camera);
		panel = (GridView) findViewById(R.id.panel);
		faceViewPager = (FaceViewPager) findViewById(R.id.face_pager);
		indicator = (CirclePageIndicator) findViewById(R.id.indicator);

		btn_msgsend_govoice.setOnClickListener(this);
		btn_msgsend_more2.setOnClickListener(this);
		btn_msgsend_send.setOnClickListener(this);
		btn_msgsend_softkey.setOnClickListener(this);
		btn_tool_expression.setOnClickListener(this);
		btn_tool_camera.setOnClickListener(this);
		btn_tool_image.setOnClickListener(this);
		edt_msgsend_text.setOnTouchListener(this);
		msg_listView.setOnTouchListener(this);
		btn_msgsend_voice.setOnTouchListener(this);
		// Keeps the send button enabled only while the input holds text; clearing it after a send
		// disables the button again.
		edt_msgsend_text.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0)
					btn_msgsend_send.setEnabled(false);
				else
					btn_msgsend_send.setEnabled(true);
			}
		});
	}

	/**
	 * 初始化表情页
	 */
	private void initFacePage() {
		// Builds four face pages; the loop index is passed to FaceAdapter as the page number.
		List<View> lv = new ArrayList<View>();
		for (int i = 0; i < 4; i++) {
			lv.add(getGridView(i));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(lv, faceViewPager);
		faceViewPager.setAdapter(adapter);
		faceViewPager.setCurrentItem(currentPage);
		faceViewPager.setTransitionEffect(mEffects[0]);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(faceViewPager);
		adapter.notifyDataSetChanged();
		faceLinearLayout.setVisibility(View.GONE);

		// currentPage tracks the visible page, and getGridView uses it to turn a cell position
		// into an index into the face map.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				currentPage = arg0;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	protected boolean PreExitDo() {
		// With jump code 100 the back action opens WActHome and finishes this screen, returning
		// true; otherwise the base handling applies.
		if (jmpCode == 100) {
			Intent intent = new Intent(this, WActHome.class);
			startActAnim(intent);
			finish();
			return true;
		} else {
			return super.PreExitDo();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Switches the input bar to hold-to-record mode: the text field, send button and tool
		// panel are hidden and the record area is shown.
		case R.id.btn_msgsend_govoice:
			btn_msgsend_govoice.setVisibility(View.GONE);
			btn_msgsend_softkey.setVisibility(View.VISIBLE);
			edt_msgsend_text.setVisibility(View.GONE);
			btn_msgsend_voice.setVisibility(View.VISIBLE);
			btn_msgsend_send.setVisibility(View.GONE);
			editor_tool_more.setVisibility(View.GONE);
			Util.closeKeybord(btn_msgsend_govoice, mContext);
			break;
		case R.id.btn_msgsend_softkey:
			btn_msgsend_govoice.setVisibility(View.VISIBLE);
			btn_msgsend_softkey.setVisibility(View.GONE);
			edt_msgsend_text.setVisibility(View.VISIBLE);
			btn_msgsend_voice.setVisibility(View.GONE);
			btn_msgsend_send.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_msgsend_more2:
			// Asks to hide the keyboard, then waits 80 ms on the UI thread before the tool panel
			// is shown.
			imm.hideSoftInputFromWindow(edt_msgsend_text.getWindowToken(), 0);
			try {
				Thread.sleep(80);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			showBottomView(editor_tool_more);
			break;
		case R.id.btn_msgsend_send:
			Log.e(TAG, "send msg toClientID == " + toClientID + "toUserID == "
					+ toUserID);
			// Text messages use type 1 and fileName "text"; sendChatMsg attaches a file only for
			// types above 1.
			ChatMsgData chatMsgSend = new ChatMsgData();
			chatMsgSend.clientID = toClientID;
			chatMsgSend.sendUserid = WillingOXApp.userData.userid;
			chatMsgSend.msgtype = 1;
			chatMsgSend.newmsg = edt_msgsend_text.getText().toString();
			chatMsgSend.comeFromSelf = true;
			chatMsgSend.receiveId = toUserID;
			chatMsgSend.photo = photo;
			String sendName = tv_title.getText().toString().trim();
			chatMsgSend.sendName = sendName;
			chatMsgSend.sendTime = Util.getDateToString(0);
			chatMstAdp.chatMsgList.addLast(chatMsgSend);
			chatMsgSend.fileName = "text";
			sendChatMsg(chatMsgSend);
			edt_msgsend_text.setText("");
			break;
		case R.id.btn_tool_expression:
			showBottomView(faceLinearLayout);
			break;
		case R.id.btn_tool_image:
			Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intentFromGallery, REQUEST_TAKE_IMAGE);
			break;
		// The camera writes into the fixed file chat_temp.jpg, so each capture overwrites the
		// last; its path is kept for onActivityResult.
		case R.id.btn_tool_camera:
			Intent takePictureIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			File f;
			try {
				f = new File(WillingOXApp.appFilesPhoto, "chat_temp.jpg");
				mCurrentPhotoPath = f.getAbsolutePath();
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(f));
				startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.title_btn_left:
			if (jmpCode == 100) {
				Intent intent = new Intent(this, WActHome.class);
				startActAnim(intent);
				finish();
			} else {
				exitAct();
			}
			break;
		}
	}

	/**
	 * Builds one 7-column face page whose item clicks edit the text field.
	 */
	private GridView getGridView(int i) {
		GridView gv = new GridView(this);
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(1);
		gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(this, i));
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// the last cell of each page is the delete key
				if (arg2 == WillingOXApp.NUM) {
					int selection = edt_msgsend_text.getSelectionStart();
					String text = edt_msgsend_text.getText().toString();
					if (selection > 0) {
						String text2 = text.substring(selection - 1, selection);
						if ("]".equals(text2)) {
							int start = text.lastIndexOf("[", selection - 1);
							int end = selection;
							if (start >= 0) {
								edt_msgsend_text.getText().delete(start, end);
								return;
							}
						}
						edt_msgsend_text.getText().delete(selection - 1,
								selection);
					}
				} else {
					// Absolute face index: on page 2, cell 3 gives 2 * NUM + 3. It uses
					// currentPage rather than this grid's page number, so it is correct for the
					// page being shown.
					int count = currentPage * WillingOXApp.NUM + arg2;
					Bitmap bitmap = BitmapFactory.decodeResource(
							getResources(),
							(Integer) WillingOXApp.mFaceMap.values().toArray()[count]);
					if (bitmap != null) {
						int rawHeigh = bitmap.getHeight();
						int rawWidth = bitmap.getWidth();
						// Scales the face to 40 by 40 pixels; an 80 by 60 source gets widthScale
						// 0.5 and heightScale about 0.667.
						int newHeight = 40;
						int newWidth = 40;
						float heightScale = ((float) newHeight) / rawHeigh;
						float widthScale = ((float) newWidth) / rawWidth;
						Matrix matrix = new Matrix();
						matrix.postScale(widthScale, heightScale);
						Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
								rawWidth, rawHeigh, matrix, true);
						ImageSpan imageSpan = new ImageSpan(WActChat.this,
								newBitmap);
						String emojiStr = keys.get(count);
						SpannableString spannableString = new SpannableString(
								emojiStr);
						// The image span covers the token from '[' through ']', so the field shows
						// the picture while its text still holds the token that gets sent.
						spannableString.setSpan(imageSpan,
								emojiStr.indexOf('['),
								emojiStr.indexOf(']') + 1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						int index = edt_msgsend_text.getSelectionStart();
						Editable editable = edt_msgsend_text.getText();
						editable.insert(index, spannableString);
					} else {
						// With no bitmap the plain token is inserted at the cursor and the cursor
						// is moved to just after it.
						String ori = edt_msgsend_text.getText().toString();
						int index = edt_msgsend_text.getSelectionStart();
						StringBuilder stringBuilder = new StringBuilder(ori);
						stringBuilder.insert(index, keys.get(count));
						edt_msgsend_text.setText(stringBuilder.toString());
						edt_msgsend_text.setSelection(index
								+ keys.get(count).length());
					}
				}
			}
		});
		return gv;
	}

	/**
	 * Consumes ACTION_MOVE so a face page does not scroll on drag; other events go on to the grid
	 * so taps still select items.
	 */
	private OnTouchListener forbidenScroll() {
		return new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				} else {
					return false;
				}
			}
		};
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.msg_listView:
			showBottomView(null);
			break;
		case R.id.edt_msgsend_text:
			// imm is passed as a marker meaning the keyboard is wanted: both panels are hidden and
			// the keyboard is left alone.
			showBottomView(imm);
			break;
		// Press starts recording, release stops it, and a cancel event drops it; stopping is what
		// leads to the recorder's onComplete and the voice send.
		case R.id.btn_msgsend_voice:
			event.getAction();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				recordVoiceView.startRecordVoice();
				break;
			case MotionEvent.ACTION_UP:
				recordVoiceView.stopRecordVoice();
				break;
			case MotionEvent.ACTION_CANCEL:
				recordVoiceView.cancelRecordVoice();
				break;
			case MotionEvent.ACTION_MOVE:
				Log.e(TAG, "event..getX() == " + event.getX());
				Log.e(TAG, "event..getY() == " + event.getY());
				// y is measured from the record area's top, so a drag 200 pixels above it gives
				// -200, abs 200, which exceeds 150 and cancels recording; the same distance
				// downward also cancels.
				int y = (int) Math.abs(event.getY());
				Log.e(TAG, "y == " + y);
				if (y > 150) {
					recordVoiceView.cancelRecordVoice();
				}
				break;
			}
		default:
			break;
		}
		return false;
	}

	/**
	 * object is null to close everything, one of the two panels to show that panel alone, or imm
	 * for keyboard input; equals on these views compares identity, and any other object changes
	 * nothing.
	 */
	void showBottomView(Object object) {
		if (object == null) {
			editor_tool_more.setVisibility(View.GONE);
			faceLinearLayout.setVisibility(View.GONE);
			imm.hideSoftInputFromWindow(edt_msgsend_text.getWindowToken(), 0);
		} else if (object.equals(faceLinearLayout)) {

			imm.hideSoftInputFromWindow(edt_msgsend_text.getWindowToken(), 0);
			editor_tool_more.setVisibility(View.GONE);
			faceLinearLayout.setVisibility(View.VISIBLE);
		} else if (object.equals(editor_tool_more)) {
			imm.hideSoftInputFromWindow(edt_msgsend_text.getWindowToken(), 0);
			faceLinearLayout.setVisibility(View.GONE);
			editor_tool_more.setVisibility(View.VISIBLE);

		} else if (object.equals(imm)) {
			faceLinearLayout.setVisibility(View.GONE);
			editor_tool_more.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A camera result adds the photo to the gallery, runs it through bitmapToFilePath and
		// sends the path it returns as a type 2 picture message; a cancelled capture deletes the
		// temp file.
		if (requestCode == REQUEST_TAKE_PHOTO) {
			if (resultCode == RESULT_OK) {
				showBottomView(null);
				try {
					WillingOXApp.galleryAddPic(this, mCurrentPhotoPath);
					String imagePath = PictureUtil
							.bitmapToFilePath(mCurrentPhotoPath);

					ChatMsgData chatMsgSend = new ChatMsgData();
					chatMsgSend.clientID = toClientID;
					chatMsgSend.sendUserid = WillingOXApp.userData.userid;
					chatMsgSend.msgtype = 2;
					chatMsgSend.newmsg = imagePath;
					chatMsgSend.comeFromSelf = true;
					chatMsgSend.receiveId = toUserID;
					chatMsgSend.photo = photo;
					String sendName = tv_title.getText().toString().trim();
					chatMsgSend.sendName = sendName;
					chatMsgSend.sendTime = Util.getDateToString(0);
					chatMstAdp.chatMsgList.addLast(chatMsgSend);
					chatMsgSend.fileName = imagePath;
					sendChatMsg(chatMsgSend);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "图片发送失败!", Toast.LENGTH_SHORT).show();
				}
			} else {
				PictureUtil.deleteTempFile(mCurrentPhotoPath);
			}
		} else if (requestCode == REQUEST_TAKE_IMAGE) {
			if (resultCode == RESULT_OK) {
				showBottomView(null);
				try {
					Uri selectedImage = intent.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };

					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					String picturePath;
					try {
						cursor.moveToFirst();

						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						picturePath = cursor.getString(columnIndex);
					} finally {
						cursor.close();
					}

					String imagePath = PictureUtil
							.bitmapToFilePath(picturePath);
					ChatMsgData chatMsgSend = new ChatMsgData();
					chatMsgSend.clientID = toClientID;
					chatMsgSend.sendUserid = WillingOXApp.userData.userid;
					chatMsgSend.msgtype = 2;
					chatMsgSend.newmsg = imagePath;
					chatMsgSend.comeFromSelf = true;
					chatMsgSend.receiveId = toUserID;
					chatMsgSend.photo = photo;
					String sendName = tv_title.getText().toString().trim();
					chatMsgSend.sendName = sendName;
					chatMsgSend.sendTime = Util.getDateToString(0);
					chatMsgSend.fileName = imagePath;
					chatMstAdp.chatMsgList.addLast(chatMsgSend);
					Log.e(TAG,
							TAG
									+ "聊天界面的聊天消息 ==chatMsgSend.photo=="
									+ chatMsgSend.photo);
					Log.e(TAG,
							TAG
									+ "聊天界面的聊天消息 ==chatMsgSend=="
									+ JSON.toJSONString(chatMsgSend));
					Log.e(TAG,
							TAG
									+ "聊天界面的聊天消息 ==chatMstAdp.chatMsgList=="
									+ JSON.toJSONString(chatMstAdp.chatMsgList));
					sendChatMsg(chatMsgSend);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "图片发送失败!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onBaseReceive(Intent intent) {
		// Every matching broadcast replaces msgId, but only message type 14 triggers a lookup of
		// that message.
		if ("com.f150301d.willingox.act.CHAT_MSG_ACTION".equals(intent.getAction())) {
			int msgType = intent.getIntExtra("msgType", 0);
			msgId = intent.getStringExtra("msg");
			if (msgType == 14) {
				getCurChatMsgData(msgId);
			}
		}
		super.onBaseReceive(intent);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Moves to the next page; with no pending message id the footer simply ends, otherwise
		// that message is fetched.
		page++;
		isHead = false;
		if ("0".equals(msgId)) {
			mPullToRefreshView.onFooterRefreshComplete();
		} else {
			getCurChatMsgData(msgId);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Each header refresh restarts from page 1 with no pending message id and loads from the
		// local database first.
		page = 1;
		isHead = true;

		if (page > maxPage) {
			Toast.makeText(this, "没有历史消息了!", Toast.LENGTH_SHORT).show();
			mPullToRefreshView.onHeaderRefreshComplete();
		} else {
			msgId = "0";
			getChatMsgData();
		}
	}

	/**
	 * 发送聊天消息
	 */

	public void sendChatMsg(final ChatMsgData chatMsgSend) {
		int index = 0;
		if (chatMstAdp.chatMsgList.size() > 0) {
			index = chatMstAdp.chatMsgList.size() - 1;
		}
		msg_listView.setSelection(index);
		chatMstAdp.notifyDataSetChanged();

		if (!NetsHelper.checkConnection(this)) {
			Toast.makeText(this, "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT)
					.show();
			return;
		}
		if (chatMsgSend.clientID == null || chatMsgSend.clientID.equals("")) {
			Toast.makeText(this, "对方未登录或未安装应用!", Toast.LENGTH_SHORT).show();
			return;
		}

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("userid", chatMsgSend.sendUserid);
		/** 发送方的clientid */
		paramMap.put("clientid", WillingOXApp.clientID);
		paramMap.put("dclientid", chatMsgSend.clientID);
		paramMap.put("toid", chatMsgSend.receiveId);
		paramMap.put("msgtype", chatMsgSend.msgtype + "");
		paramMap.put("content", chatMsgSend.newmsg);
		ArrayList<UpFormFiles> filelist = new ArrayList<UpFormFiles>();
		// Types above 1 (picture and voice) upload the file at newmsg under the form field
		// "fileMap".
		if (chatMsgSend.msgtype > 1) {
			UpFormFiles ufile = new UpFormFiles(chatMsgSend.fileName,
					new File(chatMsgSend.newmsg), "fileMap", "*/*");
			filelist.add(ufile);
		}
		// isSending marks the upload in progress; each callback below clears it and sets sendCoder
		// to 1 for success or 2 for failure.
		chatMsgSend.isSending = true;
		new NetWorkHelper(WillingOXApp.URL + "mobileAp/sendChatMessage.shtml",
				paramMap, filelist, new NetWorkHelper.NetCallBack() {
					@Override
					public void onResponseSucceed(Header[] headers,
							String response) {

						// The reply is written into the chatMsgSend passed in.
						chatMsgSend.isSending = false;
						try {
							JSONObject jsonObj = new JSONObject(response);
							int resultcode = jsonObj.getInt("resultcode");
							if (resultcode != 0) {
								chatMsgSend.sendCoder = 2;
								Toast.makeText(WActChat.this,
										NetWorkHelper.errorMsg(resultcode),
										Toast.LENGTH_SHORT).show();
								return;

							}
							chatMsgSend.sendCoder = 1;
							// Every type above 0, text included, takes msgid and fileurl from the
							// reply; if either key is missing getString throws, and the message is
							// marked failed instead of being saved.
							if (chatMsgSend.msgtype > 0) {
								chatMsgSend.msgid = jsonObj
										.getString("msgid");
								chatMsgSend.newmsg = jsonObj
										.getString("fileurl");
							}

							Log.e(
									TAG,
									TAG
											+ "聊天界面的聊天消息 ==chatMstAdp.chatMsgList.getLast  =="
											+ JSON.toJSONString(chatMsgSend));
							WillingOXApp.dbHelpser
									.saveChatMsg(chatMsgSend);

						} catch (JSONException e) {
							chatMsgSend.sendCoder = 2;
							chatMsgSend.isSending = false;
							e.printStackTrace();
						} finally {
							chatMstAdp.notifyDataSetChanged();
						}
					}

					@Override
					public void onResponseFailed(String response) {
						chatMsgSend.isSending = false;
						chatMsgSend.sendCoder = 2;
						chatMstAdp.notifyDataSetChanged();
						Toast.makeText(WActChat.this, response,
								Toast.LENGTH_SHORT).show();

					}
				});
	}

	/**
	 * Takes the contact from a stored message: its sender becomes toUserID and its client id
	 * toClientID; with no stored message nothing changes.
	 */
	private void setCurSendUser(String msgid) {
		ChatMsgData cmd = WillingOXApp.dbHelpser.getChatMsg(msgid);
		if (cmd != null) {
			toClientID = cmd.clientID;
			toUserID = cmd.sendUserid;
			tv_title.setText(cmd.sendName);
		}

	}

	/**
	 * A message found locally is appended only when its sender is the current contact; it is then
	 * marked read in the database and msgId goes back to "0". Either way the footer ends. A
	 * message not found locally is requested from the server by its id.
	 */
	public void getCurChatMsgData(String msgid) {
		ChatMsgData cmd = WillingOXApp.dbHelpser.getChatMsg(msgid);
		if (cmd != null) {
			if (cmd.sendUserid.equals(toUserID)) {
				chatMstAdp.chatMsgList.addLast(cmd);

				int index = 0;
				if (chatMstAdp.chatMsgList.size() > 0) {
					index = chatMstAdp.chatMsgList.size() - 1;
				}
				msg_listView.setSelection(index);
				cmd.isLook = true;
				WillingOXApp.dbHelpser.updataChatIsLook(cmd.msgid, cmd.isLook);
				chatMstAdp.notifyDataSetChanged();
				msgId = "0";
			}
			mPullToRefreshView.onFooterRefreshComplete();
		} else {
			getChatMsgList(msgid);
		}
	}

	/**
	 * Reads one page of the conversation from the database. Page 1 replaces the list, scrolls to
	 * the newest entry and marks the whole conversation read; later pages are put at the front as
	 * older history. page is advanced after each non-empty read; an empty read falls back to the
	 * server with msgid "0".
	 */
	public void getChatMsgData() {
		ArrayList<ChatMsgData> chatlist = WillingOXApp.dbHelpser
				.getChatMsgList(toUserID, WillingOXApp.userData.userid, page);
		Log.e("DbHelper", "chatlist.size() == " + chatlist.size());
		if (chatlist.size() > 0) {
			if (page == 1) {
				mPullToRefreshView.onHeaderRefreshComplete();
			} else {
				mPullToRefreshView.onFooterRefreshComplete();
			}
			if (page == 1) {
				chatMstAdp.chatMsgList.clear();
				chatMstAdp.chatMsgList.addAll(chatlist);
				int index = 0;
				if (chatMstAdp.chatMsgList.size() > 0) {
					index = chatMstAdp.chatMsgList.size() - 1;
				}
				msg_listView.setSelection(index);
				WillingOXApp.dbHelpser.updataChatsIsLook(toUserID,
						WillingOXApp.userData.userid);
			} else if (page > 1) {
				chatMstAdp.chatMsgList.addAll(0, chatlist);
			}
			this.page++;
			chatMstAdp.notifyDataSetChanged();
		} else {
			getChatMsgList("0");
		}
	}

	/**
	 * 获取当前联系人的聊天消息
	 */
	public void getChatMsgList(final String msgid) {
		if (!NetsHelper.checkConnection(this)) {
			Toast.makeText(this, "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT)
					.show();
			if (page == 1) {
				mPullToRefreshView.onHeaderRefreshComplete();
			} else {
				mPullToRefreshView.onFooterRefreshComplete();
			}
			return;
		}

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", WillingOXApp.userData.userid));
		params.add(new BasicNameValuePair("msgid", msgid));
		// toUserID 发送过来的联系人id
		params.add(new BasicNameValuePair("sendid", toUserID));
		params.add(new BasicNameValuePair("sPage", page + ""));
		Log.e(TAG, "toUserID  ==" + toUserID + ",=========page===" + page);
		System.out.println(toUserID + "=========page===" + page);
		new NetWorkHelper(WillingOXApp.URL + "mobileAp/getChatMessage.shtml",
				params, new NetWorkHelper.NetCallBack() {
					@Override
					public void onResponseSucceed(Header[] headers,
							String response) {
						// The refresh indicator is ended before parsing, so a later error cannot
						// leave it spinning.
						if (page == 1) {
							mPullToRefreshView.onHeaderRefreshComplete();
						} else {
							mPullToRefreshView.onFooterRefreshComplete();
						}
						try {
							JSONObject jsonObj = new JSONObject(response);
							int resultcode = jsonObj.getInt("resultcode");
							// resultcode 0 and -10 are both treated as a usable list; any other
							// code shows the matching error text.
							if (resultcode == 0 || -10 == resultcode) {
								JSONArray jsonArray = jsonObj
										.getJSONArray("list");
								if (jsonArray.length() == 0) {
									if (page == 1) {
										Toast.makeText(WActChat.this,
												"没有历史消息了~!",
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(WActChat.this,
												"没有新消息了~!", Toast.LENGTH_SHORT)
												.show();
									}
								} else {
									ArrayList<ChatMsgData> chatmsgList = new NetsHelper()
											.jsonToChatMsgData(jsonArray);
									if (chatmsgList.size() > 0) {
										// When the chat was opened with jumpcode 100, nothing
										// is shown yet and a message id was asked for, the contact
										// is taken from the message and a header refresh is started
										// again, instead of showing this batch.
										if (jmpCode == 100
												&& !msgid.equals("0")
												&& chatMstAdp.chatMsgList
														.size() == 0) {
											setCurSendUser(msgid);
											mPullToRefreshView.headerRefreshing();
										} else {
											// A full reload: msgid "0" on page 1 replaces the list
											// and targets the last row.
											if (msgid.equals("0") && page == 1) {
												chatMstAdp.chatMsgList.clear();
												chatMstAdp.chatMsgList
														.addAll(chatmsgList);
												if (chatMstAdp.chatMsgList
														.size() > 0) {
													index = chatMstAdp.chatMsgList
															.size() - 1;
												}
												System.out.println("index==1===: "
														+ index);
											} else if (msgid.equals("0")
													&& page > 1) {
												chatMstAdp.chatMsgList.addAll(
														0, chatmsgList);
												if (chatMstAdp.chatMsgList
														.size() > (chatmsgList
														.size())) {
													index = (chatmsgList.size());
												}
												System.out.println("index===>1==: "
														+ index);
											} else if (!msgid.equals("0")
													&& page != 1) {
												chatmsgList.get(0).isLook = false;
												WillingOXApp.dbHelpser
														.saveChatMsg(chatmsgList
																.get(0));
												/** 获取当前的联系人信息 */
												ChatMsgData cmd = chatmsgList
														.get(0);
												if (cmd.sendUserid
														.equals(toUserID)) {
													chatMstAdp.chatMsgList
															.addAll(chatmsgList);
													if (chatMstAdp.chatMsgList
															.size() > 0) {
														index = (chatMstAdp.chatMsgList
																.size() - 1);
													}
													chatmsgList.get(0).isLook = true;
													WillingOXApp.dbHelpser
															.updataChatIsLook(
																	chatmsgList
																			.get(0).msgid,
																	chatmsgList
																			.get(0).isLook);
												}
												msgId = "0";
											}
											chatMstAdp.notifyDataSetChanged();
											// Selection is posted so it runs after the adapter
											// change is handled; when no branch set index, the
											// value from an earlier load is reused.
											new Handler().post(new Runnable() {
												@Override
												public void run() {
													msg_listView
															.requestFocus();
													msg_listView
															.setSelection(index);
												}
											});
										}
									}
								}
							} else {
								Toast.makeText(WActChat.this,
										NetWorkHelper.errorMsg(resultcode),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							// Malformed JSON ends the refresh again and shows nothing.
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
						Toast.makeText(WActChat.this, response,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * A resend passes the same ChatMsgData object back to sendChatMsg, which updates it in place
	 * without adding a second list entry.
	 */
	public ChatMsgAdp.OnReSendEVent onReSend = new ChatMsgAdp.OnReSendEVent() {
		@Override
		public void onReSend(ChatMsgData cmd) {
			sendChatMsg(cmd);
		}
	};
	/**
	 * Scroll target shared between getChatMsgList's callback and the posted Runnable, kept across
	 * loads; the local named index in initData is separate.
	 */
	int index = 0;

}
