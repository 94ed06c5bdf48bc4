/*
 * Shows one homework item and its comments. Depending on the stored shenfen value, the user can
 * resubmit, grade or reject the homework, delete comments, view images and video, or draw on
 * images. getData loads the homework, turns the homework itself into a synthetic first row with
 * commentId -1 and puts it ahead of the comments; convert binds each row, including a nested image
 * grid. photeoList, tuyaImageList and selectImageIndex link that first row's grid, the
 * drawing-screen result in onActivityResult and the submit screen opened from the row button.
 * refreshData makes onResume reload only on first show and after the submit screen was opened.
 */
package com.qx.fchj150301.willingox.views.acts.jxt.homework;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.chosephoto.scane.ImagePagerActivity;
import com.qx.fchj150301.willingox.entity.CZLCEntity;
import com.qx.fchj150301.willingox.entity.HomeWorkEntity;
import com.qx.fchj150301.willingox.tools.DialogLoading;
import com.qx.fchj150301.willingox.tools.LogShow;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.adapters.AdapterHelper;
import com.qx.fchj150301.willingox.tools.tool.adapters.GeneralAdapter;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.code.RequestCode;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.ui.PullToRefreshLayout;
import com.qx.fchj150301.willingox.views.base.ActListView;
import com.qx.fchj150301.willingox.views.recode.WidthMatchVideo;

import java.util.ArrayList;
import java.util.List;

public class ActHomeWorkDetail extends ActListView {
    /**
     * Request code for the image drawing screen; onActivityResult acts only on this code.
     */
    public static final int REQ_CODE_TUYA = 1001;

    HomeWorkEntity homeWorkEntity;
    /**
     * Throughout convert and the grid click, shenfen 0 and non-zero values lead to different
     * labels, buttons and actions.
     */
    int shenfen = 0;
    /**
     * Set from stored preferences in initViews and sent as userid by all three requests here.
     */
    long userid = -1;
    /**
     * Homework id from the extra "msgid", -1 when absent; it is sent as homeworkId and passed on
     * to the submit screen.
     */
    int msgid = 0;
    String stuName = "";
    /**
     * Image names of the homework row. Entries can be replaced by the paths of drawn-on images,
     * and the list is cleared on each successful reload.
     */
    List<String> photeoList = new ArrayList<>();
    /**
     * Paths returned by the drawing screen, each kept once, handed to the submit screen under
     * "imgs".
     */
    ArrayList<String> tuyaImageList = new ArrayList<>();
    /**
     * Grid position of the image sent for drawing, so the result replaces the matching entry.
     */
    int selectImageIndex = 0;
    /**
     * Starts true so the first onResume loads the data, and is set again before the submit screen
     * opens so that returning reloads.
     */
    boolean refreshData = true;
    List<HomeWorkEntity.CommentListBean> listData;


    @Override
    protected void start(Bundle savedInstanceState) {
        initViews();
    }

    void initViews() {
        setText("作业详情");
        dialog = new DialogLoading(context, "正在发送");
        shenfen = SharePre.getInt("shenfen", 0);

        // A non-empty student name replaces the default title.
        stuName = getIntent().getStringExtra("stuName");
        if (!TextUtils.isEmpty(stuName)) {
            setText(stuName + "的作业");
        }
        userid = SharePre.getLong("userid", 0);
        msgid = getIntent().getIntExtra("msgid", -1);
        setAdapter(R.layout.item_homework_detial);

        pullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                getData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // There is no paging here; load-more ends at once with status 1.
                pullToRefreshLayout.loadmoreFinish(1);
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before refreshing, so returning from the drawing or image screens
        // does not reload and wipe the drawn-image paths in photeoList and tuyaImageList.
        if (refreshData) {
            refreshData = false;
            pullLayout.autoRefresh();
        }
    }

    private void getData() {
        new NetUtils()
                .setUrl(UrlPath.getHomeWorkDetail)
                .setRequestCode(RequestCode.POST)
                .setAclass(HomeWorkEntity.class)
                .put("userid", userid)
                .put("homeworkId", msgid)
                .getData(new NetworkResult() {
                    @Override
                    public void sucess(Object data) {
                        // The refresh ends with status 1 even when the code is not 0; that case
                        // only shows a toast.
                        pullLayout.refreshFinish(1);
                        homeWorkEntity = (HomeWorkEntity) data;
                        if (homeWorkEntity != null && homeWorkEntity.getCode() == 0) {
                            // Both lists start empty on each reload; the first binding of the
                            // homework row fills photeoList again.
                            if (photeoList.size() > 0) {
                                photeoList.clear();
                            }
                            if (tuyaImageList.size() > 0) {
                                tuyaImageList.clear();
                            }
                            // 发起作业

                            HomeWorkEntity.CommentListBean commentListBean = new HomeWorkEntity.CommentListBean();
                            // commentId -1 marks the synthetic row built from the homework itself.
                            // convert and the click handlers test for it, so a real comment with
                            // this id would be treated as the homework row.
                            commentListBean.setCommentId(-1);
                            commentListBean.setCtime("");
                            commentListBean.setFilelist(homeWorkEntity.getData().getFilelist());
                            commentListBean.setWorkContent(homeWorkEntity.getData().getWorkContent());
                            commentListBean.setWorkStatus(homeWorkEntity.getData().getWorkStatus());

                            listData = homeWorkEntity.getData().getCommentList();
                            // Inserting at index 0 of the entity's own comment list keeps the
                            // homework as the first row.
                            listData.add(0, commentListBean);
                            adapter.replaceAll(listData);
                        } else {
                            ToaShow.popupToast(context, "获取作业失败了");
                        }
                        isHaveData(adapter.getCount() != 0);
                    }

                    @Override
                    public void failed(Object data) {
                        pullLayout.refreshFinish(2);
                        ToaShow.popupToast(context, String.valueOf(data));
                        isHaveData(adapter.getCount() != 0);
                    }
                })
        ;
    }

