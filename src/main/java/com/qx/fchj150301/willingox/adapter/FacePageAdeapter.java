/*
 * Pager adapter over page views built in advance by the caller. instantiateItem adds the list's
 * view to the container and returns that view as the page key, and destroyItem removes it again. A
 * page view can therefore have only one parent at a time.
 */
package com.qx.fchj150301.willingox.adapter;

import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.qx.fchj150301.willingox.customview.chatview.FaceViewPager;

import java.util.List;

/**
 * 表情面板的翻页适配器：每页是事先做好的一个View（表情格子）。翻页效果由 FaceViewPager 自己完成。
 */
public class FacePageAdeapter extends PagerAdapter {
    private final List<View> pages;

    public FacePageAdeapter(List<View> pages, FaceViewPager viewPager) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the view itself, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
