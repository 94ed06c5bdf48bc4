/*
 * Main screen that hosts four tabbed fragments in a ViewPager beside a sliding menu; the title-bar
 * avatar toggles the menu. initView builds the tabs through TabsAdapter, which keeps TabHost and
 * ViewPager in step, then acts on launch extras: msgType 12 forces re-login, while other values
 * pick a starting tab and start the update check and push setup. Pushed messages reach
 * onBaseReceive, which switches tabs and forwards to the attached fragment implementing
 * OnUpDataFgmt. A dynamically registered receiver refreshes the avatar or closes the screen. Each
 * resume reloads the avatar and fetches background image URLs into shared preferences, and
 * PreExitDo requires two back presses within two seconds to leave.
 */
package com.qx.fchj150301.willingox.act;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.edures.WFgmtRes;
import com.qx.fchj150301.willingox.act.hd.WActZwzs;
import com.qx.fchj150301.willingox.act.hd.WFgmtHD;
import com.qx.fchj150301.willingox.act.home.FgmtHome;
import com.qx.fchj150301.willingox.act.jxt.WFgmtJxt;
import com.qx.fchj150301.willingox.act.my.WFgmtLeft;
import com.qx.fchj150301.willingox.customview.ReslideMenu;
import com.qx.fchj150301.willingox.customview.RoundImageView;
import com.qx.fchj150301.willingox.entity.BackgroundImg;
import com.qx.fchj150301.willingox.network.NetWorkHelper;
import com.qx.fchj150301.willingox.network.NetsHelper;
import com.qx.fchj150301.willingox.network.UpdateManager;
import com.qx.fchj150301.willingox.tools.PreUtils;
import com.qx.fchj150301.willingox.tools.StringUtls;