    @Override
    protected void convert(AdapterHelper helper, Object item_) {
        final HomeWorkEntity.CommentListBean bean = ((HomeWorkEntity.CommentListBean) item_);

        helper.setText(R.id.tv_content, bean.getWorkContent());
        // Both buttons start hidden and are shown below by row type, which resets rows that are
        // bound again.
        helper.setGone(R.id.tv_pigai, true);
        helper.setGone(R.id.tv_bohui, true);
        helper.setText(R.id.tv_datatime, bean.getCtime());

        // On the homework row, shenfen 0 sees only the resubmit button, while a non-zero value
        // sees the grading and reject buttons.
        if (bean.getCommentId() == -1) {
            helper.setGone(R.id.tv_pigai, false);
            helper.setText(R.id.tv_pigai, "重新提交");

            if (shenfen != 0) {
                helper.setGone(R.id.tv_pigai, false);
                helper.setGone(R.id.tv_bohui, false);
                helper.setText(R.id.tv_pigai, "批改作业");
            }
            helper.setOnClickListener(R.id.tv_bohui, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rejectHomeWork();
                }
            });
        } else {

            // Comment rows get a delete button only when shenfen is non-zero.
            if (shenfen != 0) {
                helper.setText(R.id.tv_pigai, "删除");
                helper.setGone(R.id.tv_pigai, false);
            }
        }

        helper.setOnClickListener(R.id.tv_pigai, new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                Intent intent = new Intent();

                // Both homework-row branches set refreshData and open the submit screen with
                // msgid. shenfen 0 also passes the file code under "fileColde", and a non-zero
                // value passes the drawn-on images.
                if (bean.getCommentId() == -1) {
                    if (shenfen == 0) {
                        refreshData = true;
                        intent.setClass(ActHomeWorkDetail.this, ActSumbitHomeWork.class);
                        intent.putExtra("msgid", msgid);
                        intent.putExtra("fileColde", bean.getFileCode());
                        startActivity(intent);
                    } else {
                        refreshData = true;
                        intent.setClass(ActHomeWorkDetail.this, ActSumbitHomeWork.class);
                        intent.putExtra("msgid", msgid);
                        intent.putStringArrayListExtra("imgs", tuyaImageList);
                        startActivity(intent);
                    }


                } else {

                    if (shenfen != 0) {
                        delUserHomeWorkComment((bean.getCommentId()));
                    }
                }


            }
        });

        final List<CZLCEntity.InfoBean.FilesBean> files = bean.getFilelist();
        final List<String> photolist = new ArrayList<>();
        final List<CZLCEntity.InfoBean.FilesBean> otherFiles = new ArrayList<>();

        // A one-element array lets the grid adapter and the click listener, both anonymous
        // classes, read the video name set in the loop below.
        final String[] fileName = {""};
        helper.setGone(R.id.playVoiceView);

        // Type 3 goes to the image lists, 4 is played in the voice view, 0 and 6 are collected
        // apart, and 5 is kept as the video name; other types are skipped.
        for (int i = 0; i < files.size(); i++) {

            CZLCEntity.InfoBean.FilesBean fb = files.get(i);
            switch (fb.getFileType()) {
                // Example: with two images on the first binding, photeoList grows 0→1→2 together
                // with photolist. On a later binding it already holds 2, which never equals
                // photolist's 0 or 1, so nothing is appended.
                case 3:

                    if (bean.getCommentId() == -1) {
                        // photeoList is shared across rebinds of the homework row. The size check
                        // stops repeated binding from appending again once it holds every image.
                        if (photeoList.size() == photolist.size()) {
                            photeoList.add(fb.getNewFileName());
                        }
                    }

                    /**
                     * 已提交作业作为一个单独的，不能叠加起来
                     */
                    photolist.add(fb.getNewFileName());
                    break;
                case 4:
                    helper.setVisible(R.id.playVoiceView);
                    helper.playVoice(R.id.playVoiceView, fb.getNewFileName());
                    break;
                case 6:
                case 0:
                    otherFiles.add(fb);
                    break;
                case 5:
                    // If a row has several type 5 files, the last one is kept.
                    fileName[0] = fb.getNewFileName();
                    break;

            }
        }

        GridView gv = helper.getView(R.id.customeGridView);
        // The homework row's grid shows photeoList, so drawn-on replacements appear there; comment
        // rows show their own photolist.
        GeneralAdapter generalAdapter = new GeneralAdapter<String>(context, R.layout.item_photo_scane, bean.getCommentId() == -1 ? photeoList : photolist) {
            @Override
            public void convert(AdapterHelper helper, String item) {
                helper.setImageUrl(R.id.iv, item);
                LogShow.i(item + "====" + fileName[0]);
                if (!TextUtils.isEmpty(item)) {
                    if (item.length() > 4) {
                        // The play overlay shows when the video name starts with the image name
                        // minus its last four characters. For example, "a1.jpg" gives "a1", so
                        // video "a1.mp4" marks that cell; names of four characters or fewer leave
                        // the layout's default.
                        String name = item.substring(0, item.length() - 4);
                        boolean isVideo = fileName[0].startsWith(name);
                        helper.setGone(R.id.play, !isVideo);
                    }
                }
            }
        };
        gv.setAdapter(generalAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override // 图片,扫大图,视频
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The click works on a copy of this row's original image names; its video test
                // matches the one used for the play overlay.
                ArrayList<String> other = new ArrayList<>();

                other.addAll(photolist);
                final  ArrayList<String> imgs=other;
                if (imgs.get(position).length() > 4 && fileName[0].startsWith(imgs.get(position).substring(0, imgs.get(position).length() - 4))) {
                    Intent intent = new Intent(context, WidthMatchVideo.class);
                    intent.putExtra("videoPath", fileName[0]);
                    context.startActivity(intent);

                } else {

                    // On the homework row with a non-zero shenfen, a click opens the drawing
                    // screen for photeoList's image at that position; every other case opens the
                    // image pager.
                    if (bean.getCommentId() == -1) {
                        if (shenfen == 0) {
                            ImagePagerActivity.scanePicter(context, imgs, imgs, position);

                        } else {
                            // 记下涂鸦的图片位置，返回时替换该位置的图片
                            selectImageIndex = position;
                            String path = photeoList.get(position);
                            Intent intent = new Intent(ActHomeWorkDetail.this, ActImgTuYa.class);
                            intent.putExtra("imgPath", path);
                            startActivityForResult(intent, REQ_CODE_TUYA);
                        }

                    } else {

                        ImagePagerActivity.scanePicter(context, imgs, imgs, position);

                    }

                }
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_CODE_TUYA) {
            // Without a result intent there is no image path to read.
            if (data == null) {
                return;
            }

            if (resultCode == RESULT_OK) {
                String imagePath = data.getStringExtra("key_image_path");
                if (TextUtils.isEmpty(imagePath)) {
                    return;
                }
                Log.d("sdfsdf", "======" + imagePath);
                // The image at the remembered position is replaced, and its path is recorded once.
                // notifyDataSetChanged rebinds the rows so the grid shows the drawn image, and
                // refreshData stays false, so onResume does not reload.
                photeoList.set(selectImageIndex, imagePath);
                if (!tuyaImageList.contains(imagePath)) {
                    Log.d("tuyaImageList", "==tuyaImageList====" + imagePath);
                    tuyaImageList.add(imagePath);
                }
                adapter.notifyDataSetChanged();
            } else if (resultCode == -111) {
                Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_SHORT).show();
            }
        }
    }


    void rejectHomeWork() {
        dialog.show();
        // Sends workStatus 3 for this homework while the loading dialog shows; success reloads the
        // detail, and failure shows the returned message.
        new NetUtils().setUrl(UrlPath.rejectHomeWork)
                .setRequestCode(RequestCode.POST)
                .put("userid", userid)
                .put("homeworkId", msgid)
                .put("workStatus", 3)
                .getData(new NetworkResult() {
                    @Override
                    public void sucess(Object data) {
                        dialog.dismiss();
                        ToaShow.popupToast(context, "提交成功");
                        pullLayout.autoRefresh();

                    }

                    @Override
                    public void failed(Object data) {
                        dialog.dismiss();
                        ToaShow.popupToast(context, String.valueOf(data));
                    }
                });
    }

    void delUserHomeWorkComment(long commentId) {
        dialog.show();
        // Deletes one comment by id; on success the list reloads, so the removed row disappears.
        new NetUtils().setUrl(UrlPath.delUserHomeWorkComment)
                .setRequestCode(RequestCode.POST)
                .put("userid", userid)
                .put("commentId", commentId)
                .getData(new NetworkResult() {
                    @Override
                    public void sucess(Object data) {
                        dialog.dismiss();
                        ToaShow.popupToast(context, "删除成功");
                        pullLayout.autoRefresh();
                    }

                    @Override
                    public void failed(Object data) {
                        dialog.dismiss();
                        ToaShow.popupToast(context, String.valueOf(data));
                    }
                });
    }
}
