/*
 * Builds and sends one post from this screen: a school notice, a comment, a circle entry or a
 * message, made of text, optional pictures or one video, and an optional voice clip. getIntentData
 * reads the launch extras and sets which rows are shown. onActivityResult collects pictures, video
 * thumbnails, receivers and templates into shared lists. send() checks the form, then either posts
 * at once or prepares files on another thread. Those files go through the field handler to a file
 * upload, and the post carries the same Bimp.filecode. The flag 1, 2 or 3 decides whether
 * quanziUp, tongzhiUp or sendPY makes the final request.
 */
package com.qx.fchj150301.willingox.views.acts;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.aliyun.demo.recorder.AliyunVideoRecorder;
import com.aliyun.struct.common.VideoQuality;
import com.aliyun.struct.recorder.CameraType;
import com.aliyun.struct.recorder.FlashType;
import com.aliyun.struct.snap.AliyunSnapVideoParam;
import com.bumptech.glide.Glide;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.imagepicker.bean.ImageItem;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.TXLMapKey;
import com.qx.fchj150301.willingox.tools.Bimp;
import com.qx.fchj150301.willingox.tools.DialogLoading;
import com.qx.fchj150301.willingox.tools.LogShow;
import com.qx.fchj150301.willingox.tools.MediaPlayers;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.TextNum;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.Tool;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.adapters.AdapterHelper;
import com.qx.fchj150301.willingox.tools.tool.adapters.GeneralAdapter;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.code.RequestCode;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.ui.CustomeGridView;
import com.qx.fchj150301.willingox.ui.PlayVoiceView;
import com.qx.fchj150301.willingox.ui.RecordVoiceView;
import com.qx.fchj150301.willingox.ui.custorviews.CustomCheckBox;
import com.qx.fchj150301.willingox.ui.photo.PhotoView;
import com.qx.fchj150301.willingox.videocompress.CompressListener;
import com.qx.fchj150301.willingox.videocompress.Compressor;
import com.qx.fchj150301.willingox.videocompress.InitListener;
import com.qx.fchj150301.willingox.views.acts.jxt.ActCZLCDatils;
import com.qx.fchj150301.willingox.views.acts.jxt.ActClass;
import com.qx.fchj150301.willingox.views.acts.jxt.ActStuPY;
import com.qx.fchj150301.willingox.views.acts.jxt.ActTemplateMSG;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * context, setText, exitAct and checkPermissions are used here but come from FBaseAct.
 */
public class ActFTZ extends FBaseAct implements View.OnClickListener {

    /**
     * These two request codes are matched in onActivityResult together with the result codes 1004
     * and 1005.
     */
    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_PREVIEW = 101;
    private EditText etName;
    private EditText etPhone;
    private EditText etCard;
    private EditText etBank;
    private EditText etBankPeople;
    private List<ImageItem> imageList = new ArrayList<>();
    private EditText etContent;
    private EditText etTitle;
    /**
     * Caps the number of grid cells in PicUPAdapter.getCount. It starts as the intent's max, drops
     * to 1 once a video is chosen or added, and goes back to imgMax when the photo option is
     * picked.
     */
    private int max;
    /**
     * Holds the intent's original max, so max can be restored after a video sets it to 1. It is
     * also the most photos the picker allows.
     */
    private int imgMax;
    private ImageButton ibDel;
    private RecordVoiceView recordVoiceView;
    private View sendVoice;
    /**
     * Server id of the uploaded voice clip. It stays null until the upload reply arrives, and the
     * delete button only acts when it is non-null and non-zero.
     */
    private Integer fileId;
    private GridView gridView;
    private PicUPAdapter adapter;
    private PlayVoiceView playVoic;
    /**
     * Read from the intent with -1 as the default. It picks the layout in getIntentData, picks the
     * post request in send() when type is 0, and is sent as msgtype by tongzhiUp.
     */
    private int typeid;
    /**
     * Read from the intent with 0 as the default. Any non-zero value sends the post through
     * quanziUp; the values 4 and 5 also show the contact fields.
     */
    private int type;
    private MediaPlayers mediaPlayer;
    private Compressor mCompressor;
    private EditText etAddress;
    /**
     * Receiver id from the intent. send() uses it as upIdsd when no receivers were picked.
     */
    private long ids;
    private int classid;
    /**
     * Shows the receiver row when type is non-zero, and is passed on to ActClass.
     */
    private boolean chose;
    private CustomeGridView receiverGridView;
    /**
     * classList, idsList and nameList are refilled together from the ActClass result (request 10).
     * They are passed back to ActClass as its current selection, and send() joins the first two
     * into comma strings.
     */
    private List<String> classList = new ArrayList<>();
    private List<String> idsList = new ArrayList<>();
    private List<String> nameList = new ArrayList<>();
    public GeneralAdapter<String> nameAdapter;
    private View mergency;
    private long userid;
    private TextView tv_moban;
    private boolean isPingyu;
    /**
     * Maps a thumbnail PNG path to its local video path. An imageList entry counts as a video
     * exactly when its path has a non-null value here.
     */
    private Map<String, String> vidoMap = new HashMap<>();
    /**
     * upIdsd and upClassids are set by send() before any upload starts. The handler's success
     * callback reads them later, so the post uses the receivers that were current at the tap.
     */
    private String upIdsd;
    private String upClassids;
    /**
     * The last photo selection. It is passed back to the picker as preselected media, so the
     * picker returns the whole set and onActivityResult replaces imageList rather than adding to
     * it.
     */
    private List<LocalMedia> mSelctedMedia = new ArrayList<>();
    private DialogLoading dialog;
    /**
     * Passed as tmptype to ActTemplateMSG. It stays 0 unless typeid 0, 1 or 2 sets it to 1, 2 or
     * 3.
     */
    private int templateType = 0;
    /**
     * The handler is created while the activity is being built on the main thread, so it is bound
     * to the main looper. Messages from the compressor listener in upVideo and from the worker
     * thread in upPicter are therefore handled where the dialog and views may be touched.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // what 0 means preparing the files failed: the compressor could not load or run, or
            // Bimp.getData threw. The post is dropped and the dialog closed.
            if (msg.what == 0) {
                dialog.dismiss();
                ToaShow.popupToast(context, "文件上传失败，请重试");
            } else if (msg.what == 1) {
                // what 1 carries the local paths to upload in obj and a flag in arg1. The flag
                // picks the follow-up post exactly as send() chose it: 1 calls quanziUp, 2 calls
                // tongzhiUp and 3 calls sendPY.
                List<String> list = (List<String>) msg.obj;
                int flag = msg.arg1;
                File[] files = new File[list.size()];
                boolean isnull = false;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) != null) {
                        // A single .mp4 path switches the whole batch to the video upload URL. For
                        // example, the upVideo list [thumb.png, clip.mp4] goes to the video URL,
                        // while a list of only picture paths from upPicter goes to the picture
                        // URL.
                        if (list.get(i).endsWith(".mp4")) {
                            isnull = true;
                        }
                        // A null entry in the list leaves its slot in the files array null.
                        files[i] = new File(list.get(i).trim());
                    }
                }
                NetUtils net = new NetUtils();
                if (isnull) {
                    net.setUrl(UrlPath.uploadVidoUriPath);
                } else {
                    net.setUrl(UrlPath.uploadUriPath);
                }
                net.setRequestCode(RequestCode.UPFILE)
                        .put("fileCode", Bimp.filecode)
                        .put("files", files).getData(new NetworkResult() {
                    @Override
                    public void sucess(Object o) {
                        // The imageCashe directory is emptied once the upload succeeds and before
                        // the post is sent.
                        UrlPath.deleteFilesByDirectory(new File(UrlPath.imageCashe));
                        // The text fields are read again at this point, so edits made while the
                        // upload ran end up in the post. The receiver strings, by contrast, come
                        // from send().
                        switch (flag) {
                            case 1:
                                quanziUp(etContent.getText().toString().trim(), upClassids, etName.getText().toString().trim(), etPhone.getText().toString().trim(), etAddress.getText().toString().trim());
                                break;
                            case 2:
                                tongzhiUp(etContent.getText().toString().trim(), etTitle.getText().toString().trim(), upIdsd);
                                break;
                            case 3:
                                sendPY(upIdsd, etContent.getText().toString().trim());
                                break;
                        }
                    }

                    @Override
                    public void failed(Object o) {
                        ToaShow.popupToast(context, "图片上传失败");
                        dialog.dismiss();
                    }
                });
            }
            return true;
        }
    });

    /**
     * @param activity
     * @param title
     * @param max
     * @param typeid   0 先发布圈子 在推正知 动态 1 推送正知 2 评语
     */
    public static void start(Context activity, String title, int max, int typeid) {
        // The typeid values follow the javadoc above, and max becomes the grid cap and the photo
        // limit.
        Intent intent = new Intent(activity, ActFTZ.class);
        intent.putExtra("title", title);
        intent.putExtra("max", max);
        intent.putExtra("typeid", typeid);
        activity.startActivity(intent);
    }

