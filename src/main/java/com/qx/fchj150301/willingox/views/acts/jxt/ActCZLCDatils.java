/*
 * A paged message list built on ActListView. start reads the target user, type and flags from the
 * intent and wires up the edit button and pull-to-refresh. Each refresh or load-more calls
 * getData, which posts to one of two UrlPath endpoints and then replaces or appends
 * CZLCEntity.InfoBean rows. convert binds each row: its text, read count, homework status,
 * attachments sorted by file type, a delete action shown only to the sender, and a receiver list
 * fetched on demand into a FlowLayout. sPage is the shared paging cursor, and openFile downloads
 * an attachment only when no matching local copy exists.
 */
package com.qx.fchj150301.willingox.views.acts.jxt;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.CZLCEntity;
import com.qx.fchj150301.willingox.tools.DialogLoading;
import com.qx.fchj150301.willingox.tools.LogShow;
import com.qx.fchj150301.willingox.tools.OpenFiles;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.adapters.AdapterHelper;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.code.RequestCode;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.ui.AlertDialog;
import com.qx.fchj150301.willingox.ui.PullToRefreshLayout;
import com.qx.fchj150301.willingox.ui.custorviews.FlowLayout;
import com.qx.fchj150301.willingox.views.ActInfoSimple;
import com.qx.fchj150301.willingox.views.acts.ActFTZ;
import com.qx.fchj150301.willingox.views.acts.jxt.homework.ActHomeWorkDetail;
import com.qx.fchj150301.willingox.views.acts.jxt.homework.ActHomeWorkStuList;
import com.qx.fchj150301.willingox.views.acts.jxt.homework.ActSumbitHomeWork;
import com.qx.fchj150301.willingox.views.base.ActListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActCZLCDatils extends ActListView {

    /**
     * Read from SharePre "shenfen", default 0. Zero against non-zero picks the endpoint and which
     * homework controls a row shows.
     */
    public int shenfen;
    private long teacherid;
    public long toid;

    public int typeid;
    /**
     * Defaults to true when the extra is missing. The static start never sets it, so on that route
     * only shenfen and typeid pick the endpoint.
     */
    private boolean issend;
    /**
     * A 1-based page number. Refresh resets it to 1, load-more raises it, and a failed load-more
     * lowers it again.
     */
    private int sPage = 1;

    /**
     * Sets no "teacherid" or "issend" extra, so on this route those read back as 0 and true.
     */
    public static void start(Context context, String name, Long userid, int classid, int typeid) {
        Intent intent = new Intent(context, ActCZLCDatils.class);
        intent.putExtra("userid", userid);
        intent.putExtra("name", name);
        intent.putExtra("classid", classid);
        intent.putExtra("typeid", typeid);
        context.startActivity(intent);
    }

    @Override
    protected void start(Bundle savedInstanceState) {
        shenfen = SharePre.getInt("shenfen", 0);
        teacherid = getIntent().getLongExtra("teacherid", 0);
        toid = getIntent().getLongExtra("userid", 0);
        // Set to -1 when the extra is missing.
        typeid = getIntent().getIntExtra("typeid", -1);
        issend = getIntent().getBooleanExtra("issend", true);
        // Only a UrlPath.czlc list shows the edit button and gets the "的成长历程" title suffix. Every
        // other type shows the plain name.
        if (typeid != UrlPath.czlc) {//成长
            ivAdd.setVisibility(View.GONE);
            setText(getIntent().getStringExtra("name"));
        } else {
            setText(getIntent().getStringExtra("name") + "的成长历程");
            ivAdd.setVisibility(View.VISIBLE);
        }
        ivAdd.setImageResource(R.drawable.bianji);
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ActFTZ screen gets the same titled name, the current typeid and the class id
                // taken from the intent.
                ActFTZ.start(ActCZLCDatils.this, getIntent().getStringExtra("name") + "的成长历程", 9, typeid, userid, getIntent().getIntExtra("classid", 0));
            }
        });
        // The row layout whose views convert binds.
        setAdapter(R.layout.item_title_content_pic);
        pullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Refresh always reloads page 1. Load-more raises sPage first, so the request asks
                // for the next page.
                sPage = 1;
                getData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                sPage++;
                getData();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refresh is requested on every resume, not only the first, so rows changed in screens
        // opened from here are loaded again on return.
        pullLayout.autoRefresh();
    }

    private void getData() {
        NetUtils netUtils = new NetUtils();
        // The sent-messages endpoint is used only when all three hold: shenfen is non-zero, typeid
        // is not UrlPath.czlc, and issend is true. For example, shenfen 1 with UrlPath.zy gives
        // the sent list, while shenfen 0 always gets the received list.
        if (shenfen != 0 && typeid != UrlPath.czlc && issend)
            netUtils.setUrl(UrlPath.searchSendedNetMessageUriPath);
        else
            netUtils.setUrl(UrlPath.searchRecvNetMessageListUriPath);
        netUtils.setAclass(CZLCEntity.class).setRequestCode(RequestCode.POST)
                .put("userid", toid)
                .put("sPage", sPage)
                .put("type", typeid)
                .put("teacherid", teacherid)
                .getData(new NetworkResult() {
                    @Override
                    public void sucess(Object result) {
                        CZLCEntity entity = (CZLCEntity) result;
                        // On page 1, replaceAll runs whatever came back, even when the list is
                        // empty, so the rows always reflect the latest first page.
                        if (sPage == 1) {
                            if (entity.getList() == null || entity.getList().size() <= 0)
                                pullLayout.refreshFinish(3);
                            else {
                                pullLayout.refreshFinish(1);
                            }
                            adapter.replaceAll(entity.getList());
                        } else {
                            if (entity.getList() == null || entity.getList().size() <= 0)
                                pullLayout.loadmoreFinish(3);
                            else {
                                pullLayout.loadmoreFinish(1);
                            }
                            adapter.addAll(entity.getList());
                        }
                        // Judged by the adapter count rather than the response, so an empty later
                        // page still counts as having data when earlier rows exist.
                        isHaveData(adapter.getCount() == 0 ? false : true);
                    }

                    @Override
                    public void failed(Object result) {
                        ToaShow.popupToast(context, String.valueOf(result));
                        // A failure on page 1 leaves sPage at 1. A failure on a later page rolls
                        // it back, so a failed page 3 returns sPage to 2 and the next load-more
                        // asks for page 3 again.
                        if (sPage == 1)
                            pullLayout.refreshFinish(2);
                        else {
                            pullLayout.loadmoreFinish(2);
                            sPage--;
                        }
                        isHaveData(adapter.getCount() == 0 ? false : true);
                    }
                }).show();
    }

    @Override
    protected void convert(final AdapterHelper adapterHelper, Object item) {
        final CZLCEntity.InfoBean bean = (CZLCEntity.InfoBean) item;
        adapterHelper.setText(R.id.tv_title, bean.getTitle());
        adapterHelper.setText(R.id.tv_name, bean.getSendname());
        adapterHelper.setText(R.id.tv_data, bean.getStime());
        Log.d("==", "====content=:" + bean.getContent());
        adapterHelper.setText(R.id.tv_detail_content, bean.getContent().replace("\n", "<br/>"));
        adapterHelper.copy(R.id.tv_detail_content);
        // Work status 0 to 3 maps to four labels. Any other value sets no text on this view.
        if (bean.getWorkStatus() == 0)
            adapterHelper.setText(R.id.tv_finishwork, "提交作业");
        else if (bean.getWorkStatus() == 1)
            adapterHelper.setText(R.id.tv_finishwork, "等待批改");
        else if (bean.getWorkStatus() == 2)
            adapterHelper.setText(R.id.tv_finishwork, "已批改");
        else if (bean.getWorkStatus() == 3)
            adapterHelper.setText(R.id.tv_finishwork, "驳回重作");
        String str = "[已阅读" + bean.getReadCount() + "]";
        adapterHelper.setText(R.id.tv_read, str);
        adapterHelper.setImageRoundUrl(R.id.iv_head, bean.getPhoto());
        adapterHelper.setGone(R.id.tv_finishwork, true);
        // The status button is shown only on UrlPath.zy rows when shenfen is 0. The
        // submitted-count button below takes the opposite shenfen case.
        adapterHelper.setGone(R.id.tv_finishwork, !(typeid == UrlPath.zy && shenfen == 0));
        // The receiver toggle and its divider line are shown only for the zy, tg and oatg types.
        adapterHelper.setGone(R.id.tv_receiver, !(typeid == UrlPath.zy || typeid == UrlPath.tg || typeid == UrlPath.oatg));
        adapterHelper.setGone(R.id.tv_line, !(typeid == UrlPath.zy || typeid == UrlPath.tg || typeid == UrlPath.oatg));
        // The read count is shown only when it is non-zero and the list is not UrlPath.czlc.
        adapterHelper.setGone(R.id.tv_read, !(bean.getReadCount() != 0 && typeid != UrlPath.czlc));
        getIntent().getBooleanExtra("showdelete", false);
        // The sender id is compared with the stored "userid", which defaults to 0.
        if (bean.getSendid() == SharePre.getLong("userid", 0)) {//发送者才能删除
            adapterHelper.setVisible(R.id.iv_delete);
            // The type parameter sent to the delete request is "0" for tg, zy and czlc, "1" for
            // oatg, and an empty string for any other type. It is computed here so the listener
            // can capture it as a final value.
            final String finaltype = (typeid == UrlPath.tg || typeid == UrlPath.zy || typeid == UrlPath.czlc) ? "0" :
                    (typeid == UrlPath.oatg) ? "1" : "";
            adapterHelper.setOnClickListener(R.id.iv_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion runs only after the user confirms. The cancel button does nothing
                    // except close the dialog.
                    new AlertDialog(context).builder().setTitle("温馨提示").setMsg("您确定要删除这条消息吗？")
                            .setPositiveButton("删除", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new NetUtils().setUrl(UrlPath.delNetMessage)
                                            .setRequestCode(RequestCode.POST)
                                            .put("userid", SharePre.getLong("userid", 0))
                                            .put("msgid", bean.getMsgid())
                                            .put("type", finaltype)
                                            .getData(new NetworkResult() {
                                                @Override
                                                public void sucess(Object result) {
                                                    // On success the row is removed locally, with no
                                                    // page reload, so sPage and the other rows stay as
                                                    // they are.
                                                    adapter.remove(bean);
                                                }

                                                @Override
                                                public void failed(Object result) {
                                                    ToaShow.popupToast(context, String.valueOf(result));
                                                }
                                            });
                                }
                            }).setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
                }
            });
        } else {
            adapterHelper.setGone(R.id.iv_delete);
        }
        adapterHelper.setOnClickListener(R.id.tv_finishwork, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Work status 0 opens the submission screen, and any other status opens the detail
                // screen. Both get the message id.
                if (bean.getWorkStatus() == 0) {
                    intent.setClass(ActCZLCDatils.this, ActSumbitHomeWork.class);
                    intent.putExtra("msgid", bean.getMsgid());
                    startActivity(intent);
                } else {
                    intent.setClass(ActCZLCDatils.this, ActHomeWorkDetail.class);
                    intent.putExtra("msgid", bean.getMsgid());
                    startActivity(intent);
                }
            }
        });
        adapterHelper.setOnClickListener(R.id.iv_head, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping your own avatar does nothing. Only other senders open ActInfoSimple.
                if (bean.getSendid() != SharePre.getLong("userid", 0))
                    ActInfoSimple.start(ActCZLCDatils.this, bean.getSendname(), bean.getSendid());
            }
        });
        List<CZLCEntity.InfoBean.FilesBean> lists = bean.getFilelist();
        List<String> list = new ArrayList<>();//图片
        String voice = "";//视频
        List<CZLCEntity.InfoBean.FilesBean> word = new ArrayList<>();//文件
        // The voice view is hidden before the loop, so it shows only when this row has a type 4
        // file.
        adapterHelper.setGone(R.id.playVoiceView);
        for (int i = 0; i < lists.size(); i++) {
            CZLCEntity.InfoBean.FilesBean picture = lists.get(i);
            // File type 3 goes to the picture list, 4 plays in the voice view, 5 sets the video
            // name, and 0 and 6 collect into word. Any other type is ignored.
            switch (picture.getFileType()) {
                case 0:
                    word.add(picture);
                    break;
                case 3:
                    list.add(picture.getNewFileName());
                    break;
                case 4:
                    adapterHelper.setVisible(R.id.playVoiceView);
                    adapterHelper.playVoice(R.id.playVoiceView, picture.getNewFileName());
                    break;
                case 5://视频
                    // Only one video name is kept, so when there are several type 5 files the last
                    // one wins.
                    voice = picture.getNewFileName();
                    break;
                case 6://word
                    word.add(picture);
                    break;
            }
        }

        adapterHelper.setPicterAdapter(R.id.customeGridView, list, voice);
        adapterHelper.setText(R.id.iv_fj, "已提交(" + bean.getWorkCount() + ")");
        // The submitted-count button is shown only on UrlPath.zy rows when shenfen is non-zero.
        adapterHelper.setGone(R.id.iv_fj, !(typeid == UrlPath.zy && shenfen != 0));
        adapterHelper.setOnClickListener(R.id.iv_fj, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActCZLCDatils.this, ActHomeWorkStuList.class);
                intent.putExtra("msgid", bean.getMsgid());
                startActivity(intent);
            }
        });

        // The receiver FlowLayout starts hidden at each bind, whatever the bean's expanded flag
        // says.
        adapterHelper.setGone(R.id.flowLayout);
        adapterHelper.setOnClickListener(R.id.tv_receiver, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanding shows the FlowLayout at once and fills it when the response arrives.
                // Each expand sends a new request with finish 0 and appends the returned list to
                // bean.maps.
                if (adapterHelper.getVisible(R.id.flowLayout) != View.VISIBLE) {
                    bean.setExpanded(true);
                    NetUtils netUtils = new NetUtils();
                    netUtils.setUrl(UrlPath.readOrFinishNetMessageUriPath)
                            .setRequestCode(RequestCode.POST)
                            .put("userid", toid)
                            .put("msgid", bean.getMsgid())
                            .put("finish", 0)
                            .put("type", typeid)
                            .getData(new NetworkResult() {
                                @Override
                                public void sucess(Object result) {
                                    // The result is expected to be a Map whose "list" entry holds
                                    // the receivers.
                                    List list = (List) ((Map) result).get("list");
                                    bean.maps.addAll(list);
                                    ((FlowLayout) adapterHelper.getView(R.id.flowLayout)).setData2(list);
                                }

                                @Override
                                public void failed(Object result) {
                                    ToaShow.popupToast(context, String.valueOf(result));
                                }
                            });
                    adapterHelper.setVisible(R.id.flowLayout);
                } else {
                    bean.setExpanded(false);
                    adapterHelper.setGone(R.id.flowLayout);
                }
            }
        });
    }

    /**
     * The attachment that openFile works on. When it is null, openFile returns without doing
     * anything.
     */
    private CZLCEntity.InfoBean.FilesBean fileWord;

    private void openFile() {
        if (fileWord == null)
            return;
        final File file = new File(UrlPath.FilePath + fileWord.getFileName());
        // Returns without downloading or opening anything when the built path resolves outside
        // UrlPath.FilePath.
        if (!isInsideFileFolder(file))
            return;
        // A local copy is reused only when its byte length equals getFileSize. A missing file or a
        // size mismatch downloads getNewFileName into the same path.
        if (file.exists() && file.length() == fileWord.getFileSize()) {
            OpenFiles.openFile(context, file);
        } else {
            final DialogLoading loading = new DialogLoading(context, "正在下载文件");
            loading.show();
            LogShow.i("path" + fileWord.getNewFileName());
            new NetUtils().setRequestCode(RequestCode.DOWNLOAD)
                    .setUrl(fileWord.getNewFileName())
                    .put("file", file)
                    .getData(new NetworkResult() {
                        @Override
                        public void sucess(Object result) {
                            // The loading dialog is dismissed on both outcomes before anything
                            // else runs.
                            loading.dismiss();
                            OpenFiles.openFile(context, file);
                        }

                        @Override
                        public void failed(Object result) {
                            loading.dismiss();
                            ToaShow.popupToast(context, String.valueOf(result));
                        }
                    });
        }
    }

    /**
     * Compares canonical paths, so ".." segments are resolved first. With a base of /data/files, a
     * name of "../x.doc" resolves to /data/x.doc and is rejected. The trailing separator stops a
     * sibling such as /data/files2 from matching. An IOException counts as outside.
     */
    private static boolean isInsideFileFolder(File file) {
        try {
            String base = new File(UrlPath.FilePath).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled. If the grant results are empty, as when the request is
        // cancelled, the storage-permission toast is shown.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                openFile();
            else
                ToaShow.popupToast(context, "请打开文件存储的权限");
        }
    }
}
