/*
 * Banner view: a frame holding a CustViewPager with a CirclePageIndicator drawn over its bottom
 * edge. BannerAdapter reads the public bannerList directly. Each page is an ImageView filled by
 * ImageLoader, and a tap opens ActWebView when the entry has a jump URL. Auto-sliding is a
 * Runnable posted on this view's handler that reschedules itself, started by startPlay and
 * cancelled by stopPlay.
 */
package com.qx.fchj150301.willingox.customview;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.ActWebView;
import com.qx.fchj150301.willingox.entity.BannerEntity;
import com.qx.fchj150301.willingox.tools.Util;

import java.util.ArrayList;

/**
 * 首页轮播图：每张图一页，下方圆点指示；startPlay 后 1 秒翻第一页，之后每 3 秒翻一页，末页后回到第一页。
 * bannerList 由调用方填充，改动后调用 bAdp.notifyDataSetChanged()。
 */
public class CustomBanner extends FrameLayout {
    /**
     * Shared with BannerAdapter, which reads it on every call. Callers change it in place and then
     * notify bAdp.
     */
    public ArrayList<BannerEntity> bannerList = new ArrayList<>();
    public BannerAdapter bAdp;

    private final CustViewPager vp;

    /**
     * It posts itself again on every run, even when the list is empty, so it keeps going until
     * stopPlay. Example: 3 pages with current page 2 gives (2 + 1) % 3 = 0, back to the first.
     */
    private final Runnable slideTask = new Runnable() {
        @Override
        public void run() {
            int count = bAdp.getCount();
            if (count > 0) {
                vp.setCurrentItem((vp.getCurrentItem() + 1) % count);
            }
            postDelayed(this, 3000);
        }
    };

    public CustomBanner(Context context) {
        this(context, null);
    }

    public CustomBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        vp = new CustViewPager(context);
        addView(vp, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added after the pager, so the frame draws the dots on top of the images.
        CirclePageIndicator indicator = new CirclePageIndicator(context);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        indicator.setPadding(pad, pad, pad, pad);
        addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));
        // The adapter is set before setViewPager so the indicator registers its data observer on
        // it.
        bAdp = new BannerAdapter();
        vp.setAdapter(bAdp);
        indicator.setViewPager(vp);
    }

    /** 开始自动翻页；重复调用只保留一个定时任务 */
    public void startPlay() {
        removeCallbacks(slideTask);
        // Each call waits a full 1000 ms before the first slide.
        postDelayed(slideTask, 1000);
    }

    public void stopPlay() {
        removeCallbacks(slideTask);
    }

    public class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return bannerList == null ? 0 : bannerList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final BannerEntity banner = bannerList.get(position);
            ImageView photoView = new ImageView(container.getContext());
            photoView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The image address comes from imgaddr and uses the app-wide display options.
            ImageLoader.getInstance().displayImage(banner.imgaddr, photoView, WillingOXApp.options);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            photoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 与首页列表相同：有跳转地址才打开网页，可收藏
                    if (!Util.isEmpty(banner.jumpUrl)) {
                        Intent intent = new Intent(getContext(), ActWebView.class);
                        // Fixed opcode and kindcode, plus the entry's id as a string, title and
                        // jump URL, are passed to the web screen.
                        intent.putExtra("opcode", 1);
                        intent.putExtra("kindcode", "A");
                        intent.putExtra("id", String.valueOf(banner.id));
                        intent.putExtra("title", banner.title);
                        intent.putExtra("url", banner.jumpUrl);
                        getContext().startActivity(intent);
                    }
                }
            });
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // 列表整体换过，页面全部重建
            return POSITION_NONE;
        }
    }
}
