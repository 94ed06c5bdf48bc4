/*
 * Shows circle posts and lets the user post, like, comment on, preview and delete them. The posts
 * come either as one post passed in through the Intent or as a paged list fetched from the server.
 * start(Bundle) reads the Intent extras and sets up the adapter, the keyboard watcher and
 * pull-to-refresh. In list mode onResume triggers the first refresh, which runs getDate, and
 * convert binds each ListInfoBean row. Tapping a row's comment icon stores that row's bean and
 * logid in infoBean and logid, and the send button posts against them; type goes into every
 * request.
 */
package com.qx.fchj150301.willingox.views.acts.jxt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.QuZiEntity;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.TextNum;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.adapters.AdapterHelper;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.code.RequestCode;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.ui.AlertDialog;
import com.qx.fchj150301.willingox.ui.PullToRefreshLayout;
import com.qx.fchj150301.willingox.ui.custorviews.CommentView;
import com.qx.fchj150301.willingox.views.ActInfoSimple;
import com.qx.fchj150301.willingox.views.WebAct;
import com.qx.fchj150301.willingox.views.acts.ActFTZ;
import com.qx.fchj150301.willingox.views.base.ActListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActQZ2 extends ActListView {
    /**
     * Page number for list requests: reset to 1 on refresh, raised on load-more and rolled back
     * when a load-more fails.
     */
    private int             sPage = 1;
    /**
     * Post passed in through the Intent; when non-null the adapter holds just this item, and both
     * the auto-refresh in onResume and long-press delete are skipped.
     */
    private QuZiEntity.ListInfoBean entity;
    /**
     * Circle type from the Intent, default 1; it is sent with each request and steers the add
     * button and the name labels in convert.
     */
    private int type;
    private View            currentView;
    /**
     * Row whose comment icon was tapped last; its reply list is replaced after a comment is sent.
     */
    private QuZiEntity.ListInfoBean infoBean;
    /**
     * logid is the post being commented on, set together with infoBean; toid comes from the
     * "userid" extra, is sent with list requests, and a non-zero value turns off long-press
     * delete.
     */
    private long            logid, toid;

    /**
     * Puts title, bean and type into the Intent under the keys that start(Bundle) reads, then
     * launches the activity the Intent names.
     */
    public static void start(Context context, String title, QuZiEntity.ListInfoBean bean, int type) {
        Intent intent = new Intent(context, ActQZ.class);
        intent.putExtra("title", title);
        intent.putExtra("entity", bean);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onPressClick(final View view) {
        super.onPressClick(view);
        switch (view.getId()) {
            // For type 1 one of two ActFTZ overloads is chosen by the stored shenfen value, and
            // the stored classid is passed only when shenfen is 0; any other type opens ActFTZ
            // with 0.
            case R.id.iv_add:
                if (type == 1) {
                    int classid = getSharedPreferences("info", MODE_PRIVATE).getInt("classid", 0);
                    int shenfen = getSharedPreferences("info", MODE_PRIVATE).getInt("shenfen", 0);
                    if (shenfen == 0) {
                        ActFTZ.start(context, "班级圈", 9, type, classid);
                    } else {
                        ActFTZ.start(context, "班级圈", 9, type, true);
                    }
                } else {
                    ActFTZ.start(context, "我的圈子", 9, type, 0);
                }
                break;
            // Trimmed empty input is rejected with a toast before any request is made.
            case R.id.bt_send:
                String content = etContent.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToaShow.popupToast(context, "评论不能发送空数据");
                } else {
                    // The button stays unclickable until the request succeeds or fails, so a
                    // double tap cannot post the same comment twice; both callbacks re-enable it.
                    view.setClickable(false);//添加评论接口
                    new NetUtils().setUrl(UrlPath.addZoneLogReplyUriPath)
                            .setRequestCode(RequestCode.POST)
                            .put("type",type)
                            .put("replycontent", content)
                            .put("logid", logid)
                            .put("userid", userid)
                            .getData(new NetworkResult() {
                                @Override
                                public void sucess(Object result) {
                                    // The server returns the post's whole reply list, so each map
                                    // is copied into a new ReplyBean and the result replaces
                                    // infoBean's replies instead of appending one entry; replyid
                                    // and sendid are cast to Integer, so the response must carry
                                    // them as integers.
                                    List<Map> replylist1 = (List<Map>) ((Map) result).get("replylist");
                                    List<QuZiEntity.ListInfoBean.ReplyBean> replyBeanList = new ArrayList<>();
                                    for (int i = 0; i < replylist1.size(); i++) {
                                        Map map = replylist1.get(i);
                                        QuZiEntity.ListInfoBean.ReplyBean replyBean = new QuZiEntity.ListInfoBean.ReplyBean();
                                        replyBean.setContent((String) map.get("content"));
                                        replyBean.setPhoto((String) map.get("photo"));
                                        replyBean.setReplyid((Integer) map.get("replyid"));
                                        replyBean.setSendid((Integer) map.get("sendid"));
                                        replyBean.setSendname((String) map.get("sendname"));
                                        replyBean.setStime((String) map.get("stime"));

                                        replyBeanList.add(replyBean);
                                    }
                                    // Hiding the bar and keyboard and then notifying the adapter
                                    // redraws the row with its new reply count.
                                    llComment.setVisibility(View.GONE);
                                    infoBean.setReplylist(replyBeanList);
                                    hideSoftInputView();
                                    adapter.notifyDataSetChanged();
                                    view.setClickable(true);
                                }

                                @Override
                                public void failed(Object result) {
                                    view.setClickable(true);
                                    ToaShow.popupToast(ActQZ2.this.context, String.valueOf(result));
                                }
                            });
                }
                break;
        }
    }

    @Override
    protected void start(Bundle savedInstanceState) {
        // Setting the shared isUp flag here makes the first onResume refresh the list when no
        // entity was passed.
        UrlPath.isUp = true;
        setText(getIntent().getStringExtra("title"));
        type = getIntent().getIntExtra("type", 1);
        // toid is read from the "userid" extra and stays 0 when it is absent.
        toid = getIntent().getLongExtra("userid", 0);
        entity = (QuZiEntity.ListInfoBean) getIntent().getSerializableExtra("entity");
        this.setAdapter(R.layout.item_quanzi);
        // With an entity the adapter holds only that item and the empty state is cleared at once.
        if (entity != null) {
            adapter.add(entity);
            isHaveData(true);
        }
        new TextNum(etContent, 100, context);

        // Watches every layout pass of the window to detect the soft keyboard: the gap between the
        // root view's height and the bottom of the visible frame grows when the keyboard opens.
        final View mRoot = context.getWindow().getDecorView();
        mRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // min is the smallest gap seen so far, taken as the gap with no keyboard; max is the
            // largest rise over it, starting at 150 so small changes never count as a fully open
            // keyboard.
            int min = -1;
            int max = 150;

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                mRoot.getWindowVisibleDisplayFrame(r);
                //屏幕高度
                int screenHeight = mRoot.getRootView().getHeight();
                //计算差值
                int heightDifference = screenHeight - r.bottom;
                LinearLayout.LayoutParams parames = (LinearLayout.LayoutParams) head.getLayoutParams();
                if (min == -1 || heightDifference < min) {
                    min = heightDifference;
                }
                // Worked example: a first pass with gap 96 sets min to 96 and h to 0; the keyboard
                // opening gives gap 900 and h 804, which raises max to 804 and equals it, so the
                // bar opens; closing gives gap 96 and h 0, which is at most min, so the bar closes
                // and the input is cleared.
                int h = heightDifference - min;
                if (h > max) {
                    max = h;
                }
                // head's height follows h on every pass, though both branches below hide it.
                parames.height = h;
                head.setLayoutParams(parames);
                // Only a visible comment bar is torn down, so a keyboard closing while the bar is
                // hidden changes nothing.
                if ((h <= min) && (llComment.getVisibility() == View.VISIBLE)) {
                    etContent.setText("");
                    head.setVisibility(View.GONE);
                    llComment.setVisibility(View.GONE);
                } else if (h == max) {
                    llComment.setVisibility(View.VISIBLE);
                    etContent.setFocusable(true);
                    head.setVisibility(View.GONE);
                    etContent.setFocusableInTouchMode(true);
                    etContent.requestFocus();
                }
            }
        });
        setListView();
        pullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Refresh restarts from the first page and load-more moves to the next; getDate
                // reads sPage to decide whether to replace or append.
                sPage = 1;
                getDate();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                sPage++;
                getDate();
            }
        });
        // In list mode the add button shows an edit icon and is visible unless the isbianji extra
        // is false.
        if (entity == null){
            if (getIntent().getBooleanExtra("isbianji",true)){
                ivAdd.setVisibility(View.VISIBLE);
            }else {
                ivAdd.setVisibility(View.GONE);
            }
            ivAdd.setImageResource(R.drawable.bianji);
        }
    }

    /**
     * Fetches page sPage of posts as a QuZiEntity, sending userid, type and toid.
     */
    private void getDate() {
        new NetUtils()
                .setUrl(UrlPath.getZoneLogListUriPath)
                .setRequestCode(RequestCode.POST)
                .setAclass(QuZiEntity.class)
                .put("userid", userid)
                .put("type", type)
                .put("sPage", sPage)
                .put("toid", toid)
                .getData(new NetworkResult() {
                    @Override
                    public void sucess(Object result) {
                        QuZiEntity quZiEntity = (QuZiEntity) result;
                        List<QuZiEntity.ListInfoBean> list = quZiEntity.getList();
                        // Page 1 replaces the adapter contents and ends the refresh, while later
                        // pages append and end the load-more; each path passes one code for an
                        // empty page and another for a non-empty one.
                        if (sPage == 1) {
                            if (list.size() == 0) {
                                pullLayout.refreshFinish(3);
                            } else {
                                pullLayout.refreshFinish(1);
                            }
                            adapter.replaceAll(list);
                        } else {
                            if (list.size() == 0) {
                                pullLayout.loadmoreFinish(3);
                            } else {
                                pullLayout.loadmoreFinish(1);
                            }
                            adapter.addAll(list);
                        }
                        // The empty state is shown whenever the adapter ends up with no rows.
                        isHaveData(adapter.getCount() == 0 ? false : true);
                    }

                    @Override
                    public void failed(Object result) {
                        ToaShow.popupToast(context, String.valueOf(result));
                        if (sPage == 1) {
                            pullLayout.refreshFinish(2);
                        } else {
                            // Undoing the increment from onLoadMore makes the next load-more ask
                            // for the same page again.
                            sPage--;
                            pullLayout.loadmoreFinish(2);
                        }
                        isHaveData(adapter.getCount() == 0 ? false : true);
                    }
                })
                .show();
    }

    /**
     * With a single entity both pull-cancel flags on the list are set to false; in list mode they
     * keep whatever the base class set.
     */
    private void setListView() {
        if (entity != null){
            pullListView.setCancelPullUp(false);
            pullListView.setCancelPullDown(false);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, final int position, long id) {
        // Deletion is offered only in list mode with toid 0, and only when the post's sendid
        // matches the stored userid; other posts get a no-permission dialog. Returning true
        // consumes the long press, so the base handler doesn't run.
        if (entity == null && toid == 0) {
            final QuZiEntity.ListInfoBean item = (QuZiEntity.ListInfoBean) parent.getAdapter().getItem(position);
            if (item.getSendid() == SharePre.getLong("userid", 0)) {
                new AlertDialog(context).builder().setTitle("温馨提示").setMsg("您确定要删除这条消息吗？")
                        .setPositiveButton("删除", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //调用删除接口
                                new NetUtils()
                                        .setUrl(UrlPath.delZoneLogUriPath)
                                        .setRequestCode(RequestCode.POST)
                                        .put("userid", userid)
                                        .put("logid", item.getLogid())
                                        .put("type", type)
                                        .getData(new NetworkResult() {
                                            @Override
                                            public void sucess(Object result) {
                                                // The row is removed locally only after the server
                                                // confirms the delete.
                                                adapter.remove(item);
                                                adapter.notifyDataSetChanged();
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
            }else{
                new AlertDialog(context).builder().setTitle("温馨提示").setMsg("您没有删除的权限")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                }).show();
            }
            return true;
        }
        return super.onItemLongClick(parent, view, position, id);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isUp is cleared as it is read, so each time it is set true, one auto-refresh happens on
        // the next resume; a single-entity screen never auto-refreshes.
        if (entity == null && UrlPath.isUp) {
            UrlPath.isUp = false;
            pullLayout.autoRefresh();
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // The instanceof check makes a tap on any non-post item do nothing beyond the base
        // handler; a post opens the preview page built from nqShare, its logid and preview=1.
        if (parent.getAdapter().getItem(position) instanceof QuZiEntity.ListInfoBean) {
            final QuZiEntity.ListInfoBean item = (QuZiEntity.ListInfoBean) parent.getAdapter().getItem(position);
            String url = UrlPath.nqShare + item.getLogid() + "&preview=1";
            WebAct.start(context, "预览", url);
        }
    }

    @Override
    protected void convert(AdapterHelper helper, Object item) {
        // position is captured as final for the delayed scroll in the comment-icon handler.
        final int position = helper.getPosition();
        final QuZiEntity.ListInfoBean bean = (QuZiEntity.ListInfoBean) item;
        // In type 3 the sender name gets a circle tag picked by the post's own type, 1 or 2, and
        // any other value shows the bare name.
        if (type == 3 && bean.getType() == 1) {
            helper.setText(R.id.tv_name, bean.getSendname() + "(班级圈)");
        } else if (type == 3 && bean.getType() == 2) {
            helper.setText(R.id.tv_name, bean.getSendname() + "(牛圈)");
        } else {
            helper.setText(R.id.tv_name, bean.getSendname());
        }
        helper.setImageRoundUrl(R.id.iv_head, bean.getPhoto());
        helper.setOnClickListener(R.id.iv_head, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping one's own avatar does nothing; any other sender's profile opens.
                if (bean.getSendid() != SharePre.getLong("userid", 0))
                    ActInfoSimple.start(context, bean.getSendname(), bean.getSendid());
            }
        });
        // Collects the non-empty contact and bank fields into one text block, each field on its
        // own line; the view is hidden when every field is empty.
        String username = "";
        if (!TextUtils.isEmpty(bean.getContact_name())) {
            username += "\n联  系  人：" + bean.getContact_name();
        }
        if (!TextUtils.isEmpty(bean.getMobile())) {
            username += "\n联系电话：" + bean.getMobile();
        }
        if (!TextUtils.isEmpty(bean.getContact_address())) {
            username += "\n联系地址：" + bean.getContact_address();
        }
        if (!TextUtils.isEmpty(bean.getBank_name())) {
            username += "\n开户银行：" + bean.getBank_name();
        }
        if (!TextUtils.isEmpty(bean.getBank_account())) {
            username += "\n银行账号：" + bean.getBank_account();
        }
        if (!TextUtils.isEmpty(bean.getBank_realname())) {
            username += "\n开  户  人：" + bean.getBank_realname();
        }

        helper.setGone(R.id.tv_contantpeople, TextUtils.isEmpty(username));
        helper.setText(R.id.tv_contantpeople, username);
        helper.setText(R.id.tv_content, bean.getContent());

        helper.setOnClickListener(R.id.more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = UrlPath.nqShare + bean.getLogid() + "&preview=1";
                WebAct.start(context, "预览", url);
            }
        });
        helper.setMore(R.id.more, bean.getContent());
        // The likes and comments sections are hidden when their counts are zero.
        helper.setGone(R.id.zanLayout, !(bean.getLike() > 0));
        helper.setGone(R.id.commentLayout, !(bean.getReplylist().size() > 0));
        helper.setText(R.id.tv_zan_num, "共有" + bean.getLike() + "人赞");
        helper.setText(R.id.tv_comment_num, "共有" + bean.getReplylist().size() + "人评论");
        helper.setText(R.id.tv_data, bean.getStime());

        // Files of type 3 are gathered into a list, the name of the last type 5 file is kept as a
        // single string, and other types are ignored; both results go to the picture grid.
        List<QuZiEntity.ListInfoBean.PhotoBean> filelist = bean.getFilelist();
        List<String> filelist0 = new ArrayList<>();
        String filelist2 = "";
        for (int i = 0; i < filelist.size(); i++) {
            QuZiEntity.ListInfoBean.PhotoBean photoBean = filelist.get(i);
            int fileType = photoBean.getFileType();
            switch (fileType) {
                case 3:
                    filelist0.add(photoBean.getNewFileName());
                    break;
                case 5:
                    filelist2 = photoBean.getNewFileName();
                    break;

            }
        }
        helper.setPicterAdapter(R.id.customeGridView, filelist0, filelist2);

        // Opens the input bar and keyboard and records this row as the target that the send button
        // posts to.
        helper.setOnClickListener(R.id.iv_comment, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llComment.setVisibility(View.VISIBLE);
                etContent.setText("");
                showSoftInputView();
                etContent.setFocusable(true);
                etContent.setFocusableInTouchMode(true);
                etContent.requestFocus();
                infoBean = bean;
                logid = bean.getLogid();
               // The selection runs after a 100 ms delay and adds the header count, because
               // setSelection counts header views, so this row is brought into view.
               pullListView.requestFocus();
                final int p = position;
                pullListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullListView.requestFocusFromTouch();
                        pullListView.setSelection(pullListView.getHeaderViewsCount() + p);
                    }
                }, 100);
                CommentView commentView = (CommentView) helper.getView(R.id.commentView);
                // If the CommentView's second child is showing, the arrow is rotated and its own
                // click handler is run.
                if (commentView.getChildAt(1).getVisibility() != View.GONE) {
                    ViewCompat.animate(helper.getView(R.id.arrowComment)).rotation(180).setDuration(300).start();
                    helper.getView(R.id.arrowComment).performClick();
                }
            }
        });
        // The divider line appears only when there is at least one like or reply.
        if (bean.getReplylist().size() == 0 && bean.getLike() == 0) {
            helper.setGone(R.id.tv_line);
        } else {//显示赞和评论内容中间的灰色长条
            helper.setVisible(R.id.tv_line);
        }
        // The tag mirrors isZan, so the click handler reads the current state from the view
        // itself.
        if (bean.getIsZan() == 0) {//未点赞
            helper.setImageResource(R.id.cb_zan, R.drawable.qz_zan_false);
            helper.setTag(R.id.cb_zan, 0);
        } else {
            helper.setImageResource(R.id.cb_zan, R.drawable.qz_zan_true);
            helper.setTag(R.id.cb_zan, 1);
        }
        helper.setOnClickListener(R.id.cb_zan, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an unliked post sends a request; on success the bean is marked liked, its
                // count is raised by one, and the current user is put first in likelist before
                // both the adapter and this row's CommentView are refreshed.
                if ((int) v.getTag() == 0) {//调用添加点赞接口
                    new NetUtils()
                            .setUrl(UrlPath.addZoneLogLikeUriPath)
                            .setRequestCode(RequestCode.POST)
                            .put("userid", SharePre.getLong("userid", 0))
                            .put("logid", bean.getLogid())
                            .put("type", type)
                            .getData(new NetworkResult() {
                                @Override
                                public void sucess(Object result) {
                                    bean.setIsZan(1);
                                    bean.setLike(bean.getLike() + 1);

                                    QuZiEntity.ListInfoBean.LikeListBean likeBean = new QuZiEntity.ListInfoBean.LikeListBean();
                                    // The stored userid is a long and is narrowed to int for
                                    // LikeListBean.
                                    likeBean.setUserId((int) SharePre.getLong("userid", 0));
                                    likeBean.setUserName(SharePre.getString("name", ""));
                                    bean.getLikelist().add(0, likeBean);
                                    adapter.notifyDataSetChanged();
                                    CommentView commentView = (CommentView) helper.getView(R.id.commentView);
                                    commentView.refreshZan(bean.getLikelist());
                                }

                                @Override
                                public void failed(Object result) {
                                    ToaShow.popupToast(context, String.valueOf(result));
                                }
                            });
                } else {

                    v.setTag(1);
                    ((ImageView) v).setImageResource(R.drawable.qz_zan_true);
                }
            }
        });
        // Icons inside the comment view open the tapped user's profile unless it is the current
        // user.
        CommentView commentView = (CommentView) helper.getView(R.id.commentView);
        commentView.setOnIconClickListener(new CommentView.OnIconClickListener() {
            @Override
            public void onIconClick(View v, String name, long sendid) {
                if (sendid != SharePre.getLong("userid", 0))
                    ActInfoSimple.start(context, name, sendid);
            }
        });
    }
}
