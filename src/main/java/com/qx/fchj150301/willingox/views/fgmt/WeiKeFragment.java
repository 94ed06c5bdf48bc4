/*
 * Shows a paged, pull-to-refresh list of items filtered by a category id. Nothing loads when the
 * view is built: setContext must be called with the parent NQFrag. It fetches the categories,
 * selects the first one, passes the list to the parent and loads page 1. onItemSelected then
 * switches category and reloads page 1. getData replaces the rows on page 1 and appends them on
 * later pages, and a no-data image shows whenever the adapter ends up empty.
 */
package com.qx.fchj150301.willingox.views.fgmt;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.ClassItem;
import com.qx.fchj150301.willingox.entity.ClassKind;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.adapters.AdapterHelper;
import com.qx.fchj150301.willingox.tools.tool.adapters.GeneralAdapter;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.ui.ListViewPlus;
import com.qx.fchj150301.willingox.utils.GlideRoundTransform;
import com.qx.fchj150301.willingox.views.acts.ActWeikeDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 微课
 */
public class WeiKeFragment extends Fragment {
    /**
     * Category id sent as kindid; 0 until categories arrive, then taken from classList by
     * position.
     */
    private int selectedKindid = 0;
    /**
     * Next page to request; starts at 1, is reset to 1 on refresh or category change, and moves
     * past each page that returned rows.
     */
    private int mPageIndex = 1;
    /**
     * Categories from the last category response with code 0; updateClassInfo uses positions as
     * indexes into this list.
     */
    private List<ClassKind.ListBean> classList = new ArrayList<>();
    /**
     * Rows loaded so far across pages; the adapter is refilled from this list after each non-empty
     * page.
     */
    private List<ClassItem.ListBean> mData = new ArrayList<>();
    private ListViewPlus mListViewPlus;
    private ImageView mIvAdd;
    private GeneralAdapter<ClassItem.ListBean> myAdapter;
    private ImageView mNoData;
    private NQFrag nqFrag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_wei_ke, container, false);
        return inflate;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findById(view);

        // One set of options for every row: headimg while loading and on failure, with a rounded
        // transform.
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.headimg);
        options.error(R.drawable.headimg);
        options.transform(new GlideRoundTransform(getActivity()));

        myAdapter = new GeneralAdapter<ClassItem.ListBean>(getActivity(), R.layout.weike_item) {
            @Override
            public void convert(AdapterHelper helper, ClassItem.ListBean item) {
                Glide.with(getActivity()).load(item.getWk_img())
                        .apply(options).into((ImageView) helper.getView(R.id.image));
                helper.setText(R.id.title, item.getWk_title());
                helper.setText(R.id.provider, item.getSponsor());
                // Joins author and time with a slash, e.g. "A/T".
                helper.setText(R.id.authorAndTime, item.getAuthor() + "/" + item.getCtime());
            }
        };
        mListViewPlus.setAdapter(myAdapter);
    }

    /**
     * pageIndex is captured per request, so when responses overlap, each one decides from its own
     * page whether to clear the rows.
     */
    private void getData(final int pageIndex) {
        new NetUtils().setUrl(UrlPath.getWeiKeList)
                .setAclass(ClassItem.class)
                .put("userid", SharePre.getLong("userid", 0))
                .put("kindid", selectedKindid)
                .put("sPage", pageIndex)
                .getData(new NetworkResult() {
                    @Override
                    public void sucess(Object obj) {
                        // A null result leaves the rows and the no-data image as they were.
                        if (obj == null) return;
                        ClassItem weikeInfo = (ClassItem) obj;
                        if (weikeInfo != null) {
                            List<ClassItem.ListBean> list = weikeInfo.getList();
                            if (list != null && list.size() > 0) {
                                // Page 1 with rows replaces the old data; e.g. after page 2 loads,
                                // mPageIndex becomes 3 for the next load-more.
                                if (pageIndex == 1) {
                                    mData.clear();
                                }
                                mData.addAll(list);
                                myAdapter.replaceAll(mData);
                                myAdapter.notifyDataSetChanged();
                                mListViewPlus.refreshSucess();
                                mPageIndex = pageIndex + 1;
                            } else {
                                // An empty page stops load-more; on page 1 it also empties the
                                // list, so a category with no items shows the no-data image.
                                mListViewPlus.refreshNodata();
                                mListViewPlus.stopLoadMore();
                                if (pageIndex == 1) {
                                    mData.clear();
                                    myAdapter.clean();
                                }
                            }
                        } else {
                            mListViewPlus.refreshNodata();
                        }
                        if (myAdapter.getCount() == 0) {
                            mNoData.setVisibility(View.VISIBLE);
                        } else {
                            mNoData.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void failed(Object obj) {
                        // On failure the rows stay as they were; the image shows only when nothing
                        // was loaded before.
                        mListViewPlus.refreshFail();
                        if (myAdapter.getCount() == 0) {
                            mNoData.setVisibility(View.VISIBLE);
                        } else {
                            mNoData.setVisibility(View.GONE);
                        }
                    }
                });

    }

    /**
     * A position outside classList keeps the previous category but still resets the page to 1.
     */
    private void updateClassInfo(int position) {
        mPageIndex = 1;
        if (classList != null && classList.size() > position) {
            selectedKindid = classList.get(position).getId();
        }
    }

    /**
     * Enables both gestures: a refresh reloads page 1, and load-more asks for mPageIndex.
     */
    private void findById(View view) {
        mIvAdd = view.findViewById(R.id.iv_add);
        mListViewPlus = (ListViewPlus) view.findViewById(R.id.listViewPlus);
        mNoData = view.findViewById(R.id.no_data);
        mListViewPlus.setRefreshEnable(true);
        mListViewPlus.setLoadEnable(true);
        mListViewPlus
                .setListViewPlusListener(new ListViewPlus.ListViewPlusListener() {
                    @Override
                    public void onRefresh() {
                        mPageIndex = 1;
                        getData(1);
                    }

                    @Override
                    public void onLoadMore() {
                        getData(mPageIndex);
                    }
                });


        mListViewPlus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The adapter index is position minus one, so position 1 opens the first item;
                    // any exception, such as an index out of range, is printed and the click is
                    // ignored.
                    ActWeikeDetail.startActivity(getActivity(), myAdapter.getItem(position - 1).getId(), "微课-" + myAdapter.getItem(position - 1).getWk_title());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Must be called before any data appears. Only a response with code 0 stores the categories,
     * selects the first one, passes them to the parent and loads page 1; failures are ignored.
     */
    public void setContext(final NQFrag nqFrag) {
        this.nqFrag = nqFrag;
        new NetUtils().setUrl(UrlPath.getWeiKeKind)
                .setAclass(ClassKind.class)
                .put("userid", SharePre.getLong("userid", 0))
                .getData(new NetworkResult() {
                    @Override
                    public void sucess(Object obj) {
                        if (obj == null) return;
                        ClassKind classInfo = (ClassKind) obj;
                        if (classInfo != null && classInfo.getCode() == 0) {
                            classList = classInfo.getList();
                            WeiKeFragment.this.updateClassInfo(0);
                            nqFrag.setAdapter(classList);
                            getData(1);
                        }
                    }

                    @Override
                    public void failed(Object obj) {
                    }
                });
    }

    /**
     * Takes the AdapterView selection arguments so the parent can forward its callback; switches
     * to the chosen category and reloads from page 1.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        WeiKeFragment.this.updateClassInfo(position);
        getData(1);
    }

    /**
     * Lets the parent read the current kindid.
     */
    public int getSelectedId() {
        return selectedKindid;
    }

    /**
     * Looks up the four views of a weike_item row by id.
     */
    class ViewHolder {
        private ImageView mImage;
        private TextView mTitle;
        private TextView mProvider;
        private TextView mAuthorAndTime;

        public ViewHolder(View view) {
            mImage = view.findViewById(R.id.image);
            mTitle = view.findViewById(R.id.title);
            mProvider = view.findViewById(R.id.provider);
            mAuthorAndTime = view.findViewById(R.id.authorAndTime);
        }
    }

}
