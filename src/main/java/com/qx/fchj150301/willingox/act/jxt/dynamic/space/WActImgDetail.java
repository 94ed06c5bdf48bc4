/*
 * Full-screen image browser that pages through an image list passed in the intent, one fragment
 * per image. initView reads the "imglist" parcelable list and the "pos" start index (default 0),
 * attaches a FragmentStatePagerAdapter and jumps to that index. The adapter builds a
 * WFgmtImgDetail for each position and hands it the matching ImageData.
 */
package com.qx.fchj150301.willingox.act.jxt.dynamic.space;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.act.BaseActivity;
import com.qx.fchj150301.willingox.entity.ImageData;

import java.util.ArrayList;

public class WActImgDetail extends BaseActivity{
	private ViewPager viewPager;
	private DetailPagerAdapter dpadp;
	private ArrayList<ImageData> imgList;
	private int pos;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_imgdetail);
		initView();
	}
	
	private void initView(){
		imgList = getIntent().getParcelableArrayListExtra("imglist");
		pos = getIntent().getIntExtra("pos", 0);
		viewPager = (ViewPager) findViewById(R.id.imgbrowse_pager);
		dpadp = new DetailPagerAdapter(getSupportFragmentManager(), this);
		viewPager.setAdapter(dpadp);
		viewPager.setCurrentItem(pos);
	}
	
	public class DetailPagerAdapter extends FragmentStatePagerAdapter{
		/**
		 * Item count cached by getCount and passed to each new fragment; it is only refreshed when
		 * getCount runs.
		 */
		private int size;
		private Context context;
		public DetailPagerAdapter(FragmentManager fm,Context context) {
			super(fm);
			this.context = context;
		}

		@Override
		public Fragment getItem(int position) {
			// The fragment gets its position and the total count, and its imgData field is set
			// directly after newInstance.
			WFgmtImgDetail gdf = WFgmtImgDetail.newInstance(position, size);
			gdf.imgData = imgList.get(position);
			return gdf;
		}

		@Override
		public int getCount() {
			// A missing "imglist" extra gives a null list, which shows as zero pages.
			if(imgList == null)
				size = 0;
			else
				size = imgList.size();
			return size;
		}
		
	}

}
