/*
 * Shows the launch screen and decides where the app goes next. On first run a pager of bundled
 * guide images is shown, and tapping its last page stores a flag and switches to the normal path.
 * Otherwise the saved background image is shown while a request fetches a new image and an
 * optional ad link, after which a one-second handler countdown calls start. When the launching
 * intent carries a choseactivity extra, the countdown is skipped and the user is sent to the
 * matching screen instead. The started flag lets the skip label, the ad tap and the countdown open
 * the next screen only once between them.
 */
package com.qx.fchj150301.willingox.views;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.hyphenate.helpdesk.easeui.runtimepermission.PermissionsManager;
import com.hyphenate.helpdesk.easeui.runtimepermission.PermissionsResultAction;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.code.RequestCode;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.ui.custorviews.CirclePageIndicator;
import com.qx.fchj150301.willingox.ui.custorviews.FaceViewPager;
import com.qx.fchj150301.willingox.utils.crashinfo.AppManager;
import com.qx.fchj150301.willingox.views.acts.ActChat;
import com.qx.fchj150301.willingox.views.acts.ActMyGift;
import com.qx.fchj150301.willingox.views.acts.jxt.ActRelateMe;
import com.qx.fchj150301.willingox.views.acts.wode.ActNiu;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

import java.util.Map;

/**
 * 欢迎界面
 */
