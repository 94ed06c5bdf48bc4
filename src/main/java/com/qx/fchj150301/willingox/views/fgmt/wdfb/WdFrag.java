/*
 * Shows the signed-in user's own posts as a paged list, where each row shows likes, replies and a
 * photo or video grid, and the screen has one reply box at the bottom. getDate posts a page
 * request and fills list, together with mIsShrink, which is kept index-for-index with list.
 * QuZiAdapter then draws each row and sends like requests. Tapping a row's comment icon stores
 * that post in infoBean and logid, and the send button posts the reply against them. A layout
 * listener registered in onCreate watches the soft keyboard, sizing the head spacer and showing or
 * hiding the reply bar. It uses head, layout and etContent, which are assigned in onViewCreated.
 */
package com.qx.fchj150301.willingox.views.fgmt.wdfb;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.chosephoto.scane.ImagePagerActivity;
import com.qx.fchj150301.willingox.entity.QuZiEntity;
import com.qx.fchj150301.willingox.presenters.PresenterManager;
import com.qx.fchj150301.willingox.presenters.base.IActionChange;
import com.qx.fchj150301.willingox.presenters.presentrs.NetWorkPre;
import com.qx.fchj150301.willingox.providers.base.ParamsCode;
import com.qx.fchj150301.willingox.providers.base.StautsCode;
import com.qx.fchj150301.willingox.tools.ImageSetting;
import com.qx.fchj150301.willingox.tools.LogShow;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.TextNum;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.ui.CustomeGridView;
import com.qx.fchj150301.willingox.ui.CustomeListView;
import com.qx.fchj150301.willingox.ui.ListViewPlus;
import com.qx.fchj150301.willingox.ui.PlayVoiceView;
import com.qx.fchj150301.willingox.ui.custorviews.CommentView;
import com.qx.fchj150301.willingox.views.ActInfoSimple;
import com.qx.fchj150301.willingox.views.acts.wode.ActWDFB;
import com.qx.fchj150301.willingox.views.base.FBaseFgmt;
import com.qx.fchj150301.willingox.views.recode.WidthMatchVideo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WdFrag extends FBaseFgmt implements ListViewPlus.ListViewPlusListener {

    /**
     * Host activity, cast in onCreate; hosting this fragment in any other activity throws
     * ClassCastException there.
     */
    private ActWDFB context;
    private ListViewPlus listView;
    /**
     * Spacer whose height the keyboard listener sets to the keyboard's height, so the reply bar
     * sits above the keyboard.
     */
    private View head;
    /**
     * Reply bar holding etContent and the send button; its visibility is the flag the keyboard
     * listener uses to decide whether to close it.
     */
    private View layout;
    private EditText etContent;
    /**
     * Post being replied to, set by the comment icon's click handler; the send callback replaces
     * its reply list with the server's reply list.
     */
    private QuZiEntity.ListInfoBean infoBean;
    /**
     * Id of the post being replied to, sent as "logid" with the reply.
     */
    private long logid;
    /**
     * Rows shown by the adapter; page 1 replaces the contents, and later pages are appended.
     */
    private List<QuZiEntity.ListInfoBean> list = new ArrayList<>();
    private QuZiAdapter adapter;
    public View nodata;
    /**
     * mIsShrink[i] belongs to list[i]: true means row i's like/comment panel is collapsed.
     */
    private List<Boolean> mIsShrink = new ArrayList<>();//是否展开评论和点赞的View
    /**
     * 1-based page number sent to the server; onRefresh resets it to 1 and onLoadMore increments
     * it.
     */
    private int sPage;


    /**
     * Builds the fragment with an empty argument bundle; param1 is not stored.
     */
    public static WdFrag newInstance(String param1) {
        WdFrag fragment = new WdFrag();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (ActWDFB) getActivity();
        // Static flag that makes the next onResume load page 1.
        UrlPath.isUp = true;
        final View mRoot = context.getWindow().getDecorView();
        mRoot.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    // min is the smallest gap seen between the root view's bottom and the visible
                    // frame's bottom, used as the no-keyboard baseline. max starts at 150, so a
                    // rise smaller than 150 px never counts as the keyboard opening.
                    int min = -1;
                    int max = 150;

                    @Override
                    public void onGlobalLayout() {

                        Rect r = new Rect();
                        //r will be populated with the coordinates of your view that area still visible.
                        mRoot.getWindowVisibleDisplayFrame(r);
                        // Pixels of the root view hidden below the visible frame, mostly the
                        // keyboard. For example, with root height 1920 and r.bottom 1100,
                        // heightDiff is 820.
                        int heightDiff = mRoot.getRootView().getHeight() - r.bottom;
                        // The cast requires head's parent to be a LinearLayout.
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) head.getLayoutParams();
                        if (min == -1 || heightDiff < min) {
                            min = heightDiff;
                        }
                        // Measured from the baseline. For example, with min 0 and raw 820,
                        // heightDiff is 820 and max becomes 820, so the else-if branch opens the
                        // reply bar with focus.
                        heightDiff -= min;
                        max = max > heightDiff ? max : heightDiff;
                        // set only on a change: setLayoutParams asks for another layout, which would call this again
                        if (layoutParams.height != heightDiff) {
                            layoutParams.height = heightDiff;
                            head.setLayoutParams(layoutParams);
                        }
                        // Keyboard closed: a gap back at or below min (for example raw 0 gives 0
                        // <= 0) clears the draft and hides both the spacer and the bar. The
                        // visibility test makes this run once per close.
                        if (heightDiff <= min && layout.getVisibility() == View.VISIBLE) {
                            etContent.setText("");
                            head.setVisibility(View.GONE);
                            layout.setVisibility(View.GONE);
                        } else if(heightDiff == max){
                            layout.setVisibility(View.VISIBLE);
                            etContent.setFocusable(true);
                            etContent.setFocusableInTouchMode(true);
                            etContent.requestFocus();
                        }
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_nq, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // isUp is set in onCreate, so the first resume loads page 1. Clearing it stops later
        // resumes from reloading unless something sets it true again.
        if (UrlPath.isUp) {
            UrlPath.isUp = false;
            sPage = 1;
            getDate();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        nodata = view.findViewById(R.id.no_data);
        head = view.findViewById(R.id.head);
        // The shared frag_nq layout has a banner and a header row; both are hidden here.
        view.findViewById(R.id.banner).setVisibility(View.GONE);
        view.findViewById(R.id.rl_head).setVisibility(View.GONE);
        setListView(view);
        setCommment(view);
    }

    /**
     * Wires the reply bar; new TextNum is given etContent with a limit of 100.
     */
    private void setCommment(View view) {
        etContent = (EditText) view.findViewById(R.id.et_content);
        layout = view.findViewById(R.id.ll_comment);
        new TextNum(etContent, 100, context);
        view.findViewById(R.id.bt_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                String content = etContent.getText().toString().trim();
                // The text is trimmed first, so input made only of spaces is refused with a toast.
                if (TextUtils.isEmpty(content)) {
                    ToaShow.popupToast(context, "评论不能发送空数据");
                } else {
                    // Disabled until the server answers, so repeated taps cannot send the same
                    // reply twice. The callback re-enables it whatever the status.
                    v.setClickable(false);
                    NetWorkPre pre = new NetWorkPre();
                    pre.actionEntity.paramsCode = ParamsCode.POST;
                    pre.actionEntity.urlPath = UrlPath.addZoneLogReplyUriPath;
                    // Type 3 matches the type used by getDate and the like request.
                    pre.actionEntity.paramMap.put("type", 3);
                    pre.actionEntity.paramMap.put("replycontent", content);
                    pre.actionEntity.paramMap.put("logid", logid);
                    pre.actionEntity.paramMap.put(UrlPath.userid, context.getSharedPreferences("info", Context.MODE_PRIVATE)
                            .getLong(UrlPath.userid, 0L));
                    PresenterManager.getInstance().onAction(pre, new IActionChange() {
                        @Override
                        public void onAction(StautsCode stacode, Object obj) {
                            if (stacode == StautsCode.SUCCEED) {
                                Map m = (Map) obj;
                                // The casts need the parsed map to hold Integer for "code",
                                // "replyid" and "sendid"; any other number type throws
                                // ClassCastException.
                                if ((Integer) m.get("code") == 0) {
                                    List replylist = (List) m.get("replylist");
                                    List<QuZiEntity.ListInfoBean.ReplyBean> replyBeen = new ArrayList<>();
                                    for (int i = 0; i < replylist.size(); i++) {
                                        Map map = (Map) replylist.get(i);
                                        QuZiEntity.ListInfoBean.ReplyBean b = new QuZiEntity.ListInfoBean.ReplyBean();
                                        b.setContent((String) map.get("content"));
                                        b.setPhoto((String) map.get("photo"));
                                        b.setReplyid((Integer) map.get("replyid"));
                                        b.setSendid((Integer) map.get("sendid"));
                                        b.setSendname((String) map.get("sendname"));
                                        b.setStime((String) map.get("stime"));
                                        replyBeen.add(b);
                                    }
                                    // On success the server's reply list replaces infoBean's
                                    // replies, then the bar and keyboard are hidden and the rows
                                    // redrawn.
                                    layout.setVisibility(View.GONE);
                                    infoBean.setReplylist(replyBeen);
                                    LogShow.i(m.toString());
                                    context.hideSoftInputView();
                                    adapter.notifyDataSetChanged();
                                } else {
                                    ToaShow.popupToast(context, (String) m.get("msg"));
                                }
                            }
                            v.setClickable(true);
                        }
                    });
                }
            }
        });
    }

    /**
     * Turns on pull-to-refresh and load-more; this fragment receives both through
     * ListViewPlusListener.
     */
    private void setListView(View view) {
        listView = (ListViewPlus) view.findViewById(R.id.listViewPlus);
        listView.setRefreshEnable(true);
        listView.setLoadEnable(true);
        listView.setSelected(true);
        adapter = new QuZiAdapter();
        listView.setAdapter(adapter);
        listView.setListViewPlusListener(this);
    }

    /**
     * Requests page sPage of type-3 posts, sending the stored user id as both "userid" and "toid".
     * aClass makes the callback receive a parsed QuZiEntity.
     */
    private void getDate() {
        NetWorkPre pre = new NetWorkPre();
        pre.actionEntity.urlPath = UrlPath.getZoneLogListUriPath;
        pre.actionEntity.paramsCode = ParamsCode.POST;
        pre.actionEntity.paramMap.put(UrlPath.userid, context.getSharedPreferences("info", Context.MODE_PRIVATE)
                .getLong(UrlPath.userid, 0L));
        pre.actionEntity.paramMap.put(UrlPath.type, 3);
        pre.actionEntity.paramMap.put(UrlPath.sPage, sPage);
        pre.actionEntity.paramMap.put("toid", context.getSharedPreferences("info", Context.MODE_PRIVATE)
                .getLong(UrlPath.userid, 0L));
        pre.actionEntity.aClass = QuZiEntity.class;
        pre.actionEntity.show();
        PresenterManager.getInstance().onAction(pre, new IActionChange() {
            @Override
            public void onAction(StautsCode stacode, Object obj) {
                if (stacode == StautsCode.SUCCEED) {
                    QuZiEntity entity = (QuZiEntity) obj;
                    // This local list shadows the field; the field is reached as WdFrag.this.list.
                    List<QuZiEntity.ListInfoBean> list = entity.getList();
                    // Page 1 clears rows and mIsShrink before appending and reports refresh
                    // success, or refreshNodata when the page is empty. Later pages just end the
                    // load-more state.
                    if (sPage == 1) {
                        WdFrag.this.list.clear();
                        if (list.size() == 0) {
                            listView.refreshNodata();
                        } else {
                            listView.refreshSucess();
                        }
                        mIsShrink.clear();
                    } else {
                        listView.stopLoadMore();
                    }
                    // One collapsed flag per new row keeps mIsShrink the same length as list,
                    // which getView indexes by position.
                    for (int i = 0; i < list.size(); i++) {
                        mIsShrink.add(true);
                    }
                    WdFrag.this.list.addAll(list);
                    adapter.upData();
                } else {
                    if (sPage == 1) {
                        listView.refreshFail();
                    } else {
                        listView.stopLoadMore();
                        // A failed later page rolls sPage back. For example, if page 3 fails,
                        // sPage returns to 2, so the next load-more asks for 3 again.
                        sPage--;
                    }
                }
                // The empty-state view is checked after success or failure, so it tracks whatever
                // rows remain.
                if (WdFrag.this.list.size() != 0) {
                    nodata.setVisibility(View.GONE);
                } else {
                    nodata.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        sPage = 1;
        getDate();
    }

    @Override
    public void onLoadMore() {
        // Advances before the request; getDate undoes this if the request fails.
        sPage++;
        getDate();
    }

    /**
     * Draws one post per row from list, and keeps each row's like/comment panel state in mIsShrink
     * and in the bean's zan/comment showing flags.
     */
    private class QuZiAdapter extends BaseAdapter {
        public LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the position as the row id, so ids are not stable across pages.
            return i;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        /**
         * Rebinds every visible row, which also redraws each row's like icon from the bean.
         */
        public void upData() {
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // Inflates a row and its ViewHolder only when there is no recycled view to reuse, so
            // every field below must be set again for each bind.
            if (view == null) {
                view = inflater.inflate(R.layout.item_quanzi, null);
                view.setTag(new ViewHolder(view));
            }
            final ViewHolder tag = (ViewHolder) view.getTag();
            final QuZiEntity.ListInfoBean bean = list.get(position);
            tag.mTvName.setText(bean.getSendname());
            // Types 1 and 2 add a label to the sender name; any other type shows the plain name
            // set just above.
            switch (bean.getType()) {
                case 1:
                    tag.mTvName.setText(bean.getSendname() + "(班级圈)");
                    break;
                case 2:
                    tag.mTvName.setText(bean.getSendname() + "(牛圈)");
                    break;
            }
            ImageLoader.getInstance().displayImage(bean.getPhoto(), tag.mIvHead, ImageSetting.setRoundImage());
            String content = bean.getContent();
            tag.mTvContent.setText(content);
            tag.mZanLayout.setVisibility(bean.getLike() > 0 ? View.VISIBLE : View.GONE);
            // getReplylist() must not be null here or in the counts below, since size() is called
            // on it.
            tag.mCommentLayout.setVisibility(bean.getReplylist().size() > 0 ? View.VISIBLE : View.GONE);
            tag.mTvZanNum.setText("共有" + bean.getLike() + "人赞");
            tag.mTvCommentNum.setText("共有" + bean.getReplylist().size() + "人评论");
            tag.mTvData.setText(bean.getStime());
            setPicter(tag, bean);
            setComment(tag, bean, position);
            setZan(tag, bean);
            //点赞点击评论点击事件
            tag.mZanLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mIsShrink.get(position)) {
                        tag.mCommentView.showZan(bean.getLikelist());
                        mIsShrink.set(position, false);
                        ViewCompat.animate(tag.mArrowZan).rotation(180.0F).setDuration(300).start();
                        bean.setZanShowing(true);
                    } else if (bean.isCommentShowing()) {
                        tag.mCommentView.showZan(bean.getLikelist());
                        ViewCompat.animate(tag.mArrowComment).rotation(0.0F).setDuration(300).start();
                        ViewCompat.animate(tag.mArrowZan).rotation(180.0F).setDuration(300).start();
                        bean.setZanShowing(true);
                        bean.setCommentShowing(false);
                    } else {
                        mIsShrink.set(position, true);
                        bean.setZanShowing(false);
                        ViewCompat.animate(tag.mArrowZan).rotation(0.0F).setDuration(300).start();
                        tag.mCommentView.hide();
                    }
                }
            });
            // Comment header, the mirror of the like header: opens, switches from likes to
            // comments, or collapses.
            tag.mCommentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mIsShrink.get(position)) {
                        tag.mCommentView.showComment(bean.getReplylist());
                        mIsShrink.set(position, false);
                        ViewCompat.animate(tag.mArrowComment).rotation(180.0F).setDuration(300).start();
                        bean.setCommentShowing(true);
                    } else if (bean.isZanShowing()) {
                        tag.mCommentView.showComment(bean.getReplylist());
                        ViewCompat.animate(tag.mArrowComment).rotation(180.0F).setDuration(300).start();
                        ViewCompat.animate(tag.mArrowZan).rotation(0.0F).setDuration(300).start();
                        bean.setCommentShowing(true);
                        bean.setZanShowing(false);
                    } else {
                        mIsShrink.set(position, true);
                        bean.setCommentShowing(false);
                        ViewCompat.animate(tag.mArrowComment).rotation(0.0F).setDuration(300).start();
                        tag.mCommentView.hide();
                    }
                }
            });
            // Restores the saved panel state on a recycled view. Without this, a reused row would
            // keep the previous post's panel.
            tag.mCommentView.setVisibility(mIsShrink.get(position) ? View.GONE : View.VISIBLE);
            tag.mCommentView.setOnIconClickListener(new CommentView.OnIconClickListener() {
                @Override
                public void onIconClick(View view, String p, long id) {
                    // Tapping an avatar opens that user's profile, except for the signed-in user's
                    // own id.
                    if (id != SharePre.getLong("userid", 0L)) {
                        ActInfoSimple.start(context, p, id);
                    }
                }
            });
            // Resets arrows for collapsed rows. For expanded rows it shows likes if isZanShowing
            // is set, and comments otherwise, with the matching arrow turned.
            if (mIsShrink.get(position)) {
                ViewCompat.animate(tag.mArrowZan).rotation(0.0F).setDuration(300).start();
                ViewCompat.animate(tag.mArrowComment).rotation(0.0F).setDuration(300).start();
            } else {
                boolean hasZan = bean.isZanShowing();
                ViewCompat.animate(tag.mArrowZan).rotation(hasZan ? 180.0F : 0.0F).setDuration(300).start();
                ViewCompat.animate(tag.mArrowComment).rotation(!hasZan ? 180.0F : 0.0F).setDuration(300).start();
                if (hasZan) {
                    tag.mCommentView.showZan(bean.getLikelist());
                } else {
                    tag.mCommentView.showComment(bean.getReplylist());
                }
            }
            return view;
        }

        /**
         * Marks the like icon with Integer tag 0 (not liked) or 1 (liked); the click handler reads
         * that tag.
         */
        private void setZan(final ViewHolder tag, final QuZiEntity.ListInfoBean bean) {
            if (bean.getIsZan() == 0) {
                tag.mCbZan.setImageResource(R.drawable.qz_zan_false);
                tag.mCbZan.setTag(0);
            } else {
                tag.mCbZan.setTag(1);
                tag.mCbZan.setImageResource(R.drawable.qz_zan_true);
            }
            tag.mCbZan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only an unliked icon sends a request. Tapping a liked one just re-applies
                    // the liked look.
                    if (((int) view.getTag()) == 0) {
                        NetWorkPre pre = new NetWorkPre();
                        pre.actionEntity.urlPath = UrlPath.addZoneLogLikeUriPath;
                        pre.actionEntity.paramsCode = ParamsCode.POST;
                        pre.actionEntity.paramMap.put(UrlPath.userid, context.getSharedPreferences("info", Context.MODE_PRIVATE)
                                .getLong(UrlPath.userid, 0L));
                        pre.actionEntity.paramMap.put("logid", bean.getLogid());
                        pre.actionEntity.paramMap.put("type", 3);
                        PresenterManager.getInstance().onAction(pre, new IActionChange() {
                            @Override
                            public void onAction(StautsCode stacode, Object obj) {
                                if (stacode == StautsCode.SUCCEED) {
                                    Map m = (Map) obj;
                                    if ((Integer) m.get("code") == 0) {
                                        // The icon's tag is not changed here. notifyDataSetChanged
                                        // rebinds the row and setZan then sets it to 1 from isZan.
                                        bean.setIsZan(1);
                                        bean.setLike(bean.getLike() + 1);
                                        QuZiEntity.ListInfoBean.LikeListBean listBean = new QuZiEntity.ListInfoBean.LikeListBean();
                                        // Adds the current user at the head of the like list; the
                                        // stored long id is cast to int.
                                        listBean.setUserId((int) SharePre.getLong("userid", 0L));
                                        listBean.setUserName(SharePre.getString("name", ""));
                                        bean.getLikelist().add(0, listBean);
                                        adapter.notifyDataSetChanged();
                                        tag.mCommentView.refreshZan(bean.getLikelist());
                                    }
                                }
                            }
                        });
                    } else {
                        view.setTag(1);
                        ((ImageView) view).setImageResource(R.drawable.qz_zan_true);
                    }
                }
            });
        }

        /**
         * Wires the comment icon of row i and shows the divider only when the post has likes or
         * replies.
         */
        private void setComment(ViewHolder tag, final QuZiEntity.ListInfoBean bean, final int i) {
            tag.mIvComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int[] location = new int[2];
                    view.getLocationInWindow(location);
                    LogShow.i("x=" + location[0] + ",y=" + location[1]);
                    layout.setVisibility(View.VISIBLE);
                    etContent.setText("");
                    context.showSoftInputView();
                    etContent.setFocusable(true);
                    etContent.setFocusableInTouchMode(true);
                    etContent.requestFocus();
                    // Records which post the send button will reply to.
                    infoBean = bean;
                    logid = bean.getLogid();
                    listView.requestFocus();
                    // The delay lets the reply bar and keyboard lay out before the list scrolls.
                    // The header count is added because setSelection counts header rows.
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.requestFocusFromTouch();
                            listView.setSelection(listView.getHeaderViewsCount() + i);
                        }
                    }, 100);
                    // If the comment view's second child is showing, rotates the arrow, clicks it
                    // and marks the row collapsed in mIsShrink.
                    if (tag.mCommentView.getChildAt(1).getVisibility() != View.GONE) {
                        ViewCompat.animate(tag.mArrowComment).rotation(180.0F).setDuration(300).start();
                        tag.mArrowComment.performClick();
                        mIsShrink.set(i, true);
                    }
                }
            });
            // For example, 0 replies and 0 likes hides mTvLine; one like shows it.
            if (bean.getReplylist().size() == 0 && bean.getLike() == 0) {
                tag.mTvLine.setVisibility(View.GONE);
            } else {
                tag.mTvLine.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Fills the row's media grid. Type 3 files go into the grid and type 5 supplies the video
         * name (the last one wins). Type 4 leaves the voice view hidden, as it is for every row.
         */
        private void setPicter(ViewHolder holder, QuZiEntity.ListInfoBean bean) {
            //获取照片的，多少张照片
            List<QuZiEntity.ListInfoBean.PhotoBean> filelist = bean.getFilelist();
            final List<QuZiEntity.ListInfoBean.PhotoBean> filelist1 = new ArrayList<>();
            holder.mPlayVoiceView.setVisibility(View.GONE);
            String finalFileName = "";
            if (filelist != null) {
                for (int i = 0; i < filelist.size(); i++) {
                    QuZiEntity.ListInfoBean.PhotoBean photoBean = filelist.get(i);
                    switch (photoBean.getFileType()) {
                        case 3:
                            filelist1.add(photoBean);
                            break;
                        case 4:
                            holder.mPlayVoiceView.setVisibility(View.GONE);
                            break;
                        case 5:
                            finalFileName = photoBean.getNewFileName();
                            break;
                        default:
                            break;
                    }
                }
            }
            // Copied into a final local so the click listener and grid adapter below can capture
            // it.
            final String finalFileName1 = finalFileName;
            holder.mCustomeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View v, int p, long l) {
                    //跳转播放视频和预览图片
                    if (!TextUtils.isEmpty(finalFileName1) && finalFileName1.length() > 4) {
                        //是视频则调转到VideoPlay页面
                        if (filelist1.get(p).getNewFileName().startsWith(finalFileName1.substring(0, finalFileName1.length() - 4))) {
                            Intent intent = new Intent(context, WidthMatchVideo.class);
                            intent.putExtra("videoPath", finalFileName1);
                            context.startActivity(intent);
                            return;
                        }
                    }
                    // Opens the image pager on every grid image at the tapped index. The caption
                    // list is filled with blanks so it has the same length as the URL list.
                    ArrayList<String> imgurl = new ArrayList<String>();
                    ArrayList<String> imgTexg = new ArrayList<String>();
                    for (int i = 0; i < filelist1.size(); i++) {
                        QuZiEntity.ListInfoBean.PhotoBean photoBean = filelist1.get(i);
                        imgurl.add(photoBean.getNewFileName());
                        imgTexg.add("");
                    }
                    //不是视频则调转到缩放展示照片的页面
                    ImagePagerActivity.scanePicter(context, imgurl, imgTexg, p);
                }
            });
            // A new grid adapter is built on every bind, so the grid always shows the current
            // bean's files.
            holder.mCustomeGridView.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return filelist1.size();
                }

                @Override
                public Object getItem(int i) {
                    return filelist1.get(i);
                }

                @Override
                public long getItemId(int i) {
                    return i;
                }

                @Override
                public View getView(int i, View view, ViewGroup viewGroup) {
                    if (view == null) {
                        view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.item_photo_scane, null);
                    }
                    ImageView iv = (ImageView) view.findViewById(R.id.iv);
                    ImageView play = (ImageView) view.findViewById(R.id.play);
                    // Uses the same name-prefix rule as the click listener to decide which cells
                    // show the play icon.
                    if (!TextUtils.isEmpty(finalFileName1) && finalFileName1.length() > 4) {
                        //是视频则显示播放图标
                        if (filelist1.get(i).getNewFileName().startsWith(finalFileName1.substring(0, finalFileName1.length() - 4))) {
                            play.setVisibility(View.VISIBLE);
                        } else {
                            play.setVisibility(View.GONE);
                        }
                    } else {
                        play.setVisibility(View.GONE);
                    }
                    ImageLoader.getInstance().displayImage(filelist1.get(i).getNewFileName(), iv);
                    return view;
                }
            });
        }

        /**
         * Caches the row's view lookups once per inflated row, so getView does not search the
         * layout again on each bind.
         */
        private class ViewHolder {


            private ImageView mIvHead;
            private TextView mTvName;
            private TextView mTvData;
            private TextView mMore;
            private TextView mTvContent;
            private TextView mTvContantpeople;
            private CustomeGridView mCustomeGridView;
            private PlayVoiceView mPlayVoiceView;
            private ImageView mIvCollect;
            private ImageView mIvComment;
            private ImageView mCbZan;
            private ImageView mIvDashang;
            private TextView mTvLine;
            private LinearLayout mZanLayout;
            private ImageView mIvZanNum;
            private TextView mTvZanNum;
            private ImageView mArrowZan;
            private LinearLayout mCommentLayout;
            private ImageView mIvCommentNum;
            private TextView mTvCommentNum;
            private ImageView mArrowComment;
            private CommentView mCommentView;
            private CustomeListView mCustomlistview;

            public ViewHolder(View view) {
                mIvHead = (ImageView) view.findViewById(R.id.iv_head);
                mTvName = (TextView) view.findViewById(R.id.tv_name);
                mTvData = (TextView) view.findViewById(R.id.tv_data);
                mMore = (TextView) view.findViewById(R.id.more);
                mTvContent = (TextView) view.findViewById(R.id.tv_content);
                mTvContantpeople = (TextView) view.findViewById(R.id.tv_contantpeople);
                mCustomeGridView = (CustomeGridView) view.findViewById(R.id.customeGridView);
                mPlayVoiceView = (PlayVoiceView) view.findViewById(R.id.playVoiceView);
                mIvCollect = (ImageView) view.findViewById(R.id.iv_collect);
                mIvComment = (ImageView) view.findViewById(R.id.iv_comment);
                mCbZan = (ImageView) view.findViewById(R.id.cb_zan);
                mIvDashang = (ImageView) view.findViewById(R.id.iv_dashang);
                mTvLine = (TextView) view.findViewById(R.id.tv_line);
                mZanLayout = (LinearLayout) view.findViewById(R.id.zanLayout);
                mIvZanNum = (ImageView) view.findViewById(R.id.iv_zan_num);
                mTvZanNum = (TextView) view.findViewById(R.id.tv_zan_num);
                mArrowZan = (ImageView) view.findViewById(R.id.arrowZan);
                mCommentLayout = (LinearLayout) view.findViewById(R.id.commentLayout);
                mIvCommentNum = (ImageView) view.findViewById(R.id.iv_comment_num);
                mTvCommentNum = (TextView) view.findViewById(R.id.tv_comment_num);
                mArrowComment = (ImageView) view.findViewById(R.id.arrowComment);
                mCommentView = (CommentView) view.findViewById(R.id.commentView);
                mCustomlistview = (CustomeListView) view.findViewById(R.id.customlistview);
            }
        }
    }

}
