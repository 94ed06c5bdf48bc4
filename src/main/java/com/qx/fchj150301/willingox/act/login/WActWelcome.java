/*
 * Chooses between a first-run guide and a timed splash. The isFirst flag in WillingOXApp.spf, true
 * by default, picks the layout, and both paths first record the screen width, height and density
 * into WillingOXApp statics. On first run, four image pages are shown in a ViewPager and the start
 * button appears only on the last page; pressing it opens WActLogIn and stores isFirst as false.
 * Later runs wait 1000 ms off the UI thread, then open WActHome when a non-blank userid exists or
 * WActLogIn otherwise, setting WillingOXApp.isLogIn to match.
 */
package com.qx.fchj150301.willingox.act.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.qx.fchj150301.willingox.Model_Wel;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.BaseActivity;
import com.qx.fchj150301.willingox.act.WActHome;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎界面
 */
@SuppressWarnings("deprecation")
public class WActWelcome extends BaseActivity implements ViewPager.OnPageChangeListener {
	private boolean isFirst = true;// 是否第一次使用
	private ViewPager mViewPager = null;// 欢迎页面viewpager
	private Button mUserNowBtn = null;// 立即体验按钮

	private WelAdapter mWelAda = null;// 欢迎页面数据adapter
	private List<Model_Wel> mList = new ArrayList<Model_Wel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The default of true means a fresh install, with no stored flag, gets the guide pages.
		isFirst = WillingOXApp.spf.getBoolean("isFirst", true);
		if (isFirst) {
			setContentView(R.layout.act_sprash);
		} else {
			setContentView(R.layout.act_welcome);
		}
		initView(isFirst);
	}

	private void initView(boolean firstRun) {
		// Metrics are recorded before branching, so both the guide and the splash path set them.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		WillingOXApp.width = dm.widthPixels;
		WillingOXApp.height = dm.heightPixels;
		WillingOXApp.dip = dm.density;
		if (firstRun) {
			mViewPager = (ViewPager) findViewById(R.id.wel_view_pager);
			mUserNowBtn = (Button) findViewById(R.id.usenowbtn);
			// initList must run before setClkLis, because the adapter is built over mList.
			initList();
			setClkLis();
		} else {
			onWelcome(1000);
		}
	}

	/**
	 * Four pages, a to d, in order; onPageSelected treats index 3 as the last of them.
	 */
	private void initList() {
		Model_Wel mwa = new Model_Wel();
		mwa.setId("a");
		mwa.setImgId(R.drawable.wela);

		Model_Wel mwb = new Model_Wel();
		mwb.setId("b");
		mwb.setImgId(R.drawable.welb);

		Model_Wel mwc = new Model_Wel();
		mwc.setId("c");
		mwc.setImgId(R.drawable.welc);

		Model_Wel mwd = new Model_Wel();
		mwd.setId("d");
		mwd.setImgId(R.drawable.weld);

		mList.add(mwa);
		mList.add(mwb);
		mList.add(mwc);
		mList.add(mwd);
	}

	/**
	 * setClkLis: 设置监听事件
	 */
	private void setClkLis() {
		mWelAda = new WelAdapter(this, mList);
		mViewPager.setAdapter(mWelAda);
		mViewPager.setOnPageChangeListener(this);

		mUserNowBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WActWelcome.this, WActLogIn.class);
				startActAnim(intent);
				finish();
				// The flag is written only when the button is pressed. commit writes
				// synchronously, so it is stored before this handler returns.
				SharedPreferences.Editor editor = WillingOXApp.spf.edit();
				editor.putBoolean("isFirst", false);
				editor.commit();
			}
		});
	}

	/**
	 * 异步实现等待
	 * 
	 * @param second
	 */
	private void onWelcome(int second) {
		// The wait runs on a background thread so the UI thread is not blocked; onPostExecute then
		// navigates on the UI thread.
		new AsyncTask<Integer, Integer, Integer>() {

			@Override
			protected Integer doInBackground(Integer... params) {
				try {
					// The passed value is used as milliseconds, so 1000 waits one second.
					Thread.sleep(params[0]);// 让线程休眠实现等待的作用
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// An interrupt only ends the wait early; navigation still follows in
				// onPostExecute.
				return 0;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(Integer result) {
				String userid = null;
				// When userData is null, neither branch runs and the screen stays open.
				if (WillingOXApp.userData != null) {
					userid = WillingOXApp.userData.userid;
					// A userid made only of whitespace counts as not logged in.
					if (userid != null && !"".equals(userid.trim())) {
						WillingOXApp.isLogIn = true;
						Intent intent = new Intent(WActWelcome.this,
								WActHome.class);
						startActAnim(intent);
						finish();
					} else {
						WillingOXApp.isLogIn = false;
						Intent intent = new Intent(WActWelcome.this,
								WActLogIn.class);
						startActAnim(intent);
						finish();
					}
					super.onPostExecute(result);
				}
			}
		}.execute(second);

	}

	// 重写PagerAdapter方法
	public class WelAdapter extends PagerAdapter {
		/**
		 * mContext 上下文对象
		 */
		private Context mContext = null;

		/**
		 * mInflater LayoutInflater对象
		 */
		private LayoutInflater mInflater = null;

		/**
		 * mList 欢迎页数据
		 */
		private List<Model_Wel> mList = null;

		public WelAdapter(Context mContext, List<Model_Wel> list) {
			this.mContext = mContext;
			mList = list;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// 删除指定位置的view
			View view = (View) object;
			container.removeView(view);
		}

		/**
		 * 实例化一个布局对象，并设置数据
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is inflated fresh, added to the container and returned as the page key;
			// isViewFromObject then matches it by identity.
			View view = mInflater.inflate(R.layout.welviewpageitem, null);
			ImageView zoomImageView = (ImageView) view
					.findViewById(R.id.wel_item_img);
			Model_Wel model = mList.get(position);
			if (model != null) {
				// Picasso loads the drawable resource id, and falls back to the first page image
				// on error.
				Picasso.with(mContext).load(model.getImgId())
						.error(R.drawable.wela).into(zoomImageView);
			}
			container.addView(view);
			return view;
		}

		@Override
		public int getCount() {
			// Returns 0 instead of failing when no list was given.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	public void onPageScrollStateChanged(int index) {

	}

	@Override
	public void onPageScrolled(int index, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int index) {
		// 最后一页显示立即体验按钮
		if (index == 3) {
			mUserNowBtn.setVisibility(View.VISIBLE);
		} else {
			mUserNowBtn.setVisibility(View.GONE);
		}

	}
}
