/*
 * Shows a paged, pull-to-refresh list of comments whose request and row layout depend on the
 * stored shenfen value. When shenfen is 0, getSutPYData loads messages filtered by the intent's
 * typeid and ids and each row shows the sender. Otherwise getData loads what userid has sent, and
 * each row shows the receiver, a read count and a delete button. Both loaders share sPage and the
 * same paging and finish codes, and feed CZLCEntity.InfoBean rows to convert, which also lays out
 * pictures, a video and a voice clip.
 */
package com.qx.fchj150301.willingox.views.acts.jxt;

import android.os.Bundle;
import android.view.View;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.CZLCEntity;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.adapters.AdapterHelper;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.code.RequestCode;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.ui.AlertDialog;
import com.qx.fchj150301.willingox.ui.PullToRefreshLayout;
import com.qx.fchj150301.willingox.views.ActInfoSimple;
import com.qx.fchj150301.willingox.views.base.ActListView;

import java.util.ArrayList;
import java.util.List;

public class ActStuPY extends ActListView {

    /**
     * Read once in start from SharePre; 0 selects the sender view, any other value the receiver
     * view with deletion.
     */
    public int shenfen;
    /**
     * From the intent's ids extra, sent as toid by getSutPYData only.
     */
    private long toid;
    /**
     * From the intent's typeid extra, sent as type by getSutPYData only.
     */
    private int typeid;
    /**
     * Page number: 1 on refresh, incremented on load-more, stepped back after a failed load-more.
     */
    private int sPage;

