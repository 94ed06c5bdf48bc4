/*
 * Plays one video from the shared list ShiPinSpaceFragment.mDataSpace, picked by the "position"
 * intent extra, with that entry's replies listed below it in an IRecyclerView whose header holds a
 * full-screen VideoView. onCreate reads the extra, binds the views and the entry (itemData),
 * measures the screen, and only then builds the list and listeners, because each of those later
 * steps reads position, itemData or screenHeight. As the header scrolls off, a scroll listener
 * slides the bottom input bar up and darkens the top bar. Likes, new replies and reply deletions
 * go out as NetUtils POST requests, and their success callbacks edit itemData's reply list and the
 * counter texts in the header.
 */
package com.qx.fchj150301.willingox.views.acts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.transition.Scene;
import android.transition.TransitionManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.ShiPinEntity;
import com.qx.fchj150301.willingox.tools.DataTimer;
import com.qx.fchj150301.willingox.tools.ImageSetting;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.code.RequestCode;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.ui.AlertDialog;
import com.qx.fchj150301.willingox.ui.custorviews.LoadMoreFooterView;
import com.qx.fchj150301.willingox.utils.ScreenUtil;
import com.qx.fchj150301.willingox.views.fgmt.ShiPinSpaceFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Activity showing the video and its reply list; the load-more callback is wired up, but load-more
 * itself is switched off in setupRecyclerView.
 */
public class ShiPinPlaySpaceActivity extends AppCompatActivity implements OnLoadMoreListener {
    boolean isNoticed=false;
    private VideoView mVideoView;
    private RelativeLayout mBack;
    private ImageView mZan;
    private ImageView mShang;
    private View topView;
    private LinearLayoutManager layoutmanager;
    private LoadMoreFooterView loadMoreFooterView;
    private View mNoData;
    private IRecyclerView mRecyclerView;
    private ShiPinPlayAdapter adapter;
    /**
     * Index into ShiPinSpaceFragment.mDataSpace, taken from the "position" extra (0 when absent);
     * every lookup of the shown entry uses it.
     */
    private int position;
    private TextView mTitle;
    private TextView mTime;
    private TextView mSend;
    private static final String TAG = "ShiPinPlayActivity";

