/*
 * Composes and sends one kind of school message, picked by the integer "jumpCode" extra: student
 * comments, homework, notices, short messages, video-live posts or class logs. initView wires the
 * views, seeds the image strip with an "add" tile and, for some codes, fixes the receivers up
 * front. Buttons, the chooser dialog, the voice recorder and the contact pickers start other
 * activities, and onActivityResult folds their results into imgList, filesList, mAddReList and the
 * comma-separated toClassID/toContactsID strings. On send, the click handler calls sendPY,
 * sendVideoOrLog or sendWorkAndNotice. The last two first run upAllFiles, which rebuilds fileList
 * from the on-screen voice and video views, the image tiles and the chosen files, then hands it to
 * NetWorkHelper with the form fields.
 */
package com.qx.fchj150301.willingox.act.jxt.navfun;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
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

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.ActFileManager;
import com.qx.fchj150301.willingox.act.BaseActivity;
import com.qx.fchj150301.willingox.act.jxt.dynamic.space.WActGrageAndClass;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/************************************************************
 * 功能: 各种通知发送页面，包括文件上传
 ************************************************************/
public class WActSendMsg extends BaseActivity {

	/**
	 * Set to this activity in onCreate; AddReAdapter is built with it and toasts use it.
	 */
	private Context mContext;
	private String TAG = "WActSendMsg";
	/** 返回按钮 */
	private Button btn_left;
	/** 右侧按钮 */
	private Button btn_right;
	/** 标题 */
	private TextView tv_title;
	/** 添加联系人按钮 */
	private Button btn_addContacts;
	/** 发送按钮 */
	private Button btn_send;
	/** 消息标题 */
	private EditText et_title;
	/** 消息内容 */
	private EditText et_content;
	/** 发送语音按钮 */
	private Button btn_voice;
	/** 发送视频按钮 */
	private Button btn_video;
	/** 回放控件 */
	private PlayVoiceView pb_Play;
	/** 回放控件删除按钮 */
	private ImageButton btn_voice_del;
	/** 录音view控件 */
	private RecordVoiceView recordVoiceView;
	/** 语音播放器 */
	private MediaPlayers mediaPlayer;
	/** 标题布局 */
	private LinearLayout linearlayout_titile;
	/** 标题下方的分割线 */
	private View view_titile;
	private GridView gridView_addreceiver;
	/**
	 * Chip labels for the receiver grid. AddReAdapter keeps the same list object, so its removals
	 * are seen here. Class names come before contact names, and the chip delete handler relies on
	 * that order to find the matching ID.
	 */
	private List<String> mAddReList = new ArrayList<String>();
	private AddReAdapter mAddAdapter;

	/** 添加附件按钮 */
	private Button btn_Attachment;
	/** 显示视频 */
	private ImageButton imgbtn_video;
	/** 删除视频按钮 */
	private ImageButton btn_video_del;
	/** 图片列表 */
	private HorizontalListView img_hlist;
	/**
	 * Tiles of the image strip. Index 0 is the "add" tile placed by initView. Later entries are
	 * compressed photo paths, "addvideo" marker tiles standing for videoPath, or "addfujian" tiles
	 * naming attachments. upAllFiles starts at index 1 for this reason.
	 */
	private ArrayList<ImageData> imgList;
	private ImgListAdp imgListAdp;
	/** 附件列表 */
	private HorizontalListView hv_fileList;

	/**
	 * Files returned by the file manager. The list is replaced on each file result, drawn by
	 * SendFilesListAdp and uploaded by upAllFiles after the image tiles.
	 */
	private ArrayList<File> filesList;
	private SendFilesListAdp sflistAdp;

	/** 当前界面跳转标记 */
	private int jumpCode;
	// 1 短信通知(学生) 2 评语(学生) 3 作业(班级) 4 短信(教师) 5短信（家长） 6 视频直播 7 班级日志
	private String toClassName;
	/**
	 * Comma-separated display names of the chosen contacts; split into chips.
	 */
	private String toContactsName;
	/**
	 * Comma-separated receiver IDs, empty when none. The send handler refuses to send when both
	 * this and toClassID are empty.
	 */
	private String toContactsID = "";
	/**
	 * Comma-separated class IDs. For class-log or video-live senders with usertype 0 it is preset
	 * to the user's own class.
	 */
	private String toClassID = "";

	/** 选择视频 */
	private static final int VIDEO_REQUEST_CODE = 103;

	/** 发送文件 */
	private static final int FILE_REQUEST_CODE = 104;

	// 表单要提交的文件
	private ArrayList<UpFormFiles> fileList;

	private String filecode = "";

	/** 最多上传文件个数 */
	private static final int IMGMAX_NUM = 5;
	/**
	 * 相机
	 */
	private static final int CAMERA_REQUEST_CODE = 101;
	/**
	 * 本地相册选择图片
	 */
	private static final int IMAGE_REQUEST_CODE = 100;
	/**
	 * 通讯录 选择联系人
	 */
	private static final int CONTACTS_REQUEST_CODE = 300;
	/**
	 * 拍照的照片存储位置
	 */
	private String localTempImageFileName = "";
	/**
	 * 发送视频地址
	 */
	private String videoPath = "";

