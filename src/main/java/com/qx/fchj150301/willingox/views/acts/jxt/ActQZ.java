/*
 * Shows a pull-to-refresh feed of circle posts, or one post passed in by intent, and lets the user
 * like, comment on, delete and preview posts. start() reads the intent and wires the keyboard
 * listener and the refresh callbacks. getDate() fetches a page into the adapter, and convert()
 * binds each row. Row state is split between mIsShrink, which is indexed by adapter position and
 * must stay as long as the adapter, and the zan/comment showing flags kept on each bean. Tapping a
 * row's comment icon stores infoBean and logid, which the send button later uses to post the
 * reply.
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
import java.util.function.Predicate;

public class ActQZ extends ActListView<Object> {
    /**
     * Single post handed in by start(). When it is non-null the screen shows only that post:
     * onResume never reloads, the add button is left alone, and delete does nothing.
     */
    private QuZiEntity.ListInfoBean entity;
    /**
     * Read from the "userid" extra, which start() never puts, so it defaults to 0. It is sent as
     * toid when listing, and deleting is allowed only while it is 0.
     */
    private long toid;
    /**
     * One-based page number: refresh resets it to 1, load more increments it, and a failed load
     * more steps it back.
     */
    private int sPage = 1;
    /**
     * Comes from the "type" extra, default 1, and is sent with every request. 1 takes the
     * class-circle branch of the add button, and 3 tags each sender name with the post's source.
     */
    private int type;
    /**
     * Post whose comment icon was tapped last; a successful reply replaces its reply list.
     */
    private QuZiEntity.ListInfoBean infoBean;

    /**
     * One flag per adapter row, where true means the like/comment panel is collapsed. The intent
     * post is added expanded (false), and fetched posts are added collapsed (true).
     */
    private List<Boolean> mIsShrink = new ArrayList<Boolean>();
    /**
     * Log id of the post being replied to, set together with infoBean.
     */
    private long logid;

    /**
     * The "isbianji" extra is not put here, so in feed mode the add button shows by its default of
     * true.
     */
    public static void start(Context context, String type, QuZiEntity.ListInfoBean entity, int type2) {
        Intent intent = new Intent(context, ActQZ.class);
        intent.putExtra("title",type);
        intent.putExtra("entity", entity);
        intent.putExtra("type",type2);
        context.startActivity(intent);
    }

    @Override
    protected void onPressClick(View v) {
        // The base class handles the click first; the switch then adds the send and add-post
        // actions.
        super.onPressClick(v);
        switch (v.getId())
        {
            //发送评论
            case R.id.bt_send:
                // Trimmed, so a whitespace-only comment counts as empty and is rejected with a
                // toast.
                final String trim = etContent.getText().toString().trim();
                if (TextUtils.isEmpty(trim))
                {
                    ToaShow.popupToast(context,"评论不能发送空数据");
                }else
                {
                    // The button stays disabled until the request answers, so one tap sends one
                    // reply; both callbacks enable it again.
                    v.setClickable(false);
                    new NetUtils().setUrl(UrlPath.addZoneLogReplyUriPath)
                            .setRequestCode(RequestCode.POST)
                            .put("type", type)
                            .put("replycontent", trim)
                            .put("logid", logid)
                            .put("userid", userid)
                            .getData(new NetworkResult() {
                                @Override
                                public void sucess(Object o) {
                                    // The response carries the post's full reply list, which is
                                    // rebuilt into ReplyBeans. The (int) casts unbox, so replyid
                                    // and sendid must arrive as Integer or a ClassCastException is
                                    // thrown.
                                    List<Map<String, Object>> replylist = (List<Map<String, Object>>) ((Map) o).get("replylist");
                                    List<QuZiEntity.ListInfoBean.ReplyBean> listComment = new ArrayList<>();
                                    for (int i = 0; i < replylist.size(); i++) {
                                        Map<String, Object> map = replylist.get(i);
                                        QuZiEntity.ListInfoBean.ReplyBean replyBean = new QuZiEntity.ListInfoBean.ReplyBean();
                                        replyBean.setContent((String) map.get("content"));
                                        replyBean.setPhoto((String) map.get("photo"));
                                        replyBean.setReplyid((int) map.get("replyid"));
                                        replyBean.setSendid((int) map.get("sendid"));
                                        replyBean.setSendname((String) map.get("sendname"));
                                        replyBean.setStime((String) map.get("stime"));
                                        listComment.add(replyBean);
                                    }
                                    // Hides the input bar and the keyboard, then redraws so the
                                    // row's reply count and panel show the new list.
                                    llComment.setVisibility(View.GONE);
                                    infoBean.setReplylist(listComment);
                                    hideSoftInputView();
                                    adapter.notifyDataSetChanged();
                                    v.setClickable(true);
                                }


                                @Override
                                public void failed(Object o) {
                                    v.setClickable(true);
                                    ToaShow.popupToast(context, String.valueOf(o));
                                }
                            });
                }
                break;



            //发送动态
            case R.id.iv_add:
                if (type == 1) {
                    // For type 1, role (shenfen) and class id come from the "info" preferences.
                    // Role 0 passes the class id; any other role passes true instead.
                    int classid1 = getSharedPreferences("info", MODE_PRIVATE).getInt("classid", 0);
                    int shenfen1 = getSharedPreferences("info", MODE_PRIVATE).getInt("shenfen", 0);
                    if (shenfen1 == 0) {
                        ActFTZ.start(context, "班级圈", 9, type,classid1);
                    } else
                    {
                        ActFTZ.start(context, "班级圈", 9, type,true);
                    }
                } else {//我的圈子
                    ActFTZ.start(context, "我的圈子", 9, type,0);
                }
                break;

        }
    }

    //初始化布局和参数
    @Override
    protected void start(Bundle savedInstanceState) {
        // Setting the shared flag makes the first onResume reload the feed in feed mode.
        UrlPath.isUp = true;
        setText(getIntent().getStringExtra("title"));
        type = getIntent().getIntExtra("type", 1);
        toid = getIntent().getLongExtra("userid", 0);
        entity = (QuZiEntity.ListInfoBean) getIntent().getSerializableExtra("entity");

        // In single-post mode the list holds just that post, with its panel flag false so it opens
        // expanded.
        setAdapter(R.layout.item_quanzi);
        if (entity != null)
        {
            adapter.add(entity);
            mIsShrink.add(false);
            isHaveData(true);
        }

        new TextNum(etContent, 100, context);

        // Detects the soft keyboard from how much of the window's bottom is hidden. min remembers
        // the smallest hidden height seen, h is the extra above it, and max starts at 150 and
        // grows to the largest h. Example: a 2000 root with visible bottom 1900 gives hidden 100,
        // so min is 100 and h is 0. Opening the keyboard moves the bottom to 1100, giving hidden
        // 900 and h 800, so max becomes 800 and the input bar is shown and focused.
        final View mRoot = context.getWindow().getDecorView();
        mRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            int min = -1;
            int max = 150;

            @Override
            public void onGlobalLayout() {
                Rect mRect = new Rect();
                mRoot.getWindowVisibleDisplayFrame(mRect);
                int mBottomInvisibleHeight = mRoot.getRootView().getHeight() - mRect.bottom;
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) head.getLayoutParams();
                // The first pass sets the baseline, and any later smaller hidden height lowers it.
                if (min == -1 || mBottomInvisibleHeight < min) {
                    min = mBottomInvisibleHeight;
                }
                int h = mBottomInvisibleHeight - min;
                if (h > max) {
                    max = h;
                }
                // Set only on a change: setting it requests another layout, and so another pass here.
                if (layoutParams.height != h) {
                    layoutParams.height = h;
                    head.setLayoutParams(layoutParams);
                }
                // h falling to min or below while the bar is visible is taken as the keyboard
                // closing: the draft is cleared and the bar hidden.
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

        // Only in single-post mode does this change the list's pull settings.
        setListView();

        pullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Refresh always restarts from page 1, which makes getDate() replace the rows;
                // load more appends the next page instead.
                sPage = 1;
                getDate();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                sPage++;
                getDate();
            }
        });

        // Only feed mode sets up the add button, with the edit icon, visible unless the caller
        // passed isbianji false.
        if (entity == null) {
            if (getIntent().getBooleanExtra("isbianji", true)) {
                ivAdd.setVisibility(View.VISIBLE);
            } else {
                ivAdd.setVisibility(View.GONE);
            }
            ivAdd.setImageResource(R.drawable.bianji);
        }

    }

    //获取网络数据
    private void getDate() {
        // Posts the page query, and the reply is parsed into a QuZiEntity because of setAclass.
        new NetUtils().setUrl(UrlPath.getZoneLogListUriPath)
                .setRequestCode(RequestCode.POST)
                .setAclass(QuZiEntity.class)
                .put("userid", userid)
                .put("type", type)
                .put("sPage", sPage)
                .put("toid", toid)
                .getData(new NetworkResult() {
                    @Override
                    public void sucess(Object o) {
                        List<QuZiEntity.ListInfoBean> list = ((QuZiEntity) o).getList();
                        // Page 1 replaces all rows and clears the flags. In both refresh and load
                        // more, finish code 3 means an empty page, 1 means rows arrived, and 2 is
                        // used on failure.
                        if (sPage == 1) {
                            if (list.size() == 0) {
                                pullLayout.refreshFinish(3);
                            } else {
                                pullLayout.refreshFinish(1);
                            }
                            adapter.replaceAll(list);
                            mIsShrink.clear();
                        } else {
                            if (list.size() == 0) {
                                pullLayout.loadmoreFinish(3);
                            } else {
                                pullLayout.loadmoreFinish(1);
                            }
                            adapter.addAll(list);
                        }
                        // One collapsed flag per new row keeps mIsShrink aligned with the adapter.
                        // Example: page 1 with 10 posts gives 10 flags, and page 2 with 5 posts
                        // gives 15.
                        for (int i = 0; i < list.size(); i++) {
                            mIsShrink.add(true);
                        }
                        // Switches between the list and the empty view by the total row count, not
                        // this page's.
                        isHaveData(adapter.getCount() != 0);
                    }


                    @Override
                    public void failed(Object o) {
                        ToaShow.popupToast(context, String.valueOf(o));
                        if (sPage == 1) {
                            pullLayout.refreshFinish(2);
                        } else {
                            pullLayout.loadmoreFinish(2);
                            // Stepping the page back makes the next load more ask for the same
                            // page again.
                            sPage--;
                        }
                        isHaveData(adapter.getCount() != 0);
                    }
                }).show();
    }

    private void setListView() {
        if (entity != null) {
            pullListView.setCancelPullUp(false);
            pullListView.setCancelPullDown(false);
        }
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Adds nothing to the base behaviour.
        return super.onItemLongClick(parent, view, position, id);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //需要刷新时重新加载列表
        if (entity == null && UrlPath.isUp) {
            UrlPath.isUp = false;
            pullLayout.autoRefresh();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only post rows open a preview; any other item type is ignored.
        Object item = parent.getAdapter().getItem(position);
        if (item instanceof QuZiEntity.ListInfoBean) {
            QuZiEntity.ListInfoBean object = (QuZiEntity.ListInfoBean) parent.getAdapter().getItem(position);
            // The preview URL is nqShare followed by the log id and "&preview=1".
            String url = UrlPath.nqShare + object.getLogid() + "&preview=1";
            WebAct.start(context,"预览", url);
        }
    }

    @Override
    protected void convert(AdapterHelper helper, Object info) {
        // The position is captured final so the row's listeners index mIsShrink at the row they
        // were bound for.
        final int position = helper.getPosition();
        final QuZiEntity.ListInfoBean bean = (QuZiEntity.ListInfoBean) info;

        // In type 3 the name is tagged with the post's source: type 1 is the class circle and type
        // 2 the niu circle.
        if (type == 3 && bean.getType() == 1) {
            helper.setText(R.id.tv_name, bean.getSendname() + "(班级圈)");
        } else if (type == 3 && bean.getType() == 2) {
            helper.setText(R.id.tv_name, bean.getSendname() + "(牛圈)");
        } else {
            helper.setText(R.id.tv_name, bean.getSendname());
        }

        // The delete icon shows only when the screen title extra is "班级圈"; a missing title extra
        // would throw here.
        if (getIntent().getStringExtra("title").equals("班级圈")) {
            helper.setVisible(R.id.iv_delete);
        } else {
            helper.setGone(R.id.iv_delete);
        }
        helper.setOnClickListener(R.id.iv_delete, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Deleting needs feed mode, toid 0 and a sender id equal to the stored user id;
                // feed mode with toid 0 but another sender shows a no-permission dialog. In every
                // other case the tap does nothing.
                if (entity == null && toid == 0) {
                    if (bean.getSendid() == SharePre.getLong("userid", 0)) {
                        new AlertDialog(context).builder()
                                .setTitle("温馨提示")
                                .setMsg("您确定要删除这条消息吗？")
                                .setPositiveButton("删除", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        new NetUtils().setUrl(UrlPath.delZoneLogUriPath)
                                                .setRequestCode(RequestCode.POST)
                                                .put("userid", userid)
                                                .put("logid", bean.getLogid())
                                                .put("type", type)
                                                .getData(new NetworkResult() {
                                                    @Override
                                                    public void sucess(Object result) {
                                                        // The bean and its flag at the same position are
                                                        // removed together, so mIsShrink stays aligned with
                                                        // the adapter.
                                                        adapter.remove(bean);
                                                        mIsShrink.remove(position);
                                                        adapter.notifyDataSetChanged();
                                                    }


                                                    @Override
                                                    public void failed(Object o) {
                                                        ToaShow.popupToast(context, String.valueOf(o));
                                                    }
                                                });

                                    }
                                }).setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                    } else {
                        new AlertDialog(context).builder()
                                .setTitle("温馨提示")
                                .setMsg("您没有删除的权限").setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                    }
                }

            }
        });

        // Tapping the avatar opens the sender's profile, except for the user's own posts.
        helper.setImageRoundUrl(R.id.iv_head, bean.getPhoto());
        helper.setOnClickListener(R.id.iv_head, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (bean.getSendid() != SharePre.getLong("userid", 0)) {
                    ActInfoSimple.start(context, bean.getSendname(), bean.getSendid());
                }
            }
        });
        // Builds a multi-line contact and bank block from the non-empty fields. Each field starts
        // with a newline, and the view is hidden when every field is empty.
        String mima = "";
        if (!TextUtils.isEmpty(bean.getContact_name())) {
            mima = "\n联  系  人：" + bean.getContact_name();
        }
        if (!TextUtils.isEmpty(bean.getMobile())) {
            mima = mima + "\n联系电话：" + bean.getMobile();
        }
        if (!TextUtils.isEmpty(bean.getContact_address())) {
            mima = mima + "\n联系地址：" + bean.getContact_address();
        }
        if (!TextUtils.isEmpty(bean.getBank_name())) {
            mima = mima + "\n开户银行：" + bean.getBank_name();
        }
        if (!TextUtils.isEmpty(bean.getBank_account())) {
            mima = mima + "\n银行账号：" + bean.getBank_account();
        }
        if (!TextUtils.isEmpty(bean.getBank_realname())) {
            mima = mima + "\n开  户  人：" + bean.getBank_realname();
        }
        helper.setGone(R.id.tv_contantpeople, TextUtils.isEmpty(mima));
        helper.setText(R.id.tv_contantpeople, mima);
        helper.setOnClickListener(R.id.more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = UrlPath.nqShare + bean.getLogid() + "&preview=1";
                WebAct.start(context,"预览", url);
            }
        });
        // Newlines in the content are turned into "<br/>" before display, and tapping the text
        // opens the same preview as tapping the row.
        helper.setText(R.id.tv_content, bean.getContent().replace("\n", "<br/>"));
        helper.setOnClickListener(R.id.tv_content, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick(pullListView, null, position, 0);
            }
        });
        helper.setMore(R.id.more, bean.getContent());


        // The like and comment toggles are hidden when their counts are 0.
        helper.setGone(R.id.zanLayout, bean.getLike() <= 0);
        helper.setGone(R.id.commentLayout, bean.getReplylist().size() <= 0);


        helper.setText(R.id.tv_zan_num, "共有" + bean.getLike() + "人赞");
        helper.setText(R.id.tv_comment_num, "共有" + bean.getReplylist().size() + "人评论");

        helper.setText(R.id.tv_data, bean.getStime());
        // fileType 3 entries are collected as images, and fileType 5 as the video, where a later
        // video overwrites an earlier one. Example: types [3,5,3,5] give two images and the second
        // video.
        List<QuZiEntity.ListInfoBean.PhotoBean> filelist1 = bean.getFilelist();
        String vedioUrl = "";//视频地址
        List<String> imageUrl = new ArrayList<>();//照片地址
        if (filelist1 != null) {
            for (int i = 0; i < filelist1.size(); i++) {
                QuZiEntity.ListInfoBean.PhotoBean photoBean = filelist1.get(i);
                if (photoBean.getFileType() == 3) {
                    imageUrl.add(photoBean.getNewFileName());
                } else if (photoBean.getFileType() == 5) {
                    vedioUrl = photoBean.getNewFileName();
                }
            }
        }
        helper.setPicterAdapter(R.id.customeGridView, imageUrl, vedioUrl);
        //设置评论功能
        helper.setOnClickListener(R.id.iv_comment, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the input bar, focuses it, and records this post as the reply target for
                // the send button.
                llComment.setVisibility(View.VISIBLE);
                etContent.setText("");
                showSoftInputView();
                etContent.setFocusable(true);
                etContent.setFocusableInTouchMode(true);
                etContent.requestFocus();
                infoBean = bean;
                logid = bean.getLogid();
                pullListView.requestFocus();

                // Scrolls to the row after 100 ms, adding the header count because setSelection
                // counts header rows.
                pullListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullListView.requestFocusFromTouch();
                        pullListView.setSelection(pullListView.getHeaderViewsCount() + position);
                    }
                }, 100);
                // If the panel's second child is showing, the comment arrow is rotated and
                // clicked, and the row is marked collapsed.
                if (((CommentView) helper.getView(R.id.commentView)).getChildAt(1).getVisibility() != View.GONE) {
                    //执行点击动画
                    ViewCompat.animate(helper.getView(R.id.arrowComment)).rotation(180).setDuration(300).start();
                    helper.getView(R.id.arrowComment).performClick();
                    mIsShrink.set(position, true);
                }
            }
        });
        // Three-way toggle. A collapsed row opens the likes. An open row showing comments switches
        // to likes. An open row showing likes collapses, with arrows rotating to match.
        helper.setOnClickListener(R.id.zanLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsShrink.get(position)) {
                    //展开点赞
                    ((CommentView) helper.getView(R.id.commentView)).showZan(bean.getLikelist());
                    mIsShrink.set(position, false);
                    mIsShrink.set(position, false);
                    ViewCompat.animate(helper.getView(R.id.arrowZan)).rotation(180).setDuration(300).start();
                    bean.setZanShowing(true);
                } else {
                    //评论显示
                    if (bean.isCommentShowing()) {
                        ((CommentView) helper.getView(R.id.commentView)).showZan(bean.getLikelist());
                        ViewCompat.animate(helper.getView(R.id.arrowComment)).rotation(0).setDuration(300).start();
                        ViewCompat.animate(helper.getView(R.id.arrowZan)).rotation(180).setDuration(300).start();
                        bean.setZanShowing(true);
                        bean.setCommentShowing(false);
                    } else {
                        //收起点赞
                        mIsShrink.set(position, true);
                        bean.setZanShowing(false);
                        ViewCompat.animate(helper.getView(R.id.arrowZan)).rotation(0).setDuration(300).start();
                        ((CommentView) helper.getView(R.id.commentView)).hide();
                    }
                }


            }
        });


        // Mirror of the like toggle with the roles of comments and likes swapped.
        helper.setOnClickListener(R.id.commentLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsShrink.get(position)) {
                    //展开评论
                    ((CommentView) helper.getView(R.id.commentView)).showComment(bean.getReplylist());
                    mIsShrink.set(position, false);
                    ViewCompat.animate(helper.getView(R.id.arrowComment)).rotation(180).setDuration(300).start();
                    bean.setCommentShowing(true);
                } else {
                    //点赞显示
                    if (bean.isZanShowing()) {
                        ((CommentView) helper.getView(R.id.commentView)).showComment(bean.getReplylist());
                        ViewCompat.animate(helper.getView(R.id.arrowComment)).rotation(180).setDuration(300).start();
                        ViewCompat.animate(helper.getView(R.id.arrowZan)).rotation(0).setDuration(300).start();
                        bean.setCommentShowing(true);
                        bean.setZanShowing(false);
                    } else {
                        //收起评论
                        mIsShrink.set(position, true);
                        bean.setCommentShowing(false);
                        ViewCompat.animate(helper.getView(R.id.arrowComment)).rotation(0).setDuration(300).start();
                        ((CommentView) helper.getView(R.id.commentView)).hide();
                    }
                }
            }
        });
        // Hiding by the flag on every bind lets recycled views restore each row's open or closed
        // state.
        helper.setGone(R.id.commentView, mIsShrink.get(position));
        // The divider shows only when the post has likes or replies.
        if (bean.getReplylist().size() == 0 && bean.getLike() == 0) {
            helper.setGone(R.id.tv_line);
        } else {
            helper.setVisible(R.id.tv_line);
        }

        // The tag records the icon's state, 0 for not liked and 1 for liked, next to the icon
        // itself.
        if (bean.getIsZan() == 0) {
            helper.setImageResource(R.id.cb_zan, R.drawable.qz_zan_false);
            helper.setTag(R.id.cb_zan, 0);
        } else {
            helper.setImageResource(R.id.cb_zan, R.drawable.qz_zan_true);
            helper.setTag(R.id.cb_zan, 1);
        }
        // The same request both likes and unlikes; on success the local state flips by isZan.
        // Example: 3 likes with isZan 0 become 4 with isZan 1, and the user is added at the front
        // of the list.
        helper.setOnClickListener(R.id.cb_zan, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发表赞
                new NetUtils().setUrl(UrlPath.addZoneLogLikeUriPath)
                        .setRequestCode(RequestCode.POST).put("userid", SharePre.getLong("userid", 0))
                        .put("logid", bean.getLogid())
                        .put("type", type)
                        .getData(new NetworkResult() {
                            @Override
                            public void sucess(Object result) {
                                //加赞
                                if (bean.getIsZan() == 0) {
                                    bean.setIsZan(1);
                                    bean.setLike(bean.getLike() + 1);
                                    QuZiEntity.ListInfoBean.LikeListBean likeBean = new QuZiEntity.ListInfoBean.LikeListBean();
                                    // The stored long user id is narrowed to int, matching the int
                                    // ids in the like list.
                                    likeBean.setUserId((int) SharePre.getLong("userid", 0));
                                    likeBean.setUserName(SharePre.getString("name", ""));
                                    bean.getLikelist().add(0, likeBean);
                                    adapter.notifyDataSetChanged();
                                    ((CommentView) helper.getView(R.id.commentView)).refreshZan(bean.getLikelist());
                                } else {//取消赞
                                    bean.setIsZan(0);
                                    bean.setLike(bean.getLike() - 1);
                                    QuZiEntity.ListInfoBean.LikeListBean likeBean = new QuZiEntity.ListInfoBean.LikeListBean();
                                    likeBean.setUserId((int) SharePre.getLong("userid", 0));
                                    likeBean.setUserName(SharePre.getString("name", ""));
                                    // Unliking removes every entry with the user's id and
                                    // decrements the count, then refreshes the open panel.
                                    bean.getLikelist().removeIf(new Predicate<QuZiEntity.ListInfoBean.LikeListBean>() {
                                        @Override
                                        public boolean test(QuZiEntity.ListInfoBean.LikeListBean likeListBean) {
                                            return likeListBean.getUserId() == likeBean.getUserId();
                                        }
                                    });
                                    adapter.notifyDataSetChanged();
                                    ((CommentView) helper.getView(R.id.commentView)).refreshZan(bean.getLikelist());
                                }
                            }

                            @Override
                            public void failed(Object o) {
                                ToaShow.popupToast(context, String.valueOf(o));
                            }
                        });
            }
        });


        ((CommentView) helper.getView(R.id.commentView)).setOnIconClickListener(new CommentView.OnIconClickListener() {
            @Override
            public void onIconClick(View view, String sendname, long sendid) {
                // Tapping an avatar inside the panel opens that profile, except the user's own.
                if (sendid != SharePre.getLong("userid", 0)) {
                    ActInfoSimple.start(context, sendname, sendid);
                }
            }
        });

        //处理箭头方向旋转
        if (mIsShrink.get(position)) {
            ViewCompat.animate(helper.getView(R.id.arrowZan)).rotation(0).setDuration(300).start();
            ViewCompat.animate(helper.getView(R.id.arrowComment)).rotation(0).setDuration(300).start();

        } else {
            boolean zan = bean.isZanShowing();
            ViewCompat.animate(helper.getView(R.id.arrowZan)).rotation(zan ? 180 : 0).setDuration(300).start();
            ViewCompat.animate(helper.getView(R.id.arrowComment)).rotation(zan ? 0 : 180).setDuration(300).start();
            if (zan) {
                ((CommentView) helper.getView(R.id.commentView)).showZan(bean.getLikelist());
            } else {
                ((CommentView) helper.getView(R.id.commentView)).showComment(bean.getReplylist());
            }

        }


    }

}
