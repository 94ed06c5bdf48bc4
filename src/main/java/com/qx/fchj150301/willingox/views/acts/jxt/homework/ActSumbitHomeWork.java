/*
 * Activity where a user writes a homework submission (or a comment on one when the stored
 * `shenfen` is nonzero), attaches images or one video, and can record a voice clip. send() checks
 * the input and shows the loading dialog. It then either transcodes the video (upCompressorVideo)
 * or prepares the image paths on a worker thread (upPicter). Both post a Message to `handler`,
 * which uploads the files and then calls sendSumbitHomeWorkOrComment. `imageList` and `vidoMap`
 * are shared with the grid adapter. The static `Bimp.filecode` is sent with every upload and with
 * the final text post, including the voice clip.
 */
package com.qx.fchj150301.willingox.views.acts.jxt.homework;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.aliyun.demo.recorder.AliyunVideoRecorder;
import com.aliyun.struct.common.VideoQuality;
import com.aliyun.struct.recorder.CameraType;
import com.aliyun.struct.recorder.FlashType;
import com.aliyun.struct.snap.AliyunSnapVideoParam;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.imagepicker.bean.ImageItem;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.tools.Bimp;
import com.qx.fchj150301.willingox.tools.DialogLoading;
import com.qx.fchj150301.willingox.tools.MediaPlayers;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.TextNum;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.code.RequestCode;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.ui.PlayVoiceView;
import com.qx.fchj150301.willingox.ui.RecordVoiceView;
import com.qx.fchj150301.willingox.videocompress.CompressListener;
import com.qx.fchj150301.willingox.videocompress.Compressor;
import com.qx.fchj150301.willingox.videocompress.InitListener;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActSumbitHomeWork extends FBaseAct {

    private EditText etContent;
    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_PREVIEW = 101;
    private PicUPAdapter adapter;
    private GridView gvPicter;
    /**
     * Homework id passed as `homeworkId` in the final post; it stays -1 when the launching Intent
     * has no "msgid" extra.
     */
    int msgid =-1;
    int shenfen = 0;
    long userid = 0;
    int max = 20;
    /**
     * Image selection limit, given to the adapter and used as the picker's maxSelectNum.
     */
    int imgMax = 20;
    /**
     * Thumbnails shown in the grid, in display order. An entry is either an image path or a
     * generated cover path for a video. The adapter holds this same list object, so changes show
     * after notifyDataSetChanged.
     */
    private List<ImageItem> imageList = new ArrayList<>() ;
    /**
     * Maps a cover image path in imageList to the local path of its video. Whether an entry is a
     * video is decided only by a lookup here.
     */
    private Map<String,String> vidoMap = new HashMap<>();
    private DialogLoading dialog;
    /**
     * Last image-picker result, handed back to the picker through selectionMedia so earlier picks
     * start out selected.
     */
    private List<LocalMedia> mSelctedMedia = new ArrayList<>();

    private RecordVoiceView recordVoiceView;
    private PlayVoiceView playVoic;
    /**
     * Becomes true when the voice upload succeeds and false after the server deletes the clip.
     */
    boolean uploadVoiceFile = false;
    /**
     * Server id of the uploaded voice clip, read from the first "data" entry of the upload
     * response. It stays null until an upload succeeds, and the delete button does nothing while
     * it is null or 0.
     */
    private Integer fileId;
    private ImageButton ibDel;
    private Compressor mCompressor;
    /**
     * Created during activity construction, so messages run on the main thread. what 0 reports a
     * failure from compression or image preparation. what 1 carries the list of local paths to
     * upload. If any path ends in ".mp4", all files go to the video endpoint. For example,
     * [cover.png, clip.mp4] both go to uploadVidoUriPath.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                dialog.dismiss();
                ToaShow.popupToast(context, "文件上传失败，请重试");
            } else if (msg.what == 1) {
                List<String> list = (List<String>) msg.obj;
                int trueFlag = msg.arg1;
                // The array has the list's length. A null entry leaves its slot null rather than
                // shortening the array.
                File[] files = new File[list.size()];
                boolean isVideo = false;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) != null){
                        if (list.get(i).endsWith(".mp4")){
                            isVideo = true;
                        }
                        files[i] = new File(list.get(i).trim());
                    }
                }
                NetUtils netUtils = new NetUtils();
                if (isVideo) {
                    netUtils.setUrl(UrlPath.uploadVidoUriPath);
                } else {
                    netUtils.setUrl(UrlPath.uploadUriPath);
                }
                netUtils.setRequestCode(RequestCode.UPFILE)
                        .put("fileCode", Bimp.filecode)
                        .put("files", files)
                        .getData(new NetworkResult() {
                            @Override
                            public void sucess(Object object) {
                                // Runs only after the file upload succeeds, so a failed upload
                                // leaves the image cache in place.
                                UrlPath.deleteFilesByDirectory(new File(UrlPath.imageCashe));
                                // The text is posted only after the files, under the same
                                // fileCode. shenfen 0 posts a submission, and any other value
                                // posts a comment.
                                if (shenfen==0){
                                    sendSumbitHomeWorkOrComment(UrlPath.addUserHomeWork);
                                }else{
                                    sendSumbitHomeWorkOrComment(UrlPath.addUserHomeWorkComment);
                                }

                            }

                            @Override
                            public void failed(Object object) {
                                ToaShow.popupToast(context,"图片上传失败");
                                dialog.dismiss();
                            }
                        });
            }
            return true;
        }
    });


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sumbit_homework);
        setText("提交作业");
        // shenfen decides the final endpoint and whether the voice button is visible.
        shenfen = SharePre.getInt("shenfen", 0);
        userid = SharePre.getLong("userid",0);
        msgid = getIntent().getIntExtra("msgid",-1);
        // Images passed in through the "imgs" extra are preloaded into imageList before the grid
        // adapter is built.
        tuyaImageList = getIntent().getStringArrayListExtra("imgs");
        if (tuyaImageList != null && tuyaImageList.size() > 0) {
            for (String imgPath : tuyaImageList) {
                ImageItem item = new ImageItem();
                item.path = imgPath;
                imageList.add(item);
            }
        }
        initViews();
    }

    private ArrayList<String> tuyaImageList;

    void initViews() {

        String fileColde = getIntent().getStringExtra("fileColde");
        // The filecode is static so the adapter, the voice upload and the final post all share it.
        // An absent or empty extra gets a generated code of millis followed by userid; for
        // example, millis 1000 and userid 42 give "100042".
        Bimp.filecode = fileColde==null?"":fileColde;
        if (TextUtils.isEmpty(Bimp.filecode)) {
            Bimp.filecode = "" + System.currentTimeMillis() + userid;
        }
        etContent = findViewById(R.id.et_content);
        TextNum textNum = new TextNum(etContent, 5000, context);
        recordInit();
        setAddPicView();
        dialog = new DialogLoading(context, "正在发送");
        send_btn_send = findViewById(R.id.send_btn_send);
        send_btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns the button off for 1000 ms to absorb repeated taps. send() still runs at
                // once on the first tap, and the delayed message turns the button back on.
                send_btn_send.setClickable(false);
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        send_btn_send.setClickable(true);
                        return true;
                    }
                }).sendEmptyMessageDelayed(1, 1000);
                send();
            }
        });
    }
    private TextView send_btn_send;
    private ImageView sendVoice;
    //独有处理属性
    private GridView gridView;
    /**
     * Request code matched in onRequestPermissionsResult to resume the video picker after the
     * permission dialog.
     */
    private static final int REQUEST_PERMISSION_RECORD = 878;
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO}; // 拍摄和写存储权限
    private MediaPlayers mediaPlayer;
    /**
     * Sets up the press-and-hold voice recorder. A finished recording is played back in playVoic
     * and uploaded at once under the current filecode. The returned fileId lets the delete button
     * remove the clip on the server. Users with shenfen 0 never see the record button.
     */
    private void recordInit() {
        sendVoice = findViewById(R.id.send_Btn_voice);
        if (shenfen == 0) {
            sendVoice.setVisibility(View.GONE);
        }
        playVoic = findViewById(R.id.send_mplaybubble);
        ibDel = findViewById(R.id.voice_del);
        ibDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isShown also requires the bubble's parents to be visible. A clip whose upload
                // failed has no fileId, so tapping delete does nothing for it.
                if (playVoic.isShown() && fileId != null && fileId != 0) {
                    NetUtils netUtils = new NetUtils();
                    netUtils.setUrl(UrlPath.deleteItemUrilPath)
                            .setRequestCode(RequestCode.POST)
                            .put("fileId", fileId)
                            .getData(new NetworkResult() {
                                @Override
                                public void sucess(Object object) {
                                    uploadVoiceFile = false;
                                    playVoic.setVisibility(View.GONE);
                                    ibDel.setVisibility(View.GONE);
                                    // Resetting RECODE_STATE to 0 happens only after the server
                                    // confirms the deletion; a failed delete leaves the clip
                                    // shown.
                                    recordVoiceView.RECODE_STATE = 0;
                                }

                                @Override
                                public void failed(Object object) {
                                    ToaShow.popupToast(context, String.valueOf(object));
                                }
                            });
                }
            }
        });
        mediaPlayer = new MediaPlayers();
        playVoic.setOnPlayClike(new PlayVoiceView.onPlayClike() {
            @Override
            public void onPlayClike(boolean isPlay) {
                // isPlay false means the bubble is idle, so playback is prepared. true means it is
                // playing, so playback is stopped.
                if (!isPlay) {
                    mediaPlayer.doPrepare();
                } else {
                    mediaPlayer.stopPlay();
                }
            }
        });
        recordVoiceView = new RecordVoiceView(ActSumbitHomeWork.this);
        // Every recording uses the same file name and overwrites the previous one. The upload
        // below reads that same path.
        recordVoiceView.setVoiceName(UrlPath.voicePath + "void.mp3");
        recordVoiceView.setCallBack(new RecordVoiceView.GRecordedCallBack() {
            @Override
            public void onComplete() {

                //两个布局显示和删除按钮显示
                playVoic.setVisibility(View.VISIBLE);
                ibDel.setVisibility(View.VISIBLE);
                // Makes the bubble receive the player's callbacks, so its play state follows the
                // player.
                mediaPlayer.onMPCallBack = playVoic;
                String recordVoiceName = recordVoiceView.getVoiceName();
                mediaPlayer.downPlayVoice(recordVoiceName);

                NetUtils netUtils = new NetUtils();
                netUtils.setUrl(UrlPath.uploadUriPath)
                        .setRequestCode(RequestCode.UPFILE)
                        .put("fileCode", Bimp.filecode)
                        .put("files", new File(UrlPath.voicePath + "void.mp3"))
                        .getData(new NetworkResult() {
                            @Override
                            public void sucess(Object object) {
                                uploadVoiceFile = true;
                                Map map = (Map) object;
                                // Expects the response as a map whose "data" is a list with at
                                // least one entry holding an Integer "fileId". Any other shape
                                // throws here.
                                List<Map<String, Object>> mapList = (List<Map<String, Object>>) map.get("data");
                                Map<String, Object> dataMap = mapList.get(0);

                                fileId = (Integer) dataMap.get("fileId");
                            }

                            @Override
                            public void failed(Object object) {
                                // The bubble is hidden and the recorder reset only if the bubble
                                // is still shown. The failure toast appears either way.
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
                    case MotionEvent.ACTION_MOVE: //纵向移动超过150像素则取消录音
                        // getY is measured from the button's top edge, so a finger 200 px above it
                        // gives -200, abs 200 > 150, and recording is cancelled. Each later MOVE
                        // past the limit calls cancel again.
                        int absoluteY = (int) Math.abs(event.getY());
                        if (absoluteY > 150) {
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
                // Consuming every event keeps the MOVE and UP events coming to this button, so
                // stopRecordVoice is always reached on release.
                return true;
            }
        });
    }
    /**
     * The adapter gets the same imageList and vidoMap objects rather than copies, so every later
     * change in onActivityResult and PicRetriverTask appears after notifyDataSetChanged.
     */
    private void setAddPicView() {

        gridView = findViewById(R.id.gv_picter);
        adapter = new PicUPAdapter(this);
        adapter.max = imgMax;
        adapter.imageList = imageList;
        adapter.vidoMap = vidoMap;
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//点击显示大图
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Tapping the first cell while nothing is attached opens the video/photo chooser.
                // Any position past the attachments opens the image picker directly.
                if (position == 0 && imageList.size() == 0) {
                    new PopupWindows(context, findViewById(R.id.main));
                } else if (position < imageList.size()) {
                    // A cover with a vidoMap entry plays its video externally. Otherwise all
                    // entries are previewed as images, starting at the tapped position.
                    if (vidoMap.get(imageList.get(position).path) != null) {
                        //这是视频

                        PictureSelector.create(context)
                                .externalPictureVideo(vidoMap.get(imageList.get(position).path));
                    } else {
                        ArrayList<LocalMedia> images = new ArrayList<LocalMedia>();
                        for (ImageItem imageItem : imageList) {
                            LocalMedia localMedia = new LocalMedia();
                            localMedia.setPath(imageItem.path);
                            images.add(localMedia);
                        }
                        PictureSelector.create(context).themeStyle(R.style.picture_default_style)
                                .openExternalPreview(position, images);
                    }
                } else {
                    startPickOrShoot(true);
                }
            }
        });

    }


    private void startPhotoPickOrShoot() {
        startPickOrShoot(true);
    }

    private void startVideoPickOrShoot() {
        startPickOrShoot(false);
    }

    /**
     * true opens the image gallery with multi-select (mode 2) up to imgMax. false opens the video
     * gallery with single select (mode 1). The results come back as request codes 181 and 188.
     */
    private void startPickOrShoot(boolean isPick) {

        Log.e("TAG", "startPickOrShoot: " + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath());
        PictureSelector.create(ActSumbitHomeWork.this)
                .openGallery(isPick ? PictureMimeType.ofImage() : PictureMimeType.ofVideo())
                .theme(R.style.picture_default_style)
                .maxSelectNum(isPick ? imgMax : 1)// 最大图片选择数量
                .minSelectNum(1)// 最小选择数量
                .imageSpanCount(4)// 每行显示个数
                .selectionMode(isPick ? 2 : 1)// 多选 or 单选
                .previewImage(true)// 是否可预览图片
                .previewVideo(true)// 是否可预览视频
                .isCamera(true)// 是否显示拍照按钮
                .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                .setOutputCameraPath("/Pictures")// 自定义拍照保存路径
                .enableCrop(false)// 是否裁剪
                .compress(false)// 是否压缩
                .synOrAsy(true)//同步true或异步false 压缩 默认同步
                .glideOverride(160, 160)// glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                .withAspectRatio(0, 0)// 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .hideBottomControls(false)// 是否显示uCrop工具栏，默认不显示
                .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(true)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .openClickSound(true)// 是否开启点击声音
                 .selectionMedia(mSelctedMedia)
                .minimumCompressSize(5 * 1024)
                .videoQuality(0)//视频录制质量 0 or 1
                .recordVideoSecond(60)
                .forResult(isPick?181:188);
    }

    /**
     * Front camera with flash on, recording between 2000 and 120000 ms. The result returns to
     * onActivityResult under request code 1000.
     */
    private void record() {
        int gop = 5;
        AliyunSnapVideoParam recordParam = new AliyunSnapVideoParam.Builder()
                .setResolutionMode(2)
                .setRatioMode(0)
                .setRecordMode(2)
                .setCameraType(CameraType.FRONT)
                .setFlashType(FlashType.ON) //闪光灯
                .setMaxDuration(120 * 1000) //设置最长录制时间  单位毫秒
                .setMinDuration(2000)        //设置最短录制时间  单位毫秒
                .setVideoQuality(VideoQuality.HD) // 视频质量
                .setGop(gop)
                .build();
        AliyunVideoRecorder.startRecordForResult(this, 1000, recordParam);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Video picks are handled without a resultCode check. Each chosen path goes to
        // PicRetriverTask, which adds the cover and vidoMap entry once a frame is extracted.
        if (requestCode == 188) {
            // 结果回调
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList.size()>0){
                Toast.makeText(context, "视频选择成功", Toast.LENGTH_SHORT).show();
            }
            for (LocalMedia media : selectList) {
                String path = media.getPath();
               new PicRetriverTask().execute(path);
            }

        }
        // An image pick replaces imageList entirely, and mSelctedMedia is updated so the picker
        // reopens with the same selection.
        if (requestCode == 181 && resultCode == RESULT_OK) {
            // 结果回调
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList.size()>0){

                Toast.makeText(context, "图片选择成功", Toast.LENGTH_SHORT).show();
            }
            for (LocalMedia media : selectList) {
            }
            mSelctedMedia.clear();
            mSelctedMedia.addAll(selectList);

            ArrayList<ImageItem> tempList = new ArrayList<>();
            for (LocalMedia media : selectList) {
                ImageItem imageItem = new ImageItem();
                imageItem.path =media.getPath();
                tempList.add(imageItem);
                Log.d("====","path=:"+imageItem.path);
            }
            imageList.clear();
            imageList.addAll(tempList);
            adapter.notifyDataSetChanged();
        }
        // RESULT_OK (-1) with result_type 4002 gives a finished video whose cover must be
        // generated. resultCode 1000 returns both the video and a ready cover, so it is registered
        // at once.
        if (requestCode == 1000) {//短视频返回 后回调
            // 结果回调
            if (data != null && resultCode == -1) {
                int result_type = data.getIntExtra("result_type", 0);

                if (result_type == 4002) {

                    String videoPath = data.getStringExtra("output_path");//视频地址

                    //结果预览地址
                    new PicRetriverTask().execute(videoPath);
                }
            } else if (data != null && resultCode == 1000) {
                //分段录制返回
                //该字段说明视频地址
                String mVideoPath = data.getStringExtra("videoPath");
                //该字段表示视频封面
                String coverImagePath = data.getStringExtra("framePicPath");

                // The cover path is the key, because the grid and send() identify a video by
                // looking up a thumbnail path.
                vidoMap.put(coverImagePath, mVideoPath);

                max = 1;
                ImageItem imageItem = new ImageItem();
                imageItem.path = coverImagePath;
                imageList.add(imageItem);
                adapter.notifyDataSetChanged();
            }
        }


        // Results from the other picker: 1004/100 appends its items, and 1005/101 replaces the
        // list with the items kept after preview.
        if (resultCode == 1004 && requestCode == REQUEST_CODE_SELECT) {//拍照和多选图片返回 返回后回调
            if (data != null) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");

                imageList.addAll(images);
                adapter.notifyDataSetChanged();
            }

        } else if (resultCode == 1005 && requestCode == REQUEST_CODE_PREVIEW) {//预览回调 预览后回调

            if (data != null) {
                ArrayList<ImageItem> items = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");

                imageList.clear();
                imageList.addAll(items);
                adapter.notifyDataSetChanged();
            }
        }
        // Template text returned under 6666/3333 replaces the whole content field. A missing "tmp"
        // extra only shows a toast.
        if (resultCode == 6666 && requestCode == 3333){
            String path = data.getStringExtra("tmp");
            if (path!=null)
                etContent.setText(path);
            else
            ToaShow.popupToast(context,"返回的模板数据为空");
        }
    }

    /**
     * Generates a PNG cover for a video, then registers the cover and video as one attachment. For
     * "/a/clip.mp4", the name becomes "clip.png", the first extracted frame is written under
     * UrlPath.imagePath, and that path is returned. It returns null when no frame comes back or
     * the write fails.
     */
    class PicRetriverTask extends AsyncTask<String, Void, String> {
        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs on the UI thread
         * after the background step.
         */
        String videoPath = "";

        @Override
        protected String doInBackground(String... strings) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();//创建 解析视频 实例

            try {
            if (strings.length > 0) {
                if (strings[0] != null) {
                    videoPath = strings[0];
                    String[] array = videoPath.split("/");
                    String name = array[array.length - 1];
                    name = name.substring(0, name.lastIndexOf(".")) + ".png";
                    mmr.setDataSource(videoPath);//视频地址（该参数可以是文件路径，也可以是网络地址）
                    Bitmap bitmap = mmr.getFrameAtTime();//创建bitmap
                    if (bitmap == null) {
                        return null;
                    }
                    FileOutputStream out = null;
                    try {
                        // Writing to a new file of the same name replaces an existing cover for a
                        // video with the same base name.
                        out = new FileOutputStream(new File(UrlPath.imagePath, name));
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.close();
                        out = null;
                        return UrlPath.imagePath + name;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            } finally {
                // The retriever is released on every exit path, including the early null-bitmap
                // return.
                try {
                    mmr.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            if (res == null) {
                ToaShow.popupToast(context, "视频封面生成失败");
                return;
            }
            // Same bookkeeping as the segmented-recording result: cover path as the key, the video
            // path as the value, and the cover appended to the grid.
            vidoMap.put(res, videoPath);
            max = 1;
            ImageItem imageItem = new ImageItem();
            imageItem.path = res;
            imageList.add(imageItem);
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Despite extending PopupWindow, this builds and shows an AlertDialog. The dialog sits at the
     * bottom of the screen, spans the display width and holds two relabelled buttons: one for a
     * single video and one for photos.
     */
    public class PopupWindows extends PopupWindow {
        public PopupWindows(Context mContext, View parent) {
            LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.publicmaintain_dialog, null);
            final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(context).create();
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM); // 底部显示
            window.setWindowAnimations(R.style.mypopwindow_anim_style); // 添加动画
            dialog.show();
            Display display = context.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = display.getWidth();
            dialog.getWindow().setAttributes(params);
            dialog.getWindow().setContentView(linearLayout);
            Button Camera = linearLayout.findViewById(R.id.Public_Maintain_Dialog_Camera);
            Button Album = linearLayout.findViewById(R.id.Public_Maintain_Dialog_Album);
            Button Exit = linearLayout.findViewById(R.id.Public_Maintain_Dialog_Exit);
            Camera.setText("录制视频");
            Album.setText("选取照片");
            Camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When checkPermissions returns true, the permissions are requested and the
                    // video picker waits for onRequestPermissionsResult. Otherwise the picker
                    // opens at once. The dialog closes in both cases.
                    if (checkPermissions(PERMISSIONS)) {   //检测是否有相应的权限
                        ActivityCompat.requestPermissions(context, PERMISSIONS, REQUEST_PERMISSION_RECORD);
                    } else {
                        max = 1;
                        startVideoPickOrShoot();
                    }
                    dialog.dismiss();


                }
            });
            Album.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    max = imgMax;
                    startPhotoPickOrShoot();
                    dialog.dismiss();
                }
            });
            Exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }
    /**
     * The video picker opens only if every requested permission is granted. One denial shows a
     * toast, and an empty result array, as from a cancelled request, does nothing.
     */
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_RECORD) {
            if (grantResults.length > 0) {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {

                        ToaShow.popupToast(context,"请确认您已打开摄像头，麦克风及存储权限");
                        return;
                    }
                }
                startVideoPickOrShoot();
            }
        }
    }

    /**
     * Clears the static helpers and the video map so a later screen that uses them starts empty.
     * The loading dialog is dismissed so its window is not left attached to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UrlPath.clean();
        Bimp.drr.clear();
        vidoMap.clear();
        if (dialog != null) {
            dialog.dismiss();
        }
    }
    /**
     * The first imageList entry alone selects the upload path: a video cover leads to transcoding,
     * and anything else to image preparation. With no attachments, the text is posted directly.
     */
    private void send() {
        //发送信息
        String content = etContent.getText().toString().trim();
        // Sending is refused only when all three conditions hold. For example, the one-character
        // text "好" with one image is accepted, and the same text with nothing attached is refused.
        if ((TextUtils.isEmpty(content) || content.length() < 2) && imageList.size()==0 && vidoMap.size() == 0) {
            ToaShow.popupToast(context,"内容不得少于2个字或者至少有一张图片");
            return;
        }
        // The dialog stays up until the final post or one of the failure branches dismisses it.
        dialog.show();
        if (imageList.size() > 0) {
                if (vidoMap.get(imageList.get(0).path) != null) {
                    upCompressorVideo();
                } else {
                    upPicter();
                }
        }else {
            if (shenfen==0){
                sendSumbitHomeWorkOrComment(UrlPath.addUserHomeWork);
            }else{
                sendSumbitHomeWorkOrComment(UrlPath.addUserHomeWorkComment);
            }
        }
    }
    /**
     * Loads the compressor binary, then transcodes the video behind the first cover into
     * UrlPath.videoPath. The output is H.264 video (ultrafast, crf 24) and AAC audio (44100 Hz,
     * stereo, 150k), scaled to 480x640 at 3:4. A load or transcode failure posts what 0, which
     * dismisses the dialog.
     */
    private void upCompressorVideo() {
        mCompressor = new Compressor(this);
        mCompressor.loadBinary(new InitListener() {
            @Override
            public void onLoadSuccess() {
                List<String> upList = new ArrayList<>();
                //只存在一个视频，所以这里取list中的第0个就行
                if (vidoMap.get(imageList.get(0).path) != null) {
                    upList.add(imageList.get(0).path);
                    String videoPath = vidoMap.get(imageList.get(0).path);
                    String name = new File(videoPath).getName();
                    // The extension is replaced with ".mp4". For "/x/clip.mov" the target is
                    // videoPath + "clip.mp4". A name like ".hidden", whose only dot is at index 0,
                    // keeps the whole name and becomes ".hidden.mp4".
                    String targetPath = UrlPath.videoPath + (name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name) + ".mp4";
                    String cmd = "-y -i " + videoPath + " -strict -2 -vcodec libx264 -preset ultrafast" +
                            " -crf 24 -acodec aac -ar 44100 -ac 2 -b:a 150k -s 480x640 -aspect 3:4 " + targetPath;

                    mCompressor.execCommand(cmd, new CompressListener() {
                        @Override
                        public void onExecSuccess(String message) {
                            // The upload list holds the cover first and the transcoded file
                            // second. The ".mp4" suffix makes the handler choose the video
                            // endpoint.
                            upList.add(targetPath);
                            Message msg = Message.obtain();
                            msg.obj = upList;
                            msg.what = 1;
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
                Message msg = Message.obtain();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Runs off the main thread, passes each attachment path through Bimp.getData and uploads the
     * paths it returns. Any IOException sets f to false. The whole batch then becomes what 0, so
     * no partial set is uploaded.
     */
    private void upPicter() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<String> upList = new ArrayList<>();
                //先判断是否包含压缩视频

                boolean f = true;
                for (int i = 0; i < imageList.size(); i++) {
                    Log.d("====","path===up=:"+imageList.get(i).path);

                    if (vidoMap.get(imageList.get(0).path) == null) {
                        try {
                            upList.add(Bimp.getData(imageList.get(i).path));
                        } catch (IOException e) {
                            e.printStackTrace();
                            f = false;
                        }
                    }
                }
                if (f) {
                    Message msg = Message.obtain();
                    msg.obj = upList;
                    msg.what = 1;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            }
        }.start();

    }
    /**
     * 提交班级作业或班级作业评论
     */
    void sendSumbitHomeWorkOrComment(String url){
        // Sends userid, msgid as homeworkId, the trimmed text, and the same filecode used for the
        // file and voice uploads. Success closes the screen through exitAct. Failure shows the
        // returned object as text and leaves the input in place for a retry.
        NetUtils netUtils = new NetUtils();
        netUtils.setUrl(url)
                .setRequestCode(RequestCode.POST)
                .put("userid",userid)
                .put("homeworkId",msgid)
                .put("workContent",etContent.getText().toString().trim())
                .put("fileCode",Bimp.filecode)
                .getData(new NetworkResult() {
                    @Override
                    public void sucess(Object object) {
                        dialog.dismiss();
                        ToaShow.popupToast(context,"提交成功");
                        exitAct();
                    }
                    @Override
                    public void failed(Object object) {
                        dialog.dismiss();
                        ToaShow.popupToast(context, String.valueOf(object));
                    }
                });
    }
}
