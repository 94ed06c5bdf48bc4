/*
 * Lists items from the network, filtered by a kind that the user picks in a spinner and loaded
 * page by page. onCreate first fetches the kinds from getWeiKeKind. When the response code is 0,
 * it selects the first kind, attaches the spinner adapter and loads page 1. getData sends userid,
 * kindid and sPage. Page 1 replaces mData and later pages append to it, while mPageIndex moves
 * forward only after a non-empty page. Choosing a kind or pulling to refresh restarts at page 1,
 * load-more asks for mPageIndex, and tapping an item opens ActWeikeDetail.
 */
package com.qx.fchj150301.willingox.views.acts;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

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
import com.qx.fchj150301.willingox.views.base.FBaseAct;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：微课列表页面
 */

public class ActWeiKe extends FBaseAct {

    private ImageView mIvAdd;
    private ListViewPlus mListViewPlus;
    private ImageView mNoData;
    /**
     * Kind id sent as "kindid". It stays 0 until the kind list has loaded and a position is
     * chosen.
     */
    private int selectedKindid = 0;
    /**
     * Next page that load-more will request. Refresh and kind changes reset it to 1.
     */
    private int mPageIndex = 1;
    private GeneralAdapter<ClassItem.ListBean> myAdapter ;
    /**
     * Replaced by the server's kind list. MySpinnerAdapter reads it live.
     */
    private List<ClassKind.ListBean> classList  = new ArrayList<>();
    private AppCompatSpinner mSpanner;
    /**
     * Items gathered across all loaded pages. The whole list is handed to the adapter after every
     * non-empty page.
     */
    private List<ClassItem.ListBean> mData = new ArrayList<>();
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ActWeiKe.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_wei_ke);
        findById();
        setText("微课");
        // One options object shared by every row: the same drawable serves as placeholder and
        // error image, with a rounded transform.
        final RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.headimg);
        options.error(R.drawable.headimg);
        options.transform(new GlideRoundTransform(this));
        myAdapter = new GeneralAdapter<ClassItem.ListBean>(this ,R.layout
                .weike_item){
            @Override
            public void convert(AdapterHelper helper, ClassItem.ListBean item) {
                // Glide.with(activity) ties each image load to this activity's lifecycle.
                Glide.with(ActWeiKe.this).load(item.getWk_img()).apply(options).into((ImageView)
                        helper.getView(R.id.image));
                helper.setText(R.id.title,item.getWk_title());
                helper.setText(R.id.provider,item.getSponsor());
                // Joins author and time with a slash, e.g. "A" and "t" give "A/t".
                helper.setText(R.id.authorAndTime,item.getAuthor()+"/"+item.getCtime());
            }
        };

        mListViewPlus.setAdapter(myAdapter);
        new NetUtils().setUrl(UrlPath.getWeiKeKind)
                .setAclass(ClassKind.class)
                .put("userid", SharePre.getLong("userid", 0L))
                .getData(new NetworkResult() {
            @Override
            public void sucess(Object o) {
                // A null result is ignored, so the spinner and list stay empty.
                if(o==null)
                    return;
                ClassKind classKind= (ClassKind) o;
                if(classKind!=null){
                    //请求成功
                    if(classKind.getCode()== 0) {
                        classList = classKind.getList();
                        // The first kind's id is set before the spinner adapter is attached and
                        // before the first page request reads selectedKindid.
                        updateClassInfo(0);
                        mSpanner.setAdapter(new MySpinnerAdapter());
                        getData(1);
                    }
                }
            }

            @Override
            public void failed(Object o) {

            }
        });
    }

    private void getData(final int pageIndex) {

        new NetUtils().setUrl(UrlPath.getWeiKeList)
                .setAclass(ClassItem.class)
                .put("userid", SharePre.getLong("userid", 0L))
                .put("kindid",selectedKindid)
                .put("sPage",pageIndex)
                .getData(new NetworkResult() {
                    @Override
                    public void sucess(Object o) {
                        if(o==null)
                            return;
                        ClassItem classItem = (ClassItem) o;
                        if(classItem!=null){
                            List<ClassItem.ListBean> list = classItem.getList();
                            if(list!=null&&list.size()>0) {
                                // Page 1 clears old items so that a refresh or kind switch
                                // replaces the list instead of appending to it.
                                if(pageIndex==1)
                                    mData.clear();
                                mData.addAll(list);
                                myAdapter.replaceAll(mData);
                                myAdapter.notifyDataSetChanged();
                                mListViewPlus.refreshSucess();
                                // Moves to the following page, e.g. a non-empty page 2 sets it to
                                // 3.
                                mPageIndex = pageIndex + 1;
                            }else {
                                mListViewPlus.refreshNodata();
                                mListViewPlus.stopLoadMore();
                                if (pageIndex == 1) {
                                    mData.clear();
                                    myAdapter.clean();
                                }
                            }
                        }else
                            mListViewPlus.refreshNodata();
                        // The no-data image follows the adapter's item count after every response,
                        // whether it had data or not.
                        if(myAdapter.getCount() == 0){
                            mNoData.setVisibility(View.VISIBLE);
                        }else
                            mNoData.setVisibility(View.GONE);
                    }

                    @Override
                    public void failed(Object o) {
                        // A failed request keeps the items already shown.
                        mListViewPlus.refreshFail();
                        if(myAdapter.getCount() == 0){
                            mNoData.setVisibility(View.VISIBLE);
                        }else
                            mNoData.setVisibility(View.GONE);
                    }
                });
    }
    /**
     * Implements SpinnerAdapter directly. Observer registration does nothing, so the spinner only
     * sees classList as it was when the adapter was attached. isEmpty always reports false.
     */
    private class MySpinnerAdapter implements SpinnerAdapter {

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(ActWeiKe.this).inflate(R.layout.weike_kind_item, null);
            TextView textView = (TextView) view.findViewById(R.id.textView);
            // Highlights the row whose kind id matches the current selection.
            if(classList.get(position).getId() == selectedKindid)//高亮当前选中的分类
                textView.setTextColor(getResources().getColor(R.color.colorhead));
            textView.setText(classList.get(position).getKind_name());
            return view;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public int getCount() {
            return classList.size();
        }

        @Override
        public Object getItem(int position) {
            return classList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(ActWeiKe.this).inflate(R.layout.weike_kind_item, null);
            TextView textView = (TextView) view.findViewById(R.id.textView);
            // The closed spinner shows the selected kind in white text.
            textView.setTextColor(0xffffffff);
            textView.setText(classList.get(position).getKind_name());
            return view;
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }
    }
    /**
     * Resets paging to page 1 even when position is out of range. In that case the previous
     * selectedKindid is kept.
     */
    private void updateClassInfo(int position) {
        mPageIndex = 1;
        if(classList!=null&&classList.size()>position) {
            ClassKind.ListBean listBean = classList.get(position);
            selectedKindid = listBean.getId();
            mSpanner.setPrompt("");
        }
    }


    private void findById() {
        mIvAdd = (ImageView) findViewById(R.id.iv_add);
        mListViewPlus = (ListViewPlus) findViewById(R.id.listViewPlus);
        mNoData = (ImageView) findViewById(R.id.no_data);
        mSpanner = (AppCompatSpinner)findViewById(R.id.spanner);
        mSpanner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection reloads page 1 for the chosen kind.
                updateClassInfo(position);
                getData(1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        mListViewPlus.setRefreshEnable(true);
        mListViewPlus.setLoadEnable(true);
        mListViewPlus.setListViewPlusListener(new ListViewPlus.ListViewPlusListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts from page 1.
                mPageIndex = 1;
                getData(1);

            }

            @Override
            public void onLoadMore() {
                // Requests the page after the last non-empty one.
                getData(mPageIndex);

            }
        });
        mListViewPlus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                // The adapter index is the click position minus one. Any exception from the lookup
                // or launch is caught and printed, so a click that matches no item just does
                // nothing.
                ActWeikeDetail.startActivity(ActWeiKe.this,
                        ((ClassItem.ListBean) myAdapter.getItem(position - 1)).getId(), "微课-"+((ClassItem.ListBean) myAdapter.getItem(position - 1)).getWk_title());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    public void onBackPressed() {

        // Back goes through exitAct instead of the default handling.
        exitAct();
    }

    class ViewHolder {
        private ImageView mImage;
        private TextView mTitle;
        private TextView mProvider;
        private TextView mAuthorAndTime;

        public ViewHolder(View inflate) {
            mImage = (ImageView) inflate.findViewById(R.id.image);
            mTitle = (TextView) inflate.findViewById(R.id.title);
            mProvider = (TextView) inflate.findViewById(R.id.provider);
            mAuthorAndTime = (TextView) inflate.findViewById(R.id.authorAndTime);
        }
    }
}
