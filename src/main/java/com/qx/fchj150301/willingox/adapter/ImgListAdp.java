/*
 * Binds an ArrayList of ImageData to rows of a list or grid, reusing each inflated row through a
 * ViewHolder stored as the view's tag. For each row, getView chooses one of several looks: a local
 * file image, a placeholder picked by a marker string in imgaddr, an attachment file name, or an
 * image loaded from imgaddr. Each look also decides whether the delete button shows. When
 * isDelVisib is true, the delete button removes its row through delItemCallBack if one is set, or
 * else straight from the list the caller passed in, followed by notifyDataSetChanged.
 */
package com.qx.fchj150301.willingox.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.customview.RoundImageView;
import com.qx.fchj150301.willingox.entity.ImageData;

import java.util.ArrayList;

public class ImgListAdp extends BaseAdapter {
    private String TAG="ImgListAdp";

    private LayoutInflater layoutInflator;
    private Context mContext = null;
    /**
     * Same list object the caller passed to the constructor, so removals made here are seen by the
     * caller too.
     */
    private ArrayList<ImageData> imgList;

    /**
     * Read only inside getView, so a change takes effect on each row as it is next bound.
     */
    public boolean isDelVisib;
    /**
     * When non-null it takes over deletion: the adapter then leaves imgList untouched, and the
     * boolean the callback returns is ignored.
     */
    public ImageItemDelCallBack delItemCallBack;
    private int flag;

    public ImgListAdp(Context context, ArrayList<ImageData> list, int flag) {
        mContext = context;
        this.layoutInflator = LayoutInflater.from(context);
        this.imgList = list;
        this.flag = flag;
        isDelVisib=false;
    }

    public interface ImageItemDelCallBack {
        public boolean delItemCallBack(int position);
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never asked for a position.
        return imgList == null ? 0 : imgList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position,View convertView,
                        final ViewGroup parent) {
        // Copied into a final local so the click listener below removes the row this view was
        // bound for.
        final int pos=position;
        ViewHolder vh;
        // Only a new row is inflated and looked up; a recycled row reuses the views cached in its
        // holder.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = layoutInflator.inflate(R.layout.imglist_item, null);
            vh.rimg = (RoundImageView) convertView
                    .findViewById(R.id.imgitem_roundImageView);
            vh.btn_del = (ImageButton) convertView
                    .findViewById(R.id.imgItem_imgBtn_del);
            vh.file_name = (TextView) convertView.findViewById(R.id.file_name);
            convertView.setTag(vh);

        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Set on every bind because a recycled row may still carry its previous row's setting.
        vh.rimg.isCircle=0;
        if (imgList.get(position).isLoacl) {
            vh.btn_del.setVisibility(View.VISIBLE);
            vh.rimg.setVisibility(View.VISIBLE);
            vh.file_name.setVisibility(View.GONE);

            ImageLoader.getInstance().displayImage(
                    "file://" + imgList.get(position).imgaddr, vh.rimg,
                    WillingOXApp.options);
        } else {
            Log.e(TAG, "成长历程详情页面 imgList.get(position).imgaddr  =="+imgList.get(position).imgaddr);
            // Non-local entries may carry a marker word in imgaddr instead of an address; add,
            // video, addvideo and addfujian each get a fixed look, and anything else is loaded as
            // an image address.
            if ("add".equals(imgList.get(position).imgaddr)) {
                vh.rimg.setVisibility(View.VISIBLE);
                vh.file_name.setVisibility(View.GONE);
                vh.rimg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_addpic));
                vh.btn_del.setVisibility(View.GONE);
            } else if ("video".equals(imgList.get(position).imgaddr)) {
                vh.btn_del.setVisibility(View.GONE);
                vh.rimg.setVisibility(View.VISIBLE);
                vh.file_name.setVisibility(View.GONE);
                vh.rimg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_bg2));
            } else if ("addvideo".equals(imgList.get(position).imgaddr)) {
                vh.btn_del.setVisibility(View.VISIBLE);
                vh.rimg.setVisibility(View.VISIBLE);
                vh.file_name.setVisibility(View.GONE);
                vh.rimg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.video_bg2));
            } else if ("addfujian".equals(imgList.get(position).imgaddr)) {
                vh.btn_del.setVisibility(View.VISIBLE);
                vh.file_name.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the image's space, so the row keeps its size
                // while only the file name shows.
                vh.rimg.setVisibility(View.INVISIBLE);
                vh.file_name.setText(imgList.get(position).fileName);
            } else {
                // Only the delete button is set in this branch; the image and name views keep the
                // visibility this recycled row last had.
                vh.btn_del.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(
                        imgList.get(position).imgaddr, vh.rimg,
                        WillingOXApp.options);
            }

        }
        if (isDelVisib) {
            vh.btn_del.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (delItemCallBack != null) {
                        delItemCallBack.delItemCallBack(pos);
                    } else {
                        // Without a callback the row is removed from the shared list here, and
                        // notifyDataSetChanged rebinds the rows so positions line up again.
                        imgList.remove(pos);
                        notifyDataSetChanged();
                    }
                }
            });

        }
        return convertView;
    }

    class ViewHolder {
        RoundImageView rimg;
        ImageButton btn_del;
        TextView file_name;
    }
}