	/**
	 * Cached chooser dialog. The dismiss listener nulls it, so the next addImage builds it again
	 * with options that match the current tiles.
	 */
	private AlertDialog imgdialog;

	/**
	 * initView must run after setContentView, because every findViewById in it needs the inflated
	 * layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_sendmsg);
		mContext = this;
		initView();

	}

	/**
	 * onActivityResult runs before onResume, so building a new adapter here makes the grid show
	 * chips added by the contact picker.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mAddAdapter = new AddReAdapter(mContext, mAddReList);
		gridView_addreceiver.setAdapter(mAddAdapter);
	}

	/**
	 * Stops playback and frees the player before the activity goes away.
	 */
	@Override
	protected void onDestroy() {
		if (mediaPlayer != null) {
			mediaPlayer.stopPlay();
			mediaPlayer.release();
		}
		super.onDestroy();
	}

	private void initView() {
		btn_left = (Button) findViewById(R.id.title_btn_left);
		btn_right = (Button) findViewById(R.id.title_btn_right);
		tv_title = (TextView) findViewById(R.id.title_tv_text);
		String title = getIntent().getStringExtra("title");
		tv_title.setText(title);
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(ocl);

		// A missing extra defaults to 1, the student short-message mode.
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

		linearlayout_titile = (LinearLayout) findViewById(R.id.linearlayout_titile);
		view_titile = findViewById(R.id.view_titile);
		gridView_addreceiver = (GridView) findViewById(R.id.gridView_addreceiver);
		send_btn_cancel = (Button) findViewById(R.id.send_btn_cancel);
		send_btn_cancel.setOnClickListener(ocl);
		
		btn_addContacts.setOnClickListener(ocl);
		btn_send.setOnClickListener(ocl);
		btn_video_del.setOnClickListener(ocl);
		btn_video.setOnClickListener(ocl);
		btn_Attachment.setOnClickListener(ocl);
		imgbtn_video.setOnClickListener(ocl);
		btn_voice_del.setOnClickListener(ocl);

		pb_Play.setVisibility(View.GONE);
		btn_voice_del.setVisibility(View.GONE);
		img_hlist.setVisibility(View.GONE);

		// 播放音频
		mediaPlayer = new MediaPlayers();

		// 启动录音功能
		recordVoiceView = new RecordVoiceView(this);
		// Playback, deletion and upload all use the single fixed file voice.mp3 under
		// appFilesVoice. A finished recording shows the play bubble, and while the bubble is shown
		// upAllFiles attaches that file.
		recordVoiceView.setCallBack(new RecordVoiceView.GRecordedCallBack() {

			@Override
			public void onComplete() {
				pb_Play.setVisibility(View.VISIBLE);
				pb_Play.setOnPlayClike(new PlayVoiceView.onPlayClike() {
					@Override
					public void onPlayClike(boolean isplay) {
						// 需把播放的回调给mediaPlayer一下
						mediaPlayer.onMPCallBack = pb_Play;
						// The bubble is set as the player's callback before each play request, so
						// the player reports to the view currently on screen.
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

		// Press starts recording, release stops it, and a system cancel drops it. Returning false
		// leaves the Button's own touch handling in place, and because the button is clickable it
		// takes the DOWN event, so MOVE and UP keep reaching this listener.
		btn_voice.setOnTouchListener(new View.OnTouchListener() {
			int y = 0;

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
				case MotionEvent.ACTION_MOVE:
					Log.e(TAG, "event..getX() == " + event.getX());
					Log.e(TAG, "event..getY() == " + event.getY());
					// getY is measured from the button's top edge, so the absolute value catches
					// drags both upward and downward. A finger 200 px above the button gives y =
					// 200 > 150, which cancels the recording.
					y = (int) Math.abs(event.getY());
					Log.e(TAG, "y == " + y);

					// 手指移开按钮较远时取消录音
					if (y > 150) {
						recordVoiceView.cancelRecordVoice();
					}
					break;
				default:
					break;
				}

				return false;
			}

		});

		// 评语处隐藏标题和标题背景
		if (jumpCode == 2) {
			linearlayout_titile.setVisibility(View.GONE);
			view_titile.setVisibility(View.GONE);
		} else {
			linearlayout_titile.setVisibility(View.VISIBLE);
			view_titile.setVisibility(View.VISIBLE);
		}
		img_hlist.setVisibility(View.VISIBLE);
		imgList = new ArrayList<ImageData>();
		// The placeholder tile that opens the chooser is marked by imgaddr "add". Its other fields
		// are fixed filler values.
		ImageData imdV = new ImageData();
		imdV.date = "";
		imdV.height = 80;
		imdV.widht = 80;
		imdV.imgaddr = "add";
		imdV.senderName = "张三";
		imdV.isLoacl = false;
		imdV.photoid = "1";
		imgList.add(imdV);

		imgListAdp = new ImgListAdp(this, imgList, 1);
		imgListAdp.isDelVisib = true;
		img_hlist.setAdapter(imgListAdp);
		// Only the "add" tile reacts. size - 1 counts the real tiles: with the add tile plus five
		// others, 6 - 1 = 5 reaches IMGMAX_NUM, so a toast is shown instead of the chooser.
		img_hlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageData imdVv = imgList.get(position);
				if (imdVv != null) {
					if ("add".equals(imdVv.imgaddr)) {
						if (imgList.size() - 1 >= IMGMAX_NUM) {
							Toast.makeText(WActSendMsg.this, "文件总共不能超过5个!",
									Toast.LENGTH_SHORT).show();
						} else {
							addImage(true);
						}
					}

				}
			}
		});

		hv_fileList.setVisibility(View.VISIBLE);
		filesList = new ArrayList<File>();
		sflistAdp = new SendFilesListAdp(this);
		hv_fileList.setAdapter(sflistAdp);
		// 短信(教师)时预先设置好发送对象
		if (jumpCode == 4) {
			if (WillingOXApp.userData.usertype == 0) {
				toContactsID = WillingOXApp.userData.userid;
				toContactsName = WillingOXApp.userData.realname;
			} else {
				toContactsID = willingOXApp.contacts.ID;
				toContactsName = willingOXApp.contacts.name;
			}
			
			// The names are split on commas into one chip each, so "A,B" gives the chips "A" and
			// "B". toClassID stays empty in this mode.
			for (int i = 0 ; i < toContactsName.split(",").length; i++) {
				mAddReList.add(toContactsName.split(",")[i]);
			}

			btn_addContacts.setClickable(false);
			btn_addContacts.setVisibility(View.GONE);
		}

		// Only usertype 0 gets a fixed class here, shown as the chip "本班". Other users keep the
		// button and pick classes through WActGrageAndClass.
		if (jumpCode == 6 || jumpCode == 7) {// 视频直播或班级日志
			if (WillingOXApp.userData.usertype == 0) {
				toClassID = WillingOXApp.userData.classid;
				mAddReList.add("本班");
				btn_addContacts.setClickable(false);
				btn_addContacts.setVisibility(View.GONE);
			}
		}

		// The separate attachment button is hidden; attachments are picked through the chooser's
		// 附件 item.
		btn_Attachment.setVisibility(View.GONE);
	}

	/**
	 * Builds the chooser. When no "addvideo" tile exists and canVideo is true, it offers camera,
	 * album, video and attachment. Otherwise it offers camera, album and attachment.
	 */
	private void addImage(final boolean canVideo) {
		// 是否能选择视频
		boolean has = false;
		for (ImageData id : imgList) {
			if (id != null) {
				Log.v(TAG, "id.imgaddr == " + id.imgaddr);
				if ("addvideo".equals(id.imgaddr)) {
					has = true;
				}
			}
		}
		String[] sel = { "相机", "相册", "附件" };
		if (canVideo && !has) {
			sel = new String[] { "相机", "相册", "视频", "附件" };
		}

		if (imgdialog == null) {
			imgdialog = new AlertDialog.Builder(this).setItems(sel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent;
							Log.i(TAG, "witch == " + which);
							// Item indices depend on which list was built. Case 2 scans imgList
							// again: with no video tile it opens the video picker, and when a
							// video tile exists it opens the file manager, which matches the
							// three-item list where index 2 is 附件.
							switch (which) {
							// 启动相机action
							case 0:
								intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// The camera's output file is named "<current millis>.jpg" inside
								// appFilesPhoto, and only when external storage is mounted. The
								// name stays in localTempImageFileName for the camera result
								// branch, which compresses that same path.
								if (Environment.getExternalStorageState()
										.equals(Environment.MEDIA_MOUNTED)) {
									localTempImageFileName = "";
									localTempImageFileName = String
											.valueOf((new Date()).getTime())
											+ ".jpg";
									intent.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(
													WillingOXApp.appFilesPhoto,
													localTempImageFileName)));
								}
								startActivityForResult(intent,
										CAMERA_REQUEST_CODE);
								break;

							// 启动相册intent
							case 1:
								intent = new Intent();
								intent.setAction(Intent.ACTION_PICK);
								intent.setType("image/*");
								startActivityForResult(intent,
										IMAGE_REQUEST_CODE);
								break;

							case 2:
								if (canVideo) {// 发送视频直播
									boolean has2 = false;
									for (ImageData id : imgList) {
										if (id != null) {
											Log.e(TAG, "id.imgaddr == "
													+ id.imgaddr);
											if ("addvideo".equals(id.imgaddr)) {
												has2 = true;
											}
										}
									}
									if (!has2) {
										intent = new Intent();
										intent.setType("video/*");
										intent.setAction(Intent.ACTION_GET_CONTENT);
										startActivityForResult(intent,
												VIDEO_REQUEST_CODE);
									} else {
										// 已有视频时此项为附件
										Intent it = new Intent(
												WActSendMsg.this,
												ActFileManager.class);
										startActivityForResult(it,
												FILE_REQUEST_CODE);
									}
								}
								break;
							case 3:
								Intent it = new Intent(WActSendMsg.this,
										ActFileManager.class);
								startActivityForResult(it, FILE_REQUEST_CODE);
								break;
							}
						}
					}).create();
		}
		// The listener is set on every call. Clearing the field on dismiss makes the next call
		// rebuild the dialog rather than reuse stale items.
		imgdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				imgdialog = null;
			}
		});
		// Guards against showing the cached dialog twice if the tile is tapped again while it is
		// open.
		if (!imgdialog.isShowing()) {
			imgdialog.show();
		}

	}

	/**
	 * True if any tile is the video marker. sendVideoOrLog uses it to accept a video picked
	 * through the chooser.
	 */
	private boolean hasVideoTile() {
		for (ImageData id : imgList) {
			if (id != null && "addvideo".equals(id.imgaddr)) {
				return true;
			}
		}
		return false;
	}

	private Button send_btn_cancel;

	/**
	 * Each branch runs only for RESULT_OK. A cancelled picker leaves the state as it was, apart
	 * from the chips that the add-receiver click cleared first.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (CONTACTS_REQUEST_CODE == requestCode && resultCode == Activity.RESULT_OK) {
			
			// All four receiver fields are reset so values from an earlier pick never mix with
			// this one. Missing extras then come back as null.
			toClassID = "";
			toClassName = "";
			toContactsID = "";
			toContactsName = "";
			
				toClassID = data.getStringExtra("toclassid");
				toClassName = data.getStringExtra("toclassName");
				toContactsID = data.getStringExtra("tocontactsid");
				toContactsName = data.getStringExtra("tocontactsName");
				
				String mToContactsNameS;
				// An empty or missing class name means only contacts were picked. Otherwise the
				// class names and the contact names are joined with no separator before splitting,
				// as the picker ends every name with a comma. For example, "A," and "B,C," give the
				// chips "A", "B" and "C".
				if (toClassName == null || "".equals(toClassName)) {// 只选联系人
					if (toContactsName == null) {
						mToContactsNameS = "";
					} else {
						mToContactsNameS = toContactsName;
					}
					
				} else {

					mToContactsNameS = (toClassName)
							+ (toContactsName == null ? "" : toContactsName);
				}
				Log.e("返回的数据=======", mToContactsNameS);
				// When both name strings are empty, a single blank chip is added.
				if (mToContactsNameS.length() == 0) {
					mAddReList.add("");
				} else {
					// String.split drops trailing empty strings, so "A,B," yields exactly the two
					// chips "A" and "B".
					for (int i = 0 ; i < mToContactsNameS.split(",").length; i++) {
						mAddReList.add(mToContactsNameS.split(",")[i]);
					}
				}
				Log.e("返回mAddReList=======", "~" + mAddReList.size());
				System.out.println("toClassName:" + toClassName + "     toContactsName:" + toContactsName);	
		}
		// The gallery Uri is resolved to a file path through the MediaStore DATA column, and the
		// cursor is closed in finally. A fresh millis-based name is then chosen for the compressed
		// copy.
		if (IMAGE_REQUEST_CODE == requestCode && resultCode == Activity.RESULT_OK) {
			try {
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = this.getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				String picturePath;
				try {
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					picturePath = cursor.getString(columnIndex);
				} finally {
					cursor.close();
				}
				// 执行压缩操作，生成新的图片，并显示
				localTempImageFileName = "";
				localTempImageFileName = String
						.valueOf((new Date()).getTime()) + ".jpg";
				new CompressImageTask().execute(picturePath);
			} catch (Exception e) {
				// If the lookup throws, for example when query returns a null cursor, the path
				// part of the Uri is used instead. Note that localTempImageFileName is not renewed
				// on this path.
				Uri originalUri = data.getData();
				String path = originalUri.getPath();
				new CompressImageTask().execute(path);
				e.printStackTrace();
			}
		} else if (CAMERA_REQUEST_CODE == requestCode
				&& resultCode == Activity.RESULT_OK) {
			// 执行压缩操作，生成新的图片，并显示
			new CompressImageTask().execute(WillingOXApp.appFilesPhoto
					+ localTempImageFileName);
		} else if (VIDEO_REQUEST_CODE == requestCode
				&& resultCode == Activity.RESULT_OK) {
			// The video's path is stored in videoPath, and a marker tile "addvideo" is appended
			// rather than the path itself. upAllFiles swaps the marker for videoPath when it
			// uploads.
			try {
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = this.getContentResolver().query(selectedImage,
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
				ImageData imdV = new ImageData();
				imdV.date = "";
				imdV.height = 80;
				imdV.widht = 80;
				imdV.imgaddr = "addvideo";
				imdV.senderName = "张三";
				imdV.isLoacl = false;
				imdV.photoid = "1";
				imgList.add(imdV);
				imgListAdp.notifyDataSetChanged();
			} catch (Exception e) {
				// On failure no tile is added and videoPath keeps its previous value.
				Toast.makeText(mContext, "无法读取所选视频!", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		} else if (FILE_REQUEST_CODE == requestCode
				&& resultCode == Activity.RESULT_OK) {
			List<File> fileList = new ArrayList<File>();
			ArrayList<String> filePath = data.getStringArrayListExtra("filepath");
			// The new pick replaces earlier attachments rather than adding to them.
			filesList.clear();
			
			for (int i=0; i < filePath.size(); i++) {
				File file = new File(filePath.get(i));
				filesList.add(file);
			}
			
			Log.e(TAG, "imgList.size() 1==" + imgList.size());
			
			// 先移除已有的附件项
			List<ImageData> referenceList = new ArrayList<ImageData>();
			referenceList.addAll(imgList);
			for (int i = 0; i < referenceList.size(); i++) {
				if (referenceList.get(i).imgaddr.equals("addfujian")) {
					imgList.remove(referenceList.get(i));
				}
			}

			Log.e(TAG, "imgList.size() 2==" + imgList.size());

			// Five tiles means the add tile plus four real ones, and two more files would make six
			// uploads. This exact combination drops the picked files and returns before any
			// attachment tile is added.
			if (imgList.size() == 5 && filesList.size() == 2) {
				Toast.makeText(mContext, "由于最多可上传5个文件，所以现在只能选择一个附件", Toast.LENGTH_LONG).show();
				filesList.clear();
				imgListAdp.notifyDataSetChanged();
				sflistAdp.notifyDataSetChanged();
				return;
			}
			
			// One "addfujian" tile per file shows its name in the strip. upAllFiles skips these
			// tiles and uploads filesList directly, so each attachment is sent once.
			for (int i = 0; i < filesList.size(); i++) {
				ImageData imdV = new ImageData();
				imdV.date = "";
				imdV.height = 80;
				imdV.widht = 80;
				imdV.imgaddr = "addfujian";
				imdV.senderName = "张三";
				imdV.isLoacl = false;
				imdV.photoid = "1";
				imdV.fileName = filesList.get(i).getName();
				imgList.add(imdV);
			}

			
			imgListAdp.notifyDataSetChanged();
		}

		// Forwarded for every request code, including ones not handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 发送评语
	 * 
	 * @param content
	 */
	private void sendPY(String content) {
		// Comments carry no files. Only userid, the contact IDs as "toid" and the text are posted.
		// Resultcode 0 closes the screen through exitAct; any other code shows NetWorkHelper's
		// message for it.
		if (!NetsHelper.checkConnection(this)) {
			Toast.makeText(this, "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
			return;
		}
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid",
				WillingOXApp.userData.userid));
		params.add(new BasicNameValuePair("toid", toContactsID));
		params.add(new BasicNameValuePair("content", content));
		waitingDialong(this, "正在发送...");
		new NetWorkHelper(
				WillingOXApp.URL + "mobileAp/sendStudentComment.shtml", params,
				new NetWorkHelper.NetCallBack() {
					@Override
					public void onResponseSucceed(Header[] headers,
							String response) {
						// The waiting dialog is dismissed first in both callbacks, so it never
						// outlives the request.
						progressDialog.dismiss();
						try {
							JSONObject json = new JSONObject(response);
							int resultcode = json.getInt("resultcode");
							if (resultcode != 0) {
								Toast.makeText(WActSendMsg.this,
										NetWorkHelper.errorMsg(resultcode),
										Toast.LENGTH_SHORT).show();
							} else {
								exitAct();
							}
						} catch (JSONException e) {
							Toast.makeText(WActSendMsg.this, "发送结果解析失败!",
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}

					@Override
					public void onResponseFailed(String response) {
						progressDialog.dismiss();
						Toast.makeText(WActSendMsg.this, response,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 发布通知,作业,消息
	 * 
	 * @param title
	 * @param content
	 */
	private void sendWorkAndNotice(String title, String content) {
		// Sends homework, notices and short messages with attachments, posting both classid and
		// ids, so either receiver kind can be filled.
		if (!NetsHelper.checkConnection(this)) {
			Toast.makeText(this, "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
			return;
		}
		// 消息类型 0:作业 1:短信通知 3:短信 10:班级通知
		int flag = 0;
		// jumpCode maps to msgtype as 1→1, 3→0, 4→3 and 5→10. Any other code keeps 0.
		if (jumpCode == 1) {// 短信通知(学生)
			flag = 1;
		} else if (jumpCode == 3) {// 作业(班级)
			flag = 0;

		} else if (jumpCode == 4) {// 短信(教师)
			flag = 3;
		} else if (jumpCode == 5) {// 班级通知
			flag = 10;
		}
		// fileList must be rebuilt before the request is built, so the upload matches what is on
		// screen at the moment of sending.
		upAllFiles(filecode);

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("userid", WillingOXApp.userData.userid);
		paramMap.put("classid", toClassID);
		paramMap.put("ids", toContactsID);
		paramMap.put("msgtitle", title);
		paramMap.put("content", content);
		paramMap.put("msgtype", flag + "");

		waitingDialong(this, "正在发送...");
		new NetWorkHelper(WillingOXApp.URL
				+ "mobileAp/sendUserMessage.shtml", paramMap, fileList,
				new NetWorkHelper.NetCallBack() {
					@Override
					public void onResponseSucceed(Header[] headers,
							String response) {
						progressDialog.dismiss();
						try {
							JSONObject json = new JSONObject(response);
							int resultcode = json.getInt("resultcode");
							if (resultcode != 0) {
								Toast.makeText(WActSendMsg.this,
										NetWorkHelper.errorMsg(resultcode),
										Toast.LENGTH_SHORT).show();
							} else {
								exitAct();
							}
						} catch (JSONException e) {
							Toast.makeText(WActSendMsg.this, "发送结果解析失败!",
									Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}

					@Override
					public void onResponseFailed(String response) {
						progressDialog.dismiss();
						Toast.makeText(WActSendMsg.this, response,
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * onPreExecute shows the waiting dialog on the UI thread. doInBackground writes the compressed
	 * copy, and onPostExecute dismisses the dialog and adds a tile only on success.
	 */
	class CompressImageTask extends AsyncTask<String, Integer, Boolean> {

		public CompressImageTask() {
			super();
		}

		@Override
		protected void onPreExecute() {
			waitingDialong(WActSendMsg.this, "正在处理...");
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// The output path is read from localTempImageFileName, so callers set that field
			// before execute, as both photo branches do. The 720 and 1280 bounds are passed
			// through to PictureUtil.getimage.
			return PictureUtil.getimage(params[0], WillingOXApp.appFilesPhoto
					+ localTempImageFileName, 720, 1280);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progressDialog.dismiss();
			if (result) {
				ImageData imgdata = new ImageData();
				// isLoacl marks a file on the device. imgaddr holds the full path that upAllFiles
				// uploads, and userAvatar keeps only the file name.
				imgdata.isLoacl = true;
				imgdata.imgaddr = WillingOXApp.appFilesPhoto+ localTempImageFileName;
				imgdata.userAvatar = localTempImageFileName;
				imgList.add(imgdata);
				img_hlist.setVisibility(View.VISIBLE);
				imgListAdp.notifyDataSetChanged();
			}
			super.onPostExecute(result);
		}
	}

	/** 上传所有文件数据 */
	private void upAllFiles(String filecode) {
		// 发送数据
		if (fileList == null) {
			// Created lazily on the first send and cleared on every call, so sending twice never
			// duplicates parts.
			fileList = new ArrayList<UpFormFiles>();
		}
		fileList.clear();
		// isShown is true only when the view and all its ancestors are visible, so the video goes
		// up only while its preview button is displayed.
		if (imgbtn_video.isShown()) {
			File file = new File(videoPath);
			UpFormFiles ufile = new UpFormFiles(file.getName(), file,
					"fileMap", "*/*");
			fileList.add(ufile);
			Log.e("WActSendMsg", "pb_video " + ufile.filename);
		}

		// The recording is attached only while its play bubble is on screen; deleting it hides the
		// bubble and so drops it from the upload.
		if (pb_Play.isShown()) {
			UpFormFiles ufile = new UpFormFiles("voice.mp3", new File(
					WillingOXApp.appFilesVoice + "voice.mp3"), "fileMap", "*/*");
			fileList.add(ufile);
			Log.e("WActSendMsg", "pb_Play i:  " + ufile.filename);
		}
		Log.e(TAG, "imgList.size() 4==" + imgList.size());
		// Starts at 1 to skip the "add" tile. For [add, photo, addvideo, addfujian] it adds the
		// photo's path and videoPath, and skips the attachment tile.
		for (int i = 1; i < imgList.size(); i++) {
			if (!"addfujian".equals(imgList.get(i).imgaddr)) {
				// 图片或视频
				ImageData imgd = imgList.get(i);
				File file = new File(
						"addvideo".equals(imgd.imgaddr) ? videoPath : imgd.imgaddr);
				UpFormFiles ufile = new UpFormFiles(file.getName(), file,
						"fileMap", "*/*");
				fileList.add(ufile);
				Log.e("WActSendMsg", "imgd || video i:  " + ufile.filename);
			}
		}
		for (int i = 0; i < filesList.size(); i++) {
			File file = filesList.get(i);
			UpFormFiles ufile = new UpFormFiles(file.getName(), new File(
					file.getAbsolutePath()), "fileMap", "*/*");
			fileList.add(ufile);
			Log.e("WActSendMsg", "file i:  " + ufile.filename);
		}
	}

	/**
	 * 发布视频直播或班级日志
	 */
	private void sendVideoOrLog(String title, String content) {
		// Posts to addZoneLog with type 1 for video live and 0 for a class log. Only classid is
		// sent as the receiver.
		if (!NetsHelper.checkConnection(this)) {
			Toast.makeText(this, "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
		} else {
			// 类型 0社区班级日志 1视频直播类型
			int flag = 0;
			if (jumpCode == 6) {// 视频直播
				flag = 1;
				// Video live needs a video, either from the preview button or from a marker tile;
				// otherwise nothing is uploaded.
				if (!imgbtn_video.isShown() && !hasVideoTile()) {
					// Duration 0 is Toast.LENGTH_SHORT.
					Toast.makeText(this, "请添加视频后在上传!", 0).show();
					return;
				}
			} else if (jumpCode == 7) {// 班级日志
				flag = 0;
			}
			upAllFiles(filecode);

			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("userid", WillingOXApp.userData.userid);
			paramMap.put("classid", toClassID);
			paramMap.put("title", title);
			paramMap.put("content", content);
			paramMap.put("type", flag + "");

			waitingDialong(this, "正在发送...");

			for (UpFormFiles uff : fileList) {
				Log.e("WActSendMsg", "uff " + uff.filename);
			}
			new NetWorkHelper(WillingOXApp.URL
					+ "mobileAp/addZoneLog.shtml", paramMap, fileList,
					new NetWorkHelper.NetCallBack() {
						@Override
						public void onResponseSucceed(Header[] headers,
								String response) {
							progressDialog.dismiss();
							try {
								JSONObject json = new JSONObject(response);
								int resultcode = json.getInt("resultcode");
								if (resultcode != 0) {
									Toast.makeText(WActSendMsg.this,
											NetWorkHelper.errorMsg(resultcode),
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(
											WActSendMsg.this,
											NetWorkHelper.errorMsg(0),
											Toast.LENGTH_SHORT).show();
									// On success this path, unlike the others, broadcasts
									// "com.wox.datachange" so that registered receivers can
									// reload, then calls finish rather than exitAct.
									Intent intent = new Intent();
									intent.setAction("com.wox.datachange");
									sendBroadcast(intent);
									finish();
								}
							} catch (JSONException e) {
								Toast.makeText(WActSendMsg.this, "发送结果解析失败!",
										Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}

						@Override
						public void onResponseFailed(String response) {
							progressDialog.dismiss();
							Toast.makeText(WActSendMsg.this, response,
									Toast.LENGTH_SHORT).show();
						}
					});

		}
	}

	/** 点击事件 */
	private View.OnClickListener ocl = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// One listener serves every button; the view ID picks the action.
			switch (v.getId()) {
			case R.id.send_btn_send:// 发送
				Log.v("WActSendMsg", "jumpCode == " + jumpCode);
				String content = et_content.getText().toString();
				String title = et_title.getText().toString();
				// Applies to every mode. Modes whose receiver is preset in initView pass it
				// without opening a picker.
				if ("".equals(toClassID) && "".equals(toContactsID)) {
					Toast.makeText(WActSendMsg.this, "没有选择接收者!",
							Toast.LENGTH_SHORT).show();
					return;
				}

				// Codes outside 1 to 7 pass the receiver check but send nothing.
				if (jumpCode == 2) {// 发送评语
					Log.v("WActSendMsg", "sendPY is called");
					sendPY(content);
				} else if (jumpCode == 6 || jumpCode == 7) {// 视频直播或者班级日志
					Log.v("WActSendMsg", "sendVideoOrLog is called");
					sendVideoOrLog(title, content);
				} else if (jumpCode == 1 || jumpCode == 3 || jumpCode == 4
						|| jumpCode == 5) {// 作业 短信通知 短信 班级通知
					Log.v("WActSendMsg", "sendWorkAndNotice is called");
					sendWorkAndNotice(title, content);
				}

				break;
			case R.id.send_btn_cancel:// 取消
				finish();
				break;
			// Chips are cleared before the picker opens; the contact branch of onActivityResult
			// fills them again from the returned names.
			case R.id.sent_btn_name:// 添加收信人
				mAddReList.clear();

				// Mode 5 opens the picker in teacher mode (jumpCode 5); all other contact modes
				// use student mode (1), and comments also pass "ispy". Modes 6 and 7 open the
				// class picker instead. Both use CONTACTS_REQUEST_CODE, so one result branch reads
				// the same four extras.
				if (jumpCode != 6 && jumpCode != 7) {
					Intent intent_1 = new Intent(WActSendMsg.this, WActContacts.class);
					if (jumpCode == 5) {
						intent_1.putExtra("jumpCode", 5);
						intent_1.putExtra("title", "选择教师");
					} else {
						intent_1.putExtra("jumpCode", 1);
						intent_1.putExtra("title", "选择学生");
					}
					intent_1.putExtra("isSelect", true);
					if (jumpCode == 2) {// 评语
						intent_1.putExtra("ispy", true);
					}
					startActivityForResult(intent_1, CONTACTS_REQUEST_CODE);
				}

				if (jumpCode == 6 || jumpCode == 7) { // 视频直播或班级日志选择班级
					Intent it = new Intent(WActSendMsg.this,
							WActGrageAndClass.class);
					it.putExtra("title", "选择班级");
					it.putExtra("jumpCode", 2);
					startActivityForResult(it, CONTACTS_REQUEST_CODE);
				}
				break;
			// Hiding the bubble is what removes the recording from the upload, because upAllFiles
			// checks pb_Play.isShown.
			case R.id.voice_del:// 删除音频
				if (pb_Play.isShown()) {
					pb_Play.setVisibility(View.GONE);
					btn_voice_del.setVisibility(View.GONE);
					recordVoiceView.RECODE_STATE = 0;
				}
				break;
			case R.id.send_Btn_video: // 发送视频
				Intent intentFromGallery = new Intent();
				intentFromGallery.setType("video/*");
				intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intentFromGallery, VIDEO_REQUEST_CODE);
				break;
			case R.id.send_btn_fj:
				Intent it = new Intent(WActSendMsg.this, ActFileManager.class);
				startActivityForResult(it, FILE_REQUEST_CODE);
				break;
			// setType on its own clears an Intent's data, so setDataAndType is what leaves both
			// the video Uri and the type set.
			case R.id.send_imglay:
				Uri uri = Uri.parse(videoPath);
				Intent it1 = new Intent("android.intent.action.VIEW", uri);
				it1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				it1.setType("video/*");
				it1.setDataAndType(uri, "video/*");
				startActivity(it1);
				break;
			// Hiding the preview drops the video from upAllFiles, and clearing videoPath forgets
			// the file.
			case R.id.video_del:
				imgbtn_video.setVisibility(View.GONE);
				btn_video_del.setVisibility(View.GONE);
				videoPath = "";
				break;
			case R.id.title_btn_left: // 返回
				exitAct();
				break;
			}
		}
	};

	/** The comma-ended ID list without its n-th ID. */
	private static String withoutId(String ids, int n) {
		StringBuilder sb = new StringBuilder();
		String[] split = ids.split(",");
		for (int i = 0; i < split.length; i++) {
			// Drops the n-th piece and any empty pieces, and ends each kept ID with a comma.
			// "3,7,9," with n = 1 gives "3,9,". An n past the end returns every ID unchanged.
			if (i != n && split[i].length() > 0) {
				sb.append(split[i]).append(",");
			}
		}
		return sb.toString();
	}

	/**
	 * Shows one chip per receiver name. The list reference is shared with the activity, so a chip
	 * removed here is gone from mAddReList too.
	 */
	class AddReAdapter extends BaseAdapter {
		private Context mContext;
		private List<String> mAddResList;

		public AddReAdapter(Context mContext, List<String> mAddResList) {
			super();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// The listener captures this position. A recycled cell gets a new listener on every
			// getView, so a tap always acts on the cell's current position.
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

			// 接收者固定时不可点击删除
			if (jumpCode != 4 && jumpCode != 6 && jumpCode != 7) {
				mHolder.tv_addreceive.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The listener is set again on every getView call. A recycled view
						// therefore removes the item at its current position. The chips stand in
						// the order of the IDs, the classes' first, so the receiver goes with its chip.
						int classes = TextUtils.isEmpty(toClassID) ? 0 : toClassID.split(",").length;
						// Example: toClassID "c1," and toContactsID "s1,s2," give the chips [C, A,
						// B]. Tapping position 2 finds one class, so contact index 1 is removed,
						// leaving "s1,".
						if (pos < classes) {
							toClassID = withoutId(toClassID, pos);
						} else {
							toContactsID = withoutId(toContactsID, pos - classes);
						}
						mAddResList.remove(pos);
						notifyDataSetChanged();

					}
				});
			} else {
				mHolder.tv_addreceive.setClickable(false);
			}

			return convertView;
		}

		class ViewHolder {

			private TextView tv_addreceive;
		}

	}

	/**
	 * Lists the chosen attachments by file name and reads the activity's filesList directly, so
	 * every change to that list needs notifyDataSetChanged.
	 */
	public class SendFilesListAdp extends BaseAdapter {

		private LayoutInflater layoutInflator;

		public SendFilesListAdp(Context context) {
			layoutInflator = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Reports 0 rows before initView has created the list.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder vh = null;
			final int pos = position;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = layoutInflator.inflate(
						R.layout.selectfilelist_item, null);
				vh.tv_name = (TextView) convertView.findViewById(R.id.file_name);
				vh.btn_del = (ImageButton) convertView.findViewById(R.id.file_imgBtn_del);
				convertView.setTag(vh);
			}
			// The holder is read from the tag for both new and recycled views, so one path fills
			// the name and the delete button.
			vh = (ViewHolder) convertView.getTag();
			vh.tv_name.setText(filesList.get(position).getName());
			vh.btn_del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removes the file from filesList, which upAllFiles reads, so a deleted file
					// is left out of the next upload.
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
