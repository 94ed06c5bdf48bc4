/*
 * Shows an auto-advancing image carousel: a ViewPager fed by bannerList, a circle indicator, and a
 * close button that reports to an OnCloseBanner listener. startPlay starts a single-thread timer
 * whose SlideShowTask advances currentItem modulo bannerSize and posts an empty message.
 * UpBannerHandler then moves the pager to currentItem on the thread that built the view. User
 * swipes write currentItem through MyPageChangeListener under the same lock on vp, so autoplay
 * resumes from the page the user chose. Callers fill bannerList, call bAdp.notifyDataSetChanged,
 * then startPlay; stopPlay ends the timer.
 */
package com.qx.fchj150301.willingox.act.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.ActWebView;
import com.qx.fchj150301.willingox.act.BaseFgmt;
import com.qx.fchj150301.willingox.customview.CirclePageIndicator;
import com.qx.fchj150301.willingox.customview.CustViewPager;
import com.qx.fchj150301.willingox.entity.BannerEntity;
import com.qx.fchj150301.willingox.tools.Util;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FgmtBanner extends BaseFgmt {
    public ArrayList<BannerEntity> bannerList;
    /**
     * Replaced on every startPlay; the old one is shut down first so only one timer runs at a
     * time.
     */
    private ScheduledExecutorService scheduledExecutorService;
    private UpBannerHandler fhandler;

    private CirclePageIndicator cpindicator;
    private Button btn_del;
    private CustViewPager vp;
    public boolean isRun;

    // 当前轮播页
    private volatile int currentItem = 0;

    public BannerAdapter bAdp;

    public OnCloseBanner onclose;
    public int bannerSize = 0;


    public FgmtBanner() {
    }

    public long time = 1000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fgmt_banner_view,
                null);
        initView(v);
        return v;
    }

    private void initView(View v) {
        bannerList = new ArrayList<>();
        vp = (CustViewPager) v.findViewById(R.id.banner_viewpager);
        btn_del = (Button) v.findViewById(R.id.banner_btn_close);
        cpindicator = (CirclePageIndicator) v.findViewById(R.id.banner_cpi);
        btn_del.setOnClickListener(ocl);

        bAdp = new BannerAdapter();
        vp.setAdapter(bAdp);
        cpindicator.setViewPager(vp);
        cpindicator.setOnPageChangeListener(new MyPageChangeListener());
        // The handler binds to the looper of the thread running onCreateView, normally the UI
        // thread, which is where setCurrentItem must run.
        fhandler = new UpBannerHandler(this);
    }

    private View.OnClickListener ocl = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.banner_btn_close) {
                if (onclose != null) {
                    onclose.onCloseBanner();
                }

            }
        }
    };

    public void setOnCloseBanner(OnCloseBanner ocb) {
        this.onclose = ocb;
    }

    /**
     * 执行轮播图切换任务
     */
    public void startPlay() {
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
        // bannerSize is a snapshot, so later list changes need another startPlay. It must be
        // non-zero: SlideShowTask takes the remainder by it, and a zero divisor throws
        // ArithmeticException, which stops further runs of the scheduled task.
        bannerSize = bannerList.size();
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // First advance after 1 second, then one every 3 seconds.
        scheduledExecutorService.scheduleAtFixedRate(new SlideShowTask(), 1, 3,
                TimeUnit.SECONDS);
    }

    public void stopPlay() {
        if (scheduledExecutorService != null) {
            scheduledExecutorService.shutdown();
        }
    }

    /**
     * 轮播图任务
     */
    private class SlideShowTask implements Runnable {
        @Override
        public void run() {
            synchronized (vp) {
                // Wraps to the first page, e.g. bannerSize 3 and currentItem 2 give (2+1)%3 = 0.
                // The lock on vp keeps this read-modify-write from interleaving with
                // onPageSelected.
                currentItem = (currentItem + 1) % bannerSize;
                fhandler.sendEmptyMessage(0);
            }
        }
    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Set true once the pager settles (state 2), false when a drag starts (state 1); it tells
         * a real page change from a drag at the edge that moved nothing.
         */
        boolean isAutoPlay = false;

        @Override
        public void onPageScrollStateChanged(int arg0) {
            switch (arg0) {
                case 1:// 手势滑动中
                    isAutoPlay = false;
                    break;
                case 2:// 界面切换中
                    isAutoPlay = true;
                    break;
                // Example: on the last page a further right-to-left drag never reaches settling,
                // so the state goes 1 then 0 with isAutoPlay false and the pager jumps to page 0;
                // a normal swipe passes through 2 first and is left alone.
                case 0:// 滑动结束，即切换完毕或者加载完毕
                    // 当前为最后一张，此时从右向左滑，则切换到第一张
                    if (vp.getCurrentItem() == vp.getAdapter().getCount() - 1 && !isAutoPlay) {
                        vp.setCurrentItem(0);
                    }
                    // 当前为第一张，此时从左向右滑，则切换到最后一张
                    else if (vp.getCurrentItem() == 0 && !isAutoPlay) {
                        vp.setCurrentItem(vp.getAdapter().getCount() - 1);
                    }
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int pos) {
            synchronized (vp) {
                // Keeps the timer in step with manual swipes, so the next tick advances from this
                // page.
                currentItem = pos;
            }
        }

    }

    public interface OnCloseBanner {
        public void onCloseBanner();
    }

    public class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return bannerList.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, final int pos) {
            // A new ImageView is built for each page the pager instantiates and removed again in
            // destroyItem; the view itself is the returned key, which isViewFromObject checks by
            // identity.
            ImageView photoView = new ImageView(container.getContext());
            photoView.setScaleType(ImageView.ScaleType.FIT_XY);
            System.out.println((bannerList.get(pos).imgaddr));
            ImageLoader.getInstance().displayImage(
                    bannerList.get(pos).imgaddr, photoView, WillingOXApp.options);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // pos is captured per page, so each image opens its own entry; entries with an empty
            // jumpUrl ignore the click.
            photoView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!Util.isEmpty(bannerList.get(pos).jumpUrl)) {
                        Intent intent = new Intent(getActivity(),
                                ActWebView.class);
                        intent.putExtra("title", bannerList.get(pos).title);
                        intent.putExtra("url", bannerList.get(pos).jumpUrl);
                        startActAnim(intent);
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
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    /**
     * 轮播图切换handler
     */
    public static class UpBannerHandler extends Handler {
        private final FgmtBanner fgmtBanner;

        public UpBannerHandler(FgmtBanner fgmtBanner) {
            this.fgmtBanner = fgmtBanner;
        }

        @Override
        public void handleMessage(Message msg) {
            if (fgmtBanner != null) {
                // Any message moves the pager to the latest currentItem; msg.what is not checked.
                fgmtBanner.vp.setCurrentItem(fgmtBanner.currentItem);
                super.handleMessage(msg);
            }
        }
    }

}
