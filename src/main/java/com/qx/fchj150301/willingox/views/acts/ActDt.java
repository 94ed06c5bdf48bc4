/*
 * Shows a paged, pull-to-refresh list of school news items and opens the tapped item in a web
 * page. start() sets up the list and triggers the first refresh, and each refresh or load-more
 * changes sPage and then calls getDt(). getDt() posts the user id, school id and page number, then
 * either replaces the adapter contents (page 1) or appends to them (later pages). convert() binds
 * one news item to the row layout, and onItemClick() hands the item's url, id and title to WebAct.
 * The page counter sPage is the state shared by the listener, the request and its callbacks.
 */
package com.qx.fchj150301.willingox.views.acts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.FirstEntity;
import com.qx.fchj150301.willingox.tools.DataTimer;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.adapters.AdapterHelper;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.code.RequestCode;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.ui.PullToRefreshLayout;
import com.qx.fchj150301.willingox.views.WebAct;
import com.qx.fchj150301.willingox.views.base.ActListView;

import java.util.List;

public class ActDt extends ActListView<Object> {
    /**
     * Page number sent as "sPage"; 1 means the list is being rebuilt from scratch, any higher
     * value means rows are appended.
     */
    private int sPage = 1;

    @Override
    protected void start(Bundle savedInstanceState) {
        setText("校园动态");
        setAdapter(R.layout.item_first_index);
        // Refresh resets to the first page, while load-more moves one page ahead before
        // requesting, so getDt() always reads the already-updated page.
        pullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                sPage = 1;
                getDt();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                sPage++;
                getDt();
            }
        });
        // Starts the first load through the same refresh path, so the list fills without the user
        // pulling.
        pullLayout.autoRefresh();
    }

    private void getDt() {
        long userId = SharePre.getLong("userid", 0);
        // The school id is stored as an int and widened to long here; both ids fall back to 0 when
        // nothing is saved.
        long schoolId = SharePre.getInt("schoolId", 0);
        new NetUtils()
                .setAclass(FirstEntity.class)
                .setUrl(UrlPath.getSchoolNewsUriPath)
                .setRequestCode(RequestCode.POST)
                .put("userid", userId)
                .put("schoolId", schoolId)
                .put("sPage", sPage)
                .getData(new NetworkResult() {
                    @Override
                    public void sucess(Object data) {
                        FirstEntity firstEntity = (FirstEntity) data;
                        // Page 1 decides between refreshFinish and replaceAll; any other page uses
                        // loadmoreFinish and addAll, keeping earlier rows.
                        if (sPage == 1) { //刷新初始话数据
                            // An empty or null list finishes with code 3 and a non-empty one with
                            // code 1, so the pull layout is told whether this page brought
                            // anything.
                            if (firstEntity.getList() == null || firstEntity.getList().size() == 0) {
                                pullLayout.refreshFinish(3);
                            } else {
                                pullLayout.refreshFinish(1);
                            }
                            adapter.replaceAll(firstEntity.getList());
                        } else {
                            if (firstEntity.getList() == null || firstEntity.getList().size() == 0) {
                                pullLayout.loadmoreFinish(3);
                            } else {
                                pullLayout.loadmoreFinish(1);
                            }
                            adapter.addAll(firstEntity.getList());
                        }
                        // The empty-state view follows the adapter's total row count, not this
                        // page's size, so an empty later page still reports data.
                        isHaveData(adapter.getCount() != 0);
                    }

                    @Override
                    public void failed(Object obj) {
                        ToaShow.popupToast(context, String.valueOf(obj));
                        if (sPage == 1) { //刷新初始话数据
                            pullLayout.refreshFinish(2);
                        } else {
                            pullLayout.loadmoreFinish(2);
                            // A failed load-more steps the counter back, e.g. page 3 fails and
                            // returns to 2, so the next load-more asks for page 3 again instead of
                            // skipping it.
                            sPage--;
                        }
                        isHaveData(adapter.getCount() != 0);
                    }
                });
    }


    @Override
    protected void convert(AdapterHelper helper, Object item) {
        // 绑定数据
        FirstEntity.ListBean bean = (FirstEntity.ListBean) item;
        helper.setText(R.id.tv_title, bean.getTitle());
        // The second line shows the source name, or the app name when there is none, and adds the
        // read count only when it is non-zero.
        if (TextUtils.isEmpty(bean.getSrcName())) {
            if (bean.getReadCount() != 0) {
                helper.setText(R.id.tv_style, getString(R.string.app_name) + "\t\t阅读量:" + bean.getReadCount());
            } else {
                helper.setText(R.id.tv_style, getString(R.string.app_name));
            }
        } else {
            if (bean.getReadCount() != 0) {
                helper.setText(R.id.tv_style, bean.getSrcName() + "\t\t阅读量:" + bean.getReadCount());
            } else {
                helper.setText(R.id.tv_style, bean.getSrcName());
            }
        }
        helper.setText(R.id.tv_date, DataTimer.getMistiming(bean.getCtime(), "yyyy-MM-dd HH:mm"));
        if (TextUtils.isEmpty(bean.getPhoto())) {
            helper.setImageResource(R.id.iv_head, R.drawable.ruziniu);
        } else {
            helper.setImageRoundUrl(R.id.iv_head, bean.getPhoto());
        }

        List<FirstEntity.ListBean.FilelistBean> filelist = bean.getFilelist();

        // Text is hidden when it is empty or when two or more images are attached, so multi-image
        // rows show only the thumbnails.
        if (TextUtils.isEmpty(bean.getContent()) || filelist.size() > 1) {
            helper.setGone(R.id.tv_content);
        } else {
            helper.setVisible(R.id.tv_content);
        }
        helper.setText(R.id.tv_content, bean.getContent());
        // No files hide both image areas; one file uses the single large view iv0; two or more use
        // the row iv1..iv3. For example, 2 files fill iv1 and iv2 and hide iv3, and 5 files show
        // only the first 3.
        if (filelist.size() <= 0) {
            helper.setGone(R.id.iv0);
            helper.setGone(R.id.ll_picter);
        } else {
            if (filelist.size() == 1) { //加载一张图片
                helper.setVisible(R.id.iv0);
                helper.setImageUrl(R.id.iv0, filelist.get(0).getNewFileName());
                helper.setGone(R.id.ll_picter);
            } else {  //加载3张图片  如果只有2张 则只加载两张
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // Only entries that are news beans open the web page; any other adapter entry at that
        // position is ignored.
        if (parent.getAdapter().getItem(position) instanceof FirstEntity.ListBean) {
            FirstEntity.ListBean item = (FirstEntity.ListBean) parent.getAdapter().getItem(position);
            WebAct.start(context, "校园动态", item.getUrl(), 3, item.getNewsid(), item.getTitle(), "fnegxiang");
        }
    }
}
