/*
 * Shows one album image full-size in a zoomable PhotoView, together with the sender's avatar, name
 * and date. A caller builds it with newInstance, which puts pos and size into the arguments, and
 * must set imgData before the view is created. imgData is written to the saved state and read back
 * in onCreateView when the system recreates the fragment, and setData then fills the views from
 * it.
 */
package com.qx.fchj150301.willingox.act.jxt.dynamic.space;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.BaseFgmt;
import com.qx.fchj150301.willingox.customview.RoundImageView;
import com.qx.fchj150301.willingox.entity.ImageData;

import uk.co.senab.photoview.PhotoView;

/**
 * 相册 -- 图片详情
 */
public class WFgmtImgDetail extends BaseFgmt {
    private Button btn_left, btn_right;
    private TextView tv_title;
    private PhotoView photoView;
    private RoundImageView rimg;
    private TextView tv_name, tv_date;
    /**
     * Must be assigned before the view is created, because setData reads it during onCreateView. It
     * is kept in the saved state, so a fragment the system recreates gets it back.
     */
    public ImageData imgData;

    /**
     * pos and size are only stored as arguments; this factory does not set imgData, so the caller
     * must.
     */
    public static WFgmtImgDetail newInstance(int pos, int size) {
        WFgmtImgDetail wf = new WFgmtImgDetail();
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        args.putInt("size", size);
        wf.setArguments(args);
        return wf;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores only when nothing was assigned, so a value set by the caller is kept.
        if (imgData == null && savedInstanceState != null) {
            imgData = savedInstanceState.getParcelable("imgData");
        }
        View v = inflater.inflate(R.layout.fgmt_bjkj_imglist_browse, null);
        initView(v);
        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Needs ImageData to be Parcelable, because it is saved with putParcelable.
        outState.putParcelable("imgData", imgData);
    }

    private void initView(View v) {
        btn_left = (Button) v.findViewById(R.id.title_btn_left);
        btn_right = (Button) v.findViewById(R.id.title_btn_right);
        tv_title = (TextView) v.findViewById(R.id.title_tv_text);
        tv_title.setText("相册图片浏览");
        photoView = (PhotoView) v.findViewById(R.id.imgdetail_photo);
        rimg = (RoundImageView) v.findViewById(R.id.imgdetail_headimg);
        tv_name = (TextView) v.findViewById(R.id.imgdetail_itemsender);
        tv_date = (TextView) v.findViewById(R.id.imgdetail_date);
        setData();
    }

    /**
     * imgData must be non-null here, because each line reads one of its fields.
     */
    private void setData() {
        ImageLoader.getInstance().displayImage(imgData.imgaddr, photoView, WillingOXApp.options);
        rimg.isCircle = 2;
        ImageLoader.getInstance().displayImage(imgData.userAvatar, rimg, WillingOXApp.options);
        tv_name.setText(imgData.senderName);
        tv_date.setText(imgData.date);
    }
}
