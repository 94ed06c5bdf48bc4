/*
 * Implements the view-holder pattern for list and grid adapters: one helper is stored as the tag
 * of each inflated row, caches that row's child views by id, and offers setters that bind text,
 * links, images, visibility, listeners and nested adapters. get() is the entry point; it either
 * inflates a new row or recovers the helper from a recycled row's tag, and every other method
 * works on the row view built there. setPicterAdapter and setComment install GeneralAdapter
 * instances whose convert callbacks receive helpers of their own, so inner rows are bound through
 * this same class. Setters return this so that calls can be chained.
 */
package com.qx.fchj150301.willingox.tools.tool.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.ImagePicker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.chosephoto.scane.ImagePagerActivity;
import com.qx.fchj150301.willingox.entity.QuZiEntity;
import com.qx.fchj150301.willingox.tools.ImageSetting;
import com.qx.fchj150301.willingox.tools.LogShow;
import com.qx.fchj150301.willingox.tools.MediaPlayers;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.Stump;
import com.qx.fchj150301.willingox.tools.TextNum;
import com.qx.fchj150301.willingox.ui.PlayVoiceView;
import com.qx.fchj150301.willingox.ui.popuplist.PopupList;
import com.qx.fchj150301.willingox.ui.popuplist.PopupListAdapter;
import com.qx.fchj150301.willingox.utils.CustomUrlSpan;
import com.qx.fchj150301.willingox.utils.crashinfo.AppManager;
import com.qx.fchj150301.willingox.views.ActInfoSimple;
import com.qx.fchj150301.willingox.views.recode.WidthMatchVideo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AdapterHelper
{
    //全局变量
    public Context context;//上下文
    /**
     * Holds the position from the most recent get() call that returned this helper, which is the
     * row this helper's view is showing.
     */
    private int mPosition;//position值
    /**
     * The inflated row, created once in the constructor and never replaced, so every getView
     * lookup is limited to this row.
     */
    private View mConvertView; //ListView item布局
    /**
     * Maps view id to child view; getView fills it lazily and it lives as long as the row, so a
     * recycled row skips findViewById for ids it has already resolved.
     */
    private final SparseArray<View> mViews; //将所有view存到集合中，将item布局中全部控件存放集合中

    /**
     * 方发描述：私有构造方法 mPosition=position;
     */
    private AdapterHelper(Context context, ViewGroup parent, int layoutId, int position)
    {
        mPosition = position;
        this.context=context;
        mViews = new SparseArray<View>();
        // Passing parent with attachToRoot false only supplies layout params; the adapter returns
        // this row itself rather than having it added to parent here.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        ((ViewGroup) mConvertView).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);//添加item可点击
        // get() depends on this tag to find the helper again when the same row comes back as a
        // convertView.
        mConvertView.setTag(this);
    }

    /**
     * 方发描述：获取实例
     *
     * @return AdapterHelper实例
     */
    public static AdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId, int position)
    {
        // A recycled row gets its helper's position updated after the tag lookup.
        if (convertView == null)
        {
            return new AdapterHelper(context, parent, layoutId, position);
        } else //有条目
        {
            // Only the constructor sets this tag, so convertView must be a row that this class
            // inflated.
            AdapterHelper helper = (AdapterHelper) convertView.getTag();
            helper.mPosition = position;
            return helper;
        }
    }

    public View getConvertView()
    {
        return mConvertView;
    }

    /**
     * 方发描述：通过item的布局获取item中的控件，布局中每的控件存入集合中，后面就先在集合，不用重新获取
     *
     * @return 控件
     */
    public <T extends View> T getView(int viewId)
    {
        View view = mViews.get(viewId);
        if (view == null)
        {
            view = mConvertView.findViewById(viewId);
            // Only found views are cached, so an id missing from the row is searched again on
            // every call and null is returned, which exist() relies on.
            if (view != null)
                mViews.put(viewId, view);
        }
        // Unchecked cast: the type is chosen by the caller's assignment and only checked when the
        // result is used, so a wrong type fails with ClassCastException at the call site.
        return (T) view;
    }


    public AdapterHelper setText(int viewId, String text)
    {
        TextView view = getView(viewId);
        // Anchors in the HTML become URLSpans here, and Linkify then adds spans for bare web
        // addresses; interceptHyperLink swaps all of them afterwards, so this order matters.
        view.setText(Html.fromHtml(text));//支持HTML文本格式
        Linkify.addLinks(view,Linkify.WEB_URLS);// 响应 http链接
        interceptHyperLink(view);
        return this;
    }

    /**
     * Rebuilds the view's text so each URLSpan, whether from an HTML anchor or from Linkify, is
     * replaced by a CustomUrlSpan over the same range.
     */
    private void interceptHyperLink(TextView hyperLinkTextView) {
        //根据URL样式, 给Span加上点击效果
        hyperLinkTextView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence originText = hyperLinkTextView.getText();
        if (originText instanceof Spannable) {
            int end = originText.length();
            Spannable spannable = (Spannable) hyperLinkTextView.getText();
            URLSpan[] urlSpans = spannable.getSpans(0, end, URLSpan.class);
            // Without URL spans the text is kept as set, including any other HTML styling.
            if (urlSpans.length == 0) {
                return;
            }
            // The builder starts from plain characters, so styling spans from the HTML are dropped
            // and only the new link spans remain.
            SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(originText.toString());
            //循环遍历并拦截所有链接
            for (URLSpan urlSpan : urlSpans) {
                String url = urlSpan.getURL();
                URLSpan span = new CustomUrlSpan(context, url);
                // Offsets read from the old spannable still fit because the builder holds the same
                // characters in the same order.
                spannableBuilder.setSpan(span, spannable.getSpanStart(urlSpan), spannable.getSpanEnd(urlSpan), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            hyperLinkTextView.setText(spannableBuilder);
        }
    }

    /**
     * value is written first and url, when non-null, overwrites it; if both are null the view
     * keeps its previous text.
     */
    public AdapterHelper setText(int viewId, Object value,Object url)
    {
        TextView view = getView(viewId);
        if(value!=null) view.setText(String.valueOf(value));
        if(url!=null)
        view.setText(String.valueOf(url));
        return this;
    }
    public AdapterHelper setBackgroundColor(int viewId,int value)
    {
        TextView view = getView(viewId);
        view.setBackgroundColor(value);
        return this;
    }

    /**
     * Attaches a one-entry popup menu to the view; picking the entry copies the text of the view
     * the popup was opened on, which must be a TextView.
     */
    public AdapterHelper copy(int viewId)
    {
        View view = getView(viewId);
        List<String> data=new ArrayList<>();
        data.add("复制");
        PopupList.getInstance().initPopupList(context,view,data,new PopupListAdapter.OnPopupListClickListener() {
            @Override
            public void onPopupListItemClick(View contextView, int contextPosition, View convertView, int position) {//复制信息
                TextNum.copy(((TextView) contextView).getText().toString(),context);
            }
        });
        return this;
    }
    public AdapterHelper setTextLink(int viewId, String text)
    {
        TextView view = getView(viewId);
        view.setText(text);
        Stump.setText(view, context);// 响应 TextView中的链接
        return this;
    }

    public AdapterHelper setText(int viewId, CharSequence text)
    {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    /**
     * 方发描述：设置选择框 控件  只支持  checkBox
     *
     * @param viewId  控件资源id
     * @param checked true 是否选中
     */
    public AdapterHelper setChecked(int viewId, boolean checked)
    {
        CheckBox view = getView(viewId);//只支持  checkBox
        view.setChecked(checked);
        return this;
    }

    /**
     * 方发描述： 控件  点击事件 只支持  checkBox
     *
     * @param viewId   控件资源id
     * @param listener 监听事件
     */
    public AdapterHelper setOnCheckedChangeListener(int viewId, CompoundButton.OnCheckedChangeListener listener)
    {
        CheckBox view = getView(viewId);
        view.setOnCheckedChangeListener(listener);
        return this;
    }

    /**
     * 方发描述：是否有更多信息
     *
     * @param text 字符串
     */
    public AdapterHelper setMore(int viewId, Object text)
    {
        //统计换行数
        String content=String.valueOf(text);
        int count=0;
        int index=0;
        // Searching from index+1 means the first search starts at position 1, so a newline at
        // position 0 is never counted; for "a\nb\nc" the loop finds positions 1 and 3, giving
        // count 2.
        while((index=content.indexOf("\n",index+1))!=-1 ){
            count++;
        }
        // Example: 301 characters or 11 newlines show the view; exactly 300 characters with 10
        // newlines hide it.
        if(content.length()>300
                ||count>10){//字数超过300或换行数超过10
            getView(viewId).setVisibility(View.VISIBLE);
        }else{
            getView(viewId).setVisibility(View.GONE);
        }
        return this;
    }

    public AdapterHelper setTextColor(int viewId, int color)
    {
        ((TextView) getView(viewId)).setTextColor(color);
        return this;
    }

    public AdapterHelper setNumColumns(int viewId, int numColumns)
    {
        ((GridView) getView(viewId)).setNumColumns(numColumns);
        return this;
    }

    /**
     * 方发描述：设置  SpannableStringBuilder
     *
     * @param viewId  控件资源id
     * @param textStr SpannableStringBuilder
     */
    public AdapterHelper setText(int viewId, SpannableStringBuilder textStr)
    {
        TextView view = (TextView) getView(viewId);
        view.setText(textStr);
        return this;
    }

    /**
     * 方发描述：设置  span
     *
     * @param viewId   控件资源id
     * @param spanText span
     */
    public AdapterHelper setText(int viewId, Spanned spanText)
    {
        TextView view = (TextView) getView(viewId);
        view.setText(spanText);
        return this;
    }



    public AdapterHelper setOnClickListener(int viewId, View.OnClickListener listener)
    {
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    public AdapterHelper setClickable(int viewId, boolean clickable)
    {
        View view = getView(viewId);
        view.setClickable(clickable);
        return this;
    }

    public AdapterHelper setImageResource(int viewId, int resId)
    {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public AdapterHelper setImageBitmap(int viewId, Bitmap bm)
    {
        ImageView view = getView(viewId);
        view.setImageBitmap(bm);
        return this;
    }

    /**
     * 方发描述：设置Imageview的url
     *
     * @param viewId     Imageview 控件资源id
     * @param imageUrl  图片地址
     */
    public AdapterHelper setImageUrl(int viewId, String imageUrl)
    {
        ImageView view = getView(viewId);
        // A non-null path is required; the "http" prefix also matches https, and anything else is
        // read as a local file path.
        if(imageUrl.startsWith("http")){//网络图片地址
            ImageLoader.getInstance().displayImage(imageUrl, view);
        }else {//本地图片地址
            Glide.with(context)
                    .load(new File(imageUrl))
                    .into(view);
        }
        return this;
    }
    /**
     * 方发描述：设置Imageview的url
     *
     * @param viewId     Imageview 控件资源id
     * @param imageUrl  图片地址
     */
    public AdapterHelper setImageUrl(int viewId, String imageUrl, int width, int height)
    {
        ImageView view = getView(viewId);
        // The image is requested through two loaders into the same view; the second passes width
        // and height and takes the current activity from AppManager, which must be an Activity.
        ImageLoader.getInstance().displayImage(imageUrl, view);
        ImagePicker.getInstance().getImageLoader().displayImage((Activity) AppManager.getAppManager().currentActivity(), imageUrl, view, width, height);
        return this;
    }

    /**
     * 方发描述：设置Imageview的url
     *
     * @param viewId     Imageview 控件资源id
     * @param imageUrl   图片地址
     */
    public AdapterHelper setImageRoundUrl(int viewId, String imageUrl)
    {
        ImageView view = getView(viewId);
        ImageLoader.getInstance().displayImage(imageUrl, view, ImageSetting.setRoundImage());
        return this;
    }

    public AdapterHelper setGone(int viewId, boolean visible)
    {
        View view = getView(viewId);
        // The flag means hide: true gives GONE and false gives VISIBLE.
        if (visible)
        {
            view.setVisibility(View.GONE);
        } else
        {
            view.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public AdapterHelper setGone(int viewId)
    {
        View view = getView(viewId);
        view.setVisibility(View.GONE);

        return this;
    }
    public AdapterHelper setInvisible(int viewId, boolean visible)
    {
        View view = getView(viewId);
        // As with setGone, true hides, here with INVISIBLE so the view keeps its layout space.
        if (visible)
        {
            view.setVisibility(View.INVISIBLE);
        } else
        {
            view.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public AdapterHelper setTag(int viewId, Object tag)
    {
        View view = getView(viewId);
        view.setTag(tag);
        return this;
    }

    /**
     * 方发描述：设置控件隐藏
     */
    public AdapterHelper setInvisible(int viewId)
    {
        View view = getView(viewId);
        view.setVisibility(View.INVISIBLE);

        return this;
    }

    /**
     * 方发描述：设置控件显示
     */
    public AdapterHelper setVisible(int viewId)
    {
        View view = getView(viewId);
        view.setVisibility(View.VISIBLE);

        return this;
    }

    /**
     * 方发描述：给可切换的ListView设置适配器
     *
     * @param adapter
     */
    public AdapterHelper setAdapter(int viewId, BaseAdapter adapter)
    {
        // The view must be an AbsListView such as a ListView or GridView.
        AbsListView absListView = getView(viewId);
        absListView.setAdapter(adapter);
        return this;
    }

    /**
     * 得到控件是否显示
     */
    public int getVisible(int viewId)
    {
        // Returns one of View.VISIBLE, View.INVISIBLE or View.GONE.
        View view = getView(viewId);
        return view.getVisibility();
    }

    /**
     * 播放声音
     *
     * @param viewId 播放控件
     * @param path 声音地址
     */
    public AdapterHelper playVoice(int viewId, final String path)
    {
        final PlayVoiceView view = getView(viewId);
        // Each call, and so each bind of a recycled row, creates a new MediaPlayers that only this
        // row's click listener holds.
        final MediaPlayers mediaPlayers = new MediaPlayers();
        view.setOnPlayClike(new PlayVoiceView.onPlayClike()
        {
            @Override
            public void onPlayClike(boolean isPlay)
            {
                // The player view is attached as callback at click time, after reInitView, so
                // playback state is reported to the row that was tapped.
                mediaPlayers.reInitView();
                mediaPlayers.onMPCallBack = view;
                mediaPlayers.downPlayVoice(path);
            }
        });
        return this;
    }

    /**
     * 展示图片的适配器
     */
    public AdapterHelper setPicterAdapter(int viewId, final Collection<? extends String> datas, final String fileName)
    {
        final GridView gridView = getView(viewId);
        gridView.setAdapter(new GeneralAdapter<String>(context, R.layout.item_photo_scane, datas)
        {

            @Override
            public void convert(AdapterHelper helper, String item)
            {
                helper.setImageUrl(R.id.iv, item);
                LogShow.i(item + "====" + fileName);
                // Empty items skip the check; items of four or fewer characters leave the play
                // icon's visibility as it was.
                if (!TextUtils.isEmpty(item)) {//图片与视频同名时显示播放图标
                    // The last four characters, such as a ".jpg" extension, are removed and the
                    // rest must prefix fileName; for item "/p/clip.jpg" and fileName
                    // "/p/clip.mp4", "/p/clip" matches and setGone(false) shows the icon.
                    if(item.length() > 4) helper.setGone(R.id.play, !fileName.startsWith(item.substring(0,item.length() - 4)));
                }
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Copying to a list on each click lets any Collection be indexed by position and
                // gives ImagePagerActivity an ArrayList.
                final ArrayList<String> datass = new ArrayList<>();
                datass.addAll(datas);
                // Same name test as in convert, so a cell that shows the play icon opens the video
                // at fileName instead of the image pager.
                if (datass.get(position).length() > 4 && fileName.startsWith(datass.get(position).substring(0,datass.get(position).length() - 4))){
                    Intent intent = new Intent(context, WidthMatchVideo.class);
                    intent.putExtra("videoPath", fileName);
                    context.startActivity(intent);
                } else {
                    ImagePagerActivity.scanePicter(context, datass, datass, position);//查看大图
                }
            }
        });

        return this;
    }

    /**
     * 展示评论的适配器
     */
    public AdapterHelper setComment(int viewId, Collection<? extends QuZiEntity.ListInfoBean.ReplyBean> datas)
    {
        final ListView listView = getView(viewId);
        listView.setAdapter(new GeneralAdapter<QuZiEntity.ListInfoBean.ReplyBean>(context, R.layout.textview_comment, datas)
        {

            @Override
            public void convert(AdapterHelper helper, QuZiEntity.ListInfoBean.ReplyBean item)
            {
                // Html.fromHtml returns a Spanned, so the Spanned overload of setText is chosen
                // and this HTML is not parsed again or passed through link handling.
                helper.setText(R.id.tv_content, Html.fromHtml("<font color='#55C485'>" + item.getSendname() + ":&nbsp;&nbsp;</font><font color='black'>" + item.getContent() + "</font>"));
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                //被评论用户
                if(parent.getAdapter().getItem(position) instanceof QuZiEntity.ListInfoBean.ReplyBean){
                    QuZiEntity.ListInfoBean.ReplyBean replyBean = (QuZiEntity.ListInfoBean.ReplyBean) parent.getAdapter().getItem(position);
                    // Taps on the current user's own replies, matched against the saved "userid"
                    // with default 0, open nothing.
                    if(replyBean.getSendid() != SharePre.getLong("userid", 0L)) ActInfoSimple.start(context, replyBean.getSendname(), replyBean.getSendid());
                }
            }
        });

        return this;
    }

    /**
     * 方发描述：获取position
     *
     * @return position
     */
    public int getPosition()
    {
        return mPosition;
    }

    public CharSequence getText(int viewId) {
        View view = getView(viewId);
        if(view instanceof TextView){
            // A String copy is returned, so later changes to the view's text do not affect it.
            return ((TextView) view).getText().toString();
        }
        // A missing view also reaches this point, because instanceof is false for null.
        return "NOT TEXTVIEW";
    }

    /**
     * 控件是否存在
     */
    public boolean exist(int viewId) {
        // A null result here means the id was not found in this row; because misses are not
        // cached, every call searches again.
        if(getView(viewId)==null){
            return false;
        }
        return true;
    }

}