    /**
     * new ActFTZ
     *
     * @param activity
     * @param title
     */
    public static void start(Context activity, String title) {
        // Only the title is passed. max therefore reads as 0, type as 0 and typeid as -1, and with
        // max 0 PicUPAdapter.getCount returns 0 cells.
        Intent intent = new Intent(activity, ActFTZ.class);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    /**
     * @param activity
     * @param title
     * @param max
     * @param type     1 是发往学校
     * @param id
     */
    public static void start(Context activity, String title, int max, int type, int id) {
        // The classid extra becomes upClassids in send() whenever no classes are picked.
        Intent intent = new Intent(activity, ActFTZ.class);
        intent.putExtra("max", max);
        intent.putExtra("type", type);
        intent.putExtra("classid", id);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    /**
     * 我要留言
     *
     * @param activity
     * @param title
     * @param max
     * @param type     1 是发往学校
     * @param chose
     */
    public static void start(Context activity, String title, int max, int type, boolean chose) {
        // The chose extra decides in getIntentData whether the receiver row is shown for this
        // non-zero type.
        Intent intent = new Intent(activity, ActFTZ.class);
        intent.putExtra("max", max);
        intent.putExtra("type", type);
        intent.putExtra("chose", chose);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }


    /**
     * @param activity
     * @param title
     * @param max
     * @param typeid
     * @param id
     * @param classid
     */
    public static void start(Context activity, String title, int max, int typeid, long id, int classid) {
        // The max extra is set to 9 here, whatever max argument is passed.
        Intent intent = new Intent(activity, ActFTZ.class);
        intent.putExtra("title", title);
        intent.putExtra("max", 9);
        intent.putExtra("typeid", typeid);
        intent.putExtra("ids", id);
        // When the stored shenfen is 1 and typeid is 3, the receiver id is replaced by classid
        // widened to long. For example, classid 12 becomes ids 12L.
        if (SharePre.getInt("shenfen", 0) == 1 && typeid == 3) {
            intent.putExtra("ids", Long.valueOf(classid));
        }
        intent.putExtra("clssid", classid);
        activity.startActivity(intent);
    }

    /**
     * Wires up the hold-to-record button, the playback bubble and the delete button. A finished
     * clip is uploaded right away under Bimp.filecode, separately from the send button.
     */
    private void recordInit() {
        sendVoice = (View) findViewById(R.id.send_Btn_voice);
        playVoic = (PlayVoiceView) findViewById(
                R.id.send_mplaybubble);
        ibDel = (ImageButton) findViewById(R.id.voice_del);
        ibDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete button does nothing unless the bubble is shown and an upload has
                // returned a non-zero fileId. The server delete runs first, and the UI is only
                // cleared when it succeeds.
                if (playVoic.isShown() && fileId != null && fileId != 0) {
                    NetUtils net = new NetUtils();
                    net.setUrl(UrlPath.deleteItemUrilPath).setRequestCode(RequestCode.POST).put("fileId", fileId)
                            .getData(new NetworkResult() {
                                @Override
                                public void sucess(Object o) {
                                    playVoic.setVisibility(View.GONE);
                                    ibDel.setVisibility(View.GONE);
                                    // RECODE_STATE is set back to 0, the same value the
                                    // upload-failure path sets.
                                    recordVoiceView.RECODE_STATE = 0;
                                }

                                @Override
                                public void failed(Object o) {
                                    ToaShow.popupToast(context, String.valueOf(o));
                                }
                            });
                }
            }
        });

