/*
 * Plays one video from the static list shared with ShiPinFragment, picked by the "position" extra.
 * A full-screen video header shows the title, time, like count and comment count, and the item's
 * replies are listed under it. onCreate must read the intent before binding views, because
 * itemData and every header value come from mData at that index. Like, tip, follow, post and
 * delete actions call the network and, on success, change the shared item in place and refresh the
 * matching text. A follow-state broadcast received while the screen is open switches the author
 * badge between its followed and not-followed scenes.
 */
package com.qx.fchj150301.willingox.views.acts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.transition.ChangeBounds;
import android.transition.Scene;
import android.transition.TransitionManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.ShiPinEntity;
import com.qx.fchj150301.willingox.presenters.PresenterManager;
import com.qx.fchj150301.willingox.presenters.base.IActionChange;
import com.qx.fchj150301.willingox.presenters.presentrs.NetWorkPre;
import com.qx.fchj150301.willingox.providers.base.ParamsCode;
import com.qx.fchj150301.willingox.providers.base.StautsCode;
import com.qx.fchj150301.willingox.tools.DataTimer;
import com.qx.fchj150301.willingox.tools.ImageSetting;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.Util;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.code.RequestCode;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.ui.AlertDialog;
import com.qx.fchj150301.willingox.ui.custorviews.LoadMoreFooterView;
import com.qx.fchj150301.willingox.utils.ScreenUtil;
import com.qx.fchj150301.willingox.views.ActInfoSimple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static com.qx.fchj150301.willingox.views.fgmt.ShiPinFragment.mData;

public class ShiPinPlayActivity extends AppCompatActivity implements OnLoadMoreListener {

    private static final String TAG = "ShiPinPlayActivity";
    private RelativeLayout mBack;
    /**
     * Top edge of the bottom bar before any scroll, in pixels; onCreate sets it to the screen
     * height so the bar starts just below the visible area.
     */
    private float commentLayoutStartY;
    private int screenHeight;
    private TextView mTitle, mTime;
    private VideoView mVideoView;
    private IRecyclerView mRecyclerView;
    /**
     * Index into the shared mData list; it comes from the launching intent and stays 0 when the
     * extra is missing.
     */
    private int position;
    boolean isNoticed = false;
    private View mNoData;
    private ImageView mZan;
    private ImageView mShang;
    private TextView zanAmount;
    private TextView commentAmount;
    private View topView;
    private View bottomView;
    private LinearLayoutManager layoutmanager;
    private ItemTouchHelper itemTouchHelper;
    /**
     * The same object as mData.get(position), so a like count or follow flag set here is also seen
     * by the fragment that owns the list.
     */
    private ShiPinEntity.ListBean itemData;
    private LinearLayout mInputLayout;
    private EditText mEditText;
    /**
     * Left at its default of 0 in this class.
     */
    private int keyboardHeightInPx;
    private TextView mSend;
    private int statusBarHeight;
    private BroadcastReceiver receiver;
    private LoadMoreFooterView loadMoreFooterView;
    /**
     * Two layouts for the same root: sceneNon shows the author as not followed, sceneQui as
     * followed or as the current user.
     */
    private Scene sceneNon, sceneQui;
    private RelativeLayout mSceneRoot;
    private TextView mGuanZhuBg;
    private ImageView mGuanzhuIcon;
    private ShiPinPlayAdapter adapter;

