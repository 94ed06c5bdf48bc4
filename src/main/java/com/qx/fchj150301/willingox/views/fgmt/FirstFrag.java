/*
 * Shows a category-tabbed news feed with three parts: a horizontally scrolling bar of category
 * tabs loaded from the server, a paged list of news items for the selected category, and an
 * auto-cycling banner carousel placed as the list header. After the view exists, getTitleData
 * fetches the categories. loadTitle then builds one TextView per category and clicks the first
 * one, and onCheck resets paging and requests both the list (getData) and the banner
 * (getViewPagerData) for the category id held in that tab's tag. sPage is shared state: at 1 the
 * next list response replaces the list, and each successful list response advances it. The banner
 * advances on handler message 1, rescheduled every timeJie milliseconds while the fragment is not
 * hidden.
 */
package com.qx.fchj150301.willingox.views.fgmt;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.entity.FirstEntity;
import com.qx.fchj150301.willingox.entity.TitleEntity;
import com.qx.fchj150301.willingox.tools.DataTimer;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.Util;
import com.qx.fchj150301.willingox.tools.tool.adapters.AdapterHelper;
import com.qx.fchj150301.willingox.tools.tool.adapters.GeneralAdapter;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.code.RequestCode;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.ui.ListViewPlus;
import com.qx.fchj150301.willingox.ui.custorviews.CenterScrollView;
import com.qx.fchj150301.willingox.ui.custorviews.CirclePageIndicator;
import com.qx.fchj150301.willingox.ui.custorviews.FaceViewPager;
import com.qx.fchj150301.willingox.utils.FHandler;
import com.qx.fchj150301.willingox.views.MainAct;
import com.qx.fchj150301.willingox.views.WebAct;
import com.qx.fchj150301.willingox.views.base.FBaseFgmt;

import java.util.ArrayList;
import java.util.List;

public class FirstFrag extends FBaseFgmt {
	/**
	 * Host activity, cast in onAttach; used to launch WebAct, show toasts and find the right arrow
	 * view.
	 */
	private MainAct context;
	private LayoutInflater mInflater;
	private FaceViewPager pager;
	private PicterPagerAdapter pagerAdapter;

