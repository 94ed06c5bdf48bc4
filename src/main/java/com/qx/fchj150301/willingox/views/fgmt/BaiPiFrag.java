/*
 * Shows a pull-to-refresh, paged news list loaded from the server, and keeps a self-rescheduling
 * timer for a top image carousel. onViewCreated sets up the list and asks for page 1 of type 12.
 * Refresh resets sPage to 1, while load-more sends the current sPage, which only the success
 * callback advances; sPage == 1 therefore decides between replacing and appending rows. The
 * carousel adapter reads firstList. The FHandler steps the pager every timeJie milliseconds by
 * re-posting message 1 to itself, and onHiddenChanged and onDestroy stop or restart that chain.
 */
package com.qx.fchj150301.willingox.views.fgmt;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.FirstEntity;
import com.qx.fchj150301.willingox.entity.TitleEntity;
import com.qx.fchj150301.willingox.tools.DataTimer;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.adapters.AdapterHelper;
import com.qx.fchj150301.willingox.tools.tool.adapters.GeneralAdapter;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.ui.ListViewPlus;
import com.qx.fchj150301.willingox.ui.custorviews.FaceViewPager;
import com.qx.fchj150301.willingox.utils.FHandler;
import com.qx.fchj150301.willingox.views.WebAct;
import com.qx.fchj150301.willingox.views.acts.ActFuncIntroduce;
import com.qx.fchj150301.willingox.views.base.FBaseFgmt;

import java.util.ArrayList;
import java.util.List;

public class BaiPiFrag extends FBaseFgmt {
    private ListViewPlus mListViewPlus;
    private FaceViewPager pager; //上方轮播图的viewpager
    private PicterPagerAdapter pagerAdapter;//上方轮播图的viewpager的adapter
    private List<TextView> textViewList = new ArrayList<>();
    /**
     * Next page to request. It starts at 1 and goes up by one after each successful load; the
     * value 1 means the response replaces the whole list.
     */
    private int sPage = 1;
    public List<FirstEntity.ListBean> firstList = new ArrayList<>();//上方轮播图图片的数据来源
    private GeneralAdapter<FirstEntity.ListBean> firstAdapter;//第一个list的adapter
    private ActFuncIntroduce context;
    private LayoutInflater mInflater;
    private List<TitleEntity.ListBean> titleEntityList;
    private ImageView mNoData;//暂无数据的图片
    /**
     * Delay in milliseconds between carousel steps, used for every re-post of message 1.
     */
    private long timeJie = 5000L;//五秒钟执行一次  类似计时器
    /**
     * Mirrors the last onHiddenChanged value; the handler checks it before re-posting, so a hidden
     * fragment ends the rotation chain.
     */
    private boolean isHidden = false;
    private View rl_pager;
    /**
     * Read in onCreate from SharePre under "shenfen", defaulting to 0 when nothing is stored.
     */
    public int shenfen;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast throws if the host activity is any other type; the adapter, toasts and
        // WebAct.start all use this reference.
        context = (ActFuncIntroduce) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shenfen = SharePre.getInt("shenfen", 0);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return  inflater.inflate(R.layout.frag_baipi, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        mListViewPlus = (ListViewPlus) view.findViewById(R.id.listViewPlus);
        mNoData = (ImageView) view.findViewById(R.id.no_data);
        initListView(view);//开始初始化listview
        // Type 12 is the only type requested here; onRefresh and onLoadMore pass it too, so paging
        // never switches groups.
        getData(12);//默认传递第一组数据的type=12
    }