    private RelativeLayout mSceneRoot;
    private Scene sceneQui;
    private Scene sceneNon;
    private TextView mGuanZhuBg;
    private ImageView mGuanzhuIcon;
    private TextView zanAmount;
    private TextView commentAmount;
    private View bottomView;
    private LinearLayout mInputLayout;
    private EditText mEditText;
    /**
     * Y the bottom bar takes while the list is unscrolled; the scroll listener adds a negative
     * offset to it, up to minus the bar's height.
     */
    private float commentLayoutStartY;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Entry object fetched from the shared list at position, so reply-list edits made through it
     * also show through mDataSpace.get(position).
     */
    private ShiPinEntity.ListBean itemData;
    private float touchX;
    private int keyboardHeightInPx;
    private int screenHeight;
    private int statusBarHeight;
    private BroadcastReceiver receiver;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shi_pin_play);
        // Must run before findById, which reads itemData at the index this sets.
        getMyIntent();
        findById();
        screenHeight = getScreenHeight();
        statusBarHeight = ScreenUtil.getStatusBarHeight(this);
        mNoData = LayoutInflater.from(ShiPinPlaySpaceActivity.this).inflate(R.layout.empty_view, null);
        //bottomView开始位置Y坐标
        commentLayoutStartY = screenHeight ;
        setupRecyclerView();
        initListener();
    }

    private void setupRecyclerView() {

        mRecyclerView.setLayoutManager(layoutmanager = new LinearLayoutManager(this));
        loadMoreFooterView = (LoadMoreFooterView) mRecyclerView.getLoadMoreFooterView();
        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END,"暂无更多评论");

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Header container Y goes negative as the list scrolls up; it is clamped to minus
                // the bar height so the bar rises at most its own height.
                float headerContainerY = mRecyclerView.getHeaderContainer().getY();
                float bottomViewNewY = 0;
                if (headerContainerY<-bottomView.getHeight()){
                    bottomViewNewY=-bottomView.getHeight();
                }else {
                    bottomViewNewY=headerContainerY;
                }

                // Example: with a 120 px bar, header at -50 puts the bar at screenHeight-50;
                // header at -400 is clamped to -120, so the bar rests fully in view at
                // screenHeight-120.
                bottomView.setY( commentLayoutStartY+bottomViewNewY );


                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
                // The list's bottom margin tracks how far the bar has risen, so the last rows are
                // not drawn under the bar.
                layoutParams.bottomMargin=Math.abs((int) (bottomViewNewY));
                recyclerView.setLayoutParams(layoutParams);
                // Fraction scrolled = |header Y| / (screen height minus 50dp), capped at 1.
                // Example: screenHeight 2000 and 50dp = 150 px gives 1850; header at -925 gives
                // 0.5, so newAlpha is 127.5.
                float whichAlpha =Math.abs(headerContainerY*1f/(screenHeight-TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, ShiPinPlaySpaceActivity.this.getResources().getDisplayMetrics())));
                if (whichAlpha>1){
                    whichAlpha=1;
                }
                float newAlpha =255*whichAlpha;
                // At full scroll both gradient stops are opaque grey; before that the gradient
                // runs from grey at the top to fully transparent.
                if (whichAlpha==1){
                    int[] colors={Color.parseColor("#ff777777"),Color.parseColor("#ff777777")};
                    int alpha=colors[0];
                    GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                    colors[0]=Color.argb((int) newAlpha,Color.red(alpha),Color.green(alpha),Color.blue(alpha));
                    topView.setBackground(gradientDrawable);
                }else {
                    int[] colors={Color.parseColor("#ff777777"),Color.parseColor("#00000000")};
                    int alpha=colors[0];
                    GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
                    colors[0]=Color.argb((int) newAlpha,Color.red(alpha),Color.green(alpha),Color.blue(alpha));
                    topView.setBackground(gradientDrawable);
                }

            }

        });


        mRecyclerView.setIAdapter(adapter = new ShiPinPlayAdapter());
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Any touch on the list hides the soft keyboard; returning false leaves the touch to the
        // list so it still scrolls.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //隐藏键盘
                (((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))).hideSoftInputFromWindow(ShiPinPlaySpaceActivity.this
                        .getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });
        // Callback for row swipe and drag; the fields below carry state between onChildDraw frames
        // of one gesture.
        itemTouchHelper = new ItemTouchHelper( new ItemTouchHelper.Callback() {

            public float looseX;
            public float releaseTargetX=0;
            public float lastX;
            public boolean first=true;
            public ViewHolder lastViewHolder;

            @Override
            public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
                int dragFlags=0;
                int swipeFlags=0;
                if (recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager){
                    //网格型
                    dragFlags=ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                }else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager){
                    //线性
                    if (viewHolder.getAdapterPosition()==1||notMe(viewHolder)){
                        //第一条数据不能滑,  不是我发的的评论不能滑
                    }else {
                        swipeFlags =ItemTouchHelper.START  ;
                    }
                }
                return makeMovementFlags(dragFlags, swipeFlags);
            }

            private boolean notMe(ViewHolder viewHolder) {
                // True when there are no replies or when the reply's sender name differs from the
                // "name" preference. Example: adapter position 3 checks reply index 1.
                return itemData.getReplylist()==null||itemData.getReplylist().size()<=0||!itemData.getReplylist().get(viewHolder.getAdapterPosition() - 2).getSendnameX().equals(SharePre.getString("name", ""));
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, ViewHolder viewHolder, ViewHolder target) {
                int fromPosition = viewHolder.getAdapterPosition();//得到拖动ViewHolder的position
                int toPosition = target.getAdapterPosition();//得到目标ViewHolder的position

                // Swaps reply entries at the raw adapter positions, without the offset of 2 used
                // elsewhere.
                Collections.swap(itemData.getReplylist(), fromPosition, toPosition);
                adapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public void onSwiped(ViewHolder viewHolder, int direction) {
                //用户不再触摸此item 后调用此方法
                Log.e("ShiPinPlayActivity", "onSwiped: adapterPosition:"+viewHolder.getAdapterPosition());
                // removeItem subtracts one more, so the removed reply index is adapter position
                // minus 2. Example: adapter position 3 calls removeItem(2), which removes reply 1.
                adapter.removeItem(viewHolder.getAdapterPosition()-1);

            }



            @Override
            public void onSelectedChanged(ViewHolder viewHolder, int actionState) {
                super.onSelectedChanged(viewHolder, actionState);
                if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                    viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
                }
            }

            @Override
            public void clearView(RecyclerView recyclerView, ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);

            }

            @Override
            public float getSwipeThreshold(ViewHolder viewHolder) {
                // The threshold is a fraction of the row width; 2 means the row would have to
                // travel twice its width, so the drag distance alone never commits a swipe.
                return 2f;
            }

            @Override
            public float getSwipeVelocityThreshold(float defaultValue) {
                //设置手指要达到的速度 才开始自动 执行滑动动画
                return 1;
            }

            // Records dX at the first frame after the finger lifts as looseX; a frame with dX 0
            // re-arms that capture for the next gesture.
            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                lastViewHolder = viewHolder;
                if (!isCurrentlyActive&&first){
                    looseX =dX;
                    first=!first;
                    Log.e("ShiPinPlayActivity", "onChildDraw: "+looseX);
                }
                if (dX==0){
                    first=true;
                }

                if (!isCurrentlyActive){
                    // getMenuWidth()*2 is -600, so a release more than 600 px to the left deletes
                    // the row by calling onSwiped directly. Resetting looseX to 0 stops the
                    // following frames from deleting again. Example: release at -700 deletes;
                    // release at -400 lets the row settle back.
                    if (looseX <getMenuWidth()*2){
                        //滑到边缘了
                        super.onChildDraw(c, recyclerView, viewHolder, dX/2, dY/2, actionState, isCurrentlyActive);
                        onSwiped(viewHolder,0);
                        looseX = 0;
                    }else {
                        super.onChildDraw(c, recyclerView, viewHolder, dX/2, dY/2, actionState, isCurrentlyActive);
                    }
                }else {
                    super.onChildDraw(c, recyclerView, viewHolder, dX/2, dY/2, actionState, isCurrentlyActive);
                }
            }

            @Override
            public void onChildDrawOver(Canvas c, RecyclerView recyclerView, ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                // While the finger is down, draws a blue circle of radius 50 at x = screen width +
                // dX, level with the row's top. Example: width 1080 and dX -200 put it at x 880.
                if (isCurrentlyActive){
                    Paint paint = new Paint();
                    paint.setColor(Color.BLUE);
                    c.drawCircle(getScreenWidth()+dX,viewHolder.itemView.getY()+dY,50,paint);
                }
                super.onChildDrawOver(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

        });

        // Pull-to-refresh and load-more are both switched off, so the footer only shows the fixed
        // "no more comments" status set above.
        mRecyclerView.setOnLoadMoreListener(this);
        mRecyclerView.setRefreshEnabled(false);
        mRecyclerView.setLoadMoreEnabled(false);

        adapter.setOnItemClickListener(new ShiPinPlaySpaceActivity.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.e(TAG, "onItemClick: "+position);
            }

            @Override
            public void onLongClick(View view, final int position) {
                Log.e(TAG, "onLongClick: "+position);
                // Confirmation dialog for deleting one's own reply; the adapter calls this only
                // when the reply's sender matches the "name" preference.
                new AlertDialog(ShiPinPlaySpaceActivity.this).builder().setCancelable(false).setTitle("提示")
                        .setMsg("是否删除此条评论？")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v1) {
                                new NetUtils().setUrl(UrlPath.delZoneLogReplyUriPath)
                                        .setRequestCode(RequestCode.POST)
                                        .put("userid", SharePre.getLong("userid", 0))
                                        .put("logid", ShiPinSpaceFragment.mDataSpace.get(ShiPinPlaySpaceActivity.this.position).getLogid())
                                        .put("replyid", ShiPinSpaceFragment.mDataSpace.get(ShiPinPlaySpaceActivity.this.position).getReplylist().get(position-2).getReplyid())
                                        .put("type", "6")
                                        .getData(new NetworkResult() {
                                            @Override
                                            public void sucess(Object o) {
                                                adapter.removeItem(position-1);

                                            }

                                            @Override
                                            public void failed(Object o) {
                                                ToaShow.popupToast(ShiPinPlaySpaceActivity.this,"操作失败"+o);
                                            }
                                        });
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();

            }

        });

        //给RecyclerView.Adapter增加header
        RelativeLayout headerView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.shipin_video, null);

        // The header must be added before processHeaderView, which fills in its video, title, time
        // and counters.
        mRecyclerView.addHeaderView(headerView);
        processHeaderView(headerView);

    }

    private void initListener() {
        //赞
        mZan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the like for the shown entry. On response code 0 it marks the entry liked,
                // bumps the like count, copies that count to the shared entry, updates the text
                // and plays the like animation; any other code changes nothing.
                new NetUtils().setUrl(UrlPath.addZoneLogLikeUriPath)
                        .setRequestCode(RequestCode.POST)
                        .put("userid", SharePre.getLong("userid", 0))
                        .put("logid", ShiPinSpaceFragment.mDataSpace.get(position).getLogid())
                        .put("type", "6")
                        .getData(new NetworkResult() {
                            @Override
                            public void sucess(Object o) {
                                int code = (int) ((Map) o).get("code");
                                if (code == 0) {

                                    ShiPinSpaceFragment.mDataSpace.get(position).setIsZan(1);
                                    itemData.setLike(itemData.getLike()+1);
                                    ShiPinSpaceFragment.mDataSpace.get(position).setLike(itemData.getLike());
                                    zanAmount.setText(itemData.getLike()+"个赞");
                                    animateZan();
                                }
                            }

                            @Override
                            public void failed(Object o) {
                                ToaShow.popupToast(ShiPinPlaySpaceActivity.this,"操作失败"+o);
                            }
                        });
            }
        });
        mShang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the gift screen titled for the poster, passing the poster's sender id;
                // mShang is hidden in findById.
                ActGift.startContext(ShiPinPlaySpaceActivity.this,"给"+itemData.getSendname()+"打赏",1,itemData.getSendid());
            }
        });

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Send starts disabled and afterTextChanged enables it only while the field is non-empty;
        // whitespace-only text still enables it, and sendComment trims it to an empty string.
        mSend.setEnabled(false);

        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        // Forwards the touch to the view with id editText2 and requests focus after 500 ms.
        // Consuming the event while the text has fewer than 4 lines keeps the EditText's own
        // handling off; from 4 lines on it gets the touch and scrolls.
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                findViewById(R.id.editText2).onTouchEvent(event);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mEditText.requestFocus();
                    }
                }, 500);
                return mEditText.getLineCount() < 4;
            }
        });

        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    mSend.setEnabled(true);

                } else {
                    mSend.setEnabled(false);
                }
            }
        });
        // Lets text longer than the field's height scroll inside it, which the 4-line touch rule
        // relies on.
        mEditText.setMovementMethod(new ScrollingMovementMethod());

    }

    private void sendComment() {
        String content = mEditText.getText().toString().trim();
        // Blocks repeat taps while the request is in flight; both callbacks restore clickability.
        mSend.setClickable(false);
        new NetUtils().setRequestCode(RequestCode.POST).setUrl(UrlPath.addZoneLogReplyUriPath)
                .put("type", "6")
                .put("replycontent", content)
                .put("logid", itemData.getLogid())
                .put("userid", SharePre.getLong("userid", 0))
                .getData(new NetworkResult() {
                    @Override
                    public void sucess(Object o) {

                        mSend.setClickable(true);

                        // Only the first element of the response's "replylist" is turned into a
                        // bean; an empty list inserts nothing, though the field is still cleared
                        // and the count is still refreshed.
                        List list = (List) (((Map) o).get("replylist"));
                        List<ShiPinEntity.ListBean.ReplylistBean> replylistBeans = new ArrayList<>();
                        if (list.size() > 0) {
                            Map map = (Map) list.get(0);
                            ShiPinEntity.ListBean.ReplylistBean bean = new ShiPinEntity.ListBean.ReplylistBean();
                            bean.setContentX((String) map.get("content"));
                            bean.setPhotoX((String) map.get("photo"));
                            bean.setReplyid((Integer) map.get("replyid"));
                            bean.setSendidX((Integer) map.get("sendid"));
                            bean.setSendnameX((String) map.get("sendname"));
                            bean.setStimeX((String) map.get("stime"));
                            replylistBeans.add(bean);
                        }
                        (((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))).hideSoftInputFromWindow(ShiPinPlaySpaceActivity.this
                                        .getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                        mEditText.setText("");
                        // The new reply goes to index 0 of the entry's reply list, and the adapter
                        // is told about an insert at position 0.
                        itemData.getReplylist().addAll(0, replylistBeans);
                        adapter.notifyItemRangeInserted(0, replylistBeans.size());
                        commentAmount.setText(itemData.getReplylist().size() + "条评论");
                    }

                    @Override
                    public void failed(Object o) {
                        mSend.setClickable(true);
                        ToaShow.popupToast(ShiPinPlaySpaceActivity.this, String.valueOf(o));
                    }
                });
    }

    private void findById() {
        // Reads the shared entry at position, which getMyIntent must already have set.
        itemData = ShiPinSpaceFragment.mDataSpace.get(position);
        mRecyclerView = (IRecyclerView) findViewById(R.id.recyclerView);
        mBack = (RelativeLayout) findViewById(R.id.back);
        mZan = (ImageView) findViewById(R.id.zan);
        mZan.setVisibility(View.GONE);
        mShang = (ImageView) findViewById(R.id.shang);

        topView = (View) findViewById(R.id.topView);
        bottomView = (View) findViewById(R.id.bottomView);
        mInputLayout = (LinearLayout) findViewById(R.id.inputLayout);
        mEditText = (EditText) findViewById(R.id.editText);
        mSend = (TextView) findViewById(R.id.send);
        mSceneRoot = (RelativeLayout) findViewById(R.id.sceneRoot);
        sceneNon = Scene.getSceneForLayout(mSceneRoot, R.layout.weiguanzhu, this);
        sceneQui = Scene.getSceneForLayout(mSceneRoot, R.layout.guanzhu, this);
        // Shows the guanzhu layout inside sceneRoot first, so the background and icon lookups
        // below find that scene's views.
        TransitionManager.go(sceneQui);
        mGuanZhuBg = (TextView) findViewById(R.id.background);
        mGuanzhuIcon = (ImageView) findViewById(R.id.icon);
        // Loads the stored "photo" preference into the icon as a round image.
        ImageLoader.getInstance().displayImage(SharePre.getString("photo", ""),mGuanzhuIcon, ImageSetting.setRoundImage());
        mShang.setVisibility(View.GONE);

    }

    /**
     * Height of the default display in pixels; used as the video's height and as the bottom bar's
     * start Y.
     */
    private int getScreenHeight() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int height = display.getHeight();

        return height;
    }

    private int getScreenWidth() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = display.getWidth();

        return width;
    }


    /**
     * Scales the like icon from 1x to 2x about its centre over 200 ms, then switches it to the
     * liked drawable and rocks it between -15 and 15 degrees, 80 ms per swing with repeat count 4
     * in reverse mode, five swings (400 ms) in all.
     */
    private void animateZan() {
        ScaleAnimation animation = new ScaleAnimation(1f, 2, 1f, 2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mZan.setImageResource(R.drawable.qz_zan_true);
                RotateAnimation rotate = new RotateAnimation(-15f, 15f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotate.setRepeatMode(Animation.REVERSE);
                rotate.setRepeatCount(4);
                rotate.setDuration(80);
                mZan.setAnimation(rotate);
                rotate.start();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mZan.startAnimation(animation);

        animation.start();

    }

    @Override
    public void onLoadMore() {

    }


    /**
     * Adapter over itemData's reply list; onBindViewHolder indexes replies by its own position,
     * while the click paths subtract 2 from holder.getAdapterPosition().
     */
    private class ShiPinPlayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ShiPinPlaySpaceActivity.OnItemClickListener listener;

        public void setOnItemClickListener(ShiPinPlaySpaceActivity.OnItemClickListener l) {
            listener = l;

        }


        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

            Log.e(TAG, "onCreateViewHolder: ");
            View itemView = LayoutInflater.from(ShiPinPlaySpaceActivity.this).inflate(R.layout.item_reply, viewGroup, false);
            return new ShiPinPlaySpaceActivity.CommentHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            Log.e(TAG, "onBindViewHolder: ");
            if (holder instanceof ShiPinPlaySpaceActivity.CommentHolder) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(v, position);

                    }
                });
                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Only a reply whose sender name matches the "name" preference reaches the
                        // listener; returning false leaves the long press unconsumed.
                        if (itemData.getReplylist().get(holder.getAdapterPosition() - 2).getSendnameX().equals(SharePre.getString("name", ""))) {
                            listener.onLongClick(v,holder.getAdapterPosition());
                        }
                        return false;
                    }
                });
                // With no replies it returns after attaching the click listeners, leaving the
                // row's views unfilled.
                if (itemData.getReplylist() == null || itemData.getReplylist().size() <= 0) {
                    return;
                }
                ShiPinEntity.ListBean.ReplylistBean bean = itemData.getReplylist().get(position);
                ImageLoader.getInstance().displayImage(bean.getPhotoX(), ((CommentHolder) holder).mIcon, ImageSetting.setRoundImage());
                ((CommentHolder) holder).mUsername.setText(bean.getSendnameX());
                // Turns the reply's "yyyy-MM-dd HH:mm:ss" timestamp into an elapsed-time string
                // through DataTimer.
                String timing = DataTimer.getMistiming(bean.getStimeX(), "yyyy-MM-dd HH:mm:ss");
                ((CommentHolder) holder).mTime.setText(timing);
                ((CommentHolder) holder).mContent.setText(bean.getContentX());
            }
        }




        @Override
        public int getItemCount() {

            return itemData.getReplylist().size();

        }

        /**
         * Takes the reply index plus one: both the removal and the notify use position-1. Example:
         * removeItem(3) removes reply 2 and refreshes the comment count.
         */
        public void removeItem(final int position) {
            Log.e(TAG, "removeItem: "+itemData.getReplylist().toString() );
            itemData.getReplylist().remove(position-1);
            Log.e(TAG, "removeItem: after:"+itemData.getReplylist().toString() );

            adapter.notifyItemRemoved(position - 1);
            commentAmount.setText(itemData.getReplylist().size() + "条评论");
        }

    }

    /**
     * Holds one reply row's avatar, name, time, content and right-menu views, looked up once when
     * the row is created.
     */
    private class CommentHolder extends RecyclerView.ViewHolder {

        private ImageView mIcon;
        private TextView mUsername;
        private TextView mTime;
        private TextView mContent;
        private TextView mRightMenu;

        public CommentHolder(@NonNull View itemView) {
            super(itemView);
            mIcon = itemView.findViewById(R.id.icon);
            mUsername = itemView.findViewById(R.id.username);
            mTime = itemView.findViewById(R.id.time);
            mContent = itemView.findViewById(R.id.content);
            mRightMenu = itemView.findViewById(R.id.rightMenu);

        }

    }


    /**
     * onItemClick receives the bind position; onLongClick receives holder.getAdapterPosition(),
     * which is offset by 2 from the reply index.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onLongClick(View view, int position);
    }

    private void processHeaderView(RelativeLayout headerView) {
        headerView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        mVideoView = headerView.findViewById(R.id.videoView);
        // The video is exactly one screen tall, so the replies start just below the first screen.
        mVideoView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                screenHeight));
        mTitle = headerView.findViewById(R.id.title);
        mTitle.setText(ShiPinSpaceFragment.mDataSpace.get(position).getTitle());
        mTime = headerView.findViewById(R.id.time);
        mTime.setText(ShiPinSpaceFragment.mDataSpace.get(position).getStime());
        zanAmount = headerView.findViewById(R.id.zanAmount);
        commentAmount = headerView.findViewById(R.id.commentAmount);
        zanAmount.setText(itemData.getLike()+"个赞");
        commentAmount.setText(itemData.getReplylist().size() + "条评论");
        try {
            // Plays the second file of the entry's file list; if that lookup or the call throws,
            // the stack trace is printed and the header shows with no video.
            mVideoView.setVideoPath(ShiPinSpaceFragment.mDataSpace.get(position).getFilelist().get(1).getNewFileName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            float downX = 0;
            float downY = 0;
            float upX = 0;
            float upY = 0;
            float minGap = 50f;//最小滑动距离，阈值
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN only records the start point and is consumed, so the same listener
                // also receives the matching ACTION_UP.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: {
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        upX = event.getX();
                        upY = event.getY();
                        float gapX = Math.abs(upX-downX);
                        float gapY = Math.abs(upY-downY);
                        // A mostly horizontal move of at least 50 px to the right closes the
                        // screen. Example: down (100,300), up (400,320) gives gapX 300 over gapY
                        // 20, to the right, so it goes back. Moves under 50 px return false;
                        // larger leftward or vertical moves are consumed and do nothing.
                        if (gapX>gapY){
                            //大概率是左右滑
                            if (gapX < minGap) {
                                //左右滑动距离没有超过阈值
                                return false;
                            } else if (upX >= downX) {
                                //向右滑，退出
                                onBackPressed();
                            }

                        }else {
                            //大概率是上下滑
                            if (gapY < minGap) {
                                //上下滑动距离没有超过阈值
                                return false;
                            }
                        }


                    }
                }

                //消费该触摸事件
                return true;
            }
        });
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Playback starts by itself once prepared, loops, and keeps the screen on while
                // playing.
                mediaPlayer.setScreenOnWhilePlaying(true);
                mediaPlayer.setLooping(true);
                mediaPlayer.start();
            }
        });

    }



    /**
     * Puts only a "videoUrl" extra; getMyIntent reads just "position", so a screen opened this way
     * shows the entry at index 0.
     */
    public static void startActivity(Context context,String videoUrl) {
        Intent intent=new Intent(context, ShiPinPlaySpaceActivity.class);
        intent.putExtra("videoUrl",videoUrl);
        context.startActivity(intent);
    }

    public static void startActivity(Context context,int position) {
        Intent intent=new Intent(context, ShiPinPlaySpaceActivity.class);
        intent.putExtra("position",position);
        context.startActivity(intent);
    }


    /**
     * Every launch from this activity gets FLAG_ACTIVITY_NEW_TASK and a slide in from the right.
     */
    @Override
    public void startActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        super.startActivity(intent);
        overridePendingTransition(R.anim.act_dync_in_from_right, R.anim.act_dync_out_to_left);
    }

    /**
     * Finishes with the reverse slide without calling super; the back button and the right swipe
     * on the video both lead here.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.act_dync_in_from_left, R.anim.act_dync_out_to_right);
    }

    /**
     * Negative pixel width; onChildDraw doubles it to the -600 px release threshold for deleting a
     * row.
     */
    private float getMenuWidth(){
        return  -300;

    }



    private void getMyIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to 0 when the extra is missing.
            position = intent.getIntExtra("position", 0);
        }
    }

    private void initSceneListener() {

    }

}