        // 播放类初始化
        mediaPlayer = new MediaPlayers();
        // ispaay is the bubble's current playing state: false starts playback and true stops it.
        playVoic.setOnPlayClike(new PlayVoiceView.onPlayClike() {
            @Override
            public void onPlayClike(boolean ispaay) { // 播放点击回调
                if (!ispaay) {
                    // 播发语音
                    mediaPlayer.doPrepare();
                } else {
                    // 停止播放
                    mediaPlayer.stopPlay();
                }
            }
        });
        recordVoiceView = new RecordVoiceView(this);
        // The clip name is fixed, and the upload in onComplete reads this same path under
        // voicePath.
        recordVoiceView.setVoiceName(UrlPath.voicePath + "void.mp3");
        recordVoiceView.setCallBack(new RecordVoiceView.GRecordedCallBack() {
            @Override
            public void onComplete() {
                playVoic.setVisibility(View.VISIBLE);
                ibDel.setVisibility(View.VISIBLE);
                // The bubble is made the player's callback before the clip is loaded.
                mediaPlayer.onMPCallBack = playVoic;
                mediaPlayer.downPlayVoice(recordVoiceView.getVoiceName());
                NetUtils net = new NetUtils();
                net.setUrl(UrlPath.uploadUriPath).setRequestCode(RequestCode.UPFILE)
                        .put("fileCode", Bimp.filecode)
                        .put("files", new File(UrlPath.voicePath + "void.mp3")).getData(new NetworkResult() {
                    @Override
                    public void sucess(Object o) {
                        // The success reply is read as a map whose "data" list has at least one
                        // entry. The first entry's fileId is kept for the delete button.
                        Map<String, Object> map = (Map<String, Object>) o;
                        List<Map<String, Object>> maps = (List<Map<String, Object>>) map.get("data");
                        map = maps.get(0);
                        fileId = (Integer) map.get("fileId");
                    }

                    @Override
                    public void failed(Object o) {
                        // On a failed upload the bubble and delete button are hidden only if they
                        // are showing; either way RECODE_STATE is reset and a toast shown.
                        if (playVoic.isShown()) {
                            playVoic.setVisibility(View.GONE);
                            ibDel.setVisibility(View.GONE);
                            recordVoiceView.RECODE_STATE = 0;
                        }
                        ToaShow.popupToast(context, "录音失败，请重试");
                    }
                });
            }

            @Override
            public void onClear() {
                playVoic.setVisibility(View.GONE);
                ibDel.setVisibility(View.GONE);
            }
        });

