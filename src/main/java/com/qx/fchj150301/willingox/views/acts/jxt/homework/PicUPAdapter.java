/*
 * Backs a grid of picked images for upload, drawing one tile per ImageItem plus a trailing add
 * tile while the max cap leaves room. Callers fill the public imageList and vidoMap directly, and
 * getView reads both on every bind, putting a play overlay on a tile whose path has a vidoMap
 * entry. The delete handler removes by position, empties vidoMap and redraws.
 */
package com.qx.fchj150301.willingox.views.acts.jxt.homework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.bean.ImageItem;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.ui.photo.PhotoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PicUPAdapter extends BaseAdapter {

    Context context;

    /**
     * Order here is display order; the position equal to size is the add tile.
     */
    public List<ImageItem> imageList = new ArrayList<>();

    /**
     * Keyed by image path; any non-null value marks that tile as a video.
     */
    public Map<String, String> vidoMap;

    public int max = 9;

    public PicUPAdapter(Context context) {
        this.vidoMap = new HashMap<>();
        this.context = context;
    }

    @Override
    public int getCount() {
        // One extra slot is kept for the add tile, capped at max: 3 images give 4 tiles with the
        // add tile at index 3, while 9 images give min(10, 9) = 9, so the add tile drops out and
        // nine images fill the grid.
        return Math.min((imageList.size() + 1), max);
    }

    @Override
    public Object getItem(int i) {
        // The position equal to size is the add tile, which has no item behind it.
        if (i == imageList.size()) {
            return null;
        } else
            return imageList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.upload_publish_item, null);
            // The holder is built once per inflated row and reused through the tag when the row is
            // recycled.
            view.setTag(new PicHolder(view));
        }
        PicHolder holder = (PicHolder) view.getTag();

        // The listener is reset on each bind so it removes the position this recycled row now
        // shows; clearing vidoMap drops every video mark, not only the removed one.
        holder.ImgDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageList.remove(i);
                vidoMap.clear();
                notifyDataSetChanged();
            }
        });
        holder.ImgDel.setVisibility(View.GONE);
        if (i == imageList.size()) {    //加号的图标
            holder.item_LL_add.setVisibility(View.VISIBLE);
            holder.item_image_add.setImageResource(R.drawable.me_person_set_headportrait_addpic);
            holder.item_image.setVisibility(View.GONE);
            // The play overlay is found by id rather than kept in PicHolder; it is hidden on the
            // add tile so a recycled video row does not carry it over.
            view.findViewById(R.id.play).setVisibility(View.GONE);
        } else {
            holder.item_LL_add.setVisibility(View.GONE);
            holder.item_image.setVisibility(View.VISIBLE);

            Glide.with(context).load(imageList.get(i).path).into(holder.item_image);

            if (vidoMap.get(imageList.get(i).path) != null) {
                view.findViewById(R.id.play).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.play).setVisibility(View.GONE);
            }
        }
        return view;
    }

    public class PicHolder {
        RelativeLayout Rlbg;
        PhotoView item_image;//图片
        ImageView ImgDel;   //删除图标
        TextView item_text; //说明文字
        ImageView item_image_add;   //添加图标
        LinearLayout item_LL_add;

        public PicHolder(View view) {
            Rlbg = (RelativeLayout) view.findViewById(R.id.Rlbg);
            item_image = (PhotoView) view.findViewById(R.id.item_image);
            ImgDel = (ImageView) view.findViewById(R.id.ImgDel);
            item_text = (TextView) view.findViewById(R.id.item_text);
            item_image_add = (ImageView) view.findViewById(R.id.item_image_add);
            item_LL_add = (LinearLayout) view.findViewById(R.id.item_LL_add);
        }
    }

}
