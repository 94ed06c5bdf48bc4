package com.qx.fchj150301.willingox.act.jxt;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.BaseActivity;
import com.qx.fchj150301.willingox.entity.ImageData;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/**
 * Pager over the ImageData list passed as "imglist", opening at index "page".
 */
public class WActImageBrowse extends BaseActivity{
	private Button btn_left;
	private TextView tv_title;
	private ViewPager viewPager;
	private ImgBrowseAdapter imgbadp;
	private int page;
	private TextView tv_page;
	private int size;
	private ArrayList<ImageData> imgdList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_imgbrowse);
		initView();
	}
	private void initView(){
		btn_left=(Button) findViewById(R.id.title_btn_left);
		tv_title=(TextView) findViewById(R.id.title_tv_text);
		tv_title.setText("大图");
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitAct();

			}
		});
		//获取传参数据
		page=0;
		imgdList=new ArrayList<>();
		page=getIntent().getIntExtra("page", 0);
		imgdList=getIntent().getParcelableArrayListExtra("imglist");
		size=0;
		if(imgdList!=null){
			size=imgdList.size();
		}
		getIntent().getIntExtra("jmapcode", 0);
		viewPager=(ViewPager) findViewById(R.id.imgbrowse_pager);
		imgbadp=new ImgBrowseAdapter();
		viewPager.setAdapter(imgbadp);
		viewPager.setOnPageChangeListener(opcl);
		tv_page=(TextView) findViewById(R.id.imgbrowse_tv_pager);
		// When page is nonzero, setCurrentItem below fires onPageSelected, which replaces this
		// text with position+1; setting the text afterwards would overwrite that. A page of 0 is
		// shown as 1.
		tv_page.setText((page==0?1:page)+"/"+size);//此步骤写在设置setCurrentItem之前
		viewPager.setCurrentItem(page);
	}
	private ViewPager.OnPageChangeListener opcl=new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			page=position+1;
			tv_page.setText(page+"/"+size);
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}
		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};

	private class ImgBrowseAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			// size stays 0 when the "imglist" extra is missing, so instantiateItem never reads the
			// null list.
			return size;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView=new PhotoView(container.getContext());
			ImageLoader.getInstance().displayImage(imgdList.get(position).imgaddr, photoView, WillingOXApp.options);
			container.addView(photoView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the PhotoView that instantiateItem added. isViewFromObject works because
			// that view is itself the returned key.
			container.removeView((View)object);
		}
	}
}
