/*
 * One page of the emoji grid. It holds NUM face cells taken from a snapshot of mFaceMap's values
 * in that map's iteration order, plus a final delete cell. getItem maps a cell to a drawable id or
 * null, and both isEnabled and getView use it, so blank cells cannot be clicked and draw no image.
 */
package com.qx.fchj150301.willingox.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板的一页：WillingOXApp.NUM 个表情格（第 page 页取 mFaceMap 中第 page*NUM 起的表情，不足留空），
 * 最后一格是删除键。空格不可点。
 */
public class FaceAdapter extends BaseAdapter {
    private final Context mContext;
    private final int page;
    private final List<Integer> faceIds;

    public FaceAdapter(Context context, int page) {
        mContext = context;
        this.page = page;
        // Copied once here, so changes made later to mFaceMap do not reach an adapter that already
        // exists.
        faceIds = new ArrayList<>(WillingOXApp.mFaceMap.values());
    }

    @Override
    public int getCount() {
        return WillingOXApp.NUM + 1;
    }

    /** 该格表情的图片id；删除键和空格为 null */
    @Override
    public Object getItem(int position) {
        // Example with NUM 20: page 2, position 3 gives index 43. If faceIds holds only 40 ids,
        // the cell is blank and null is returned.
        int index = page * WillingOXApp.NUM + position;
        return position < WillingOXApp.NUM && index < faceIds.size() ? faceIds.get(index) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return position == WillingOXApp.NUM || getItem(position) != null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every cell is an ImageView built below, so a recycled convertView can be cast directly.
        ImageView iv = (ImageView) convertView;
        if (iv == null) {
            float density = mContext.getResources().getDisplayMetrics().density;
            int pad = (int) (6 * density);
            iv = new ImageView(mContext);
            iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * density)));
            iv.setPadding(pad, pad, pad, pad);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        if (position == WillingOXApp.NUM) {
            iv.setImageResource(R.drawable.face_del);
        } else {
            Integer id = (Integer) getItem(position);
            // Resource 0 clears the image left over in a recycled cell that is now blank.
            iv.setImageResource(id == null ? 0 : id);
        }
        return iv;
    }
}