import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WActHome extends BaseActivity {

	/**
	 * Set true in onResume and false only in onDestroy, so it stays true while the activity is
	 * paused or stopped.
	 */
	public static boolean isForeground = false;

	/**
	 * Implemented by a tab fragment to receive message updates; onAttachFragment stores the
	 * fragment and onBaseReceive calls its onUpDataFgmtMsgUI.
	 */
	public interface OnUpDataFgmt {
		public void onUpdataFgmtUI(int i);

		public void onUpDataFgmtMsgUI(int i);
	}

	private OnUpDataFgmt onUpdataFgmt;
	private WillingOXApp willingOXApp;
	private String TAG = "WActHome";
	private WFgmtLeft fgmtLeft;
	private ReslideMenu reslideMenu;
	/**
	 * fragmentArray, mImageViewArray and mTextviewArray are indexed together by tab position 0 to
	 * 3, so they must keep the same length and order; the loop in initView takes its count from
	 * fragmentArray.
	 */
	private Class fragmentArray[] = { FgmtHome.class, WFgmtJxt.class,
			WFgmtRes.class, WFgmtHD.class };
	private RoundImageView title_left;
	private Button btn_right;
	private LayoutInflater layoutInflater;
	private TabHost mTabHost;
	private ViewPager mViewPager;
	private int mImageViewArray[] = { R.drawable.tab_home_select,
			R.drawable.tab_jxt_select, R.drawable.tab_ziyuan_select,
			R.drawable.tab_huodong_select };
	private String mTextviewArray[] = { "资讯", "家校通", "资源", "活动" };
	private TabsAdapter mTabsAdapter;
	private TextView tv_title;
	private UpdateManager um;
	/**
	 * Time in ms of the last back press that showed the exit toast; starting at 0 makes the first
	 * press always count as a first press.
	 */
	private long exitTime = 0;
	private IntentFilter dynamic_filter = null;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the first action reloads the avatar
	 * from the current user data, the second calls exitAct.
	 */
	private BroadcastReceiver dynamicReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (intent.getAction().equals(
						"com.att.userinfochange")) {
					ImageLoader.getInstance().displayImage(
								WillingOXApp.userData.photo, title_left,
								WillingOXApp.options);
				}
				else if (intent.getAction().equals(
						"com.att.close")) {
					exitAct();
				}
			}
		}
	};
	private View.OnClickListener ocl = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			reslideMenu.toggle();
		}
	};

	/**
	 * initView must run after setContentView because it looks up views. The receiver is registered
	 * after initView returns, so even the msgType 12 path that finishes early registers it,
	 * matching the unconditional unregister in onDestroy.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);
		initView();
		willingOXApp = new WillingOXApp();
		registeBoardCast();
	}

	private void registeBoardCast() {
		dynamic_filter = new IntentFilter();
		// 动态的广播过滤器
		dynamic_filter.addAction("com.att.userinfochange");
		dynamic_filter.addAction("com.att.close");
		//注册动态广播
		registerReceiver(dynamicReceiver, dynamic_filter);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		
		// Only msgType 17 is acted on here, opening the last tab; a missing extra gives -1 and
		// changes nothing.
		final int msgType = intent.getIntExtra("msgType", -1);
		System.out.println("=====onNewIntent==== " + msgType);
		if (msgType == 17) {
			mTabHost.setCurrentTab(3);
		}
		super.onNewIntent(intent);
	}

	protected void onResume() {
		isForeground = true;
		ImageLoader.getInstance().displayImage(WillingOXApp.userData.photo,
				title_left, WillingOXApp.options);
		// The background list is requested on every resume, so stored URLs follow the server each
		// time the screen returns.
		getBackgroundImg();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	protected void onDestroy() {
		isForeground = false;
		super.onDestroy();
		//取消注册
		unregisterReceiver(dynamicReceiver);
	}

	private void initView() {
		title_left = (RoundImageView) findViewById(R.id.title_rimg);
		btn_right = (Button) findViewById(R.id.title_btn_right);
		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WActHome.this, WActZwzs.class);
				intent.putExtra(StringUtls.JUMPCODE, StringUtls.notSHOW);
				startActivity(intent);
			}
		});
		title_left.setVisibility(View.VISIBLE);
		title_left.setOnClickListener(ocl);
		title_left.isCircle = 2;
		ImageLoader.getInstance().displayImage(WillingOXApp.userData.photo,
				title_left, WillingOXApp.options);
		tv_title = (TextView) findViewById(R.id.title_tv_text);
		tv_title.setText(mTextviewArray[0]);
		fgmtLeft = (WFgmtLeft) getSupportFragmentManager().findFragmentById(
				R.id.main_left_menu);
		reslideMenu = (ReslideMenu) findViewById(R.id.main);

		layoutInflater = LayoutInflater.from(this);
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup();
		mViewPager = (ViewPager) findViewById(R.id.realtabcontent);
		// TabsAdapter's constructor attaches itself to mTabHost and mViewPager, so both must be
		// looked up before it is created.
		mTabsAdapter = new TabsAdapter(this);
		int count = fragmentArray.length;
		for (int i = 0; i < count; i++) {
			// 为每一个Tab按钮设置图标、文字和内容
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i])
					.setIndicator(getTabItemView(i));
			// 将Tab按钮添加进Tab选项卡中
			mTabsAdapter.addTab(tabSpec, fragmentArray[i], null);
		}

		// A non-empty userid switches identity first. msgType 12 closes all activities and goes to
		// login, skipping the update check and push setup. Values 17, 18, 1 and 3 select tabs 3,
		// 0, 1 and 1. A missing msgType defaults to 0, which selects no tab here.
		int msgType = getIntent().getIntExtra("msgType", 0);
		String userid = getIntent().getStringExtra("userid");
		if (userid != null && !"".equals(userid)) {
			WillingOXApp.switchIdentities(userid);
		}
		if (msgType == 12) {
			WillingOXApp.allActivityColse(this);
			WillingOXApp.reLogIn(this);
			WActHome.this.finish();
			return;
		} else {
			if (msgType == 17) {
				mTabHost.setCurrentTab(3);
			}
			if (msgType == 18) {
				mTabHost.setCurrentTab(0);
			}
			if (msgType == 1 || msgType == 3) {
				mTabHost.setCurrentTab(1);
			}
			if (um == null) {
				um = new UpdateManager(this);
			}
			um.checkUpdate();
			// 开启GT推送服务
			PushManager.getInstance().initialize(this.getApplicationContext());
			WillingOXApp.dbHelpser.delChatMsgData(null);
		}
	}

	/**
	 * Inflates one indicator with the icon and label at the same index, so index must lie within
	 * the arrays' bounds, 0 to 3.
	 */
	private View getTabItemView(int index) {
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(mImageViewArray[index]);
		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(mTextviewArray[index]);
		return view;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("====", "requestCode===" + requestCode + "  resultCode   "
				+ resultCode);
	}

	/**
	 * A first press, or one more than 2000 ms after the last toast, shows the toast, saves user
	 * data and returns true to stay; a second press within 2000 ms returns false. Example: presses
	 * at 10000 and 11500 ms give true then false, while presses at 10000 and 13000 give true
	 * twice.
	 */
	@SuppressWarnings("deprecation")
	protected boolean PreExitDo() {
		long mNowTime = System.currentTimeMillis();
		if ((mNowTime - exitTime) > 2000) {
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			exitTime = mNowTime;
			WillingOXApp.savaCurrentUserData(WillingOXApp.userData);
			FgmtHome.isExit = false;
			return true;
		}
		return false;
	}

	/**
	 * Adapter and two-way listener that keeps TabHost and ViewPager on the same position: tab
	 * clicks move the pager, swipes move the tab, and each page's fragment is created from its
	 * class.
	 */
	public class TabsAdapter extends FragmentPagerAdapter implements
			TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
		private final Context mContext;
		public final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

		final class TabInfo {
			private final String tag;
			private final Class<?> clss;
			private final Bundle args;

			TabInfo(String _tag, Class<?> _class, Bundle _args) {
				tag = _tag;
				clss = _class;
				args = _args;
			}
		}

		/**
		 * TabHost requires content for each tab; these empty zero-size views fill that role
		 * because the real pages live in the ViewPager.
		 */
		class DummyTabFactory implements TabHost.TabContentFactory {
			private final Context mContext;

			public DummyTabFactory(Context context) {
				mContext = context;
			}

			@Override
			public View createTabContent(String tag) {
				View v = new View(mContext);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}
		}

		public TabsAdapter(FragmentActivity activity) {
			super(activity.getSupportFragmentManager());
			mContext = activity;
			mTabHost.setOnTabChangedListener(this);
			mViewPager.setAdapter(this);
			mViewPager.setOnPageChangeListener(this);
		}

		public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
			tabSpec.setContent(new DummyTabFactory(mContext));
			// The tag is the tab's label text, since initView passes mTextviewArray[i] to
			// newTabSpec.
			String tag = tabSpec.getTag();

			TabInfo info = new TabInfo(tag, clss, args);
			mTabs.add(info);
			mTabHost.addTab(tabSpec);
			// Notifying after each add lets the ViewPager pick up the new page count.
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mTabs.size();
		}

		@Override
		public Fragment getItem(int position) {
			// The page is created by class name with its stored args, which are null for every tab
			// added in initView; FragmentPagerAdapter calls getItem only when no fragment exists
			// yet for that position.
			TabInfo info = mTabs.get(position);
			return Fragment.instantiate(mContext, info.clss.getName(),
					info.args);
		}

		public void onTabChanged(String tabId) {
			int position = mTabHost.getCurrentTab();
			mViewPager.setCurrentItem(position);
			// Only the last tab, index 3, shows the right button; the title always follows the
			// selected tab's label.
			if (position == mTextviewArray.length - 1) {
				btn_right.setVisibility(View.VISIBLE);
				btn_right.setText("自我展示");
			} else {
				btn_right.setVisibility(View.GONE);
			}
			if (tv_title != null && mTextviewArray != null) {
				tv_title.setText(mTextviewArray[position]);
			}
		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		public void onPageSelected(int position) {
			// Unfortunately when TabHost changes the current tab, it kindly
			// also takes care of putting focus on it when not in touch mode.
			// The jerk.
			// This hack tries to prevent this from pulling focus out of our
			// ViewPager.
			TabWidget widget = mTabHost.getTabWidget();
			// setCurrentTab here triggers onTabChanged, whose setCurrentItem targets the page
			// already shown, so swiping and tab changes do not loop.
			int oldFocusability = widget.getDescendantFocusability();
			widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			mTabHost.setCurrentTab(position);
			widget.setDescendantFocusability(oldFocusability);

		}

		public void onPageScrollStateChanged(int state) {
		}
	}

	@Override
	public void onBaseReceive(Intent intent) {
		// Below 5, which includes -1 when the extra is missing, and also 7, 9 to 11 and 14 open
		// tab 1 and notify the message fragment. 12 forces re-login and returns before super runs,
		// 13 does nothing, and 17 opens tab 3. Example: msgType 10 satisfies 8 < 10 < 12 and goes
		// to tab 1.
		if ("com.f150301d.willingox.act.MESSAGE_ACTION".equals(intent.getAction())) {
			final int msgType = intent.getIntExtra("msgType", -1);
			if (msgType < 5 || msgType == 7 || msgType == 14
					|| (msgType > 8 && msgType < 12)) {
				mTabHost.setCurrentTab(1);
				if (onUpdataFgmt != null) {
					onUpdataFgmt.onUpDataFgmtMsgUI(msgType);
				}
			}
			if (msgType == 12 || msgType == 13) {
				if (msgType == 12) {
					Toast.makeText(this, "您的密码在其他地方修改请重新登录", Toast.LENGTH_LONG)
							.show();
					WillingOXApp.allActivityColse(this);
					WillingOXApp.reLogIn(this);
					this.finish();
					return;
				}
			}
			if (msgType == 17) {
				mTabHost.setCurrentTab(3);
			}
		}
		super.onBaseReceive(intent);
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		// Each attached fragment implementing the interface replaces the previous one, so the last
		// one attached receives updates.
		if (fragment instanceof OnUpDataFgmt) {
			onUpdataFgmt = (OnUpDataFgmt) fragment;
		}
		super.onAttachFragment(fragment);
	}

	/**
	 * 获取背景图片
	 */
	private void getBackgroundImg() {
		// Without a connection only a toast appears and the stored background URLs stay as they
		// were.
		if (!NetsHelper.checkConnection(this)) {
			Toast.makeText(this, "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
		} else {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", WillingOXApp.userData.userid));
			new NetWorkHelper(WillingOXApp.URL + "mobileAp/getBackgroundList.shtml", params , new NetWorkHelper.NetCallBack() {
				@Override
				public void onResponseSucceed(Header[] headers, String response) {
					try {
						JSONObject jsonObj = new JSONObject(response);
						int resultcode = jsonObj.getInt("resultcode");
						// A non-zero resultcode is shown as the message NetWorkHelper maps it to,
						// and nothing is stored.
						if (resultcode != 0) {
							Toast.makeText(WActHome.this, NetWorkHelper.errorMsg(resultcode), Toast.LENGTH_SHORT).show();
						} else {
							JSONArray ja = jsonObj.getJSONArray("list");
							// An empty list leaves the stored URLs unchanged.
							if (ja.length() == 0) {
							} else {
								ArrayList<BackgroundImg> mList = new NetsHelper().jsonToBackgroundImg(ja);
								Log.e(TAG, "WActHome 获取背景图片 mLIst.size    ==="+ mList.size() + ", mlist=="
										+ JSON.toJSONString(mList));
								if(mList.size()==0){
									//mList.size()==0应该不成立
									//这样的话地址还是默认的
								}else{
									SharedPreferences.Editor editor = WillingOXApp.spf.edit();
									// The first entry's fileType decides the mapping. With 0, the
									// first URL goes to INTEGER and the second (if any) to KAOQIN.
									// With 1, they are swapped. Any other value writes nothing, but
									// commit still runs.
									if(0==mList.get(0).getFileType()){
										editor.putString(PreUtils.BackgroundImg_INTEGER, mList.get(0).getImageurl());
										if(mList.size()>1) editor.putString(PreUtils.BackgroundImg_KAOQIN, mList.get(1).getImageurl());
									}else if(1==mList.get(0).getFileType()){
										if(mList.size()>1) editor.putString(PreUtils.BackgroundImg_INTEGER, mList.get(1).getImageurl());
										editor.putString(PreUtils.BackgroundImg_KAOQIN, mList.get(0).getImageurl());
									}
									editor.commit();
								}
							}
						}
					} catch (JSONException e1) {
						// Malformed JSON or a missing key is only printed; nothing is stored and
						// no toast appears.
						e1.printStackTrace();
					}
				}

				@Override
				public void onResponseFailed(String response) {
					// On failure the response text itself is shown as the toast.
					Toast.makeText(WActHome.this, response, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