    @Override
    protected void start(Bundle savedInstanceState) {
        setText(getIntent().getStringExtra("name"));
        shenfen = SharePre.getInt("shenfen", 0);
        toid = getIntent().getLongExtra("ids", 0);
        typeid = getIntent().getIntExtra("typeid", 0);
        setAdapter(R.layout.item_title_content_pic);
        pullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                sPage = 1;
                // Both handlers choose the loader by shenfen, so refresh and load-more in one mode
                // always hit the same request.
                if (shenfen == 0) {
                    getSutPYData();
                } else {
                    getData();
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                sPage++;
                if (shenfen == 0) {
                    getSutPYData();
                } else {
                    getData();
                }
            }
        });
        pullLayout.autoRefresh();
    }

    private void getSutPYData() {
        // POSTs the stored userid, the page, type and toid, parsed into CZLCEntity.
        new NetUtils().setUrl(UrlPath.searchMsgUriPath).setRequestCode(RequestCode.POST)
                .put("userid", SharePre.getLong("userid", 0)).put("sPage", sPage)
                .put("type", typeid).put("toid", toid)
                .setAclass(CZLCEntity.class).getData(new NetworkResult() {
            @Override
            public void sucess(Object data) {
                CZLCEntity data1 = (CZLCEntity) data;
                // Finish code 1 when the page has rows, 3 when the list is null or empty; page 1
                // replaces the adapter content, later pages append.
                if (sPage == 1) {
                    if (data1.getList() != null && data1.getList().size() > 0) {
                        pullLayout.refreshFinish(1);
                    } else {
                        pullLayout.refreshFinish(3);
                    }
                    adapter.replaceAll(data1.getList());
                } else {
                    if (data1.getList() != null && data1.getList().size() > 0) {
                        pullLayout.loadmoreFinish(1);
                    } else {
                        pullLayout.loadmoreFinish(3);
                    }
                    adapter.addAll(data1.getList());
                }
                isHaveData(adapter.getCount() != 0);
            }

            @Override
            public void failed(Object msg) {
                // Failure ends with code 2; for a load-more, sPage goes back by one so the next
                // pull asks for the same page.
                if (sPage == 1) {
                    pullLayout.refreshFinish(2);
                } else {
                    pullLayout.loadmoreFinish(2);
                    sPage--;
                }
                isHaveData(adapter.getCount() != 0);
            }
        });
    }

    private void getData() {
        // Lists items sent by userid, with the same paging and finish codes as getSutPYData, and
        // also shows the failure message as a toast.
        new NetUtils().setUrl(UrlPath.searchSendedCommentUriPath).setRequestCode(RequestCode.POST)
                .put("userid", userid).put("sPage", sPage)
                .setAclass(CZLCEntity.class).getData(new NetworkResult() {
            @Override
            public void sucess(Object data) {
                CZLCEntity data1 = (CZLCEntity) data;
                if (sPage == 1) {
                    if (data1.getList() != null && data1.getList().size() > 0) {
                        pullLayout.refreshFinish(1);
                    } else {
                        pullLayout.refreshFinish(3);
                    }
                    adapter.replaceAll(data1.getList());
                } else {
                    if (data1.getList() != null && data1.getList().size() > 0) {
                        pullLayout.loadmoreFinish(1);
                    } else {
                        pullLayout.loadmoreFinish(3);
                    }
                    adapter.addAll(data1.getList());
                }
                isHaveData(adapter.getCount() != 0);
            }

            @Override
            public void failed(Object msg) {
                if (sPage == 1) {
                    pullLayout.refreshFinish(2);
                } else {
                    pullLayout.loadmoreFinish(2);
                    sPage--;
                }
                ToaShow.popupToast(context, String.valueOf(msg));
                isHaveData(adapter.getCount() != 0);
            }
        });
    }

    private CZLCEntity.InfoBean.FilesBean fileWord;

    @Override
    protected void convert(AdapterHelper adapterHelper, Object _date) {
        final CZLCEntity.InfoBean bean = (CZLCEntity.InfoBean) _date;
        adapterHelper.setGone(R.id.tv_title, true);
        adapterHelper.setGone(R.id.tv_finishwork, true);
        adapterHelper.setGone(R.id.tv_receiver, true);
        adapterHelper.setGone(R.id.tv_line, false);
        adapterHelper.setGone(R.id.iv_fj, true);
        // The read counter is hidden when shenfen is 0 and shown in the other mode, where it is
        // filled below.
        adapterHelper.setGone(R.id.tv_read, shenfen == 0);
        adapterHelper.setText(R.id.tv_data, bean.getSendtime());
        // Newlines are turned into <br/> markup; a null content would throw here.
        adapterHelper.setText(R.id.tv_detail_content, bean.getContent().replace("\n", "<br/>"));
        adapterHelper.copy(R.id.tv_detail_content);
        adapterHelper.setImageRoundUrl(R.id.iv_head, bean.getPhoto());
        // Shows the sender's name in mode 0 and the receiver's otherwise; the delete button exists
        // only in the second mode.
        if (shenfen == 0) {
            adapterHelper.setText(R.id.tv_name, bean.getSendname());
            adapterHelper.setGone(R.id.iv_delete);
        } else {
            adapterHelper.setText(R.id.tv_name, bean.getReceivename());
            adapterHelper.setText(R.id.tv_read, "[已阅读" + bean.getReadCount() + "]");
            adapterHelper.setVisible(R.id.iv_delete);
            // Deletion asks for confirmation, POSTs userid and the item id to delComment, and
            // removes the row only after a success reply; a failure only shows the message.
            adapterHelper.setOnClickListener(R.id.iv_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog(context).builder().setTitle("温馨提示").setMsg("您确定要删除这条评语吗？")
                            .setPositiveButton("删除", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new NetUtils().setUrl(UrlPath.delComment).setRequestCode(RequestCode.POST).put("userid", userid).put("msgid", bean.getId()).getData(new NetworkResult() {
                                        @Override
                                        public void sucess(Object data) {
                                            adapter.remove(bean);
                                        }

                                        @Override
                                        public void failed(Object msg) {
                                            ToaShow.popupToast(context, String.valueOf(msg));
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
        }
        adapterHelper.setOnClickListener(R.id.iv_head, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the sender's profile in mode 0 and the receiver's otherwise, and does
                // nothing when that person is the stored user.
                long id = shenfen == 0 ? bean.getSendid() : bean.getReceiveid();
                if (id != SharePre.getLong("userid", 0)) {
                    ActInfoSimple.start(ActStuPY.this, shenfen == 0 ? bean.getSendname() : bean.getReceivename(),
                            id);
                }
            }
        });
        // filelist must not be null; each file is sorted by type, for example types 3, 3, 5 give
        // two pictures and one video, and other types are skipped.
        List<CZLCEntity.InfoBean.FilesBean> filelist = bean.getFilelist();
        List<String> pictuer = new ArrayList<>();
        String vedio = "";
        // Hidden first and shown again only when a type 4 file appears in the loop, so rows
        // without one never show the player.
        adapterHelper.setGone(R.id.playVoiceView);
        for (int i = 0; i < filelist.size(); i++) {
            switch (filelist.get(i).getFileType()) {
                case 3:
                    pictuer.add(filelist.get(i).getNewFileName());
                    break;
                case 5:
                    // Only one video is kept: a later type 5 file replaces an earlier one.
                    vedio = filelist.get(i).getNewFileName();
                    break;
                case 4:
                    adapterHelper.setVisible(R.id.playVoiceView);
                    adapterHelper.playVoice(R.id.playVoiceView, filelist.get(i).getNewFileName());
                    break;
            }
        }
        // Pictures and the video go to the grid together; vedio stays empty when there is no type
        // 5 file.
        adapterHelper.setPicterAdapter(R.id.customeGridView, pictuer, vedio);
        // The flow layout is hidden on every row.
        adapterHelper.setGone(R.id.flowLayout);
    }


}
