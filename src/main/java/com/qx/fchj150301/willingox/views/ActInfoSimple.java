/*
 * Screen showing another user's profile, picked by the friend id passed in the launch intent. On
 * create it sizes a status-bar spacer, wires the views and requests the profile; the reply fills
 * name, organization, avatar, sex icon and level, and sets the popup menu's two labels from the
 * follow and block states. Those labels then decide which state code a menu tap sends, and a
 * successful change flips the label, so the menu text is the only record of current state. Row
 * taps open the user's circle, the gift screen or a chat.
 */
package com.qx.fchj150301.willingox.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.qx.fchj150301.willingox.GlobleUtil;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.chosephoto.scane.ImagePagerActivity;
import com.qx.fchj150301.willingox.presenters.PresenterManager;
import com.qx.fchj150301.willingox.presenters.base.IActionChange;
import com.qx.fchj150301.willingox.presenters.presentrs.NetWorkPre;
import com.qx.fchj150301.willingox.providers.base.ParamsCode;
import com.qx.fchj150301.willingox.providers.base.StautsCode;
import com.qx.fchj150301.willingox.tools.LiveSizePopupMenu;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.StatusBarCompat;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.Util;
import com.qx.fchj150301.willingox.views.acts.ActGift;
import com.qx.fchj150301.willingox.views.acts.jxt.ActQZ;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

import java.util.ArrayList;
import java.util.Map;

public class ActInfoSimple extends FBaseAct implements View.OnClickListener {
    /**
     * Holds this activity once onCreate runs, for use inside the anonymous listeners.
     */
    private ActInfoSimple context;
    /**
     * Shown as the name until the profile loads, then replaced by the server's userName when that
     * is not null; also used to build the circle and gift screen titles.
     */
    private String title;
    private long friendid;
    private LiveSizePopupMenu popupMenu;
    private TextView tv_lv;
    private TextView tvName, tvClass;
    private ImageView ivSex, headImage;
    /**
     * Profile fields from the server reply; stays null until a successful load, which the chat row
     * checks before use.
     */
    public Map<String, Object> map;