public class ActWelcom extends FBaseAct {
    /**
     * Guide page drawables in page order; the pager count and the last-page check both come from
     * this array's length.
     */
    private int[] imgIds = new int[]{
            R.drawable.wela, R.drawable.welb, R.drawable.welc,
            R.drawable.weld, R.drawable.wele, R.drawable.welf,
            R.drawable.welg
    };
    public TextView tvStump;
    public ImageView iv_backgroup;
    //默认跳过时间
    private int time = 1;
    // Set once start() has run, so later ticks cannot open another screen.
    private boolean started = false;
    /**
     * Runs each countdown tick on the main thread: a message lowers time by one and updates the
     * skip label, then either reschedules itself one second later or calls start once time reaches
     * zero. With time set to 1, the first message brings it to 0 and navigates at once, so the
     * screen waits about one second after the background request returns.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            time--;
            tvStump.setText("跳过\t" + time);
            if (time <= 0) {
                start();
            } else {
                handler.sendEmptyMessageDelayed(1, 1000);
            }
            return true;
        }
    });

    /**
     * The first-run flag defaults to true, so a fresh install with no stored value sees the guide
     * pages; permissions are requested after either branch has set up its views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_welcom);
        if (SharePre.getBoolean("ruziniu_isfirst", true)) {
            initFace();
        } else {
            noFirst();
        }

        //请求SD卡读写权限
        requestPermissions();
    }


    /**
     * 请求SD卡读写权限
     */
    private void requestPermissions() {
        // Both result callbacks are empty, so the welcome flow goes on the same way whether
        // storage access is granted or denied.
        PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                new PermissionsResultAction() {
                    @Override
                    public void onGranted() {
                    }

                    @Override
                    public void onDenied(String permission) {
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsManager perMgr = PermissionsManager.getInstance();
        // Hands the system result back to PermissionsManager so it can reach the callbacks
        // registered in requestPermissions.
        perMgr.notifyPermissionsChange(permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops any pending countdown message so it cannot call start after the activity is
            // destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }

    //开始进入页面
    private void start() {
        // The skip label, the ad tap and the countdown can each reach here; only the first call
        // navigates.
        if (started) {
            return;
        }
        started = true;
        // Goes to login when no user id is stored (default -1) or when the zuziniu_isup flag is
        // true or absent; otherwise goes straight to the main screen, and both branches then call
        // exitAct.
        if (SharePre.getLong("userid", -1) == -1||SharePre.getBoolean("zuziniu_isup",true)) {
            startActivity(new Intent(context, ActLogIn.class));
            exitAct();
        } else {
            startActivity(new Intent(context, MainAct.class));
            exitAct();
        }
    }

    //动画效果
    private DisplayImageOptions setOptions() {
        // The welcom drawable is shown while loading, for an empty address and on failure, so an
        // empty saved file name still shows a picture; images are cached in memory and on disk and
        // decoded as RGB_565.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.welcom)
                .showImageForEmptyUri(R.drawable.welcom)
                .showImageOnFail(R.drawable.welcom)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(20))
                .displayer(new FadeInBitmapDisplayer(100)).build();
        return options;
    }

    //不是第一次进入
    private void noFirst() {
        // Hides the guide layout; this path also runs on the same activity after the last guide
        // page is tapped.
        findViewById(R.id.ll_face).setVisibility(View.GONE);
        tvStump = (TextView) findViewById(R.id.tv_stump);
        tvStump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the pending tick before navigating so the countdown cannot fire
                // afterwards.
                handler.removeCallbacksAndMessages(null);
                start();
            }
        });

        iv_backgroup = (ImageView) findViewById(R.id.iv_backgroup);
        //读取保存的背景图片
        String fileName = SharePre.getString("imagewelcome", "");
        ImageLoader.getInstance().displayImage(fileName, iv_backgroup, setOptions());

        //广告
        iv_backgroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set only when the background response carried a non-empty url, so
                // taps before that, or on a background without a link, do nothing.
                if (v.getTag() != null) {
                    // start opens the next screen first, then the ad page is opened after it with
                    // the stored address.
                    start();

                    String url = (String) v.getTag();
                    WebAct.start(context,"广告", url);

                    handler.removeCallbacksAndMessages(null);
                }
            }
        });

        // A non-empty choseactivity extra marks a launch from a notification; an empty or missing
        // one means a normal start.
        String choseactivity = getIntent().getStringExtra("choseactivity");
        //普通进入
        if (TextUtils.isEmpty(choseactivity)) {
            // The skip label is shown only on a normal start.
            tvStump.setVisibility(View.VISIBLE);
            //请求数据
            new NetUtils().setUrl(UrlPath.getStartBackgroundUriPath).setRequestCode(RequestCode.POST)
                    .getData(new NetworkResult() {
                        //请求成功
                        @Override
                        public void sucess(Object obj) {
                            Map map = (Map) obj;
                            // Missing keys become empty strings, so an absent imageUrl shows the
                            // placeholder and an absent url leaves the background without a link.
                            String imageUrl = map.get("imageUrl") == null ? "" : String.valueOf(map.get("imageUrl"));
                            String url = map.get("url") == null ? "" : String.valueOf(map.get("url"));

                            ImageLoader.getInstance().displayImage(imageUrl, iv_backgroup, setOptions());
                            // Stored for the next launch, where this image is shown before the new
                            // request returns.
                            SharePre.getSharePre().edit().putString("imagewelcome", imageUrl).commit();
                            if (!TextUtils.isEmpty(url)) {
                                iv_backgroup.setTag(url);
                            }

                            //进行跳转
                            handler.sendEmptyMessageDelayed(1, 1000);
                            time = 1;
                            //跳过时间
                            tvStump.setText("跳过\t" + time);
                        }

                        //请求失败
                        @Override
                        public void failed(Object obj) {
                            // On failure the countdown still starts, so the app moves on one
                            // second later with whichever background is already shown.
                            handler.sendEmptyMessageDelayed(1, 1000);
                            time = 1;
                            //跳过时间
                            tvStump.setText("跳过\t" + time);
                        }
                    });
        }
        //通知栏进入
        else {
            //将参数置空
            getIntent().putExtra("choseactivity", "");
            //进入对应的界面
            int choseact = 0;
            // Maps the screen name to a code; an unknown name gives -1, which matches no case in
            // the next switch, so nothing is opened and no countdown runs.
            switch (choseactivity) {
                case "ActRelateMe":
                    choseact = 1;break;
                case "WebAct":
                    choseact = 2;break;
                case "ActNiu":
                    choseact = 3;break;
                case "ActMain":
                    choseact = 4;break;
                case "ActMyGift":
                    choseact = 5;break;
                case "ActChat":
                    choseact = 0;break;
                default:
                    choseact = -1;break;
            }
            // For codes 0 to 3, the app's activities are closed through AppManager, and the same
            // launching intent, extras included, is pointed at the target class and started again.
            switch (choseact) {
                //进入助手
                case 0:
                    AppManager.getAppManager().AppExit(context);
                    getIntent().setClass(context, ActChat.class);
                    startActivity(getIntent());
                    break;

                //进入动弹界面
                case 1:
                    AppManager.getAppManager().AppExit(context);
                    getIntent().setClass(context, ActRelateMe.class);
                    startActivity(getIntent());
                    break;
                //进入webAct
                case 2:
                    AppManager.getAppManager().AppExit(context);
                    getIntent().setClass(context, WebAct.class);
                    startActivity(getIntent());
                    break;
                //进入发布动弹
                case 3:
                    AppManager.getAppManager().AppExit(context);
                    getIntent().setClass(context, ActNiu.class);
                    startActivity(getIntent());
                    break;
                //进入登陆后第一界面
                case 4:
                    // Codes 4 and 5 start a fresh intent without the notification extras and then
                    // call exitAct.
                    startActivity(new Intent(context, MainAct.class));
                    exitAct();
                    break;
                //进入提醒界面
                case 5:
                    startActivity(new Intent(context, ActMyGift.class));
                    exitAct();
                    break;
            }
        }
    }

    //初始化引导界面
    private void initFace() {
        // Shows the guide layout that noFirst later hides.
        findViewById(R.id.ll_face).setVisibility(View.VISIBLE);
        FaceViewPager viewPager = (FaceViewPager) findViewById(R.id.face_pager);
        // Keeps all seven guide pages loaded at once rather than rebuilding them while swiping.
        viewPager.setOffscreenPageLimit(imgIds.length);
        //为其设置PageAdapter
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imgIds.length;
            }

            @Override
            public View instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setImageResource(imgIds[position]);
                //最后一个图片的按钮点击事件
                if (position == imgIds.length - 1) {
                    // Only the last page gets a tap handler: it stores ruziniu_isfirst as false so
                    // later launches skip the guide, then runs noFirst in place to begin the
                    // normal flow.
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SharePre.getEditor().putBoolean("ruziniu_isfirst", false)
                                    .commit();
                            noFirst();
                        }
                    });
                }
                // FIT_XY stretches each guide image to fill the page regardless of its aspect
                // ratio.
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                container.addView(imageView);

                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                ((ViewPager) container).removeView((View) container.getChildAt(position));
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the ImageView itself, as returned by instantiateItem.
                return view == object;
            }
        });
        //为导航点设置Drawable对象
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        // Binds the indicator dots to the pager so they follow the current page.
        indicator.setViewPager(viewPager);
    }
}