        sendVoice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        recordVoiceView.startRecordVoice();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // getY is measured from the button's top, so moving more than 150 px above
                        // or below it cancels the recording. For example, a finger 200 px above
                        // gives getY -200, whose absolute value 200 is over 150.
                        int abs = (int) Math.abs(event.getY());
                        if (abs > 150) {
                            recordVoiceView.cancelRecordVoice();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        recordVoiceView.stopRecordVoice();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        recordVoiceView.cancelRecordVoice();
                        break;
                }
                // Returning true for every event keeps the MOVE, UP and CANCEL events of the
                // gesture coming to this listener.
                return true;
            }

        });
    }

    /**
     * Sets up the attachment grid. Which cell is tapped and what is already in imageList decide
     * what happens next.
     */
    private void setAddPicView() {
        gridView = (GridView) findViewById(R.id.gv_picter);
        adapter = new PicUPAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With an empty list, cell 0 is the add cell, and tapping it opens the chooser
                // between recording video and picking photos.
                if (position == 0 && imageList.size() == 0) {
                    new PopupWindows(context, findViewById(R.id.main));
                } else {
                    // A tap on an item plays its video if the item is a thumbnail, and otherwise
                    // previews the items. A tap on the add cell when the list is not empty goes
                    // straight to the photo picker, without the video option.
                    if (position < imageList.size()) {
                        if (vidoMap.get(imageList.get(position).path) != null) {
                            PictureSelector.create(context).externalPictureVideo(vidoMap.get(imageList.get(position).path));
                        } else {
                            // The preview list holds every item's path, thumbnails included, so
                            // the tapped position stays the same in the preview.
                            List<LocalMedia> selectList = new ArrayList<>();
                            for (ImageItem imageItem : imageList) {
                                LocalMedia localMedia = new LocalMedia();
                                localMedia.setPath(imageItem.path);
                                selectList.add(localMedia);
                            }
                            PictureSelector.create(context).themeStyle(R.style.picture_default_style).openExternalPreview(position, selectList);

                        }
                    } else {
                        startPickOrShoot(true);
                    }
                }
            }
        });
    }

    /**
     * Must run after getIntentData: it calls tv_moban.getPaint(), and tv_moban is only looked up
     * there. The listeners it sets also read typeid and chose.
     */
    private void init() {
        etTitle = (EditText) findViewById(R.id.et_title);
        etContent = (EditText) findViewById(R.id.et_content);
        // TextNum is given each field with a number: 200 for the title, 5000 for the content, and
        // later 100 for the name and 200 for the address.
        new TextNum(etTitle, 200, context);
        new TextNum(etContent, 5000, context);
        ImageView iv_add = (ImageView) findViewById(R.id.iv_add);
        iv_add.setImageResource(R.drawable.recent);
        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The history button opens the teacher's sent comments in ActStuPY when typeid is
                // UrlPath.py. Otherwise it opens ActCZLCDatils with deletion enabled for this
                // typeid and user.
                if (typeid == UrlPath.py) {
                    startActivity(new Intent(context, ActStuPY.class).putExtra("name", "发布的评语")
                            .putExtra("typeid", UrlPath.py)
                            .putExtra("ids", userid)
                            .putExtra("shenfen", 1)//1老师 2家长
                    );
                } else {
                    Intent intent = new Intent(context, ActCZLCDatils.class);
                    intent.putExtra("name", getIntent().getStringExtra("title"));
                    intent.putExtra("typeid", typeid);
                    intent.putExtra("showdelete", true);
                    intent.putExtra(UrlPath.userid, userid);
                    startActivity(intent);
                }

            }
        });
        etName = (EditText) findViewById(R.id.et_name);
        new TextNum(etName, 100, context);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etAddress = (EditText) findViewById(R.id.et_address);
        new TextNum(etAddress, 200, context);
        etCard = (EditText) findViewById(R.id.et_card);
        etBank = (EditText) findViewById(R.id.et_bank);
        etBankPeople = (EditText) findViewById(R.id.et_bankpeople);
        recordInit();
        setAddPicView();
        dialog = new DialogLoading(context, "正在发送");
        findViewById(R.id.send_btn_send).setOnClickListener(this);
        receiverGridView = (CustomeGridView) findViewById(R.id.gridView_addreceiver);

        nameAdapter = new GeneralAdapter<String>(context, R.layout.item_textview) {
            @Override
            public void convert(AdapterHelper helper, String item) {
                helper.setText(R.id.textView, item);
            }
        };
        receiverGridView.setAdapter(nameAdapter);
        findViewById(R.id.add_btn_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ActClass.class);
                // The current selections are passed in so ActClass can show them already picked.
                // Its answer comes back as request 10 with result 10.
                intent.putStringArrayListExtra("depid", (ArrayList<String>) classList);
                intent.putStringArrayListExtra("stu", (ArrayList<String>) idsList);
                intent.putStringArrayListExtra("name", (ArrayList<String>) nameList);
                intent.putExtra("typeid", typeid);
                if (typeid == UrlPath.py) {
                    intent.putExtra("title", "评语");
                }
                intent.putExtra("chose", chose);
                startActivityForResult(intent, 10);
            }
        });
        // Underlines the template link. Tapping it starts ActTemplateMSG with templateType, and
        // the result 6666 for request 3333 fills in the content.
        tv_moban.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_moban.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //消息模板
                Intent intent = new Intent(ActFTZ.this, ActTemplateMSG.class);
                intent.putExtra("tmptype", templateType);
                startActivityForResult(intent, 3333);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ftz);
        // userid is read before getIntentData because Bimp.filecode is built from it there.
        userid = SharePre.getLong("userid", 0l);
        getIntentData();
        // Bimp.drr, Bimp.bmpIds and TXLMapKey.lists are static lists shared with other classes.
        // They are cleared here so entries left by an earlier screen do not count as attachments;
        // send() reads Bimp.drr.size().
        Bimp.drr.clear();
        Bimp.bmpIds.clear();
        TXLMapKey.lists.clear();
        init();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the video picker: each chosen video goes to PicRetriverTask, which adds its
        // thumbnail to the grid later.
        if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 视频选择结果回调
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList.size() > 0) {
                Toast.makeText(context, "视频选择成功", Toast.LENGTH_SHORT).show();
            }
            for (LocalMedia media : selectList) {
                String path = media.getPath();
                new PicRetriverTask().execute(path);
            }

        }

        // Result of the photo picker, started with CHOOSE_REQUEST - 7. The picker was given the
        // earlier selection, so the list it returns replaces imageList and mSelctedMedia
        // completely.
        if (requestCode == PictureConfig.CHOOSE_REQUEST - 7 && resultCode == Activity.RESULT_OK) {
            // 图片选择结果回调
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList.size() > 0) {
                Toast.makeText(context, "图片选择成功", Toast.LENGTH_SHORT).show();
            }
            for (LocalMedia media : selectList) {
            }
            mSelctedMedia.clear();
            mSelctedMedia.addAll(selectList);
            List<ImageItem> aadd = new ArrayList<>();
            for (LocalMedia localMedia : selectList) {
                ImageItem imageItem = new ImageItem();
                imageItem.path = localMedia.getPath();
                aadd.add(imageItem);
                Log.d("====", "path=:" + imageItem.path);
            }

            imageList.clear();
            imageList.addAll(aadd);
            adapter.notifyDataSetChanged();
            //初始化列表数据
            Bimp.drr.clear();
            for (int i = 0; i < aadd.size(); i++) {
                Bimp.drr.add(i + "");
            }
        }

        // Request 1000 is the recorder started by record(). A RESULT_OK reply with result_type
        // 4002 gives an output_path that PicRetriverTask turns into a thumbnail. A reply with
        // result code 1000 already carries both the video and its frame, so no frame is taken
        // here.
        if (requestCode == 1000) {
            if (data != null
                    && resultCode == Activity.RESULT_OK) {
                int type = data.getIntExtra("result_type", 0);
                if (type == 4002) {
                    String outputPath = data.getStringExtra("output_path");
                    new PicRetriverTask().execute(outputPath);

                }
            } else if (data != null && resultCode == 1000) {
                String videoPath = data.getStringExtra("videoPath");
                String framePicPath = data.getStringExtra("framePicPath");
                vidoMap.put(framePicPath, videoPath);
                // max 1 makes getCount show only the thumbnail cell, with no add cell.
                max = 1;
                ImageItem imageItem = new ImageItem();
                imageItem.path = framePicPath;
                imageList.add(imageItem);
                adapter.notifyDataSetChanged();
            }
        }

        // The receiver picker's reply replaces all three lists and refreshes the name grid.
        if (requestCode == 10 && resultCode == 10) {
            classList.clear();
            idsList.clear();
            nameList.clear();
            classList.addAll(data.getStringArrayListExtra("depid"));
            idsList.addAll(data.getStringArrayListExtra("stu"));
            nameList.addAll(data.getStringArrayListExtra("name"));
            nameAdapter.replaceAll(nameList);
            LogShow.i("classList==" + classList.toString());
            LogShow.i("idsList==" + idsList.toString());
            LogShow.i("nameList==" + nameList.toString());
        }
        // Result 1004 for REQUEST_CODE_SELECT adds the returned items to imageList. Result 1005
        // for REQUEST_CODE_PREVIEW replaces imageList and rebuilds the Bimp.drr placeholders.
        if (resultCode == 1004) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                imageList.addAll(images);
                adapter.notifyDataSetChanged();
                for (int i = 0; i < images.size(); i++) {
                    Bimp.drr.add(i + "");
                }
            }
        } else if (resultCode == 1005) {
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");
                imageList.clear();
                imageList.addAll(images);
                Bimp.drr.clear();
                for (int i = 0; i < images.size(); i++) {
                    Bimp.drr.add(i + "");
                }
                adapter.notifyDataSetChanged();
            }
        }
        // A null "tmp" leaves the content as it is and shows a toast instead.
        if (resultCode == 6666 && requestCode == 3333) {
            //模板消息
            String msg = data.getStringExtra("tmp");
            if (msg != null) {
                etContent.setText(msg);
            } else {
                ToaShow.popupToast(context, "返回的模板数据为空");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared static state and the video map are cleared so the next screen starts empty.
        // The dialog is dismissed so its window does not outlive the activity.
        UrlPath.clean();
        Bimp.drr.clear();
        vidoMap.clear();
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * 获取intent数据
     */
    private void getIntentData() {
        // tv_moban is looked up here because the typeid switch below sets whether it is visible.
        tv_moban = (TextView) findViewById(R.id.tv_moban);
        String title = getIntent().getStringExtra("title");
        setText(title);
        // The file code is the current time in milliseconds followed by userid as text. For
        // example, millis 1000 and userid 42 give "100042".
        Bimp.filecode = System.currentTimeMillis() + "" + userid;
        ids = getIntent().getLongExtra("ids", 0);
        max = getIntent().getIntExtra("max", 0);
        imgMax = max;
        type = getIntent().getIntExtra("type", 0);
        classid = getIntent().getIntExtra("classid", 0);
        chose = getIntent().getBooleanExtra("chose", false);
        // This type block runs before the typeid switch, so the switch can show the receiver row
        // again after this block hid it.
        if (type != 0) {//留言
            findViewById(R.id.send_Btn_voice).setVisibility(View.GONE);//隐藏语音
            if (chose) {//选择接收人的目标
                findViewById(R.id.ll_receiver).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.ll_receiver).setVisibility(View.GONE);
            }
            findViewById(R.id.ll_titile).setVisibility(View.GONE);
            //type =4 repaire   与type 5 受理
            if (type == 4 || type == 5) {
                findViewById(R.id.ll_contact).setVisibility(View.VISIBLE);
                if (type == 4) {
                    findViewById(R.id.ll_bank).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.ll_bank).setVisibility(View.GONE);
                }
            } else {
                findViewById(R.id.ll_contact).setVisibility(View.GONE);
            }
        }

        // The default -1 matches no case, so the layout's own visibility stays as it is.
        typeid = getIntent().getIntExtra("typeid", -1);
        mergency = findViewById(R.id.mergency);
        switch (typeid) {
            case 0:
                findViewById(R.id.ll_receiver).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_add).setVisibility(View.VISIBLE);
                mergency.setVisibility(View.VISIBLE);
                tv_moban.setVisibility(View.VISIBLE);
                // templateType picks which template list ActTemplateMSG shows: 1 for case 0, 2 for
                // case 1 and 3 for case 2.
                templateType = 1;
                break;
            case 1://推送校正知
                findViewById(R.id.ll_receiver).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_add).setVisibility(View.VISIBLE);
                tv_moban.setVisibility(View.VISIBLE);
                templateType = 2;//通知
                break;
            case 2://评语
                isPingyu = true;
                findViewById(R.id.ll_titile).setVisibility(View.GONE);
                findViewById(R.id.ll_receiver).setVisibility(View.VISIBLE);
                findViewById(R.id.send_Btn_voice).setVisibility(View.INVISIBLE);
                findViewById(R.id.iv_add).setVisibility(View.VISIBLE);
                tv_moban.setVisibility(View.VISIBLE);
                templateType = 3;//评语
                break;
            case 3://老师给老师留言
                findViewById(R.id.ll_receiver).setVisibility(View.GONE);
                findViewById(R.id.send_Btn_voice).setVisibility(View.GONE);
                break;
            case 10://给正知管理员的留言
                findViewById(R.id.iv_add).setVisibility(View.VISIBLE);
                mergency.setVisibility(View.VISIBLE);
                break;
        }
        // The emergency row gets its listener only when it is visible. Tapping it flips the
        // checkbox, which tongzhiUp sends as "1" or "0".
        if (mergency.getVisibility() == View.VISIBLE) {
            mergency.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomCheckBox me = (CustomCheckBox) findViewById(R.id.emergency);
                    me.setChecked(!me.isChecked());
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_btn_send:
                // The send button is disabled and turned back on 1000 ms later by a main-thread
                // Handler. This stops double taps but does not wait for the request to finish.
                findViewById(R.id.send_btn_send).setClickable(false);
                Handler handler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        findViewById(R.id.send_btn_send).setClickable(true);
                        return true;
                    }
                });
                handler.sendEmptyMessageDelayed(1, 1000);
                send();
                break;
        }
    }

    /**
     * 发送
     */
    private void send() {
        String content = etContent.getText().toString().trim();
        String title = etTitle.getText().toString().trim();//留言时候为标签 其他用户临时圈子记录为标题
        // The receivers start as the intent's classid and ids, with "" standing for 0. A non-empty
        // list from the receiver picker overrides each one.
        upClassids = classid == 0 ? "" : String.valueOf(classid);
        upIdsd = ids == 0 ? "" : String.valueOf(ids);
        // The lists are joined with commas and no spaces. For example, classList ["12", "15"]
        // gives upClassids "12,15".
        if (classList.size() != 0) {
            upClassids = classList.get(0);
            for (int a = 1; a < classList.size(); a++) {
                upClassids += "," + classList.get(a);
            }
        }
        if (idsList.size() != 0) {
            upIdsd = idsList.get(0);
            for (int a = 1; a < idsList.size(); a++) {
                upIdsd += "," + idsList.get(a);
            }
        }
        // Any non-zero type posts through quanziUp, and an upload started on this branch uses flag
        // 1.
        if (type != 0) {
            if (type == 1) {
                // Type 1 needs at least one class, whether from the intent or from the picker.
                if (TextUtils.isEmpty(upClassids)) {
                    ToaShow.popupToast(context, "请选择接收人");
                    return;
                }
            }
            // Text under 2 characters is only allowed with at least one attachment. For example,
            // content "a" with no photos and no video is refused with a toast.
            if (TextUtils.isEmpty(content) || content.length() < 2) {
                if (Bimp.drr.size() == 0 && vidoMap.size() == 0) {
                    ToaShow.popupToast(context, "内容不得少于2个字或者至少有一张图片");
                    return;
                }
            }
            // For types 4 and 5 the checks run in order: name, phone present, phone format through
            // Tool.isMobileNO, then address. The first failure shows a toast and stops.
            if (type == 4 || type == 5) {
                String userName = etName.getText().toString().trim();
                String userphone = etPhone.getText().toString().trim();
                String address = etAddress.getText().toString().trim();
                if (TextUtils.isEmpty(userName)) {
                    ToaShow.popupToast(context, "请填写联系人");
                    return;
                }
                if (TextUtils.isEmpty(userphone)) {
                    ToaShow.popupToast(context, "请填写联系人的电话");
                    return;
                }
                if (!Tool.isMobileNO(userphone)) {
                    ToaShow.popupToast(context, "请输入正确的电话号码");
                    return;
                }
                if (TextUtils.isEmpty(address)) {
                    ToaShow.popupToast(context, "请填写联系人的地址");
                    return;
                }
            }
            // The dialog's text gets an extra word when there are attachments to prepare.
            dialog.show("正在" + (imageList.size() == 0 ? "" : "压缩并") + "上传");
            if (imageList.size() == 0) {
                quanziUp(etContent.getText().toString().trim(), upClassids, etName.getText().toString().trim(), etPhone.getText().toString().trim(), etAddress.getText().toString().trim());
            } else {
                // Only the first item decides the path. A video thumbnail there starts upVideo;
                // otherwise upPicter runs, which skips any video items.
                if (vidoMap.get(imageList.get(0).path) != null)
                    upVideo(1);
                else upPicter(1);
            }
        } else {
            // Type 0 needs at least one of the receiver strings to be non-empty.
            if (TextUtils.isEmpty(upIdsd) && TextUtils.isEmpty(upClassids)) {
                ToaShow.popupToast(context, "接收对象不能为空");
                return;
            }
            if (TextUtils.isEmpty(content) || content.length() < 2) {
                if (Bimp.drr.size() == 0 && vidoMap.size() == 0) {
                    ToaShow.popupToast(context, "内容不得少于2个字或者至少有一张图片");
                    return;
                }
            }
            dialog.show("正在" + (imageList.size() == 0 ? "" : "压缩并") + "上传");
            // typeid 0, 1, 3 and 10 send through tongzhiUp with flag 2, and typeid 2 sends through
            // sendPY with flag 3.
            switch (typeid) {
                case 0:
                case 1:
                case 3:
                case 10:
                    if (imageList.size() == 0) {
                        tongzhiUp(content, title, upIdsd);
                    } else {
                        if (vidoMap.get(imageList.get(0).path) != null)
                            upVideo(2);
                        else upPicter(2);
                    }
                    break;
                case 2://评语
                    if (imageList.size() == 0) {
                        sendPY(upIdsd, content);
                    } else {
                        if (vidoMap.get(imageList.get(0).path) != null)
                            upVideo(3);
                        else upPicter(3);
                    }
                    break;
            }
        }
    }

    /**
     * 上传视频
     */
    private void upVideo(int type) {
        // The compressor's binary is loaded first and the command runs only after it loads. A
        // failure at either step sends what 0 to the handler.
        mCompressor = new Compressor(this);
        mCompressor.loadBinary(new InitListener() {
            @Override
            public void onLoadSuccess() {
                final List<String> upList = new ArrayList<String>();
                // Only the first item's video is re-encoded and uploaded. upList holds its
                // thumbnail first and the new .mp4 second.
                if (vidoMap.get(imageList.get(0).path) != null) {
                    upList.add(imageList.get(0).path);
                    String dest = vidoMap.get(imageList.get(0).path);
                    File file = new File(dest);
                    String name = file.getName();
                    // The output keeps the source name without its extension. For example,
                    // "/a/b/clip.mov" becomes videoPath + "clip.mp4", and because the dot must be
                    // past index 0, ".hidden" becomes ".hidden.mp4".
                    String videoPath = UrlPath.videoPath + (name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name) + ".mp4";
                    // Re-encodes to H.264/AAC at 480x640 with a 3:4 aspect. The output keeps the
                    // source base name with an .mp4 extension under UrlPath.videoPath, and -y
                    // overwrites any earlier file of that name.
                    String commod = "-y -i " + dest
                            + " -strict -2 -vcodec " +
                            "libx264 -preset ultrafast" +
                            " -crf 24" +
                            " -acodec aac -ar 44100 -ac 2 -b:a 150k -s 480x640 -aspect 3:4 " + videoPath;
                    mCompressor.execCommand(commod, new CompressListener() {
                        @Override
                        public void onExecSuccess(String message) {
                            // Adding the .mp4 path is what makes the handler choose the video
                            // upload URL.
                            upList.add(videoPath);
                            Message msg = Message.obtain();
                            msg.obj = upList;
                            msg.what = 1;
                            msg.arg1 = type;
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onExecFail(String reason) {
                            Message msg = Message.obtain();
                            msg.what = 0;
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onExecProgress(String message) {
                        }
                    });
                }
            }

            @Override
            public void onLoadFail(String reason) {
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Runs on its own thread and turns each non-video item's path into the path to upload through
     * Bimp.getData, which can throw IOException.
     */
    private void upPicter(final int type) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<String> filePaths = new ArrayList<String>();
                boolean result = true;
                for (int a = 0; a < imageList.size(); a++) {
                    Log.d("====", "path===up=:" + imageList.get(a).path);
                    if (vidoMap.get(imageList.get(a).path) == null) {
                        try {
                            String upPath = Bimp.getData(imageList.get(a).path);
                            filePaths.add(upPath);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // One failed item fails the whole batch: the handler gets what 0 and
                            // nothing is uploaded.
                            result = false;
                        }
                    }
                }
                if (result) {
                    Message msgg = Message.obtain();
                    msgg.obj = filePaths;
                    msgg.what = 1;
                    msgg.arg1 = type;
                    handler.sendMessage(msgg);
                } else {
                    Message msgg = Message.obtain();
                    msgg.what = 0;
                    handler.sendMessage(msgg);
                }
            }
        }.start();
    }

    /**
     * 评语上传
     */
    private void sendPY(String ids, String commentText) {
        // An empty receiver string stops the comment with a toast and closes the dialog.
        if (TextUtils.isEmpty(ids)) {
            ToaShow.popupToast(context, "接收人不能为空");
            dialog.dismiss();
            return;
        }
        NetUtils net = new NetUtils();
        net.setUrl(UrlPath.sendUserCommentUriPath)
                .setRequestCode(RequestCode.POST)
                .put("userid", userid)
                .put("toid", ids)
                .put("commentText", commentText).put("fileCode", Bimp.filecode)
                .getData(new NetworkResult() {
                    @Override
                    public void sucess(Object o) {
                        dialog.dismiss();
                        ToaShow.popupToast(context, "发布成功");
                        exitAct();
                    }

                    @Override
                    public void failed(Object o) {
                        dialog.dismiss();
                        ToaShow.popupToast(context, String.valueOf(o));
                    }
                });
    }

    /**
     * The classid field takes upClassids from send(), not a parameter. The emergency checkbox goes
     * as "1" or "0".
     */
    private void tongzhiUp(String content, String title, String ids) {
        NetUtils net = new NetUtils();
        net.setUrl(UrlPath.sendUserMessageUriPath)
                .setRequestCode(RequestCode.POST)
                .put("userid", userid)
                .put("classid", upClassids)
                .put("ids", ids)
                .put("msgtype", typeid)
                .put("smsContent", content)
                .put("msgtitle", title)
                .put("fileCode", Bimp.filecode)
                .put("emergency", ((CustomCheckBox) findViewById(R.id.emergency)).isChecked() ? "1" : "0")
                .getData(new NetworkResult() {
                    @Override
                    public void sucess(Object o) {
                        ToaShow.popupToast(context, "发布成功");
                        dialog.dismiss();
                        exitAct();
                    }

                    @Override
                    public void failed(Object o) {
                        if (dialog != null)
                            dialog.dismiss();
                        // After a failure a new file code is made, so any later upload and post
                        // share a fresh code.
                        Bimp.filecode = System.currentTimeMillis() + "" + userid;
                        ToaShow.popupToast(context, String.valueOf(o));
                    }
                });
    }

    private void quanziUp(String content, String classids, String contactName, String contactPhone, String contactAddress) {
        NetUtils net = new NetUtils();
        net.setUrl(UrlPath.addZoneLogUriPath)
                .setRequestCode(RequestCode.POST)
                .put("userid", userid);
        // An empty class string is sent as "0".
        if (TextUtils.isEmpty(classids))
            classids = "0";
        String bankAccount = etCard.getText().toString().trim();
        String bankName = etBank.getText().toString().trim();
        String bankRealName = etBankPeople.getText().toString().trim();
        if (!TextUtils.isEmpty(bankAccount)) {
            // A bank account, if given, must pass Tool.checkBankCard before anything is sent.
            if (!Tool.checkBankCard(bankAccount)) {
                ToaShow.popupToast(context, "请输入正确的银行卡号");
                dialog.dismiss();
                return;
            }
        }
        net.put(UrlPath.classid, classids)
                .put("content", content)
                .put("type", type)
                .put("filecode", Bimp.filecode)
                .put("mobile", contactPhone)
                .put("contact_name", contactName)
                .put("contact_address", contactAddress);
        // The three bank fields go all together or not at all. For example, an account number with
        // an empty bank name is refused with a toast and the dialog closes.
        if (!TextUtils.isEmpty(bankAccount) || !TextUtils.isEmpty(bankName) || !TextUtils.isEmpty(bankRealName)) {
            if (TextUtils.isEmpty(bankAccount) || TextUtils.isEmpty(bankName) || TextUtils.isEmpty(bankRealName)) {
                ToaShow.popupToast(context, "请将银行卡的信息填写完整");
                dialog.dismiss();
                return;
            }
            net.put("bank_account", bankAccount)
                    .put("bank_name", bankName)
                    .put("bank_realname", bankRealName);
        }
        net.getData(new NetworkResult() {
            @Override
            public void sucess(Object o) {
                dialog.dismiss();
                ToaShow.popupToast(context, "发布成功");
                // UrlPath.isUp is set to true before the screen closes.
                UrlPath.isUp = true;//通知列表刷新
                exitAct();
            }

            @Override
            public void failed(Object o) {
                dialog.dismiss();
                Bimp.filecode = System.currentTimeMillis() + "" + userid;
                ToaShow.popupToast(context, String.valueOf(o));
            }
        });
    }

    /**
     * Although it extends PopupWindow, it shows its buttons in an AlertDialog at the bottom, as
     * wide as the display. The constructor builds and shows it, so creating one is enough.
     */
    public class PopupWindows extends PopupWindow {

        public PopupWindows(Context mContext, View parent) {


            View view = View
                    .inflate(context, R.layout.publicmaintain_dialog, null);
            final AlertDialog dialog = new AlertDialog.Builder(context).create();
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.mypopwindow_anim_style);
            dialog.show();
            Display display = context.getWindowManager()
                    .getDefaultDisplay();
            WindowManager.LayoutParams attributes = dialog.getWindow()
                    .getAttributes();
            int width = display.getWidth();
            attributes.width = width;
            dialog.getWindow().setAttributes(attributes);
            dialog.getWindow().setContentView(view);
            Button bt1 = (Button) view
                    .findViewById(R.id.Public_Maintain_Dialog_Camera);
            Button bt2 = (Button) view
                    .findViewById(R.id.Public_Maintain_Dialog_Album);

            Button bt3 = (Button) view
                    .findViewById(R.id.Public_Maintain_Dialog_Exit);

            bt1.setText("录制视频");
            bt2.setText("选取照片");

            bt1.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // When checkPermissions returns true, the permissions are requested and
                    // onRequestPermissionsResult opens the video picker once all are granted.
                    // Otherwise max is set to 1 and the video picker opens at once.
                    if (checkPermissions(PERMISSIONS)) {
                        ActivityCompat.requestPermissions(context, PERMISSIONS, REQUEST_PERMISSION_RECORD);
                    } else {
                        max = 1;
                        startVideoPickOrShoot();
                    }
                    dialog.dismiss();
                }
            });
            bt2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Choosing photos restores the cap to the intent's original max before the
                    // picker opens.
                    max = imgMax;
                    startPhotoPickOrShoot();
                    dialog.dismiss();
                }
            });
            bt3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

        }
    }

    private void startPhotoPickOrShoot() {
        startPickOrShoot(true);
    }

    private void startVideoPickOrShoot() {
        startPickOrShoot(false);
    }

    /**
     * Photo mode allows up to imgMax picks and answers with CHOOSE_REQUEST - 7. Video mode allows
     * one pick and answers with CHOOSE_REQUEST. onActivityResult tells the two apart by these
     * codes.
     */
    private void startPickOrShoot(boolean isPhoto) {
        Log.e("TAG", "startPickOrShoot: " + Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES).getPath());
        PictureSelector.create(this)
                .openGallery(isPhoto ? PictureMimeType.ofImage() : PictureMimeType.ofVideo())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .theme(R.style.picture_default_style)//主题风格
                .maxSelectNum(isPhoto ? imgMax : 1)// 最大图片选择数，int
                .minSelectNum(1)// 最小选择数，int
                .imageSpanCount(4)// 每行显示个数，int
                .selectionMode(isPhoto ? PictureConfig.MULTIPLE : PictureConfig.SINGLE)// 多选 or 单选
                .previewImage(true)// 是否可预览图片，true or false
                .previewVideo(true)// 是否可预览视频，true or false
                .isCamera(true)// 是否显示拍照按钮，true or false
                .isZoomAnim(true)// 图片列表点击 缩放效果
                .setOutputCameraPath("/Pictures")// 自定义拍照保存路径
                .enableCrop(false)// 是否裁剪，true or false
                .compress(false)// 是否压缩，true or false
                .synOrAsy(true)//同步true或异步false 压缩
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .withAspectRatio(0, 0)// 裁剪比例
                .hideBottomControls(false)// 是否显示uCrop工具栏 true or false
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
                .showCropFrame(true)// 是否显示裁剪矩形边框
                .showCropGrid(true)// 是否显示裁剪矩形网格
                .openClickSound(true)// 是否开启点击声音 true or false
                .selectionMedia(mSelctedMedia)// 传入已选图片 List<LocalMedia> list
                .minimumCompressSize(5 * 1024)// 小于该值的图片不压缩
                .videoQuality(0)// 视频录制质量 0 or 1 int
                .recordVideoSecond(60)
                .forResult(isPhoto ? PictureConfig.CHOOSE_REQUEST - 7 : PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult requestCode
    }

    private static final int REQUEST_PERMISSION_RECORD = 878;

    private void record() {
        // Starts the recorder with a 2 * 60 * 1000 = 120000 ms maximum and a 2000 ms minimum. The
        // answer comes back to onActivityResult as request 1000.
        AliyunSnapVideoParam recordParam = new AliyunSnapVideoParam.Builder()
                .setResolutionMode(2)
                .setRatioMode(0)
                .setRecordMode(2)
                .setCameraType(CameraType.FRONT)
                .setFlashType(FlashType.ON)
                .setMaxDuration(2 * 60 * 1000)
                .setMinDuration(2000)
                .setVideoQuality(VideoQuality.HD)
                .setGop(5)
                .build();
        int requestCode = 1000;
        AliyunVideoRecorder.startRecordForResult(ActFTZ.this, requestCode, recordParam);
    }

    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO};

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If any permission is denied, a toast is shown and the picker stays closed. An empty
        // grantResults array does nothing.
        if (requestCode == REQUEST_PERMISSION_RECORD) {
            if (grantResults.length > 0) {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        ToaShow.popupToast(context, "请确认您已打开摄像头，麦克风及存储权限");
                        return;
                    }
                }
                startVideoPickOrShoot();
            }
        }
    }

    private class PicUPAdapter extends BaseAdapter {
        public PicUPAdapter() {
        }

        @Override
        public int getCount() {
            // The extra cell is the add cell, and the total is capped by max. For example, max 9
            // with 3 items gives 4 cells; 9 items give 9 cells with no add cell; and one video
            // with max 1 gives 1 cell.
            int dSize = imageList.size() + 1;
            return Math.min(dSize, max);
        }

        @Override
        public Object getItem(int position) {
            // The position just past the last item is the add cell, so it has no item.
            if (position == imageList.size())
                return null;
            return imageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            class PicHolder {
                RelativeLayout Rlbg;
                PhotoView item_image;
                ImageView ImgDel;
                TextView item_text;
                ImageView item_image_add;
                LinearLayout item_LL_add;

                public PicHolder(View view) {
                    Rlbg = (RelativeLayout) view.findViewById(R.id.Rlbg);
                    item_image = (PhotoView) view.findViewById(R.id.item_image);
                    ImgDel = (ImageView) view.findViewById(R.id.ImgDel);
                    item_text = (TextView) view.findViewById(R.id.item_text);
                    item_image_add = (ImageView) view.findViewById(R.id.item_image_add);
                    item_LL_add = (LinearLayout) view.findViewById(R.id.item_LL_add);
                }
            }
            PicHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.upload_publish_item, null);
                holder = new PicHolder(convertView);
                convertView.setTag(holder);
            }
            holder = (PicHolder) convertView.getTag();
            // The listener is set again on every bind because it captures this position. It
            // removes that item and clears the whole video map.
            holder.ImgDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageList.remove(position);
                    vidoMap.clear();
                    notifyDataSetChanged();
                }
            });
            // The delete icon is hidden in every cell, add cell included.
            holder.ImgDel.setVisibility(View.GONE);
            // A position equal to imageList.size() is the add cell; any lower position shows an
            // attachment.
            if (position == imageList.size()) {//+
                holder.item_LL_add.setVisibility((View.VISIBLE));
                holder.item_image_add.setImageResource(R.drawable.me_person_set_headportrait_addpic);
                holder.item_image.setVisibility(View.GONE);
            } else {
                holder.item_LL_add.setVisibility(View.GONE);
                holder.item_image.setVisibility(View.VISIBLE);
                Glide.with(context).load(imageList.get(position).path).into(holder.item_image);
                // The play overlay is shown only on cells whose path is a video thumbnail.
                if (vidoMap.get(imageList.get(position).path) != null) {
                    convertView.findViewById(R.id.play).setVisibility(View.VISIBLE);
                } else {
                    convertView.findViewById(R.id.play).setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }

    class PicRetriverTask extends AsyncTask<String, Void, String> {
        /**
         * The task keeps the video path so onPostExecute can pair it with the thumbnail made in
         * the background.
         */
        String videoPath = "";

        @Override
        protected String doInBackground(String... voids) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            if (voids.length > 0 && voids[0] != null) {
                videoPath = voids[0];
                // The thumbnail takes the video's base name with ".png". For example,
                // "/x/y/clip.mp4" gives "clip.png" under UrlPath.imagePath.
                String[] path = videoPath.split("/");
                String pic_name = path[path.length - 1];
                int ind = pic_name.lastIndexOf(".");
                pic_name = pic_name.substring(0, ind) + ".png";
                retriever.setDataSource(videoPath);
                Bitmap bitmap = retriever.getFrameAtTime();
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If no frame comes back, the task returns null and onPostExecute adds nothing.
                if (bitmap == null) {
                    return null;
                }
                FileOutputStream b = null;
                try {
                    b = new FileOutputStream(
                            new File(UrlPath.imagePath, pic_name)
                    );
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, b);
                    // The file is created with new File(imagePath, name), while the returned path
                    // joins the two strings directly.
                    return UrlPath.imagePath + pic_name;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return null;
                } finally {
                    if (b != null) {
                        try {
                            b.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s == null) {
                return;
            }
            // Runs on the main thread: it maps the thumbnail to its video, sets the cap to 1 and
            // adds the thumbnail as a grid item.
            vidoMap.put(s, videoPath);
            max = 1;
            ImageItem imageItem = new ImageItem();
            imageItem.path = s;
            imageList.add(imageItem);
            adapter.notifyDataSetChanged();
        }
    }
}
