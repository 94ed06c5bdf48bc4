/*
 * Composes and uploads a post with a title, text and optional voice clip, images, one video and
 * file attachments. The intent extra jumpCode decides which controls initView shows and which
 * picker the receiver button opens. Only jumpCode 6 (class zone, sent by sendVideoOrLog) and 7
 * (personal show, sent by sendAddMyLog) actually send anything. Picker results come back through
 * onActivityResult into shared state: mAddReList, imgList, videoPath and filesList.
 * CompressImageTask adds compressed photos to imgList. On send, upAllFiles gathers everything into
 * fileList, which is passed to NetWorkHelper together with the form fields.
 */
package com.qx.fchj150301.willingox;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qx.fchj150301.willingox.act.ActFileManager;
import com.qx.fchj150301.willingox.act.BaseActivity;
import com.qx.fchj150301.willingox.act.jxt.dynamic.space.WActGrageAndClass;
import com.qx.fchj150301.willingox.act.jxt.navfun.WActContacts;
import com.qx.fchj150301.willingox.adapter.ImgListAdp;
import com.qx.fchj150301.willingox.customview.HorizontalListView;
import com.qx.fchj150301.willingox.customview.chatview.PlayVoiceView;
import com.qx.fchj150301.willingox.customview.chatview.RecordVoiceView;
import com.qx.fchj150301.willingox.entity.ImageData;
import com.qx.fchj150301.willingox.entity.UpFormFiles;
import com.qx.fchj150301.willingox.network.NetWorkHelper;
import com.qx.fchj150301.willingox.network.NetsHelper;
import com.qx.fchj150301.willingox.tools.MediaPlayers;
import com.qx.fchj150301.willingox.tools.PictureUtil;
import com.qx.fchj150301.willingox.tools.StringUtls;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class WActSendZwzs extends BaseActivity {
	/**
	 * Tag used for this activity's log lines.
	 */
	private String TAG="WActSendZwzs";
	private Context mContext;
	private Button btn_left;
	private Button btn_right;
	private TextView tv_title;
	private EditText et_title;
	private EditText et_content;
	private Button btn_addContacts;// 添加接收人
	private Button btn_send;//发送按钮
	private Button btn_voice;//录音
	private Button btn_Attachment;//选择附件
	private ImageButton imgbtn_video;//显示选中的查看的视频画面
	private PlayVoiceView pb_Play;//录音显示
	private ImageButton btn_voice_del;
	private RecordVoiceView recordVoiceView;
	private MediaPlayers mediaPlayer;
	/**
	 * Read from the intent with a default of 1. It selects the visible controls in initView, the
	 * picker opened by the receiver button and, for values 6 and 7, the upload endpoint.
	 */
	private int jumpCode;
	private String toClassName;
	/**
	 * Starts as "" so the classid form field is empty, not null, when no class has been chosen.
	 */
	private String toClassID="";
	private String toContactsName;
	private String toContactsID="";
	private String filecode="";
	private static final int CONTACTS_REQUEST_CODE = 300;
	private static final int IMAGE_REQUEST_CODE = 100;
	/**
	 * Name (current time in milliseconds plus ".jpg") shared by the camera, gallery and
	 * CompressImageTask. It must be set before a capture or compression starts, because the task
	 * reads it when it runs to build its output path under appFilesPhoto.
	 */
	private String localTempImageFileName = "";
	/**
	 * Sets mWhere, which is later sent as "open", and swaps the two label colour schemes: 0
	 * highlights the yes label and 1 the no label. Any other flag changes nothing.
	 */
	private void initSwirtchButton(int flag) {
		switch (flag) {
		case 0:
			mWhere = 0;
			select_open_yes.setBackgroundColor(Color.parseColor("#FFFFFF"));
			select_open_yes.setTextColor(Color.parseColor("#1F7F5A"));
			select_open_no.setBackgroundColor(Color.parseColor("#1F7F5A"));
			select_open_no.setTextColor(Color.parseColor("#FFFFFF"));
			break;
		case 1:
			mWhere = 1;
			select_open_no.setBackgroundColor(Color.parseColor("#FFFFFF"));
			select_open_no.setTextColor(Color.parseColor("#1F7F5A"));
			select_open_yes.setBackgroundColor(Color.parseColor("#1F7F5A"));
			select_open_yes.setTextColor(Color.parseColor("#FFFFFF"));
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView looks up its views.
		setContentView(R.layout.wact_send_zwzs);// 发送界面
		mContext = this;
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is rebuilt on every resume. onActivityResult runs before onResume when a
		// picker returns, so chips added to mAddReList there appear here.
		mAddAdapter = new AddReAdapter(mContext, mAddReList);
		gridView_addreceiver.setAdapter(mAddAdapter);
	}

	@Override
	protected void onDestroy() {
		// The player is stopped and released before the activity goes away so playback does not
		// outlive the screen.
		if (mediaPlayer != null) {
			mediaPlayer.stopPlay();
			mediaPlayer.release();
		}
		super.onDestroy();
	}

	private GridView gridView_addreceiver;
	private AddReAdapter mAddAdapter;// 接收人列表
	/**
	 * Receiver names shown as chips. They come from picker results or from fixed entries for
	 * jumpCode 4, 6 and 7, and the list is cleared each time the receiver picker is opened.
	 */
	private List<String> mAddReList = new ArrayList<String>();
	
	
	private Button send_btn_cancel;
	private LinearLayout linearlayout_receiver, linearlayout_open;
	private View view_hengxian_openshow;
	private TextView select_open_yes, select_open_no;
	// 初始化
	private void initView() {
		// 标题
		btn_left = (Button) findViewById(R.id.title_btn_left);
		btn_right = (Button) findViewById(R.id.title_btn_right);
		tv_title = (TextView) findViewById(R.id.title_tv_text);
		// The title shown in the header comes from the caller's "title" extra.
		String title = getIntent().getStringExtra("title");
		tv_title.setText(title);

		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(ocl);
		jumpCode = getIntent().getIntExtra("jumpCode", 1);
		btn_addContacts = (Button) findViewById(R.id.sent_btn_name);
		btn_send = (Button) findViewById(R.id.send_btn_send);
		et_title = (EditText) findViewById(R.id.send_et_title);
		et_content = (EditText) findViewById(R.id.send_et_content);
		btn_voice = (Button) findViewById(R.id.send_Btn_voice);
		btn_video = (Button) findViewById(R.id.send_Btn_video);
		btn_Attachment = (Button) findViewById(R.id.send_btn_fj);
		pb_Play = (PlayVoiceView) findViewById(R.id.send_mplaybubble);
		btn_voice_del = (ImageButton) findViewById(R.id.voice_del);
		
		img_hlist = (HorizontalListView) findViewById(R.id.send_hv_imglist);
		hv_fileList = (HorizontalListView) findViewById(R.id.send_hv_fileslist);
		imgbtn_video = (ImageButton) findViewById(R.id.send_imglay);
		btn_video_del = (ImageButton) findViewById(R.id.video_del);
		// 接收人列表和取消按钮
		gridView_addreceiver = (GridView) findViewById(R.id.gridView_addreceiver);
		send_btn_cancel = (Button) findViewById(R.id.send_btn_cancel);
		send_btn_cancel.setOnClickListener(ocl);
		
		linearlayout_receiver = (LinearLayout) findViewById(R.id.linearlayout_receiver);
		linearlayout_open = (LinearLayout) findViewById(R.id.linearlayout_open);
		view_hengxian_openshow = findViewById(R.id.view_hengxian_openshow);
		select_open_yes = (TextView) findViewById(R.id.select_open_yes);
		select_open_no = (TextView) findViewById(R.id.select_open_no);
		// The public/private switch stays hidden unless the jumpCode 7 branch below shows it.
		linearlayout_open.setVisibility(View.GONE);
		select_open_yes.setOnClickListener(ocl);
		select_open_no.setOnClickListener(ocl);

		btn_addContacts.setOnClickListener(ocl);
		btn_send.setOnClickListener(ocl);// 发送
		btn_video_del.setOnClickListener(ocl);
		btn_video.setOnClickListener(ocl);
		btn_Attachment.setOnClickListener(ocl);
		imgbtn_video.setOnClickListener(ocl);
		btn_voice_del.setOnClickListener(ocl);
		
		// The voice bubble, its delete button and the image strip start hidden and are revealed by
		// the recording callback or by the image tasks.
		pb_Play.setVisibility(View.GONE);
		btn_voice_del.setVisibility(View.GONE);
		img_hlist.setVisibility(View.GONE);

		mediaPlayer = new MediaPlayers();
		recordVoiceView = new RecordVoiceView(this);

		// When recording completes, the bubble is shown and wired to play appFilesVoice +
		// "voice.mp3", the same file upAllFiles uploads. onClear undoes only what onComplete
		// showed and resets RECODE_STATE to 0.
		recordVoiceView.setCallBack(new RecordVoiceView.GRecordedCallBack() {
			@Override
			public void onComplete() {// 录音完成后调用

				pb_Play.setVisibility(View.VISIBLE);

				pb_Play.setOnPlayClike(new PlayVoiceView.onPlayClike() {
					@Override
					public void onPlayClike(boolean isplay) {
						mediaPlayer.onMPCallBack = pb_Play;
						mediaPlayer.downPlayVoice(WillingOXApp.appFilesVoice
								+ "voice.mp3");
					}
				});

				btn_voice_del.setVisibility(View.VISIBLE);
			}

			@Override
			public void onClear() {
				if (pb_Play.isShown()) {
					pb_Play.setVisibility(View.GONE);
					btn_voice_del.setVisibility(View.GONE);
					recordVoiceView.RECODE_STATE = 0;
				}
				
			}

		});
		// Press starts recording, release stops it and a cancelled gesture discards it. Returning
		// false leaves the touch event unconsumed.
		btn_voice.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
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
				}
				return false;
			}
		});

		// Class message: every media control is hidden, so only the title, text and receivers
		// remain.
		if (jumpCode == 2) {// 给班级发送消息,不要录音
			btn_voice.setVisibility(View.GONE);
			img_hlist.setVisibility(View.GONE);
			btn_Attachment.setVisibility(View.GONE);
			img_hlist.setVisibility(View.GONE);

			btn_video.setVisibility(View.GONE);
			imgbtn_video.setVisibility(View.GONE);
			btn_voice_del.setVisibility(View.GONE);
			btn_video_del.setVisibility(View.GONE);
		} else if (jumpCode == 6) {// 发布班级视频
			btn_voice.setVisibility(View.GONE);
			img_hlist.setVisibility(View.GONE);
			btn_Attachment.setVisibility(View.GONE);
			img_hlist.setVisibility(View.GONE);
			btn_voice_del.setVisibility(View.GONE);
			imgbtn_video.setVisibility(View.GONE);
			btn_video_del.setVisibility(View.GONE);
		}else if (jumpCode == 7) {//发布个人展示
			btn_Attachment.setVisibility(View.GONE);
			hv_fileList.setVisibility(View.GONE);
			imgbtn_video.setVisibility(View.GONE);
			btn_voice_del.setVisibility(View.GONE);
			btn_video_del.setVisibility(View.GONE);
			img_hlist.setVisibility(View.VISIBLE);
			linearlayout_receiver.setVisibility(View.GONE);
			linearlayout_open.setVisibility(View.VISIBLE);
			view_hengxian_openshow.setVisibility(View.GONE);
			imgList = new ArrayList<ImageData>();
			ImageData imdV = new ImageData();
			imdV.date = "";
			imdV.height = 80;
			imdV.widht = 80;
			imdV.imgaddr="add";
			imdV.senderName = "李明";
			imdV.isLoacl = false;
			imdV.photoid = "1";
			imgList.add(imdV);
			imgListAdp = new ImgListAdp(this, imgList, 1);
			imgListAdp.isDelVisib=true;
			img_hlist.setAdapter(imgListAdp);
			img_hlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					ImageData imdVv = imgList.get(position);
					if (imdVv!=null && "add".equals(imdVv.imgaddr)) {
						// The add tile is not counted. Example: the add tile plus 3 entries gives
						// size 4, and 4 - 1 = 3 >= IMGMAX_NUM, so the toast appears. Video and
						// attachment tiles also live in imgList and count toward the limit.
						if((imgList.size()-1)>=IMGMAX_NUM){
							Toast.makeText(WActSendZwzs.this, "图片不能超过3张!", 0).show();
						}else{
							addImage(true);
						}
						
					}
				}
			});
			// filesList is created so file results and upAllFiles have a list to use.
			filesList=new ArrayList<File>();
			
		} else if (jumpCode == 1 || jumpCode == 3 || jumpCode == 4 || jumpCode == 5) {
			btn_video.setVisibility(View.GONE);
			imgbtn_video.setVisibility(View.GONE);
			btn_voice_del.setVisibility(View.GONE);
			btn_video_del.setVisibility(View.GONE);
			imgList = new ArrayList<ImageData>();
			imgListAdp = new ImgListAdp(this, imgList, 1);
			imgListAdp.isDelVisib=true;
			img_hlist.setAdapter(imgListAdp);

			filesList = new ArrayList<File>();
			sflistAdp = new SendFilesListAdp(this);
			hv_fileList.setAdapter(sflistAdp);
		}
		// The receiver is fixed: for usertype 0 it is the user themself, otherwise the contacts
		// entry from willingOXApp. Comma-separated names become one chip each, and the receiver
		// button is disabled.
		if (jumpCode == 4) {
			if (WillingOXApp.userData.usertype == 0) {
				toContactsID = WillingOXApp.userData.userid;
				toContactsName = WillingOXApp.userData.realname;
			}else{
				toContactsID =willingOXApp.contacts.ID;
				toContactsName=willingOXApp.contacts.name;
			}
			for (int i = 0; i < toContactsName.split(",").length; i++) {
				mAddReList.add(toContactsName.split(",")[i]);
			}
			btn_addContacts.setClickable(false);
		}
		// For usertype 0, the post goes to the user's own class with a single fixed chip. Other
		// user types choose a class through the receiver button.
		if (jumpCode == 6||jumpCode == 7) {
			if (WillingOXApp.userData.usertype == 0) {
				toClassID = WillingOXApp.userData.classid;
				mAddReList.add("本班");
				btn_addContacts.setClickable(false);
			}
		}
		// Runs after every branch, so the attachment button ends up hidden in every mode.
		btn_Attachment.setVisibility(View.GONE);//取消附件选择
	}

	/**
	 * One listener serves every clickable view and dispatches on the view id.
	 */
	private View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.send_btn_cancel:

				finish();
				break;
			// Both labels toggle the state whichever is tapped: yes moves 0 to 1 and anything else
			// to 0, and no moves 1 to 0 and anything else to 1.
			case R.id.select_open_yes:

				if (mWhere == 0) {
					initSwirtchButton(1);
				} else {
					initSwirtchButton(0);
				}
				break;
			case R.id.select_open_no:
				if (mWhere == 1) {
					initSwirtchButton(0);
				} else {
					initSwirtchButton(1);
				}
				break;
			case R.id.title_btn_left:// 左标题
				exitAct();
				break;
			// Chips are cleared before the picker opens. For modes 6 and 7 the class picker opens
			// with jumpCode 2; otherwise the contacts picker opens with jumpCode 5 or 1 in
			// selection mode. Both return under CONTACTS_REQUEST_CODE.
			case R.id.sent_btn_name:
				mAddReList.clear();
				if (jumpCode == 6||jumpCode==7) {
					Intent intent = new Intent(WActSendZwzs.this, WActGrageAndClass.class);
					intent.putExtra("title", "选择班级");
					intent.putExtra("jumpCode", 2);
					startActivityForResult(intent, CONTACTS_REQUEST_CODE);
				}else{
					Intent intent = new Intent(WActSendZwzs.this, WActContacts.class);// 进行选择
					if (jumpCode == 5)
						intent.putExtra("jumpCode", 5);
					else
						intent.putExtra("jumpCode", 1);
					
					intent.putExtra("isSelect", true);
					intent.putExtra("title", "选择学生");
					if(jumpCode==2)
						intent.putExtra("ispy", true);
					startActivityForResult(intent, CONTACTS_REQUEST_CODE);
				}
				break;
			// Only jumpCode 6 and 7 send. In other modes the press is only logged.
			case R.id.send_btn_send:// 发送按钮
				Log.e("WActSendMsg", "jumpCode == " + jumpCode);
						String content = et_content.getText().toString();
						String title = et_title.getText().toString();
						if (jumpCode == 6) { // 班级视频
							Log.e("WActSendMsg", "sendVideoOrLog is called");
							sendVideoOrLog(title, content);
						} else if (jumpCode==7) { // 个人展示
							Log.e("WActSendMsg", "sWActSendMsg  endAddMyLog   mWhere  ==" + mWhere);
							sendAddMyLog(title, content,String.valueOf(mWhere));
						} 
					break;

			// Same reset as the recorder's onClear, so upAllFiles no longer sees a visible bubble
			// and skips the voice file.
			case R.id.voice_del:// 录音删除
				if (pb_Play.isShown()) {
					pb_Play.setVisibility(View.GONE);
					btn_voice_del.setVisibility(View.GONE);
					recordVoiceView.RECODE_STATE = 0;
				}
				break;
			case R.id.send_Btn_video:// 选择视频
				Intent intentFromGallery = new Intent();
				// 设置文件类型
				intentFromGallery.setType("video/*");
				intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intentFromGallery, VIDEO_REQUEST_CODE);
				break;
			// Opens videoPath in an external viewer. setDataAndType sets both the URI and the
			// type, replacing the earlier setType.
			case R.id.send_imglay:// 播放视频
				Uri uri = Uri.parse(videoPath);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				it.setType("video/*");
				it.setDataAndType(uri, "video/*");
				startActivity(it);
				break;
			// Hiding the thumbnail is what drops the video from the upload, because upAllFiles
			// checks imgbtn_video.isShown().
			case R.id.video_del://视频删除
				imgbtn_video.setVisibility(View.GONE);
				btn_video_del.setVisibility(View.GONE);
				videoPath = "";
				break;

			case R.id.send_btn_fj:
				Intent intentFile = new Intent(WActSendZwzs.this,
						ActFileManager.class);
				startActivityForResult(intentFile, FILE_REQUEST_CODE);
				break;
			
			default:
				break;
			}
		}
	};
	private HorizontalListView img_hlist;
	private Button btn_video;//选择视频
	private ImageButton btn_video_del;
	private HorizontalListView hv_fileList;
	private SendFilesListAdp sflistAdp;
	private ImgListAdp imgListAdp;
	
	// 图片
	private ArrayList<ImageData> imgList;
	/**
	 * Cleared by the dismiss listener in addImage, so each call rebuilds the dialog with options
	 * that match the current imgList.
	 */
	private AlertDialog imgdialog;
	private ArrayList<File> filesList;

	private static final int CAMERA_REQUEST_CODE = 101;
	private static final int VIDEO_REQUEST_CODE = 103;
	private static final int FILE_REQUEST_CODE = 104;
	private static final int IMGMAX_NUM = 3;
	/**
	 * Shows a chooser for camera and gallery. A video option is added only when canVideo is true
	 * and imgList holds no "addvideo" tile, which keeps a post to at most one video tile.
	 */
	private void addImage(final boolean canVideo) {
		
		boolean has=false;
		for (ImageData id : imgList) {
			if(id!=null){
				Log.v(TAG, "id.imgaddr == " + id.imgaddr);
				if ("addvideo".equals(id.imgaddr)) {
					has=true;
				}
			}
			
		}
		
		String[] sel = new String[] { "相机", "相册"};
		if(canVideo&&!has)
			sel= new String[] { "相机", "相册", "视频"};
		if(imgdialog == null){
			imgdialog = new AlertDialog.Builder(WActSendZwzs.this).setItems(sel, new DialogInterface.OnClickListener() {  
		    	@Override  
		        public void onClick(DialogInterface dialog, int which) {  
		    		Log.i(TAG, "witch == " + which); 
		    		switch (which) {
					// Index 0 takes a photo. If storage is mounted, a fresh file name is made and
					// the camera is told to write to appFilesPhoto; the CAMERA result then
					// compresses that same file. If storage is not mounted, the previous name is
					// kept.
					case 0://相机
						Intent intentFromCapture = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// 判断存储卡是否可用，存储照片文件
						if (Environment.getExternalStorageState()
								.equals(Environment.MEDIA_MOUNTED)) {
							localTempImageFileName = "";
							localTempImageFileName = String
									.valueOf((new Date()).getTime())
									+ ".jpg";
							intentFromCapture.putExtra(
									MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(
											WillingOXApp.appFilesPhoto,
											localTempImageFileName)));
						}
	
						startActivityForResult(
								intentFromCapture,
								CAMERA_REQUEST_CODE);
						break;
					// Index 1 picks an image; the result is handled under IMAGE_REQUEST_CODE.
					case 1://相册
						Intent intentFromGallery = new Intent();
						intentFromGallery.setAction(Intent.ACTION_PICK);
						intentFromGallery.setType("image/*");// 设置文件类型
						startActivityForResult(
								intentFromGallery,
								IMAGE_REQUEST_CODE);
						break;
					// Index 2 re-checks for a video tile when clicked. With none it opens the
					// video picker; otherwise it opens the file manager instead.
					case 2://视频
						if(canVideo){
							boolean has=false;
							for (ImageData id : imgList) {
								if(id!=null){
									Log.e(TAG, "id.imgaddr == " + id.imgaddr);
									if ("addvideo".equals(id.imgaddr)) {
										has=true;
									}
								}
								
							}
							if(!has){
								Intent intentFromVideo = new Intent();
								// 设置文件类型
								intentFromVideo.setType("video/*");
								intentFromVideo.setAction(Intent.ACTION_GET_CONTENT);
								startActivityForResult(intentFromVideo, VIDEO_REQUEST_CODE);
							}else{
								Intent intentFile = new Intent(WActSendZwzs.this,ActFileManager.class);
								startActivityForResult(intentFile, FILE_REQUEST_CODE);
							}
						}
					
						break;
					case 3://附件
						Intent intentFile = new Intent(WActSendZwzs.this,ActFileManager.class);
						startActivityForResult(intentFile, FILE_REQUEST_CODE);
						break;
					default:
						break;
					}
		    		 
		        }  
		    }).create();
		}
		// Dropping the reference on dismiss forces the next addImage call to build a new dialog.
		imgdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				imgdialog = null;
			}
		});
		// Prevents showing the same dialog twice on a quick double tap.
		if(!imgdialog.isShowing()){
			imgdialog.show();
		}
	}
	private String videoPath="";
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {// 根据返回请求码配对结果
		// A resultCode of -1 is Activity.RESULT_OK. All four receiver fields are replaced by the
		// picker's extras, and a null from a missing extra stays null.
		if (CONTACTS_REQUEST_CODE == requestCode && resultCode == -1) {
			
			toClassID="";
			toClassName="";
			toContactsID = "";
			toContactsName = "";
			
			toClassID = data.getStringExtra("toclassid");
			toClassName = data.getStringExtra("toclassName");
			toContactsID = data.getStringExtra("tocontactsid");
			toContactsName = data.getStringExtra("tocontactsName");
			
			String mToContactsNameS = "";
			// The class name is followed directly by the contact names, with no separator.
			// Example: class "C1" with no contacts gives one chip "C1"; no class with contacts
			// "a,b" gives chips "a" and "b"; if both are empty, one empty chip is added.
			if (toClassName == null || "".equals(toClassName)) {
				if (toContactsName == null) {
					mToContactsNameS = "";
				} else
					mToContactsNameS = toContactsName;
			} else {
				mToContactsNameS = toClassName + (toContactsName == null ? "" : toContactsName);
			}
			Log.e("返回的数据=======", mToContactsNameS);
			if (mToContactsNameS.length() == 0) {
				mAddReList.add("");
			} else {
				for (int i = 0; i < mToContactsNameS.split(",").length; i++) {
					mAddReList.add(mToContactsNameS.split(",")[i]);
				}
			}
			Log.e("返回mAddReList=======", "~" + mAddReList.size());
			System.out.println("toClassName:" + toClassName + "     toContactsName:" + toContactsName);
		} else if (IMAGE_REQUEST_CODE == requestCode && resultCode == -1) {//相册
			try {
				Uri selectedImage = data.getData();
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
				localTempImageFileName = "";
				localTempImageFileName = String.valueOf((new Date()).getTime()) + ".jpg";

				new CompressImageTask().execute(picturePath);
			} catch (Exception e) {
				Uri originalUri = data.getData(); //获取原图的Uri
				String path = originalUri.getPath();
				new CompressImageTask().execute(path);
				e.printStackTrace();
			}
		} else if (CAMERA_REQUEST_CODE == requestCode
				&& resultCode == -1) {//相机照片
			new CompressImageTask().execute(WillingOXApp.appFilesPhoto
					+ localTempImageFileName);
		} else if (VIDEO_REQUEST_CODE == requestCode && resultCode == -1) {//视频
			try {
				Uri selectedImage = data.getData();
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
				
				videoPath = picturePath;
				
				// A null imgList means a mode without an image strip (2 or 6), so the thumbnail
				// button and its delete button show the selection instead.
				if (imgList == null) {
					imgbtn_video.setVisibility(View.VISIBLE);
					btn_video_del.setVisibility(View.VISIBLE);
				} else {
					// When the image strip exists, one "addvideo" tile stands for the selected
					// video. Its real path is kept only in videoPath, which upAllFiles substitutes
					// at upload time.
					ImageData imdV = new ImageData();
					imdV.date = "";
					imdV.height = 80;
					imdV.widht = 80;
					imdV.imgaddr="addvideo";
					imdV.senderName = "李明";
					imdV.isLoacl = false;
					imdV.photoid = "1";
					imgList.add(imdV);
					imgListAdp.notifyDataSetChanged();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (FILE_REQUEST_CODE == requestCode && resultCode == -1) {//附件
			ArrayList<String> files = new ArrayList<String>();
			files = data.getStringArrayListExtra("filepath");// 根据请求码取消息中的值
			filesList.clear();
			for (int i = 0; i < files.size(); i++) {
				File file = new File(files.get(i));
				filesList.add(file);
			}
			sflistAdp.notifyDataSetChanged();
			
			Log.e(TAG, "filesList.size() ==" + filesList.size());
			List<ImageData> referenceList=new ArrayList<ImageData>();
			referenceList.addAll(imgList);
			for (int i = 0; i < referenceList.size(); i++) {
				if(referenceList.get(i).imgaddr.equals("addfujian")){
					imgList.remove(referenceList.get(i));
				}
			}
			for (int i = 0; i < filesList.size(); i++) {
				ImageData imdV = new ImageData();
				imdV.date = "";
				imdV.height = 80;
				imdV.widht = 80;
				imdV.imgaddr="addfujian";
				imdV.senderName = "李明";
				imdV.isLoacl = false;
				imdV.photoid = "1";
				imdV.fileName=filesList.get(i).getName();
				imgList.add(imdV);
			}
			imgListAdp.notifyDataSetChanged();

		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * Either 0 or 1, changed only through initSwirtchButton, and sent as the "open" form field.
	 */
	private int mWhere=0;// 是否公开，作为open参数上传
	/**
	 * Rebuilt by upAllFiles right before each upload and passed to NetWorkHelper as the file
	 * parts.
	 */
	private ArrayList<UpFormFiles> fileList;
	/**
	 * Posts to the personal-show endpoint. Attachments are gathered first, then userid, title,
	 * content and open are sent while the wait dialog is shown; the callbacks close that dialog.
	 */
	private void sendAddMyLog(String title, String content,String open) {
		String URI = WillingOXApp.URL + "mobileAp/addMyLog.shtml";
		if (!NetsHelper.checkConnection(this)) {// 测试网络连接
			Toast.makeText(this, "无网络,请检查网络是否打开!", 0).show();
		} else {
			upAllFiles(filecode);
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("userid", WillingOXApp.userData.userid);
			paramMap.put("title", title);
			paramMap.put("content", content);
			paramMap.put("open", open);
			waitingDialong(this, "正在发布自我展示...");// 等待对话框
			new NetWorkHelper(URI, paramMap, fileList, new NetWorkHelper.NetCallBack() {

				@Override
				public void onResponseSucceed(Header[] headers, String response) {
					progressDialog.dismiss();
					try {
						JSONObject jsonObject = new JSONObject(response);
						// A resultcode of 0 means success, and any other value is turned into a
						// message by NetWorkHelper.errorMsg. If the reply is not valid JSON, the
						// screen stays open with the wait dialog already closed and a toast says so.
						int resultcode = jsonObject.getInt("resultcode");
						if (resultcode != 0) {
							Toast.makeText(WActSendZwzs.this, NetWorkHelper.errorMsg(resultcode), 0).show();
						} else {
							Toast.makeText(WActSendZwzs.this, "发布我的展示成功", 0).show();
							// On success, the caller receives result code 11, a DYNAMIC_MYSHOW
							// broadcast tells listeners to refresh, and the screen closes through
							// exitAct.
							setResult(11);
							//通知我的展示刷新
							Intent intent = new Intent();
						    intent.setAction(StringUtls.DYNAMIC_MYSHOW);
						    getApplication().getApplicationContext().sendBroadcast(intent);
							exitAct();
						}

					} catch (JSONException e) {
						Toast.makeText(WActSendZwzs.this, "发布结果解析失败!", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}

				@Override
				public void onResponseFailed(String response) {
					// Transport failures close the wait dialog and show the helper's message
					// without leaving the screen.
					progressDialog.dismiss();
					Toast.makeText(WActSendZwzs.this, response, Toast.LENGTH_SHORT).show();
				}

			});
		}
	}

	/**
	 * 上传所有文件
	 * @param filecode
	 */
	private void upAllFiles(String filecode) {
		// 图片和视频、附件混合一块上传
		if (fileList == null)
			fileList = new ArrayList<UpFormFiles>();
		// Clearing first means a second send after a failed one does not upload the same files
		// twice.
		fileList.clear();

		// The standalone video thumbnail is visible only in modes without an image strip, so this
		// is the only route for a video in those modes.
		if (imgbtn_video.isShown()) {
			File file = new File(videoPath);
			UpFormFiles ufile = new UpFormFiles(file.getName(), file,
					"fileMap", "*/*");
			fileList.add(ufile);
			Log.e("WActSendMsg", "pb_video " + ufile.filename);
		}
		// The recording is always stored as appFilesVoice + "voice.mp3", so only that one clip is
		// ever uploaded.
		if (pb_Play.isShown()) {
			UpFormFiles ufile = new UpFormFiles("voice.mp3", new File(
					WillingOXApp.appFilesVoice + "voice.mp3"), "fileMap", "*/*");
			fileList.add(ufile);
			Log.e("WActSendMsg", "pb_Play i:  " + ufile.filename);
		}
		ImageData imgd;
		if (imgList != null) {
			// Index 0 is skipped; in jumpCode 7 it holds the add tile. Attachment tiles are
			// skipped because the filesList loop below uploads the real files. The "addvideo" tile
			// maps to videoPath, and any other entry's imgaddr is its local compressed image path.
			for (int i = 1; i < imgList.size(); i++) {
				if(!"addfujian".equals(imgList.get(i).imgaddr)){
					imgd = imgList.get(i);
					File file = new File("addvideo".equals(imgd.imgaddr)?videoPath:imgd.imgaddr);
					UpFormFiles ufile = new UpFormFiles(file.getName(), file,"fileMap", "*/*");
					fileList.add(ufile);
					Log.e("WActSendMsg", "imgd || video i:  " + ufile.filename);
				}
				
			}
		}
		if (filesList != null) {
			for (int i = 0; i < filesList.size(); i++) {
				File file = filesList.get(i);
				UpFormFiles ufile = new UpFormFiles(file.getName(), new File(
						file.getAbsolutePath()), "fileMap", "*/*");
				fileList.add(ufile);
				Log.e("WActSendMsg", "file i:  " + ufile.filename);
			}
		}
	}
	// 提交班级动态
	private void sendVideoOrLog(String title, String content) {

		// Posts a class zone entry for jumpCode 6. The video is required: without a visible
		// thumbnail, a toast appears and nothing is sent.
		String URI = WillingOXApp.URL + "mobileAp/addZoneLog.shtml";

		if (!NetsHelper.checkConnection(this)) {// 测试网络连接
			Toast.makeText(this, "无网络,请检查网络是否打开!", 0).show();
		} else {
			int flag = 0;
			if(jumpCode==6){
				flag=1;
				if (!imgbtn_video.isShown()) {
					Toast.makeText(this, "请添加视频后在上传!", 0).show();
					return;
				}
			}else if(jumpCode==7){
				flag=0;
			}
			upAllFiles(filecode);
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("userid", WillingOXApp.userData.userid);
			paramMap.put("classid", toClassID);
			paramMap.put("title", title);

			paramMap.put("content", content);
			// The type field is 1 when jumpCode is 6 and 0 otherwise.
			paramMap.put("type", flag+"");//班级视频为1，其余为0

			waitingDialong(this, "正在发送...");// 等待对话框
			for (UpFormFiles uff : fileList) {
				Log.v("WActSendMsg", "uff " + uff.filename);
			}
			new NetWorkHelper(URI, paramMap, fileList, new NetWorkHelper.NetCallBack() {

				@Override
				public void onResponseSucceed(Header[] headers, String response) {
					progressDialog.dismiss();
					try {
						JSONObject jsonObject = new JSONObject(response);
						int resultcode = jsonObject.getInt("resultcode");
						if (resultcode != 0) {
							Toast.makeText(WActSendZwzs.this, NetWorkHelper.errorMsg(resultcode), 0).show();
						} else {
							// On success, the helper's message for code 0 is shown, then the
							// "com.wox.datachange" broadcast tells class screens to refresh before
							// this one finishes.
							Toast.makeText(WActSendZwzs.this, NetWorkHelper.errorMsg(0), 0).show();

							// 成功时需要更新班级界面
							Intent intent = new Intent();
							intent.setAction("com.wox.datachange");
							sendBroadcast(intent);
							finish();
						}

					} catch (JSONException e) {
						Toast.makeText(WActSendZwzs.this, "发布结果解析失败!", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}

				@Override
				public void onResponseFailed(String response) {
					progressDialog.dismiss();
					Toast.makeText(WActSendZwzs.this, response, Toast.LENGTH_SHORT).show();
				}

			});
		}
	}

	/**
	 * Holds the same list object as mAddReList, so removing a chip here also removes the receiver
	 * from the activity's list.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final int pos = position;
			ViewHolder mHolder;
			if (convertView == null) {
				mHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.act_sendmsg_gridviewi_tem, null);
				mHolder.tv_addreceive = (TextView) convertView.findViewById(R.id.tv_addreceive);
				convertView.setTag(mHolder);
			} else {
				mHolder = (ViewHolder) convertView.getTag();
			}
			mHolder.tv_addreceive.setText(mAddResList.get(position));
			// Tapping a chip removes the receiver at that position and redraws the grid.
			mHolder.tv_addreceive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mAddResList.remove(pos);
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		class ViewHolder {
			private TextView tv_addreceive;
		}
	}

	/**
	 * Compresses the image at params[0] into appFilesPhoto + localTempImageFileName on a
	 * background thread, with the wait dialog shown from pre-execute until post-execute.
	 */
	class CompressImageTask extends AsyncTask<String, Integer, Boolean> {// 图片压缩操作

		@Override
		protected void onPreExecute() {
			waitingDialong(WActSendZwzs.this, "正在处理...");
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			return PictureUtil.getimage(params[0],
					WillingOXApp.appFilesPhoto + localTempImageFileName, 720,
					1280);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			// Only a successful compression adds a tile. imgaddr holds the full local path that
			// upAllFiles uploads, and userAvatar holds the bare file name. On failure, the dialog
			// simply closes.
			if (result) {
				ImageData imgdata = new ImageData();
				imgdata.isLoacl = true;
				imgdata.imgaddr = WillingOXApp.appFilesPhoto
						+ localTempImageFileName;
				imgdata.userAvatar = localTempImageFileName;
				imgList.add(imgdata);
				img_hlist.setVisibility(View.VISIBLE);
				imgListAdp.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Lists filesList by name, reading the activity's field directly, so changes made in
	 * onActivityResult appear after notifyDataSetChanged.
	 */
	public class SendFilesListAdp extends BaseAdapter {

		private LayoutInflater layoutInflator;

		public SendFilesListAdp(Context context) {
			layoutInflator = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// A null filesList is treated as empty, so the adapter can be attached before any file
			// is chosen.
			return filesList == null ? 0 : filesList.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final int pos = position;
			// Views are inflated only when none is recycled. Recycled views reuse the holder
			// stored in their tag.
			if (convertView == null) {
				ViewHolder vh = new ViewHolder();
				convertView = layoutInflator.inflate(R.layout.selectfilelist_item, null);
				vh.tv_name = (TextView) convertView.findViewById(R.id.file_name);
				vh.btn_del = (ImageButton) convertView.findViewById(R.id.file_imgBtn_del);
				convertView.setTag(vh);
			}
			ViewHolder vh = (ViewHolder) convertView.getTag();
			vh.tv_name.setText(filesList.get(position).getName());
			// The delete button removes the file at this row's position, which also drops it from
			// the next upAllFiles call.
			vh.btn_del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					filesList.remove(pos);
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView tv_name;
			ImageButton btn_del;
		}
	}

}
