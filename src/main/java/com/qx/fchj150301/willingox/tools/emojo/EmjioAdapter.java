/*
 * Splits the shared face-text array into pages of 27 and builds one EmjioFragment per page up
 * front, so a FaceViewPager can page through an emoji grid. The instance initializer builds the
 * page lists before the constructor body runs. Every fragment shares the same pager and text-input
 * callback.
 */
package com.qx.fchj150301.willingox.tools.emojo;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.qx.fchj150301.willingox.ui.custorviews.FaceViewPager;

import java.util.ArrayList;
import java.util.List;

public class EmjioAdapter extends FragmentPagerAdapter {

	EmjioFragment[] fragments;
	private List<List<String>> list = new ArrayList<>();
	private Context context;

	FaceViewPager pager;

	private int texNum = 3 * 9;

	{
		// Field initializers and this block run in textual order after super(fm), so the block
		// must stay below list and texNum.
		getmap();
	}

	public EmjioAdapter(FragmentManager fm, Context context, FaceViewPager pager, EmjioFragment.EditTextInput input) {
		super(fm);
		this.context = context;
		this.pager = pager;
		this.fragments = new EmjioFragment[list.size()];
		for (int i = 0; i < list.size(); i++) {
			fragments[i] = new EmjioFragment(context, list.get(i), pager,input);
		}

	}

	private void getmap() {
		// The page count is the ceiling of length over 27; for example, 60 texts give 3 pages of
		// 27, 27 and 6, with Math.min clipping the last page.
		for (int i = 0; i < Math.ceil((Emjio.mFaceText.length*1.0) / texNum); i++) {
			List<String> l = new ArrayList<>();
			for (int j = i * texNum; j < Math.min((i + 1) * texNum, Emjio.mFaceText.length); j++) {
				l.add(Emjio.mFaceText[j]);
			}
			list.add(l);
		}
	}

	@Override
	public Fragment getItem(int position) {
		return fragments[position];
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
