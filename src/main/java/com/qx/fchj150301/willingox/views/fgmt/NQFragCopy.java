/*
 * Shows a paged, pull-to-refresh feed of posts inside MainAct, in four categories picked by a
 * radio group, with three extra sub-tabs for category 4. getDate sends the category (state),
 * sub-tab (subState) and page (sPage) to the server. On success it either replaces or extends the
 * adapter's list and grows mIsShrink so that it holds one collapsed/expanded flag per row. A
 * global layout listener on the activity's decor view detects the soft keyboard and shows or hides
 * the comment bar (head, layout, etContent), which sends a reply for the post last tapped. Likes,
 * deletes and replies are POSTed through NetUtils and then patch the bound beans in place before
 * notifying the adapter.
 */
package com.qx.fchj150301.willingox.views.fgmt;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.QuZiEntity;
import com.qx.fchj150301.willingox.tools.RedNum;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.TextNum;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.adapters.AdapterHelper;
import com.qx.fchj150301.willingox.tools.tool.adapters.GeneralAdapter;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.code.RequestCode;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.ui.ListViewPlus;
import com.qx.fchj150301.willingox.ui.custorviews.CommentView;
import com.qx.fchj150301.willingox.views.ActInfoSimple;
import com.qx.fchj150301.willingox.views.MainAct;
import com.qx.fchj150301.willingox.views.WebAct;
import com.qx.fchj150301.willingox.views.acts.ActChatInfo3;
import com.qx.fchj150301.willingox.views.acts.ActFTZ;
import com.qx.fchj150301.willingox.views.acts.ActFuncIntroduce;
import com.qx.fchj150301.willingox.views.acts.ActGift;
import com.qx.fchj150301.willingox.views.base.FBaseFgmt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NQFragCopy extends FBaseFgmt implements ListViewPlus.ListViewPlusListener {

    /**
     * Log tag used only by the keyboard-detection logging in onCreate.
     */
    private static final String TAG = "NQFrag";

    /**
     * Built by setAdapter and attached in setListView; getDate fills it with replaceAll or addAll.
     */
    public GeneralAdapter<QuZiEntity.ListInfoBean> adapter;
    public View nodata;
    private ListViewPlus listView;

    /**
     * Category code sent as "type" in list, reply, like and delete requests. It starts at 2 (QUAN)
     * to match the rb_left header state set at the end of onViewCreated, and only the radio group
     * changes it.
     */
    private int state = 2;
    /**
     * Sub-tab (1, 2 or 3) sent as "extype" for every category except SHIPIN. Only the sub1, sub2
     * and sub3 clicks change it, so it keeps its value when the category changes.
     */
    private int subState = 1;

    /**
     * Visibility given back to nodata when leaving the video tab; nothing in this class reassigns
     * it, so it stays View.GONE.
     */
    private int noDataState = View.GONE;

    private View head;
    /**
     * Next page to request. It is reset to 1 before a fresh load and advanced only in getDate's
     * success callback, so a failed load-more asks for the same page again.
     */
    private int sPage;
    private ImageView ivFb;
    private View layout;
    private EditText etContent;
    /**
     * Post the comment bar replies to. It is set with logid when the row's comment icon is tapped,
     * and must be set before bt_send succeeds because the reply list is written into it.
     */
    private QuZiEntity.ListInfoBean infoBean;
    private long logid;
    public MainAct context;
    /**
     * Width of sub1, measured after rb_sc is checked; the sub-tab clicks divide by it to scale the
     * indicator.
     */
    private int indicatorWidth;
    /**
     * Parallel to the adapter's rows and indexed by adapter position: true means the row's
     * like/comment panel is collapsed. getDate keeps its size equal to the item count.
     */
    private List<Boolean> mIsShrink = new ArrayList<Boolean>(); //评论展开状态列表
    private LinearLayout fragmentContainer;
    private View currentView;
    private String uploadVideoTitle;
    /**
     * Category codes compared with state; the radio group assigns the same literals 2, 4, 5 and 6.
     */
    private static final int QUAN = 2;
    private static final int BANG = 4;
    private static final int CHUANG = 5;
    private static final int SHIPIN = 6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (MainAct) getActivity();
        UrlPath.isUp = true;
        // Baseline for keyboard detection. The first layout whose visible bottom differs from it
        // replaces it with that bottom.
        visibleHeight = context.getWindow().getDecorView().getHeight();
        final View mRoot = context.getWindow().getDecorView();

        // The listener sits on the decor view shared with the rest of the activity, so it runs for
        // every layout pass there, not only this fragment's.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            // mYOffset is a fixed extra offset of 0. mHeight is the minimum obscured height, in
            // pixels, that counts as an open keyboard.
            int mYOffset = 0;
            int mHeight = 150;

            @Override
            public void onGlobalLayout() {
                // Hidden fragments ignore layout passes, so another tab's keyboard does not toggle
                // this comment bar.
                if (!isVisible()) return;
                Rect rect = new Rect();
                mRoot.getWindowVisibleDisplayFrame(rect);
                //rect.top :状态栏高度
                //rect.bottom:可见区域底部
                //两次测量的不一致,说明有变化
                Log.e(TAG, "onGlobalLayout: visibleHeight:" + visibleHeight);
                Log.e(TAG, "onGlobalLayout: rect:" + rect);
                // An unchanged visible bottom means the layout pass came from something other than
                // the keyboard, so nothing is toggled.
                if (visibleHeight == rect.bottom) {
                    return;
                }
                //如果上次的测量高度大于现在的测量高度,说明键盘弹出了
                if (visibleHeight > rect.bottom) {
                    if (null != etContent) {
                        etContent.post(new Runnable() {
                            @Override
                            public void run() {
                                etContent.requestFocus();
                            }
                        });
                    }
                }
                // Saving the new bottom lets the next pass compare against the current state
                // rather than the start-up height.
                visibleHeight = rect.bottom;
                Log.e(TAG, "later visibleHeight:" + rect.bottom);
                //该差值表示键盘的高度
                int heigh = mRoot.getRootView().getHeight() - rect.bottom;  //根布局高度减去变动后的布局测量高度
                Log.e(TAG, "onGlobalLayout: rootInvisibleHeight:" + heigh);
                heigh = heigh - mYOffset - context.rgFucation.getHeight();
                Log.e(TAG, "onGlobalLayout: heigh:" + heigh);
                // Hiding only happens while the bar is visible, and the typed text is cleared.
                // Values between mYOffset and mHeight change nothing, which avoids flicker on
                // small layout shifts.
                if (heigh <= mYOffset && layout.getVisibility() == View.VISIBLE) {
                    etContent.setText("");
                    head.setVisibility(View.GONE);
                    layout.setVisibility(View.GONE);
                    ivFb.setVisibility(View.VISIBLE);

                } else if (heigh >= mHeight) {
                    ivFb.setVisibility(View.GONE);
                    head.setVisibility(View.VISIBLE);
                    layout.setVisibility(View.VISIBLE);
                    etContent.setFocusable(true);
                    etContent.setFocusableInTouchMode(true);

                }

            }
        };
        // Registered on the decor view rather than the fragment view, so onDestroy must remove
        // this same instance.
        mRoot.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onDestroy() {
        // The decor view outlives the fragment; without this removal the listener would keep
        // touching this fragment's views.
        context.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDestroy();
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private int screenHeight;
    private int visibleHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates; every view is looked up and wired in onViewCreated.
        return inflater.inflate(R.layout.frag_nq, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The static flag is set true in onCreate, so the first resume loads page 1. Clearing it
        // here keeps later resumes from reloading unless the flag is set again.
        if (UrlPath.isUp) {
            UrlPath.isUp = false;
            sPage = 1;
            getDate();
        }
        // Refreshes the unread chat count that the listener registered in onViewCreated turns into
        // the chat icon.
        RedNum.getChatNum();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        head = view.findViewById(R.id.head);
        nodata = view.findViewById(R.id.no_data);
        fragmentContainer = (LinearLayout) view.findViewById(R.id.fragmentContainer);

        ivFb = (ImageView) view.findViewById(R.id.iv_fb);
        ivFb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three text categories open the composer with their title, the fixed 9 and
                // the current state. The video category first goes through the runtime permission
                // check.
                switch (state){
                    case QUAN:
                        ActFTZ.start(context, "牛圈", 9, state, 0);
                        break;
                    case CHUANG:
                        ActFTZ.start(context, "牛创", 9, state, 0);
                        break;
                    case BANG:
                        ActFTZ.start(context, "牛帮", 9, state, 0);
                        break;
                    case SHIPIN:
                        checkPermissions();
                        break;

                }

            }
        });
        ImageView ivChat = (ImageView) view.findViewById(R.id.iv_add);
        ivChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, ActChatInfo3.class));
            }
        });

        // Posting to ivChat runs the icon swap on the UI thread via the view's queue. A count of 0
        // shows the plain icon and any other count shows the "new" icon.
        RedNum.setChatNum1(new RedNum.ChatNumListen1() {
            @Override
            public void chatnum(final int num) {
                ivChat.post(new Runnable() {
                    @Override
                    public void run() {
                        if (num == 0) {
                            ivChat.setImageResource(R.drawable.chat_info);
                        } else {
                            ivChat.setImageResource(R.drawable.chat_info_new);
                        }
                    }
                });
            }
        });

        // ivFb must be assigned before this call because setListView sets its visibility and
        // animates it.
        setListView(view);

        // Assigns etContent and layout, which the keyboard listener and the row comment icon
        // depend on.
        setCommment(view);

        RadioGroup rgQz = (RadioGroup) view.findViewById(R.id.rg_qz);
        rgQz.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Any category switch restarts paging from the first page.
                sPage = 1;
                switch (i) {
                    case R.id.rb_left:
                        state = 2;
                        break;
                    case R.id.rb_sc:
                        state = 4;
                        break;
                    case R.id.rb_right:
                        state = 5;
                        break;
                    case R.id.rb_shipin:
                        state = 6;
                        break;
                }
                // The video category does not reload the list here. For the other three, the list
                // is shown again, the icon slides back, and the old rows are cleared before
                // loading page 1 so that stale rows from another category never mix with the new
                // ones.
                if(state != SHIPIN) {
                    fragmentContainer.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    nodata.setVisibility(noDataState);
                    // 查询的时候还原小图标
                    ViewCompat.animate(ivFb).translationY(0).alpha(1).setDuration(500).start();
                    adapter.clean();
                    getDate();
                }
                // The banner, subtitle and baipishu views belong to the host activity: rb_sc shows
                // banner and sub-tabs, rb_left shows banner and the intro link, and every other
                // choice hides all three.
                if (i == R.id.rb_sc) {
                    getActivity().findViewById(R.id.banner).setVisibility(View.VISIBLE);
                    getActivity().findViewById(R.id.subtitle).setVisibility(View.VISIBLE);
                    getActivity().findViewById(R.id.baipishu).setVisibility(View.GONE);
                    // Posted so sub1 has been laid out and reports a real width, which becomes the
                    // indicator's base width.
                    radioGroup.post(new Runnable() {
                        @Override
                        public void run() {
                            int width = getActivity().findViewById(R.id.sub1).getWidth();
                            View indicator = getActivity().findViewById(R.id.indicator);
                            ViewGroup.LayoutParams layoutParams = indicator.getLayoutParams();
                            layoutParams.width = width;
                            indicatorWidth = width;
                            indicator.setLayoutParams(layoutParams);
                        }
                    });
                } else if (i == R.id.rb_left) {
                    getActivity().findViewById(R.id.banner).setVisibility(View.VISIBLE);
                    getActivity().findViewById(R.id.subtitle).setVisibility(View.GONE);
                    getActivity().findViewById(R.id.baipishu).setVisibility(View.VISIBLE);
                } else {
                    getActivity().findViewById(R.id.banner).setVisibility(View.GONE);
                    getActivity().findViewById(R.id.subtitle).setVisibility(View.GONE);
                    getActivity().findViewById(R.id.baipishu).setVisibility(View.GONE);
                }
            }
        });
        // Each sub-tab click does nothing when its tab is already active; otherwise it resets
        // paging, clears rows, reloads and animates the indicator. The scale is the tab width over
        // the base width, e.g. a 300-px tab with a 200-px base gives 1.5.
        getActivity().findViewById(R.id.sub1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                float x = view.getX();
                float scale = (float) view.getWidth() / indicatorWidth;
                if (subState != 1) {
                    sPage = 1;
                    subState = 1;
                    adapter.clean();
                    getDate();
                    ViewCompat.animate(getActivity().findViewById(R.id.indicator)).translationX(0).scaleX(scale).setDuration(200).start();
                }
            }
        });
        // Moves the indicator to sub2's left x and stretches it to sub2's width ratio.
        getActivity().findViewById(R.id.sub2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                float x = view.getX();
                float scale = (float) view.getWidth() / indicatorWidth;
                if (subState != 2) {
                    sPage = 1;
                    subState = 2;
                    adapter.clean();
                    getDate();
                    ViewCompat.animate(getActivity().findViewById(R.id.indicator)).translationX(x).scaleX(scale).setDuration(200).start();
                }
            }
        });
        // The extra moveX is half the width difference, in integer division, added to the target
        // x: a 260-px tab with a 200-px base gives (260-200)/2 = 30, so the indicator goes to x+30
        // with scale 1.3.
        getActivity().findViewById(R.id.sub3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                float x = view.getX();
                int viewWidth = view.getWidth();
                float scale = (float) viewWidth / indicatorWidth;
                int moveX = (viewWidth - indicatorWidth) / 2;
                if (subState != 3) {
                    sPage = 1;
                    subState = 3;
                    adapter.clean();
                    getDate();
                    ViewCompat.animate(getActivity().findViewById(R.id.indicator)).scaleX(scale).translationX(x + moveX).setDuration(200).start();
                }
            }
        });
        // Initial header state matches the default rb_left category: subtitle hidden, intro link
        // shown.
        getActivity().findViewById(R.id.subtitle).setVisibility(View.GONE);
        getActivity().findViewById(R.id.baipishu).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.baipishu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActFuncIntroduce.startActivity(getActivity());
            }
        });
    }

    /**
     * Permissions the video entry asks for before the recording step.
     */
    String permissions[] = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Only the permissions not yet granted are requested, under code 1024, which
     * onRequestPermissionsResult matches. With nothing missing, or on API 21 and lower, the code
     * goes straight to startRecordingActivity.
     */
    private void checkPermissions() {
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            List<String> needRequests = new ArrayList<>();
            for(int i=0; i<permissions.length; i++) {
                int per = ContextCompat.checkSelfPermission(getActivity(), permissions[i]);
                if(per != PackageManager.PERMISSION_GRANTED) {
                    needRequests.add(permissions[i]);
                }
            }
            if(needRequests.size() > 0) {
                String[] strings = needRequests.toArray(new String[needRequests.size()]);
                requestPermissions(strings, 1024);
            }else {
                startRecordingActivity();
            }
        }else {
            startRecordingActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == 1024) {
            boolean isAllGranted = true;
            boolean isNeverAskAgain = false;
            // The grant is treated as all-or-nothing: a single denied entry blocks the recording
            // step.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                }
            }
            if(!isAllGranted) {
                // The flag becomes true as soon as any requested permission still allows a
                // rationale, meaning the system can prompt for it again.
                for(int i=0; i<permissions.length; i++) {
                    boolean b = shouldShowRequestPermissionRationale(permissions[i]);
                    if(b) {
                        isNeverAskAgain = true;
                        break;
                    }
                }

                // With no permission allowing a rationale, the system will not prompt again, so
                // the positive button opens this app's settings page under code 2048. In the other
                // branch it simply repeats checkPermissions.
                if(!isNeverAskAgain) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("提示")
                            .setMessage("该操作需要相关权限，是否重新设置？")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {}
                            })
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getActivity().getPackageName(), null));
                                    startActivityForResult(intent, 2048);
                                }
                            }).show();
                }else {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("提示")
                            .setMessage("该操作需要相关权限，是否重新设置？")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {}
                            })
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    checkPermissions();
                                }
                            }).show();
                }
            }else {
                startRecordingActivity();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the settings page re-runs the whole check, so newly granted permissions
        // lead on to recording.
        if(requestCode == 2048) {
            checkPermissions();
        }
    }

    private void startRecordingActivity() {
    }

    /**
     * Posts a video entry with type "6" (the SHIPIN code) and classid "0"; the title comes from
     * uploadVideoTitle, so that field must be set before the call.
     */
    private void addZoneLog(final Context context, String filecode) {
        NetUtils netUtils = new NetUtils();
        netUtils.setUrl(UrlPath.addZoneLogUriPath).setRequestCode(RequestCode.POST);
        netUtils.put("userid", SharePre.getLong("userid", 0L)).put("classid", "0");
        netUtils.put("type", "6").put("title", uploadVideoTitle).put("filecode", filecode);
        netUtils.getData(new NetworkResult() {
            @Override
            public void sucess(Object result) {
                ToaShow.popupToast(context, "发布成功");
            }

            @Override
            public void failed(Object result) {
                ToaShow.popupToast(context, String.valueOf(result));
            }
        });
    }

    //初始化评论添加控件
    private void setCommment(View view) {
        etContent = (EditText) view.findViewById(R.id.et_content);
        layout = view.findViewById(R.id.ll_comment);
        // Binds TextNum to the input with the value 100 and the host activity.
        new TextNum(etContent, 100, context);
        view.findViewById(R.id.bt_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final String content = etContent.getText().toString().trim();
                // Content is trimmed first, so input made only of whitespace is rejected with a
                // toast and no request.
                if (TextUtils.isEmpty(content)) {
                    ToaShow.popupToast(context, "评论不能发送空数据");
                } else {
                    // The button is disabled until either callback re-enables it, so repeated taps
                    // cannot send the same reply twice.
                    view.setClickable(false);
                    //网络请求发送评论列表
                    NetUtils netUtils = new NetUtils();
                    netUtils.setRequestCode(RequestCode.POST).setUrl(UrlPath.addZoneLogReplyUriPath);
                    // type, logid and userid identify the post and sender; logid comes from the
                    // last row whose comment icon was tapped.
                    netUtils.put("type", state).put("replycontent", content);
                    netUtils.put("logid", logid).put("userid", SharePre.getLong("userid", 0L));
                    netUtils.getData(new NetworkResult() {
                        @Override
                        public void sucess(Object result) {
                            view.setClickable(true);
                            // The response carries the post's full reply list. It is rebuilt as
                            // ReplyBean objects and replaces infoBean's list rather than appending
                            // one reply; ids are cast as Integer and text fields as String.
                            Map<String, Object> map = (Map<String, Object>) result;
                            List<Map> replylist = (List<Map>) map.get("replylist");
                            List<QuZiEntity.ListInfoBean.ReplyBean> replyBeans = new ArrayList<>();
                            for (int i = 0; i < replylist.size(); i++) {
                                Map map1 = replylist.get(i);
                                QuZiEntity.ListInfoBean.ReplyBean replyBean = new QuZiEntity.ListInfoBean.ReplyBean();
                                replyBean.setContent((String) map1.get("content"));
                                replyBean.setPhoto((String) map1.get("photo"));
                                replyBean.setReplyid((Integer) map1.get("replyid"));
                                replyBean.setSendid((Integer) map1.get("sendid"));
                                replyBean.setSendname((String) map1.get("sendname"));
                                replyBean.setStime((String) map1.get("stime"));
                                replyBeans.add(replyBean);

                            }
                            // After a successful send the bar and keyboard are closed and the add
                            // icon comes back; notifyDataSetChanged then rebinds the row with the
                            // new comment count.
                            layout.setVisibility(View.GONE);
                            ivFb.setVisibility(View.VISIBLE);
                            infoBean.setReplylist(replyBeans);
                            context.hideSoftInputView();
                            adapter.notifyDataSetChanged();


                        }

                        @Override
                        public void failed(Object result) {
                            view.setClickable(true);
                            ToaShow.popupToast(context, String.valueOf(result));
                        }
                    });
                }
            }
        });
    }

    //初始化列表
    private void setListView(View view) {
        // Enables both pull-to-refresh and load-more; this fragment receives them through
        // onRefresh and onLoadMore.
        listView = (ListViewPlus) view.findViewById(R.id.listViewPlus);
        listView.setRefreshEnable(true);
        listView.setLoadEnable(true);
        listView.setSelected(true);
        listView.setIsShowFb(true);
        ivFb.setVisibility(View.VISIBLE);
        // Scrolling down slides the add icon down by one seventh of the screen height, and
        // scrolling up brings it back to 0.
        listView.setUpDownListen(new ListViewPlus.UpDownListen() {
            @Override
            public void upOrDown(boolean isUp, float offsetY) {
                if (isUp) {
                    ViewCompat.animate(ivFb).translationY(0).alpha(1).setDuration(500);

                } else {
                    ViewCompat.animate(ivFb).translationY(context.screesnHeight / 7.0F).alpha(1).setDuration(500);

                }
            }
        });

        // The adapter must exist before it is attached; this fragment is registered as the
        // refresh/load listener.
        setAdapter();
        listView.setAdapter(adapter);
        listView.setListViewPlusListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The list can hand back non-bean items, for example from header or footer
                // positions; these are ignored.
                if (!(parent.getAdapter().getItem(position) instanceof QuZiEntity.ListInfoBean)) {
                    return;
                }
                QuZiEntity.ListInfoBean item = (QuZiEntity.ListInfoBean) parent.getAdapter().getItem(position);
                // QUAN posts preview via nqShare, every other category via nbShare, each with the
                // post's logid and "&preview=1".
                if(state == QUAN) {
                    String url = UrlPath.nqShare + item.getLogid() + "&preview=1";
                    WebAct.start(context, "预览", url);
                } else {
                    WebAct.start(context, "预览", UrlPath.nbShare + item.getLogid() + "&preview=1");
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes long presses so that they do nothing.
                return true;
            }
        });

    }

    private void setAdapter() {
        // convert runs for every row bind, and recycled views are rebound, so each listener and
        // every visibility here is reset for the current bean.
        adapter = new GeneralAdapter<QuZiEntity.ListInfoBean>(context, R.layout.item_quanzi) {
            @Override
            public void convert(AdapterHelper helper, final QuZiEntity.ListInfoBean bean) {

                // The row position is captured for the click handlers; it indexes mIsShrink and
                // picks the row to scroll to.
                final int position = helper.getPosition();

                // 头像
                helper.setImageRoundUrl(R.id.iv_head, bean.getPhoto());
                helper.setOnClickListener(R.id.iv_head, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping your own avatar or name does nothing; other users open their
                        // profile page.
                        if(bean.getSendid() != SharePre.getLong("userid", 0L))
                            ActInfoSimple.start(context, bean.getSendname(), bean.getSendid());
                    }
                });
                // 姓名
                helper.setText(R.id.tv_name, bean.getSendname());
                helper.setOnClickListener(R.id.tv_name, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(bean.getSendid() != SharePre.getLong("userid", 0L))
                            ActInfoSimple.start(context, bean.getSendname(), bean.getSendid());
                    }
                });

                // 打赏
                helper.setGone(R.id.iv_dashang, state == BANG);
                helper.setOnClickListener(R.id.iv_dashang, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActGift.startContext(NQFragCopy.this.context, "给" + bean.getSendname() + "打赏", 1, bean.getSendid());
                    }
                });

                // 删除
                if (state == QUAN) {
                    helper.setVisible(R.id.iv_delete);
                } else {
                    helper.setGone(R.id.iv_delete);
                }
                helper.setOnClickListener(R.id.iv_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The owner check reads userid from the "info" preferences under
                        // UrlPath.userid, and only the sender gets the confirm dialog.
                        long userid = context.getSharedPreferences("info", Context.MODE_PRIVATE).getLong(UrlPath.userid, 0);
                        if (bean.getSendid() == userid) {
                            new com.qx.fchj150301.willingox.ui.AlertDialog(context).builder()
                                    .setTitle("温馨提示").setMsg("您确定要删除这条消息吗？").setPositiveButton("删除", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    NetUtils netUtils = new NetUtils();
                                    netUtils.setUrl(UrlPath.delZoneLogUriPath).setRequestCode(RequestCode.POST);
                                    netUtils.put("userid", SharePre.getLong("userid", 0L));
                                    netUtils.put("logid", bean.getLogid()).put("type", state);
                                    netUtils.getData(new NetworkResult() {
                                        @Override
                                        public void sucess(Object result) {
                                            // A successful delete removes the bean and the
                                            // mIsShrink flag stored at this row's position.
                                            adapter.remove(bean);
                                            mIsShrink.remove(position);
                                        }

                                        @Override
                                        public void failed(Object result) {
                                            ToaShow.popupToast(context, String.valueOf(result));
                                        }
                                    });
                                }
                            }).setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                        } else {
                            new com.qx.fchj150301.willingox.ui.AlertDialog(context).builder()
                                    .setTitle("温馨提示").setMsg("您没有删除的权限").setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            }).show();
                        }
                    }
                });

                // Builds one block from the optional contact and bank fields, each prefixed by a
                // newline and a label. Only a mobile gives "\n联系电话：" plus the number, and none
                // leaves "", which hides the view.
                String phone = "";
                if (!TextUtils.isEmpty(bean.getContact_name())) {
                    phone = phone + "\n联  系  人：" + bean.getContact_name();
                }

                if (!TextUtils.isEmpty(bean.getMobile())) {
                    phone = phone + "\n联系电话：" + bean.getMobile();
                }

                if (!TextUtils.isEmpty(bean.getContact_address())) {
                    phone = phone + "\n联系地址：" + bean.getContact_address();
                }

                if (!TextUtils.isEmpty(bean.getBank_name())) {
                    phone = phone + "\n开户银行：" + bean.getBank_name();
                }

                if (!TextUtils.isEmpty(bean.getBank_account())) {
                    phone = phone + "\n银行账号：" + bean.getBank_account();
                }

                if (!TextUtils.isEmpty(bean.getBank_realname())) {
                    phone = phone + "\n开  户  人：" + bean.getBank_realname();
                }
                // 联系人
                helper.setGone(R.id.tv_contantpeople, TextUtils.isEmpty(phone));
                helper.setText(R.id.tv_contantpeople, phone);

                // 内容
                helper.setText(R.id.tv_content, bean.getContent());
                // The "more" control and the whole row open the same preview page that the list
                // item click opens.
                helper.setOnClickListener(R.id.more, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (state == QUAN) {
                            String url = UrlPath.nqShare + bean.getLogid() + "&preview=1";
                            WebAct.start(context, "预览", url);
                        } else {
                            WebAct.start(context, "预览", UrlPath.nbShare + bean.getLogid() + "&preview=1");
                        }
                    }
                });
                helper.setOnClickListener(R.id.root, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (state == QUAN) {
                            String url = UrlPath.nqShare + bean.getLogid() + "&preview=1";
                            WebAct.start(context, "预览", url);
                        } else {
                            WebAct.start(context, "预览", UrlPath.nbShare + bean.getLogid() + "&preview=1");
                        }
                    }
                });
                helper.setMore(R.id.more, bean.getContent());

                //赞的点击按钮
                helper.setGone(R.id.zanLayout, bean.getLike() <= 0);
                helper.setGone(R.id.commentLayout, bean.getReplylist().size() <= 0);
                helper.setText(R.id.tv_zan_num, "共有" + bean.getLike() + "人赞");
                helper.setText(R.id.tv_comment_num, "共有" + bean.getReplylist().size() + "人评论");
                // Three cases: if the row is collapsed, it expands showing likes; if it is open on
                // comments, it switches to likes; if it is open on likes, it collapses. The arrows
                // turn 180 when showing and 0 when not.
                helper.setOnClickListener(R.id.zanLayout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mIsShrink.get(position)) {//赞
                            //展开
                            CommentView cv = (CommentView) helper.getView(R.id.commentView);
                            cv.showZan(bean.getLikelist());
                            mIsShrink.set(position, false); //表示已展开
                            mIsShrink.set(position, false); //表示已展开
                            //执行动画
                            ViewCompat.animate(helper.getView(R.id.arrowZan)).rotation(180).setDuration(300).start();
                            bean.setZanShowing(true);   //设置赞状态
                        } else {
                            //判断是否正在显示评论
                            if (bean.isCommentShowing()) {
                                CommentView commentView = (CommentView) helper.getView(R.id.commentView);
                                commentView.showZan(bean.getLikelist());
                                ViewCompat.animate(helper.getView(R.id.arrowComment)).rotation(0).setDuration(300).start();
                                ViewCompat.animate(helper.getView(R.id.arrowZan)).rotation(180).setDuration(300).start();
                                bean.setZanShowing(true);
                                bean.setCommentShowing(false);
                            } else {
                                mIsShrink.set(position, true);
                                bean.setZanShowing(false);
                                ViewCompat.animate(helper.getView(R.id.arrowZan)).rotation(0).setDuration(300).start();
                                CommentView cv = (CommentView) helper.getView(R.id.commentView);
                                cv.hide();
                            }
                        }
                    }
                });
                // Mirrors the like toggle for comments: expand, switch from likes, or collapse.
                helper.setOnClickListener(R.id.commentLayout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mIsShrink.get(position)) {
                            //展开
                            CommentView cv1 = (CommentView) helper.getView(R.id.commentView);
                            cv1.showComment(bean.getReplylist());
                            mIsShrink.set(position, false); //表示已展开
                            //执行动画
                            ViewCompat.animate(helper.getView(R.id.arrowComment)).rotation(180).setDuration(300).start();
                            bean.setCommentShowing(true);
                        } else {
                            //判断是否正在显示赞
                            if (bean.isZanShowing()) {
                                CommentView commentView = (CommentView) helper.getView(R.id.commentView);
                                commentView.showComment(bean.getReplylist());
                                ViewCompat.animate(helper.getView(R.id.arrowComment)).rotation(180).setDuration(300).start();
                                ViewCompat.animate(helper.getView(R.id.arrowZan)).rotation(0).setDuration(300).start();
                                bean.setCommentShowing(true);
                                bean.setZanShowing(false);
                            } else {
                                mIsShrink.set(position, true);
                                bean.setCommentShowing(false);
                                ViewCompat.animate(helper.getView(R.id.arrowComment)).rotation(0).setDuration(300).start();
                                CommentView cv1 = (CommentView) helper.getView(R.id.commentView);
                                cv1.hide();
                            }
                        }
                    }
                });
                // The shared panel stays hidden while the row's flag says collapsed.
                helper.setGone(R.id.commentView, mIsShrink.get(position));
                helper.setText(R.id.tv_data, bean.getStime());

                // 图片，视频
                List<QuZiEntity.ListInfoBean.PhotoBean> filelist = bean.getFilelist();
                String videoUrl = "";
                List<String> photos = new ArrayList<>();
                for(int i=0; i<filelist.size(); i++) {
                    QuZiEntity.ListInfoBean.PhotoBean photoBean = filelist.get(i);
                    switch(photoBean.getFileType()) {
                        case 3: photos.add(photoBean.getNewFileName()); break;
                        case 5: videoUrl = photoBean.getNewFileName();
                        default:
                    }
                }

                helper.setPicterAdapter(R.id.customeGridView, photos, videoUrl);


                // Opens the comment bar for this post and remembers it as the reply target. After
                // 100 ms the list scrolls so the row sits at the top; header count plus position
                // gives the row index in the list.
                helper.setOnClickListener(R.id.iv_comment, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        {
                            layout.setVisibility(View.VISIBLE);
                            etContent.setText("");
                            ((MainAct) getActivity()).showSoftInputView();
                            etContent.setFocusable(true);
                            etContent.setFocusableInTouchMode(true);
                            etContent.requestFocus();
                            infoBean = bean;
                            logid = bean.getLogid();
                            listView.requestFocus();
                            listView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    listView.requestFocusFromTouch();
                                    listView.setSelection(listView.getHeaderViewsCount() + position);
                                }
                            }, 100);
                        }
                        CommentView commentView = (CommentView) helper.getView(R.id.commentView);
                        //如果评论列表已经展开,则收起评论列表,并设置标志位
                        if (commentView.getChildAt(1).getVisibility() != View.GONE) {
                            ViewCompat.animate(helper.getView(R.id.arrowComment)).rotation(180).setDuration(300).start();
                            helper.getView(R.id.arrowComment).performClick();// 自动模拟一次点击实现收起
                            mIsShrink.set(position, true);
                        }

                        //设置添加按钮向下移动
                        ViewCompat.animate(ivFb).translationY(((MainAct) getActivity()).screesnHeight / 7.0F).alpha(1).setDuration(500).start();
                    }
                });


                // The divider shows only when the post has at least one reply or like.
                if (bean.getReplylist().size() == 0 && bean.getLike() == 0) {
                    helper.setGone(R.id.tv_line);
                } else {
                    helper.setVisible(R.id.tv_line);
                }

                // The tag mirrors the bean's like state, and the click handler below reads it back
                // to decide whether to send a like.
                if (bean.getIsZan() == 0) {
                    helper.setImageResource(R.id.cb_zan, R.drawable.qz_zan_false);
                    helper.setTag(R.id.cb_zan, 0);
                } else {
                    helper.setImageResource(R.id.cb_zan, R.drawable.qz_zan_true);
                    helper.setTag(R.id.cb_zan, 1);
                }
                //点赞
                helper.setGone(R.id.cb_zan, state == BANG);
                //收藏
                helper.setGone(R.id.iv_collect, true);
                helper.setOnClickListener(R.id.iv_collect, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                //点赞网络请求
                helper.setOnClickListener(R.id.cb_zan, new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // With tag 0 a like is POSTed. On success the count goes up, the current
                        // user is put first in likelist, the list is rebound and the panel's like
                        // list is refreshed. With tag 1 only the tag and icon are set again; no
                        // request is sent.
                        if ((int) v.getTag() == 0) {
                            NetUtils netUtils = new NetUtils();
                            netUtils.setUrl(UrlPath.addZoneLogLikeUriPath).setRequestCode(RequestCode.POST);
                            netUtils.put("userid", SharePre.getLong("userid", 0L));
                            netUtils.put("logid", bean.getLogid()).put("type", state);
                            netUtils.getData(new NetworkResult() {
                                @Override
                                public void sucess(Object result) {
                                    Map<String, Object> map = (Map<String, Object>) result;
                                    bean.setIsZan(1);
                                    bean.setLike(bean.getLike() + 1);
                                    QuZiEntity.ListInfoBean.LikeListBean likeListBean = new QuZiEntity.ListInfoBean.LikeListBean();
                                    // The stored user id is narrowed to int because LikeListBean
                                    // takes an int.
                                    likeListBean.setUserId((int) SharePre.getLong("userid", 0L));
                                    likeListBean.setUserName(SharePre.getString("name", ""));
                                    bean.getLikelist().add(0, likeListBean);
                                    adapter.notifyDataSetChanged();
                                    CommentView commentView = (CommentView) helper.getView(R.id.commentView);
                                    commentView.refreshZan(bean.getLikelist());
                                }

                                @Override
                                public void failed(Object result) {
                                    ToaShow.popupToast(context, String.valueOf(result));
                                }
                            });

                        } else {
                            v.setTag(1);
                            ((ImageView) v).setImageResource(R.drawable.qz_zan_true);
                        }
                    }
                });

                // Taps on user icons inside the like/comment panel open that user's profile,
                // except for the current user.
                CommentView cv = (CommentView) helper.getView(R.id.commentView);
                cv.setOnIconClickListener(new CommentView.OnIconClickListener() {
                    @Override
                    public void onIconClick(View v, String msg, long id) {

                        if(id != SharePre.getLong("userid", 0L)) {
                            ActInfoSimple.start(context, msg, id);
                        }
                    }
                });

                // 评论/赞两个箭头动画
                {
                    // Recycled rows get their arrows and panel content back from the saved state.
                    // Collapsed rows have both arrows at 0; expanded rows show likes or comments
                    // depending on zanShowing.
                    if (mIsShrink.get(position)) {
                        //如果关闭状态箭头恢复默认状态
                        ViewCompat.animate(helper.getView(R.id.arrowZan)).rotation(0).setDuration(300).start();
                        ViewCompat.animate(helper.getView(R.id.arrowComment)).rotation(0).setDuration(300).start();
                    } else {
                        boolean zanShowing = bean.isZanShowing();
                        ViewCompat.animate(helper.getView(R.id.arrowZan)).rotation(zanShowing ? 180 : 0).setDuration(300).start();
                        ViewCompat.animate(helper.getView(R.id.arrowComment)).rotation(zanShowing ? 0 : 180).setDuration(300).start();
                        if (zanShowing) {
                            CommentView commentView = (CommentView) helper.getView(R.id.commentView);
                            commentView.showZan(bean.getLikelist());
                        } else {
                            CommentView commentView = (CommentView) helper.getView(R.id.commentView);
                            commentView.showComment(bean.getReplylist());
                        }
                    }
                }
            }


        };
    }


    /**
     * Loads page sPage for the current state. For SHIPIN extype is the string "0"; otherwise it is
     * the int subState. The reply is parsed as QuZiEntity.
     */
    private void getDate() {
        NetUtils netUtils = new NetUtils();
        netUtils.setUrl(UrlPath.getZoneLogListUriPath).setRequestCode(RequestCode.POST).setAclass(QuZiEntity.class);
        netUtils.put("userid", SharePre.getLong("userid", 0L)).put("type", state).put("sPage", sPage).put("toid", 0);
        netUtils.put("extype", state == SHIPIN ? "0" : subState);
        netUtils.getData(new NetworkResult() {
            @Override
            public void sucess(Object result) {
                QuZiEntity datas = (QuZiEntity) result;
                QuZiEntity homeEntity = datas;
                List<QuZiEntity.ListInfoBean> list = homeEntity.getList();
                // Page 1 replaces the rows and clears mIsShrink; later pages are appended. One
                // true flag is then added per new item, so 10 items on page 1 and 8 on page 2 give
                // 18 flags for 18 rows.
                if (sPage == 1) {
                    if (list.size() == 0) {
                        listView.refreshNodata();
                    } else {
                        listView.refreshSucess();
                    }
                    adapter.replaceAll(list);
                    mIsShrink.clear();
                } else {
                    listView.stopLoadMore();
                    adapter.addAll(list);
                }
                for (int i = 0; i < list.size(); i++)
                    mIsShrink.add(true);  //设置默认状态为关闭
                // The no-data view depends on the adapter's total count, not on this page, so an
                // empty later page keeps it hidden.
                if (adapter.getCount() != 0) {
                    nodata.setVisibility(View.GONE);
                } else
                    nodata.setVisibility(View.VISIBLE);


                // The page advances even when the page came back empty.
                sPage++;
            }

            @Override
            public void failed(Object result) {
                // A failed first page ends the refresh; a failed later page only stops the
                // load-more footer, and sPage stays where it was.
                if (sPage == 1) {
                    listView.refreshFail();
                } else
                    listView.stopLoadMore();
                if (adapter.getCount() != 0) {
                    nodata.setVisibility(View.GONE);
                } else
                    nodata.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * A pull-to-refresh always restarts from page 1; replaceAll in getDate then discards the old
     * rows.
     */
    @Override
    public void onRefresh() {
        sPage = 1;
        getDate();
    }

    /**
     * Load-more requests whatever page sPage already points to.
     */
    @Override
    public void onLoadMore() {
        getDate();
    }

    /**
     * Public so the host can slide the add icon down by one seventh of the screen height; showFAB
     * moves it back to 0.
     */
    public void hideFAB() {
        ViewCompat.animate(ivFb).translationY(context.screesnHeight / 7.0F).alpha(1).setDuration(500);
    }

    public void showFAB() {
        ViewCompat.animate(ivFb).translationY(0).alpha(1).setDuration(500);
    }
}