    /**
     * Unregisters the receiver that registReceiver installs at the end of onCreate.
     */
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shi_pin_play);
        // Must run before findById, which reads mData at the position taken from the intent.
        getMyIntent();
        findById();
        // Needed before setupRecyclerView, because processHeaderView sizes the video to this
        // height and the scroll listener divides by it.
        screenHeight = getScreenHeight();
        statusBarHeight = ScreenUtil.getStatusBarHeight(this);
        //设置无数据view
        mNoData = LayoutInflater.from(this).inflate(R.layout.empty_view, null);
        // Set before the list is built so the first onScrolled call places the bottom bar from
        // this origin.
        commentLayoutStartY = screenHeight;
        setupRecyclerView();
        initListener();
        registReceiver();
    }

    private void registReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast about this item's author updates its focused field first. Then shows
                // the not-followed scene with an overshoot when the author is not followed and is
                // not the current user, otherwise the followed scene with an anticipate. This is
                // the same rule findById applies without animation.
                if (intent != null && intent.getAction().equals("BC_ACTION_ATTENTION")) {
                    long sendid = intent.getLongExtra("sendid", 0);
                    boolean isAtten = intent.getBooleanExtra("attention", false);
                    if (sendid == itemData.getSendid()) {
                        itemData.setFocused(isAtten ? 1 : 0);
                    }
                    if (itemData.getFocused() == 0 && itemData.getSendid() != SharePre.getLong("userid", 0)) {
                        ChangeBounds changeBounds = new ChangeBounds();
                        changeBounds.setInterpolator(new OvershootInterpolator());
                        TransitionManager.go(sceneNon, changeBounds);
                    } else {
                        ChangeBounds changeBounds = new ChangeBounds();
                        changeBounds.setInterpolator(new AnticipateInterpolator());
                        TransitionManager.go(sceneQui, changeBounds);
                    }
                }
            }
        };
        // Only this action string is delivered to the receiver; a broadcast with any other action
        // never reaches it.
        IntentFilter filter = new IntentFilter("BC_ACTION_ATTENTION");
        registerReceiver(receiver, filter);
    }

    private void setupRecyclerView() {
        // 设置布局管理器
        layoutmanager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutmanager);
        loadMoreFooterView = (LoadMoreFooterView) mRecyclerView.getLoadMoreFooterView();
        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END, "暂无更多评论");
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Header container Y is 0 at rest and goes negative as the list scrolls up, so it
                // gives the scroll distance directly.
                float y = mRecyclerView.getHeaderContainer().getY();
                float offset = y;
                // Clamps the offset so the bar rises by its own height at most. With a 150 px bar
                // and y = -400, offset becomes -150, the bar sits at screenHeight - 150, and the
                // list gets a 150 px bottom margin so its last rows are not hidden behind the bar.
                if (offset < -bottomView.getHeight()) {
                    offset = -bottomView.getHeight();
                }
                bottomView.setY(commentLayoutStartY + offset);
                RelativeLayout.LayoutParams rvParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                // The margin follows the clamped offset, so it grows with the scroll only until
                // the bar is fully shown.
                rvParams.bottomMargin = Math.abs((int) offset);
                recyclerView.setLayoutParams(rvParams);

                // Scroll progress over the screen height minus 50 dp. On a 1920 px screen at
                // density 3 the divisor is 1920 - 150 = 1770, so y = -885 gives p = 0.5 and
                // topAlpha = 127.5, cast to 127 below.
                float p = Math.abs(y * 1.0f / (screenHeight - TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics())));
                if (p > 1) {
                    p = 1;
                }
                float topAlpha = 255 * p;
                // At full progress both gradient stops are the same gray, so the top strip is
                // solid. Below full progress the gradient fades from gray to transparent.
                if (p == 1) {
                    int[] colors = {Color.parseColor("#ff777777"), Color.parseColor("#ff777777")};
                    GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                    int red = Color.red(colors[0]);
                    int green = Color.green(colors[0]);
                    int blue = Color.blue(colors[0]);
                    int argb = Color.argb((int) topAlpha, red, green, blue);
                    colors[0] = argb;
                    topView.setBackground(drawable);
                } else {
                    int[] colors = {Color.parseColor("#ff777777"), Color.parseColor("#00000000")};
                    GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                    int red = Color.red(colors[0]);
                    int green = Color.green(colors[0]);
                    int blue = Color.blue(colors[0]);
                    int argb = Color.argb((int) topAlpha, red, green, blue);
                    colors[0] = argb;
                    topView.setBackground(drawable);
                }
            }
        });
        //设置adapter
        adapter = new ShiPinPlayAdapter();
        mRecyclerView.setIAdapter(adapter);
        //自定义分割线
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        //设置触摸隐藏键盘
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the soft keyboard whenever the comment list is touched; returning false
                // leaves the event to the list so it still scrolls.
                InputMethodManager inputMethodManager =
                        (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().
                        getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });
        itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            public float lastX;
            public float looseX;
            public RecyclerView.ViewHolder lastViewHolder;
            public boolean first = true;
            public float releaseTargetX = 0;

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int dragFlags = 0, swipeFlags = 0;
                if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                    dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                            | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    if (viewHolder.getAdapterPosition() == 1 || notMe(viewHolder)) {
                        swipeFlags = 0;
                    } else {
                        swipeFlags = ItemTouchHelper.START;
                    }
                }
                return makeMovementFlags(dragFlags, swipeFlags);
            }

            private boolean notMe(RecyclerView.ViewHolder viewHolder) {
                return itemData.getReplylist() == null
                        || itemData.getReplylist().size() <= 0
                        || !itemData.getReplylist().get(viewHolder.getAdapterPosition() - 2).getSendnameX().equals(SharePre.getString("name", ""));
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                int fromPosition = viewHolder.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
                    ShiPinEntity.ListBean listBean = itemData;
                    Collections.swap(listBean.getReplylist(), fromPosition, toPosition);
                    adapter.notifyItemMoved(fromPosition, toPosition);
                } else {
                    ShiPinEntity.ListBean listBean = itemData;
                    Collections.swap(listBean.getReplylist(), fromPosition, toPosition);
                    adapter.notifyItemMoved(fromPosition, toPosition);
                }
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                Log.e(TAG, "onSwiped: adapterPosition:" + viewHolder.getAdapterPosition());
                adapter.removeItem(viewHolder.getAdapterPosition() - 1);
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {//拖动状态
                    viewHolder.itemView.setBackgroundColor(Color.LTGRAY);//设置背景颜色
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
            }

            @Override
            public void onChildDraw(Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                lastViewHolder = viewHolder;
                if (!isCurrentlyActive && first) {
                    looseX = dX;
                    first = false;
                    Log.e(TAG, "onChildDraw: " + looseX);
                }
                if (dX == 0.0f) {
                    first = true;
                }
                if (!isCurrentlyActive) {
                    if (looseX < getMenuWidth() * 2) {
                        super.onChildDraw(canvas, recyclerView, viewHolder, dX / 2, dY / 2, actionState, isCurrentlyActive);
                        onSwiped(viewHolder, 0);
                        looseX = 0;
                    } else {
                        super.onChildDraw(canvas, recyclerView, viewHolder, dX / 2, dY / 2, actionState, isCurrentlyActive);
                    }
                } else {
                    super.onChildDraw(canvas, recyclerView, viewHolder, dX / 2, dY / 2, actionState, isCurrentlyActive);
                }
            }

            @Override
            public void onChildDrawOver(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                if (isCurrentlyActive) {
                    Paint paint = new Paint();
                    paint.setColor(Color.BLUE);
                    c.drawCircle(getScreenWidth() + dX, viewHolder.itemView.getY() + dY, 50, paint);
                }
                super.onChildDrawOver(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

            @Override
            public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
                return 2f;
            }

            @Override
            public float getSwipeVelocityThreshold(float defaultValue) {
                return 1.0f;
            }
        });
        //设置上拉加载更多方法
        mRecyclerView.setOnLoadMoreListener(this);
        //禁止下拉刷新
        mRecyclerView.setRefreshEnabled(false);
        //禁止自动加载更多
        mRecyclerView.setLoadMoreEnabled(false);
        // Only long press does work. The adapter calls onLongClick only for comments whose sender
        // name matches the stored user name, passing the current adapter position.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int itemPosition) {
                Log.e(TAG, "onItemClick: " + itemPosition);
            }

            @Override
            public void onLongClick(View view, final int position) {
                Log.e(TAG, "onLongClick: " + position);
                new AlertDialog(ShiPinPlayActivity.this).builder()
                        .setCancelable(false)
                        .setTitle("提示")
                        .setMsg("是否删除此条评论？")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Positions here are two ahead of reply indices, so reply position
                                // - 2 is sent as the reply id. After success, removeItem(position
                                // - 1) subtracts one more. For a long press at position 5 the
                                // request names reply 3 and index 3 is removed.
                                new NetUtils().setUrl(UrlPath.delZoneLogReplyUriPath)
                                        .setRequestCode(RequestCode.POST)
                                        .put("userid", SharePre.getLong("userid", 0))
                                        .put("logid", mData.get(ShiPinPlayActivity.this.position).getLogid())
                                        .put("replyid", mData.get(ShiPinPlayActivity.this.position).getReplylist().get(position - 2).getReplyid())
                                        .put("type", "6")
                                        .getData(new NetworkResult() {
                                            @Override
                                            public void sucess(Object netData) {
                                                // The comment is removed locally only after the
                                                // server accepts the deletion, and removeItem also
                                                // refreshes the comment count.
                                                adapter.removeItem(position - 1);
                                            }

                                            @Override
                                            public void failed(Object netData) {
                                                ToaShow.popupToast(ShiPinPlayActivity.this, "操作失败" + netData);
                                            }
                                        });
                            }
                        })
                        .setNegativeButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).show();
            }
        });
        // The video header is added as the list's header and bound at once, so the comment list
        // scrolls up over the full-screen video.
        RelativeLayout headerView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.shipin_video, null);
        mRecyclerView.addHeaderView(headerView);
        processHeaderView(headerView);
    }

    private void initListener() {
        mZan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The like request names the current user and this item's logid, with the same
                // "type" value "6" as the comment requests.
                new NetUtils().setUrl(UrlPath.addZoneLogLikeUriPath)
                        .setRequestCode(RequestCode.POST)
                        .put("userid", SharePre.getLong("userid", 0))
                        .put("logid", mData.get(position).getLogid())
                        .put("type", "6")
                        .getData(new NetworkResult() {
                            @Override
                            public void sucess(Object netData) {
                                // A response that reaches sucess is still checked: only code 0
                                // changes any state, and any other code leaves the button and
                                // count as they were.
                                Map<String, Object> data = (Map<String, Object>) netData;
                                int code = (int) data.get("code");
                                if (code == 0) {
                                    mData.get(position).setIsZan(1);
                                    // Disabling the button after a successful like stops a second
                                    // request from this screen, matching the state findById sets
                                    // for an item already liked.
                                    mZan.setEnabled(false);
                                    // Increments the count on the shared item, so 12 likes become
                                    // 13 and the header shows "13个赞".
                                    itemData.setLike(itemData.getLike() + 1);
                                    mData.get(position).setLike(itemData.getLike());
                                    zanAmount.setText(itemData.getLike() + "个赞");
                                    animateZan();
                                }
                            }

                            @Override
                            public void failed(Object netData) {
                                ToaShow.popupToast(ShiPinPlayActivity.this, "操作失败" + netData);
                            }
                        });
            }
        });
        mShang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the gift screen for the author's id, with a title built from the author's
                // name.
                ActGift.startContext(ShiPinPlayActivity.this, "给" + itemData.getSendname() + "打赏", 1, itemData.getSendid());
            }
        });
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Send starts disabled; the text watcher below enables it only while the input holds at
        // least one character.
        mSend.setEnabled(false);
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                // Passes the same touch event to the view with id editText2 as well.
                findViewById(R.id.editText2).onTouchEvent(event);
                // Focus is requested half a second after the touch rather than at once.
                v.postDelayed(new Runnable() {
                    public void run() {
                        mEditText.requestFocus();
                    }
                }, 500);
                // While the text has fewer than 4 lines the touch is reported as consumed, so the
                // EditText does not handle it itself. From 4 lines on it is passed through, and
                // the scrolling movement method set below can scroll the text.
                boolean b = mEditText.getLineCount() < 4;
                return b;
            }
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {//EditText的输入改变
                if (s.length() > 0) {
                    mSend.setEnabled(true);
                } else {
                    mSend.setEnabled(false);
                }
            }
        });
        // Lets the input scroll its own text when the content is taller than the field.
        mEditText.setMovementMethod(new ScrollingMovementMethod());
    }

    private void sendComment() {
        // The comment is trimmed before sending, so leading and trailing spaces never reach the
        // server.
        String replycontent = mEditText.getText().toString().trim();
        // Blocks a second send while a request is pending; both callbacks make the button
        // clickable again.
        mSend.setClickable(false);
        new NetUtils().setRequestCode(RequestCode.POST)
                .setUrl(UrlPath.addZoneLogReplyUriPath)
                .put("type", "6")
                .put("replycontent", replycontent)
                .put("logid", itemData.getLogid())
                .put("userid", SharePre.getLong("userid", 0))
                .getData(new NetworkResult() {
                    @Override
                    public void sucess(Object netData) {
                        mSend.setClickable(true);
                        Map<String, Object> map = (Map<String, Object>) netData;
                        // The response's replylist is read as a list of maps, and only its first
                        // entry becomes a new comment. With an empty list, nothing is inserted but
                        // the input is still cleared and the count is redrawn.
                        List<Map<String, Object>> replyList = (List<Map<String, Object>>) map.get("replylist");
                        List<ShiPinEntity.ListBean.ReplylistBean> newData = new ArrayList<>();
                        if (replyList.size() > 0) {
                            Map<String, Object> reply = replyList.get(0);
                            ShiPinEntity.ListBean.ReplylistBean replyBean = new ShiPinEntity.ListBean.ReplylistBean();
                            replyBean.setContentX((String) reply.get("content"));
                            replyBean.setPhotoX((String) reply.get("photo"));
                            // replyid and sendid are cast straight to int, so the response map
                            // must hold them as Integer values.
                            replyBean.setReplyid((int) reply.get("replyid"));
                            replyBean.setSendidX((int) reply.get("sendid"));
                            replyBean.setSendnameX((String) reply.get("sendname"));
                            replyBean.setStimeX((String) reply.get("stime"));
                            newData.add(replyBean);
                        }
                        InputMethodManager inputMethodManager =
                                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The keyboard is closed and the input cleared only on success; on failure
                        // the typed text stays for another try.
                        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().
                                getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        mEditText.setText("");
                        // Inserting at index 0 puts the new comment first, and
                        // notifyItemRangeInserted(0, n) marks those same inner adapter positions
                        // as new.
                        itemData.getReplylist().addAll(0, newData);
                        adapter.notifyItemRangeInserted(0, newData.size());
                        // The count is the list size after the insert, so 7 comments become
                        // "8条评论".
                        commentAmount.setText(itemData.getReplylist().size() + "条评论");
                    }

                    @Override
                    public void failed(Object netData) {
                        mSend.setClickable(true);
                        ToaShow.popupToast(ShiPinPlayActivity.this, String.valueOf(netData));
                    }
                });
    }

    private void findById() {
        // Requires position to be set already; an index outside mData throws here before any view
        // is bound.
        itemData = mData.get(position);
        mRecyclerView = (IRecyclerView) findViewById(R.id.recyclerView);
        mBack = (RelativeLayout) findViewById(R.id.back);
        mZan = (ImageView) findViewById(R.id.zan);
        mShang = (ImageView) findViewById(R.id.shang);
        topView = findViewById(R.id.topView);
        bottomView = findViewById(R.id.bottomView);
        mInputLayout = (LinearLayout) findViewById(R.id.inputLayout);
        mEditText = (EditText) findViewById(R.id.editText);
        mSend = (TextView) findViewById(R.id.send);
        mSceneRoot = (RelativeLayout) findViewById(R.id.sceneRoot);
        // Both scenes use mSceneRoot; whichever is entered replaces its content.
        sceneNon = Scene.getSceneForLayout(mSceneRoot, R.layout.weiguanzhu, this);
        sceneQui = Scene.getSceneForLayout(mSceneRoot, R.layout.guanzhu, this);
        // The not-followed badge is shown only when the author is not followed and is not the
        // signed-in user; the author's own items always show the followed scene.
        if (itemData.getFocused() == 0 && itemData.getSendid() != SharePre.getLong("userid", 0)) {
            TransitionManager.go(sceneNon);
        } else {
            TransitionManager.go(sceneQui);
        }
        // These views belong to the scene just entered, so they can only be found after
        // TransitionManager.go has put that layout into the root.
        mGuanZhuBg = (TextView) findViewById(R.id.background);
        mGuanzhuIcon = (ImageView) findViewById(R.id.icon);
        ImageLoader.getInstance().displayImage(itemData.getPhoto(), mGuanzhuIcon, ImageSetting.setRoundImage());
        // The like button's image and enabled state come from the shared item's isZan flag, so an
        // item already liked cannot be liked again here.
        if (mData.get(position).getIsZan() == 1) {
            mZan.setImageResource(R.drawable.qz_zan_true);
            mZan.setEnabled(false);
        } else {
            mZan.setImageResource(R.drawable.qz_zan_false);
            mZan.setEnabled(true);
        }
        // The tip button is hidden when the author's name equals the stored user name, so users do
        // not see the option to tip their own posts.
        if (itemData.getSendname().equals(SharePre.getString("name", ""))) {
            mShang.setVisibility(View.GONE);
        }
        initSceneListener();
    }

    private void initSceneListener() {
        mSceneRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When focused is 0 this sends a follow request; otherwise it opens the author's
                // profile, unless the author is the current user.
                if (itemData.getFocused() == 0) {
                    NetWorkPre setUserFriend = new NetWorkPre();
                    setUserFriend.actionEntity.paramsCode = ParamsCode.POST;
                    setUserFriend.actionEntity.urlPath = UrlPath.setUserFriendUriPath;
                    setUserFriend.actionEntity.paramMap.put(UrlPath.userid,
                            getSharedPreferences("info", MODE_PRIVATE).getLong(UrlPath.userid, 0));
                    setUserFriend.actionEntity.paramMap.put("friendid",
                            itemData.getSendid());
                    // "state" "1" asks to follow the author; the request does not set a follow
                    // state itself.
                    setUserFriend.actionEntity.paramMap.put("state", "1");
                    setUserFriend.actionEntity.show();
                    PresenterManager.getInstance().onAction(setUserFriend, new IActionChange() {
                        @Override
                        public void onAction(StautsCode stautsCode, Object data) {
                            if (stautsCode == StautsCode.SUCCEED) {
                                // Success only sends the attention broadcast. The receiver
                                // registered in registReceiver then updates itemData.focused and
                                // switches the scene, so the badge changes through the same path
                                // as changes made elsewhere.
                                Util.sendAttentionBroadCast(ShiPinPlayActivity.this, itemData.getSendid(), true);
                            } else {
                                Toast.makeText(ShiPinPlayActivity.this, "关注失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else if (itemData.getSendid() != SharePre.getLong("userid", 0)) {
                    ActInfoSimple.start(ShiPinPlayActivity.this, itemData.getSendname(), itemData.getSendid());
                }
            }
        });
    }

    /**
     * Returns the default display height in pixels as reported by WindowManager, using the
     * deprecated Display getter.
     */
    private int getScreenHeight() {
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        @SuppressWarnings("deprecation")
        int screenHeight = manager.getDefaultDisplay().getHeight();
        return screenHeight;
    }

    private int getScreenWidth() {
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        @SuppressWarnings("deprecation")
        int screenWidth = manager.getDefaultDisplay().getWidth();
        return screenWidth;
    }

    /**
     * Grows the like icon to twice its size around its center in 200 ms. When that ends it sets
     * the liked image and rocks it between -15 and 15 degrees, one 80 ms pass plus 4 reversing
     * repeats, 400 ms in all.
     */
    private void animateZan() {
        ScaleAnimation scaleAnimation = new ScaleAnimation(
                1.0f, 2.0f, 1.0f, 2.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        scaleAnimation.setInterpolator(new DecelerateInterpolator());
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mZan.setImageResource(R.drawable.qz_zan_true);

                RotateAnimation animation1 = new RotateAnimation(-15, 15,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                animation1.setRepeatMode(Animation.REVERSE);
                animation1.setRepeatCount(4);
                animation1.setDuration(80);
                // The rotation is attached and started directly, so it takes over from the
                // finished scale animation.
                mZan.setAnimation(animation1);
                animation1.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mZan.startAnimation(scaleAnimation);
        scaleAnimation.start();
    }

    private void processHeaderView(RelativeLayout headerView) {
        // The header fills the list's width and height, and the video below it is given the full
        // screen height, so the video covers the first screen.
        headerView.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        mVideoView = (VideoView) headerView.findViewById(R.id.videoView);
        mVideoView.setLayoutParams(new RelativeLayout.LayoutParams(-1, screenHeight));
        mTitle = (TextView) headerView.findViewById(R.id.title);
        mTitle.setText(mData.get(position).getTitle());
        mTime = (TextView) headerView.findViewById(R.id.time);
        mTime.setText(mData.get(position).getStime());
        zanAmount = (TextView) headerView.findViewById(R.id.zanAmount);
        commentAmount = (TextView) headerView.findViewById(R.id.commentAmount);
        zanAmount.setText(itemData.getLike() + "个赞");
        commentAmount.setText(itemData.getReplylist().size() + "条评论");

        try {
            // The video path is the second file of the item. If filelist has fewer than two
            // entries, or the call throws for any other reason, the error is printed and no video
            // is set.
            mVideoView.setVideoPath(mData.get(position).getFilelist().get(1).getNewFileName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            float downX = 0.0f;
            float downY = 0.0f;
            float upX = 0.0f;
            float upY = 0.0f;
            // A swipe shorter than 50 px on its main axis is ignored.
            private float minGap = 50;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                switch (action) {
                    // Returning true on ACTION_DOWN keeps later events of the same gesture coming
                    // to this listener.
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        upX = event.getX();
                        upY = event.getY();
                        //1.获得X、Y轴坐标差值
                        float gapX = Math.abs(upX - downX);
                        float gapY = Math.abs(upY - downY);
                        // The axis with the larger distance decides the swipe type. Only a
                        // horizontal move of at least 50 px to the right closes the screen: down
                        // at x = 100 and up at x = 260 with little vertical change finishes the
                        // activity.
                        if (gapX > gapY) {//是左右滑动
                            //2.判断位移是否足够，大于最小距离自定义距离
                            if (gapX < minGap) {
                                return false;
                            }
                            if (upX >= downX) {//右滑，结束此界面
                                onBackPressed();
                            }
                        } else {//是上下滑
                            //2.判断位移是否足够，大于最小距离自定义距离
                            if (gapY < minGap) {
                                return false;
                            }
                        }
                        break;
                }
                // Gestures that are not cut short above are reported as handled, including short
                // taps that end in ACTION_MOVE or other actions.
                return true;
            }
        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The video restarts when it ends and keeps the screen awake while it plays.
                mp.setScreenOnWhilePlaying(true);
                mp.setLooping(true);
                mp.start();
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });
    }

    private void getMyIntent() {
        Intent intent = getIntent();
        // Only the "position" extra is read; without it position stays 0 and the first item of
        // mData is shown.
        if (intent != null) {
            position = intent.getIntExtra("position", 0);
        }
    }

    /**
     * Load-more is switched off in setupRecyclerView and the footer already shows the end status,
     * so this callback has no work to do.
     */
    @Override
    public void onLoadMore() {

    }

    /**
     * Only stores "videoUrl", which this activity never reads, so a launch through this overload
     * shows the item at index 0.
     */
    public static void startActivity(Context context, String videoUrl) {
        Intent intent = new Intent(context, ShiPinPlayActivity.class);
        intent.putExtra("videoUrl", videoUrl);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, int position) {
        Intent intent = new Intent(context, ShiPinPlayActivity.class);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    /**
     * Each startActivity(Intent) call made on this activity passes through here. It adds
     * FLAG_ACTIVITY_NEW_TASK and plays the slide-in-from-right animation.
     */
    public void startActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        super.startActivity(intent);
        overridePendingTransition(R.anim.act_dync_in_from_right, R.anim.act_dync_out_to_left);
    }

    /**
     * Used by the back button, the back view and the right swipe on the video. finish() is called
     * before overridePendingTransition so the reverse slide applies to this closing.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.act_dync_in_from_left, R.anim.act_dync_out_to_right);
    }

    private float getMenuWidth() {
        return -300.0F;
    }

    // 评论条目的点击与长按回调
    public static interface OnItemClickListener {
        public void onItemClick(View view, int position);

        public void onLongClick(View view, int position);
    }

    /**
     * Binds the item's replies as comment rows; getItemCount reads replylist directly, so it must
     * not be null once the adapter is attached.
     */
    private class ShiPinPlayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private OnItemClickListener listener;

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Log.e(TAG, "onCreateViewHolder: ");
            View view = LayoutInflater.from(ShiPinPlayActivity.this).inflate(R.layout.item_reply, parent, false);
            return new CommentHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            Log.e(TAG, "onBindViewHolder: ");
            if (holder instanceof CommentHolder) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(v, position);
                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Long press is passed on only for comments whose sender name matches the
                        // stored user name; returning false leaves the event unconsumed.
                        if (itemData.getReplylist().get(holder.getAdapterPosition() - 2).getSendnameX().equals(SharePre.getString("name", ""))) {
                            listener.onLongClick(v, holder.getAdapterPosition());
                        }
                        return false;
                    }
                });
                if (itemData.getReplylist() != null && itemData.getReplylist().size() > 0) {
                    // Here the bind position is used as the reply index with no offset.
                    ShiPinEntity.ListBean.ReplylistBean data = itemData.getReplylist().get(position);
                    ImageLoader.getInstance().displayImage(data.getPhotoX(), ((CommentHolder) holder).mIcon, ImageSetting.setRoundImage());
                    ((CommentHolder) holder).mUsername.setText(data.getSendnameX());
                    // Turns the comment's send time, in "yyyy-MM-dd HH:mm:ss" form, into the text
                    // DataTimer.getMistiming produces for the time label.
                    String mistiming = DataTimer.getMistiming(data.getStimeX(), "yyyy-MM-dd HH:mm:ss");
                    ((CommentHolder) holder).mTime.setText(mistiming);
                    ((CommentHolder) holder).mContent.setText(data.getContentX());
                }
            }
        }

        @Override
        public int getItemCount() {
            return itemData.getReplylist().size();
        }

        /**
         * Expects a position one ahead of the reply index, as the delete callback passes.
         * removeItem(4) removes reply 3 and notifies row 3.
         */
        public void removeItem(int position) {
            Log.e(TAG, "removeItem: " + itemData.getReplylist().toString());
            itemData.getReplylist().remove(position - 1);
            Log.e(TAG, "removeItem: after:" + itemData.getReplylist().toString());
            adapter.notifyItemRemoved(position - 1);
            // The comment count is redrawn from the list size after the removal.
            commentAmount.setText(itemData.getReplylist().size() + "条评论");
        }
    }

    private class CommentHolder extends RecyclerView.ViewHolder {
        private final ImageView mIcon;
        private final TextView mUsername;
        private final TextView mContent;
        private final TextView mTime;
        private final TextView mRightMenu;

        public CommentHolder(View itemView) {
            super(itemView);
            mIcon = (ImageView) itemView.findViewById(R.id.icon);
            mUsername = (TextView) itemView.findViewById(R.id.username);
            mTime = (TextView) itemView.findViewById(R.id.time);
            mContent = (TextView) itemView.findViewById(R.id.content);
            mRightMenu = (TextView) itemView.findViewById(R.id.rightMenu);
        }
    }
}