    //开始初始化listview
    private void initListView(View view) {
        mListViewPlus.setRefreshEnable(true);
        mListViewPlus.setLoadEnable(true);
        mListViewPlus.setListViewPlusListener(new ListViewPlus.ListViewPlusListener() {
            @Override
            public void onRefresh() {
                // Setting sPage back to 1 first makes the success branch call replaceAll and
                // refreshSucess instead of appending.
                sPage = 1;
                getData(12);
            }

            @Override
            public void onLoadMore() {
                // Sends the sPage left by the last success. After a failed load sPage is
                // unchanged, so the next load-more asks for the same page again.
                getData(12);
            }
        });

        firstAdapter = new GeneralAdapter<FirstEntity.ListBean>(context, R.layout.item_first_index) {
            @Override
            public void convert(AdapterHelper helper, FirstEntity.ListBean item) {
                helper.setText(R.id.tv_title, item.getTitle());
                // An empty source name falls back to the app name, and the read-count segment
                // appears only when the count is nonzero. For example, srcName "X" with readCount
                // 37 gives "X\t|\t阅读量:37\t|\t" followed by the formatted time.
                if (TextUtils.isEmpty(item.getSrcName())) {
                    if (item.getReadCount() != 0) {
                        helper.setText(R.id.tv_style, getString(R.string.app_name) +
                                "\t|\t阅读量:" + item.getReadCount() + "\t|\t" + DataTimer.getMistiming(item.getCtime(),"yyyy-MM-dd HH:mm"));
                    }else{
                        helper.setText(R.id.tv_style, getString(R.string.app_name) +
                                "\t|\t" + DataTimer.getMistiming(item.getCtime(),"yyyy-MM-dd HH:mm"));
                    }
                } else {
                    if (item.getReadCount() != 0) {
                        helper.setText(R.id.tv_style, item.getSrcName() + "\t|\t阅读量:" + item.getReadCount() + "\t|\t" +
                                DataTimer.getMistiming(item.getCtime(),"yyyy-MM-dd HH:mm"));
                    } else {
                        helper.setText(R.id.tv_style, item.getSrcName() + "\t|\t" +
                                DataTimer.getMistiming(item.getCtime(),"yyyy-MM-dd HH:mm"));
                    }
                }

                if(TextUtils.isEmpty(item.getPhoto())){
                    helper.setImageResource(R.id.iv_head, R.drawable.ruziniu);
                }else {
                    helper.setImageRoundUrl(R.id.iv_head,item.getPhoto());
                }
                List<FirstEntity.ListBean.FilelistBean> filelist = item.getFilelist();
                // The content text is hidden when it is empty or when there are two or more
                // images, so multi-image rows show only the title and pictures. The text is still
                // set below in both cases.
                if (TextUtils.isEmpty(item.getContent()) || (filelist.size() > 1)) {
                    helper.setGone(R.id.tv_content);
                } else {
                    helper.setVisible(R.id.tv_content);
                }
                helper.setText(R.id.tv_content, item.getContent());
                // With 0 files no image views show; 1 file uses the large iv0; 2 files fill iv1
                // and iv2 and hide iv3; 3 or more fill iv1 to iv3 with the first three files and
                // ignore the rest. Each branch sets the visibility of every image view it touches
                // because rows are recycled.
                if (filelist.size() <= 0) {
                    helper.setGone(R.id.iv0);
                    helper.setGone(R.id.ll_picter);
                } else {
                    if (filelist.size() == 1) {
                        helper.setVisible(R.id.iv0);
                        helper.setImageUrl(R.id.iv0, filelist.get(0).getNewFileName());
                        helper.setGone(R.id.ll_picter);
                    } else {
                        helper.setVisible(R.id.ll_picter);
                        helper.setGone(R.id.iv0);
                        helper.setVisible(R.id.iv1);
                        helper.setImageUrl(R.id.iv1, filelist.get(0).getNewFileName());
                        helper.setVisible(R.id.iv2);
                        helper.setImageUrl(R.id.iv2, filelist.get(1).getNewFileName());
                        if (filelist.size() > 2) {
                            helper.setVisible(R.id.iv3);
                            helper.setImageUrl(R.id.iv3, filelist.get(2).getNewFileName());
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions whose item is not a ListBean are ignored, which keeps the cast below
                // from failing.
                if (!(parent.getAdapter().getItem(position) instanceof FirstEntity.ListBean)) {
                    return;
                }
                FirstEntity.ListBean listBean = (FirstEntity.ListBean) parent.getAdapter().getItem(position);
                WebAct.start(context,listBean.getTitle(),listBean.getUrl());
            }
        });
    }

    //---------------------------- 网络数据请求部分 --------------------------------------
    //获取数据 type决定了取哪组数据 sPage决定了取第几页
    private void getData(int type) {
        // Posts userid (default 0L), sPage and type to homeNewsUriPath and expects the response
        // parsed as FirstEntity.
        new NetUtils()
                .setUrl(UrlPath.homeNewsUriPath)
                .setAclass(FirstEntity.class)
                .put("userid",SharePre.getLong("userid",0L))
                .put("sPage", sPage)
                .put("type", type)
                .show()
                .getData(new NetworkResult() {
                    @Override
                    public void sucess(Object object) {
                        FirstEntity firstEntity = (FirstEntity) object;
                        // The same sPage test picks the ListViewPlus stop call and chooses between
                        // replacing and appending rows.
                        if (sPage == 1) {
                            mListViewPlus.refreshSucess();
                            firstAdapter.replaceAll(firstEntity.getList());
                        } else {
                            mListViewPlus.stopLoadMore();
                            firstAdapter.addAll(firstEntity.getList());
                        }
                        // The no-data image follows the adapter's total count, not this page. An
                        // empty later page therefore keeps earlier rows visible.
                        if (firstAdapter.getCount() == 0) {
                            mNoData.setVisibility(View.VISIBLE);
                        } else {
                            mNoData.setVisibility(View.GONE);
                        }
                        // Advanced only on success, so load-more requests page 2, 3 and so on
                        // after each good response.
                        sPage++;
                    }

                    @Override
                    public void failed(Object object) {
                        // Shows the failure object's string form. sPage is not touched, so a retry
                        // repeats the same page.
                        ToaShow.popupToast(context, String.valueOf(object));
                        if (sPage == 1) {
                            mListViewPlus.refreshFail();
                        }else {
                            mListViewPlus.stopLoadMore();
                        }
                        // Re-checks the adapter count so a failed first load with no rows shows
                        // the no-data image.
                        if (firstAdapter.getCount() == 0) {
                            mNoData.setVisibility(View.VISIBLE);
                        } else {
                            mNoData.setVisibility(View.GONE);
                        }
                    }
                });
    }

    //轮播图的viewpager的适配器
    private class PicterPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The carousel page count follows firstList, so an empty list gives 0 pages and the
            // timer step does nothing.
            return firstList.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            final FirstEntity.ListBean bean = firstList.get(position);
            // Builds a fresh ImageView for each page using the application context. A tap opens
            // WebAct only when the bean's url is non-empty.
            ImageView imageView = new ImageView(container.getContext().getApplicationContext());
            ImageLoader.getInstance().displayImage(bean.getImageurl(), imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!TextUtils.isEmpty(bean.getUrl())){
                        WebAct.start(context, "详情", bean.getUrl());
                    }
                }
            });
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // The view is both added to the container and returned as the page key;
            // isViewFromObject matches on that identity.
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    //--------------------  FHandler的部分方法--------------------
    FHandler handler = new FHandler(new FHandler.OnHandlerResponse() {
        @Override
        public void onResponse(Message msg) {
            // Message 1 moves the pager from item c to c + 1, wrapping to 0 at the last item. With
            // 3 pages it goes 0→1→2→0. It re-posts itself after timeJie only when the count is
            // nonzero and the fragment is visible; otherwise the chain ends.
            switch (msg.what) {
                case 1:
                    if (pagerAdapter != null) {
                        int count = pagerAdapter.getCount();
                        if (count != 0) {
                            int c = pager.getCurrentItem();
                            if (c < (count - 1)) {
                                pager.setCurrentItem(c + 1);
                            } else {
                                pager.setCurrentItem(0);
                            }
                            if (!isHidden) {
                                handler.sendEmptyMessageDelayed(1, timeJie);
                            }
                        }
                    }
                    break;
            }
        }
    });

    //设置隐藏的监听才能处理不显示就不再轮播
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHidden = hidden;
        if (!hidden) {
            // Becoming visible starts a new chain after one full delay rather than stepping at
            // once.
            handler.sendEmptyMessageDelayed(1, timeJie);
        } else {
            // Drops the pending rotation message so no step fires while the fragment is hidden.
            handler.removeCallbacksAndMessages(null);
        }
    }

    //在销毁的时候也要释放
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears queued messages so that no carousel step runs against the fragment after it is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