	/**
	 * Read in onCreate from the "shenfen" preference, defaulting to 0.
	 */
	public int shenfen;
	private View rl_pager;
	private CenterScrollView mTitlebar;
	private LinearLayout mTitlebarContainer;
	private ImageView mArrowRight;
	private ListViewPlus mListViewPlus;
	private List<TextView> textViewList = new ArrayList<>();
	/**
	 * Page number sent as "sPage". It is reset to 1 on a tab change and on pull-to-refresh, and
	 * incremented after each successful list load, so 1 means replace and higher values mean
	 * append.
	 */
	private int sPage = 1;
	/**
	 * Items backing PicterPagerAdapter; each banner response clears and refills this list.
	 */
	public List<FirstEntity.ListBean> firstList = new ArrayList<>();
	private GeneralAdapter<FirstEntity.ListBean> firstAdapter;
	private ImageView mNoData;
	/**
	 * Currently selected tab; its tag holds the category id used for requests and for discarding
	 * stale list responses.
	 */
	private TextView clickedTextView;
	/**
	 * Pixel width of each category tab, set in onAttach.
	 */
	private int width;
	/**
	 * 46dp in pixels, computed in onCreate; for example, 138 at a display density of 3.0.
	 */
	private int height = 0;
    private ImageView mIvFb;
	private List<TitleEntity.ListBean> titleEntityList;
	/**
	 * Delay in milliseconds between automatic banner page changes.
	 */
	private long timeJie = 5000;
	/**
	 * Mirrors onHiddenChanged so the handler stops rescheduling itself while the fragment is
	 * hidden.
	 */
	private boolean isHidden=false;
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Casting to MainAct means attaching to any other activity throws ClassCastException; a
		// null context casts to null and takes the fallback branch.
		this.context = (MainAct) context;
		if (this.context != null) {
			// 70dp converted to pixels; for example, 140 at density 2.0.
			width = Util.dpToPx(this.context.getResources(), 70);
		} else {
			try {
				width = Util.dpToPx(WillingOXApp.getContext().getResources(), 70);
			} catch (Exception e) {
				e.printStackTrace();
				// Fixed fallback width, used only when reading resources through the application
				// context throws.
				width = 200;
			}

		}

	}

	public FirstFrag() {

	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		shenfen = SharePre.getInt("shenfen", 0);
		height = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 46,
				getResources().getDisplayMetrics());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		mInflater = inflater;
		View first = inflater.inflate(R.layout.frag_first,
				container, false);

		return first;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		mTitlebar = (CenterScrollView) view.findViewById(R.id.titlebar);
		mTitlebarContainer = (LinearLayout) view
				.findViewById(R.id.titlebarContainer);
		mArrowRight = (ImageView) view.findViewById(R.id.arrow_right);
		mListViewPlus = (ListViewPlus) view.findViewById(R.id.listViewPlus);
		mIvFb = (ImageView) view.findViewById(R.id.iv_fb);
		mNoData = (ImageView) view.findViewById(R.id.no_data);
		// initListView creates firstAdapter, which onCheck and the title request's failure
		// callback use.
		initListView(view);
		getTitleData();
		initListener();
	}

	private void initListener() {
		mTitlebar
				.setOnScrollChangeListener(new CenterScrollView.OnScrollChangListener() {

					@Override
					public void onScrollChange(View view, int scrollX,
							int scrollY, int oldScrollX, int oldScrollY) {
						// Hides the arrow once the scroll offset plus the visible width reaches
						// the full tab row width, meaning the last tab is in view. For example,
						// with a row 700 wide, a bar 400 wide and scrollX 300, 300 + 400 >= 700,
						// so the arrow is hidden.
						if (scrollX + mTitlebar.getWidth() >= mTitlebarContainer
								.getWidth()) {
							context.findViewById(R.id.arrow_right).setVisibility(
									View.INVISIBLE);
						} else {
							context.findViewById(R.id.arrow_right).setVisibility(
									View.VISIBLE);
						}

					}
				});
	}

	/**
	 * Fetches the category list; only a response with code 0 stores it and builds tabs. On failure
	 * it ends either the refresh or the load-more state, depending on sPage, and shows the empty
	 * image when the list has no items.
	 */
	private void getTitleData() {

		new NetUtils().setUrl(UrlPath.getHomeNewsKind)
				.setAclass(TitleEntity.class)
				.put("userid", SharePre.getLong("userid", 0L)).show()
				.getData(new NetworkResult() {
					@Override
					public void sucess(Object o) {
						TitleEntity titleEntity = (TitleEntity) o;
						if (titleEntity.getCode() == 0) {
							titleEntityList = titleEntity.getList();
							loadTitle();
						}
					}

					@Override
					public void failed(Object o) {
						if (sPage == 1) {
							mListViewPlus.refreshFail();

						} else {
							mListViewPlus.stopLoadMore();
						}
						if (firstAdapter.getCount() == 0) {
							mNoData.setVisibility(View.VISIBLE);
						} else {
							mNoData.setVisibility(View.GONE);
						}
					}
				});
	}

	/**
	 * Tabs are appended to mTitlebarContainer and textViewList without removing earlier ones.
	 */
	private void loadTitle() {
		for (int i = 0; i < titleEntityList.size(); i++) {
			TextView textView = (TextView) mInflater.inflate(
					R.layout.first_fragment_title, null);
			// Fixed width with -1 (MATCH_PARENT) height, so every tab is the same size.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					width, -1);
			textView.setLayoutParams(layoutParams);
			// The category id is stored as the tag and later read back with an (int) cast, so it
			// must be an Integer.
			textView.setTag(titleEntityList.get(i).getId());
			textView.setGravity(Gravity.CENTER);
			textView.setText(titleEntityList.get(i).getKindName());
			mTitlebarContainer.addView(textView);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onCheck((TextView) v);
				}
			});
			textViewList.add(textView);
		}
		// select the first category
		if (!textViewList.isEmpty()) {
			// performClick runs onCheck right away, which starts the first list and banner
			// requests.
			textViewList.get(0).performClick();
		}
	}

	private void onCheck(TextView pView) {
		// Every tab is first reset to 16sp with the unselected colour, and then the chosen one is
		// set to 18sp white, so exactly one tab stays highlighted.
		mTitlebar.setCenterView(pView);
		for (int i = 0; i < textViewList.size(); i++) {
			textViewList.get(i).setTextSize(16);
			textViewList.get(i).setTextColor(0xffc0f8d8);
		}
		clickedTextView = pView;
		pView.setTextSize(18);
		pView.setTextColor(0xffffffff);
		// sPage is reset before the requests so the coming list response is treated as a first
		// page and replaces the content.
		sPage = 1;

		int type = (int) pView.getTag();
		firstAdapter.clean();
		getData(type);
		getViewPagerData(type);
	}

	private void initListView(View view) {
		mListViewPlus.setRefreshEnable(true);
		mListViewPlus.setLoadEnable(true);
		mListViewPlus
				.setListViewPlusListener(new ListViewPlus.ListViewPlusListener() {
					@Override
					public void onRefresh() {
						sPage = 1;
						if (clickedTextView != null) {
							int type = (int) clickedTextView.getTag();
							getData(type);
						} else {
							getTitleData();
						}
					}

					@Override
					public void onLoadMore() {
						if (clickedTextView != null) {
							int type = (int) clickedTextView.getTag();
							getData(type);
						}
					}
				});
		View pagerView = mInflater.inflate(R.layout.viewpager_gg, null);
		rl_pager = pagerView.findViewById(R.id.rl_pager);
		pager = (FaceViewPager) pagerView.findViewById(R.id.viewpager);
		pagerAdapter = new PicterPagerAdapter();
		pager.setAdapter(pagerAdapter);
		CirclePageIndicator indicator = (CirclePageIndicator) pagerView
				.findViewById(R.id.indicator_more);
		indicator.setViewPager(pager);
		// The banner is a list header, so adapter positions include it; the item click listener
		// therefore checks the item type before casting.
		mListViewPlus.addHeaderView(pagerView);
		firstAdapter = new GeneralAdapter<FirstEntity.ListBean>(context,
				R.layout.item_first_index) {
			@Override
			public void convert(AdapterHelper helper,
					final FirstEntity.ListBean item) {

				helper.setText(R.id.tv_title, item.getTitle());
				// The source name, or the app name when it is empty, comes first; the read count
				// is included only when it is nonzero, and the formatted time comes last. For
				// example, a read count of 0 gives "name | time".
				if(TextUtils.isEmpty(item.getSrcName())){
					if(item.getReadCount()!=0){
						helper.setText(R.id.tv_style, getString(R.string.app_name)+"	|	阅读量:"+item.getReadCount()+"	|	"+ DataTimer.getMistiming(item.getCtime(),"yyyy-MM-dd HH:mm"));
					}else {
						helper.setText(R.id.tv_style, getString(R.string.app_name)+"	|	"+ DataTimer.getMistiming(item.getCtime(),"yyyy-MM-dd HH:mm"));
					}
				}else{
					if(item.getReadCount()!=0){
						helper.setText(R.id.tv_style, item.getSrcName()+"	|	阅读量:"+item.getReadCount()+"	|	"+ DataTimer.getMistiming(item.getCtime(),"yyyy-MM-dd HH:mm"));
					}else {
						helper.setText(R.id.tv_style, item.getSrcName()+"	|	"+ DataTimer.getMistiming(item.getCtime(),"yyyy-MM-dd HH:mm"));
					}
				}

				if (TextUtils.isEmpty(item.getPhoto())) {
					helper.setImageResource(R.id.iv_head,
							R.drawable.ruziniu);
				} else {
					helper.setImageRoundUrl(R.id.iv_head, item.getPhoto());
				}
				final List<FirstEntity.ListBean.FilelistBean> files = item.getFilelist();


				// Body text is hidden when it is empty or when there are two or more files, in
				// which case the image row takes its place.
				if (TextUtils.isEmpty(item.getContent())||files.size()>1) {
					helper.setGone(R.id.tv_content);
				} else {
					helper.setVisible(R.id.tv_content);
				}
				helper.setText(R.id.tv_content, item.getContent());
				// No files hides both image areas. One file shows only iv0. Two files show iv1 and
				// iv2 with iv3 gone. Three or more fill iv1 to iv3, and files beyond the third are
				// not shown.
				if (files.size() <= 0) {
					helper.setGone(R.id.iv0);
					helper.setGone(R.id.ll_picter);
				} else {
					if (files.size() == 1) {
						helper.setVisible(R.id.iv0);
						helper.setImageUrl(R.id.iv0,files.get(0).getNewFileName());
						helper.setGone(R.id.ll_picter);
					} else {
						helper.setVisible(R.id.ll_picter);
						helper.setGone(R.id.iv0);
						helper.setVisible(R.id.iv1);
						helper.setImageUrl(R.id.iv1,files.get(0).getNewFileName());
						helper.setVisible(R.id.iv2);
						helper.setImageUrl(R.id.iv2,files.get(1).getNewFileName());
						if (files.size() > 2) {
							helper.setVisible(R.id.iv3);
							helper.setImageUrl(R.id.iv3,files.get(2).getNewFileName());
						} else {
							helper.setGone(R.id.iv3);
						}
					}
				}

			}
		};
		mListViewPlus.setAdapter(firstAdapter);
		mListViewPlus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Positions such as the banner header yield something other than a ListBean, and
				// those clicks are ignored.
				if (!(parent.getAdapter().getItem(position) instanceof FirstEntity.ListBean)) {
					return;
				}
			FirstEntity.ListBean item = (FirstEntity.ListBean) parent.getAdapter().getItem(position);

				// The tag selects the page title passed to WebAct; tags other than 2, 4, 5, 7, 8
				// and 9 start no activity.
				if(clickedTextView.getTag()!=null){
					int tag=(int) clickedTextView.getTag();
					switch (tag){
						case 2:
							WebAct.start(context, "资讯",item.getUrl(),0,Long.valueOf(item.getNewsid()),item.getTitle());
							break;
						case 4:
							WebAct.start(context, "儒家", item.getUrl(),0,Long.valueOf(item.getNewsid()),item.getTitle());
							break;
						case 5:
							WebAct.start(context, "子曰",item.getUrl(),0,Long.valueOf(item.getNewsid()),item.getTitle());
							break;
						case 7:
							WebAct.start(context, "健康",item.getUrl(),0,Long.valueOf(item.getNewsid()),item.getTitle());
							break;
						case 8:
							WebAct.start(context, "旅游",item.getUrl(),0,Long.valueOf(item.getNewsid()),item.getTitle());
							break;
						case 9:
							WebAct.start(context, "师说",item.getUrl(),0,Long.valueOf(item.getNewsid()),item.getTitle());
							break;
					}
				}else{
					WebAct.start(context, "详情", item.getUrl(),0,Long.valueOf(item.getNewsid()),item.getTitle());
				}
				}

		});

	}
	/**
	 * Sends the user id, the current sPage and the category type. sPage grows only on success, so
	 * a failed load-more asks for the same page again next time.
	 */
	private void getData(final int type) {
		new NetUtils().setUrl(UrlPath.homeNewsUriPath).setAclass(FirstEntity.class)
				.put("userid", SharePre.getLong("userid", 0L)).put("sPage", sPage).put("type", type)
				.show().getData(new NetworkResult() {
			@Override
			public void sucess(Object o) {
				FirstEntity firstEntity = (FirstEntity) o;
				// A response for a category that is no longer selected is ignored.
				if (clickedTextView == null || (int) clickedTextView.getTag() != type) {
					return;
				}
				// Page 1 replaces the adapter contents and ends the refresh; later pages append
				// and end load-more.
				if (sPage == 1) {
					mListViewPlus.refreshSucess();
					firstAdapter.replaceAll(firstEntity.getList());
				} else {
					mListViewPlus.stopLoadMore();
					firstAdapter.addAll(firstEntity.getList());
				}
				if (firstAdapter.getCount() == 0) {
					mNoData.setVisibility(View.VISIBLE);
				} else {
					mNoData.setVisibility(View.GONE);
				}
				sPage++;
			}

			@Override
			public void failed(Object o) {
				// The failure object is shown as the toast text.
				ToaShow.popupToast(context,String.valueOf(o));
				if (sPage == 1) {
					mListViewPlus.refreshFail();
				} else {
					mListViewPlus.stopLoadMore();
				}
				if (firstAdapter.getCount() == 0) {
					mNoData.setVisibility(View.VISIBLE);
				} else {
					mNoData.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * A POST for banner items for the category. On success it cancels any pending page change,
	 * refills firstList from a code-0 response, and reassigns the adapter so the pager rebuilds
	 * its pages. The offscreen limit equal to the count keeps every page alive at once.
	 */
	private void getViewPagerData(int type) {
		new NetUtils().setUrl(UrlPath.getHomeNewsAdvUriPath)
				.setRequestCode(RequestCode.POST)
				.setAclass(FirstEntity.class)
				.put("userid", SharePre.getLong("userid", 0L)).put("sPage", sPage).put("type", type)
				.getData(new NetworkResult() {
					@Override
					public void sucess(Object o) {
						handler.removeCallbacksAndMessages(null);
						FirstEntity homeGGEntity = (FirstEntity) o;
						firstList.clear();
						if (homeGGEntity.getCode() == 0) {
							if (null != homeGGEntity.getList()) {
								firstList.addAll(homeGGEntity.getList());
							}
						}
						pager.setAdapter(pagerAdapter);
				pager.setOffscreenPageLimit(pagerAdapter.getCount());
				if (firstList.size() == 0) {
					rl_pager.setVisibility(View.GONE);
				} else {
					rl_pager.setVisibility(View.VISIBLE);
					// Rotation is scheduled only for two or more items; one item stays still, and
					// zero items hides the banner.
					if (firstList.size() != 1) {//自动轮播
						handler.sendEmptyMessageDelayed(1, timeJie);
					}
				}

					}

					@Override
					public void failed(Object o) {
						// On failure, pending rotation is cancelled and the banner is emptied and
						// hidden.
						handler.removeCallbacksAndMessages(null);
						ToaShow.popupToast(context,String.valueOf(o));
						firstList.clear();
						rl_pager.setVisibility(View.GONE);
						pager.setAdapter(pagerAdapter);
					}
				});
	}

	/**
	 * Each page is a new ImageView that ImageLoader fills from the item's image URL and stretches
	 * with FIT_XY; a click opens the item's URL in WebAct only when that URL is non-empty.
	 * isViewFromObject compares identity because instantiateItem returns the view itself as the
	 * page key.
	 */
	private class PicterPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return firstList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			final FirstEntity.ListBean entity = firstList.get(position);
			ImageView item = new ImageView(container.getContext()
					.getApplicationContext());
			ImageLoader.getInstance().displayImage(entity.getImageurl(), item);
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!TextUtils.isEmpty(entity.getUrl()))
						WebAct.start(context, "详情", entity.getUrl());

				}
			});

			item.setScaleType(ImageView.ScaleType.FIT_XY);
			container.addView(item);
			return item;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		isHidden=hidden;
		// Becoming visible schedules the next banner advance; hiding removes every pending
		// message, which stops the cycle.
		if (!hidden) {
			handler.sendEmptyMessageDelayed(1,timeJie);
		} else {
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears pending messages so no banner advance runs after the fragment is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Message 1 moves the banner one page forward and wraps from the last page back to 0; with 3
	 * pages the sequence is 0, 1, 2, 0. It reschedules itself only while there are pages and the
	 * fragment is not hidden, so an empty banner ends the cycle.
	 */
	FHandler handler = new FHandler(new FHandler.OnHandlerResponse() {

		@Override
		public void onResponse(Message msg) {

			switch (msg.what) {
				case 1:
					if (null == pagerAdapter) {
						return;
					}
					int count = pagerAdapter.getCount();
					if (count != 0) {
						int position = pager.getCurrentItem();
						if (position < count - 1) {
							pager.setCurrentItem(position + 1);
						} else {
							pager.setCurrentItem(0);
						}
						if(!isHidden){
							handler.sendEmptyMessageDelayed(1, timeJie);
						}
					}
					break;
				default:
					break;
			}

		}
	});
}
