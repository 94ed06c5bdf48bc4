/*
 * Groups the paired moreTexts and moreIds arrays into pages of seven label/icon maps and creates
 * one MoreFragment per page, all sharing the pager and click listener. As in the emoji adapter,
 * the instance initializer fills lists before the constructor sizes the fragment array from it.
 */
package com.qx.fchj150301.willingox.tools.more;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.ui.custorviews.FaceViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MorePagerAdapter extends FragmentPagerAdapter {

    private MoreFragment[] fragments;

    /**
     * Paired with moreIds by index; it must be at least as long as moreIds, which drives the loop.
     */
    private String[] moreTexts = {"图片"};

    private int[] moreIds = {R.drawable.btn_pb_add_photo_n};

    private List<List<Map<String, Object>>> lists = new ArrayList<>();

    private int moreLength = 7;

    {
        getData();
    }

    public MorePagerAdapter(FragmentManager fm, Context context,FaceViewPager pager,MoreFragment.OnGridItemClickMoreListen listen) {
        super(fm);
        fragments = new MoreFragment[lists.size()];
        for (int i = 0; i < lists.size(); i++) {
            fragments[i] = new MoreFragment(context,lists.get(i),pager,listen);
        }

    }

    private void getData() {
        // With one entry and seven per page, ceil(1/7) gives a single page holding one map.
        for (int i = 0; i < Math.ceil((moreIds.length * 1.0) / moreLength); i++) {
            List<Map<String, Object>> list = new ArrayList<>();
            for (int j = i * moreLength; j < Math.min((i + 1) * moreLength, moreIds.length); j++) {
                Map<String, Object> map = new HashMap<>();
                map.put("moreText", moreTexts[j]);
                map.put("moreId", moreIds[j]);
                list.add(map);
            }
            lists.add(list);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return lists.size();
    }
}
