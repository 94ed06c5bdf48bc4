/*
 * Shows either the users who liked an item or its list of replies, inside one FrameLayout with two
 * children: index 0 is a FlowLayout of likes and index 1 is a ListView of replies. showZan and
 * showComment make the container visible, show one child and hide the other. refreshZan updates
 * the like list only while it is on screen. onMeasure takes the height from whichever child is
 * visible. Reply rows are built by the inner adapter, and taps on a reply's avatar go to the
 * OnIconClickListener.
 */
package com.qx.fchj150301.willingox.ui.custorviews;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.QuZiEntity;
import com.qx.fchj150301.willingox.tools.ImageSetting;

import java.util.List;

public class CommentView extends FrameLayout {
    private boolean isZanShowing = false;
    private boolean isCommentShowing = false;
    /**
     * Set by setOnIconClickListener and read at tap time by each reply row's avatar; while null,
     * avatar taps do nothing.
     */
    private OnIconClickListener listener;
    private CommentAdapter adapter;
    private TextView currentView;

    public CommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CommentView(Context context) {
        this(context,null);
    }

    public CommentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Expects child 0 or child 1 to be visible, which showZan and showComment ensure.
     * resolveSize(0, spec) gives the spec size only for EXACTLY, for example EXACTLY 720 gives
     * 720; AT_MOST and UNSPECIFIED give 0.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View childView = null;
        // 高度取当前可见的子视图（赞列表或评论列表）
        if (getChildAt(0).getVisibility() == VISIBLE){
            childView = getChildAt(0);
        }else if (getChildAt(1).getVisibility() == VISIBLE){
            childView = getChildAt(1);
        }
        measureChild(childView,widthMeasureSpec,heightMeasureSpec);
        int measuredHeight = childView.getMeasuredHeight();
        int measureWidth = resolveSize(0,widthMeasureSpec);
        setMeasuredDimension(measureWidth,measuredHeight);
    }

    /**
     *
     * 显示赞的用户视图
     * @param likeList 点赞的用户列表
     */
    public void showZan(final List<QuZiEntity.ListInfoBean.LikeListBean> likeList) {
        // The container is made visible first because hide() may have set it to GONE.
        setVisibility(VISIBLE);
        getChildAt(0).setVisibility(VISIBLE);
        getChildAt(1).setVisibility(GONE);
        FlowLayout view = (FlowLayout) getChildAt(0);
        view.setData(likeList);
        // Registering a listener makes the FlowLayout clickable, so taps on it stop here instead
        // of reaching parent views.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }


    /**
     * 刷新该视图
     */
    public void refreshZan(List<QuZiEntity.ListInfoBean.LikeListBean> likeList) {
        // When the container or the like list is GONE, the new list is dropped, so a later showZan
        // must pass it again.
        if (getVisibility() != GONE && getChildAt(0).getVisibility() != GONE){
            FlowLayout view = (FlowLayout) getChildAt(0);
            view.setData(likeList);
            this.invalidate();
        }
    }

    public void showComment(List<QuZiEntity.ListInfoBean.ReplyBean> replyList) {
        setVisibility(VISIBLE);
        getChildAt(1).setVisibility(VISIBLE);
        getChildAt(0).setVisibility(GONE);

        ListView listView = (ListView) getChildAt(1);
        // Each call builds a fresh adapter rather than going through setData.
        adapter = new CommentAdapter(getContext(),replyList);
        listView.setAdapter(adapter);
    }

    /**
     * The children keep their own visibility, so the next show call decides which one appears.
     */
    public void hide(){
        this.setVisibility(GONE);
    }

    public boolean isZanShow(){
        // INVISIBLE counts as not showing; the container and child 0 must both be VISIBLE.
        return getVisibility() == VISIBLE && getChildAt(0).getVisibility() == VISIBLE;
    }

    public interface OnIconClickListener{
        void onIconClick(View v, String nickName, long iconId);
    }
    public void setOnIconClickListener(OnIconClickListener listener){
        this.listener = listener;
    }

    /**
     * Keeps a reference to the caller's list and expects it to be non-null, because getCount calls
     * size() on it.
     */
    private class CommentAdapter extends BaseAdapter {
        private final Context context;
        private List<QuZiEntity.ListInfoBean.ReplyBean> mCommentList;

        public CommentAdapter(Context context, List<QuZiEntity.ListInfoBean.ReplyBean> replyList) {
            this.context = context;
            mCommentList = replyList;
        }

        @Override
        public int getCount() {
            return mCommentList.size();
        }

        @Override
        public Object getItem(int position) {
            return mCommentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only
            // once for each inflated row.
            if (convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.item_comment_listview,null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Declared final so the click listener below captures this row's reply.
            final QuZiEntity.ListInfoBean.ReplyBean replyBean = mCommentList.get(position);
            String sendUrl = replyBean.getPhoto();
            String sendNickname = replyBean.getSendname();
            String replyContent = replyBean.getContent();
            ImageLoader.getInstance().displayImage(sendUrl,viewHolder.mIcon, ImageSetting.setRoundImage());
            // Name and content are escaped before going into HTML, so user text shows literally,
            // e.g. "a<b" becomes "a&lt;b". String.valueOf turns null into "null".
            String html = "<font color='#55C485'>"+TextUtils.htmlEncode(String.valueOf(sendNickname))+":&nbsp;&nbsp;</font>"+"<font color='black'>"+TextUtils.htmlEncode(String.valueOf(replyContent))+"</font>";
            viewHolder.mContent.setText(Html.fromHtml(html));
            // A new listener is set on every bind, so a recycled row reports its current reply and
            // not the one it showed before.
            viewHolder.mIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        listener.onIconClick(v,replyBean.getSendname(),replyBean.getSendid());
                    }
                }
            });
            return convertView;
        }

        /**
         * Replaces the list and tells the ListView to rebuild its rows.
         */
        public void setData(List<QuZiEntity.ListInfoBean.ReplyBean> list){
            mCommentList = list;
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the avatar and text views of one inflated row.
     */
    class ViewHolder {
        private ImageView mIcon;
        private TextView mContent;

        public ViewHolder(View convertView) {
            mIcon = (ImageView) convertView.findViewById(R.id.icon);
            mContent = (TextView) convertView.findViewById(R.id.content);
        }
    }
}