    /**
     * Launch helper; onCreate reads back the same "title" and "friendid" extras, with the id
     * defaulting to 0.
     */
    public static void start(Context context, String title, long friendid) {
        context.startActivity(new Intent(context, ActInfoSimple.class).putExtra("title", title).putExtra("friendid", friendid));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_simple_info);
        context = this;
        // On KitKat and later the status bar becomes translucent, so the head view is shown and
        // sized to the bar's height to keep the content below it.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarCompat.translucentStatusBar(context);
            int statusBarHeight = StatusBarCompat.getStatusBarHeight(context);
            View view = findViewById(R.id.head);
            view.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height = statusBarHeight;
            view.setLayoutParams(params);
        }
        title = getIntent().getStringExtra("title");
        friendid = getIntent().getLongExtra("friendid", 0);
        // Views must be bound in init before getData, whose reply callback writes to them.
        init();
        getData();
    }

    /**
     * Posts the current user's id (0 if none stored) and the friend id; the reply holds the
     * profile under "data" and the level at its top level, beside it.
     */
    private void getData() {
        NetWorkPre presenter = new NetWorkPre();
        presenter.actionEntity.urlPath = UrlPath.getUserInfoUriPath;
        presenter.actionEntity.paramsCode = ParamsCode.POST;
        presenter.actionEntity.paramMap.put(UrlPath.userid, getSharedPreferences("info", MODE_PRIVATE).getLong(UrlPath.userid, 0));
        presenter.actionEntity.paramMap.put("friendid", friendid);
        presenter.actionEntity.show();
        PresenterManager.getInstance().onAction(presenter, new IActionChange() {
            @Override
            public void onAction(StautsCode code, Object data) {
                if (code == StautsCode.SUCCEED) {
                    Map<String, Object> map2 = (Map<String, Object>) data;
                    map = (Map<String, Object>) map2.get("data");
                    // String.valueOf turns a missing or null name into the text "null", so that
                    // text is what is tested; for example a reply without userName keeps the
                    // intent title.
                    if (map != null && !String.valueOf(map.get("userName")).equals("null")) {
                        title = String.valueOf(map.get("userName"));
                    }
                    if (map != null) {
                        tvClass.setText(String.valueOf(map.get("corpName")));
                        ImageLoader.getInstance().displayImage(String.valueOf(map.get("photo")), headImage, setOptions());
                        // The click reads the field map rather than the local reply, so it uses
                        // the profile loaded last; an empty or missing photo URL makes the tap do
                        // nothing.
                        headImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (map.get("photo") == null || TextUtils.isEmpty(String.valueOf(map.get("photo"))))
                                    return;
                                ArrayList<String> list = new ArrayList<String>();
                                list.add(String.valueOf(map.get("photo")));
                                ImagePagerActivity.scanePicter(context, list, list, 0);
                            }
                        });
                        // Sex code 0 shows the male icon, 1 the female icon, and any other value
                        // hides the icon.
                        if ((Integer) map.get("sex") == 0) {
                            ivSex.setVisibility(View.VISIBLE);
                            ivSex.setImageResource(R.drawable.info_sex_man);
                        } else if ((Integer) map.get("sex") == 1) {
                            ivSex.setVisibility(View.VISIBLE);
                            ivSex.setImageResource(R.drawable.info_sex_woman);
                        } else {
                            ivSex.setVisibility(View.GONE);
                        }
                        tvName.setText(String.valueOf(map.get("userName")));
                        // Level is read from the outer reply map, not from data; for example
                        // integral_level 3 shows "LV3".
                        tv_lv.setText("LV" + map2.get("integral_level"));

                        // blackstate 0 means not blocked, so the menu offers to block; any other
                        // value offers to unblock. friendstate below follows the same pattern for
                        // follow and unfollow.
                        if ((Integer) map.get("blackstate") == 0)
                            popupMenu.setText2("屏蔽");
                        else
                            popupMenu.setText2("取消屏蔽");

                        if ((Integer) map.get("friendstate") == 0)
                            popupMenu.setText1("关注");
                        else
                            popupMenu.setText1("取消关注");


                    }
                }
            }
        });

    }

    private void init() {
        popupMenu = new LiveSizePopupMenu(context);
        headImage = (ImageView) findViewById(R.id.iv_head);
        tvName = (TextView) findViewById(R.id.tv_name);
        tv_lv = (TextView) findViewById(R.id.tv_lv);
        tvClass = (TextView) findViewById(R.id.tv_class);
        ivSex = (ImageView) findViewById(R.id.iv_sex);
        tvName.setText(title);

        findViewById(R.id.ll_wdkj).setOnClickListener(this);
        findViewById(R.id.ll_slw).setOnClickListener(this);
        findViewById(R.id.ll_chat).setOnClickListener(this);

        findViewById(R.id.iv_add).setOnClickListener(this);
        // Menu labels stand for the current state: item one sends 1 when it reads 关注 and 0
        // otherwise; item two sends 2 when it reads 屏蔽 and 3 otherwise.
        popupMenu.setOnItemClickListener(new LiveSizePopupMenu.OnItemClickListener() {

            @Override
            public void onClick(int resId) {
                switch (resId) {
                    case R.id.ll1:
                        if (popupMenu.getText1().equals("关注"))
                            setState(1);
                        else
                            setState(0);
                        break;
                    case R.id.ll2:
                        if (popupMenu.getText2().equals("屏蔽"))
                            setState(2);
                        else
                            setState(3);
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_wdkj:
                // Opens the circle screen for this friend with type 3 and isbianji false, titled
                // with the current name.
                startActivity(new Intent(context, ActQZ.class).putExtra("title", title + "的圈子").putExtra("type", 3).putExtra("isbianji", false).putExtra(UrlPath.userid, friendid));
                break;
            case R.id.ll_slw:
                ActGift.startContext(context, "送" + title + "礼物", 0, friendid);
                break;
            case R.id.ll_chat:
                // Without a loaded profile there is no client id to check, so the user is reported
                // offline.
                if (map == null) {
                    ToaShow.popupToast(context, "该用户未在线");
                    return;
                }
                // A missing or empty clientid counts as offline; otherwise the chat target comes
                // from the profile and the sender's name and photo from saved preferences.
                String clientId = map.get("clientid") == null ? "" : String.valueOf(map.get("clientid"));
                Long aLong = Long.valueOf(friendid);
                if (TextUtils.isEmpty(clientId)) {
                    ToaShow.popupToast(context, "该用户未在线");
                } else {
                    GlobleUtil.ChatBean chatBean = new GlobleUtil.ChatBean();
                    chatBean.toId = String.valueOf(map.get("id"));
                    chatBean.toName = String.valueOf(map.get("userName"));
                    chatBean.toPhoto = String.valueOf(map.get("photo"));
                    chatBean.fromName = SharePre.getString("name", "");
                    chatBean.fromPhoto = SharePre.getString("photo", "");
                    GlobleUtil.startChat(this, chatBean);
                }

                break;
            case R.id.iv_add:
                // The popup is anchored to the iv_menu view, while the tap comes from iv_add.
                popupMenu.showLocation(R.id.iv_menu);
                break;
        }
    }


    /**
     * Sends a friend-state change for this user; on success it toasts, flips the matching menu
     * label so the next tap sends the opposite code, and for codes 0 and 1 broadcasts the new
     * follow state with the friend id. A failed request leaves the labels as they were, so a retry
     * sends the same code.
     */
    private void setState(final int state) {
        NetWorkPre presenter = new NetWorkPre();
        presenter.actionEntity.paramsCode = ParamsCode.POST;
        presenter.actionEntity.urlPath = UrlPath.setUserFriendUriPath;
        presenter.actionEntity.paramMap.put(UrlPath.userid, getSharedPreferences("info", MODE_PRIVATE).getLong(UrlPath.userid, 0));
        presenter.actionEntity.paramMap.put("friendid", friendid);
        presenter.actionEntity.paramMap.put("state", state);
        presenter.actionEntity.show();
        PresenterManager.getInstance().onAction(presenter, new IActionChange() {
            @Override
            public void onAction(StautsCode code, Object data) {
                if (code == StautsCode.SUCCEED) {
                    switch (state) {
                        case 0:
                            ToaShow.popupToast(context, "取消关注成功");
                            popupMenu.setText1("关注");
                            Util.sendAttentionBroadCast(ActInfoSimple.this, friendid, false);
                            break;
                        case 1:
                            ToaShow.popupToast(context, "关注成功");
                            popupMenu.setText1("取消关注");
                            Util.sendAttentionBroadCast(ActInfoSimple.this, friendid, true);

                            break;
                        case 2:
                            ToaShow.popupToast(context, "屏蔽成功");
                            popupMenu.setText2("取消屏蔽");
                            break;
                        case 3:
                            ToaShow.popupToast(context, "取消屏蔽成功");
                            popupMenu.setText2("屏蔽");
                            break;
                    }
                }
            }
        });


    }

    /**
     * Avatar options: the grtx drawable covers loading, empty and failed URLs, images are cached
     * in memory and on disk, and EXIF data is taken into account.
     */
    private DisplayImageOptions setOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.grtx)
                .showImageForEmptyUri(R.drawable.grtx)
                .showImageOnFail(R.drawable.grtx)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .displayer(new RoundedBitmapDisplayer(20))
                .displayer(new FadeInBitmapDisplayer(100))
                .build();
    }
}
