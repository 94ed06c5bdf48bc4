/*
 * Lists the user's collected items of type 0 with page-based pull-to-refresh and load-more, opens
 * an item's URL on tap, and removes an item through a per-row cancel button. The field list backs
 * ColleAdapter and is the only copy of the rows. getData() fetches the page held in sPage, and its
 * callback uses sPage and the result size to decide whether to replace or append rows and which
 * finish code to report to the pull layout. onRefresh resets sPage to 1 before fetching, while
 * onLoadMore raises it first and the callback rolls it back when nothing new arrives.
 */
package com.qx.fchj150301.willingox.views.acts.wode;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.presenters.PresenterManager;
import com.qx.fchj150301.willingox.presenters.base.IActionChange;
import com.qx.fchj150301.willingox.presenters.presentrs.NetWorkPre;
import com.qx.fchj150301.willingox.providers.base.ParamsCode;
import com.qx.fchj150301.willingox.providers.base.StautsCode;
import com.qx.fchj150301.willingox.tools.LogShow;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.ui.PullToRefreshLayout;
import com.qx.fchj150301.willingox.views.WebAct;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActCollectFirst extends FBaseAct {

    private ListView listView;
    private PullToRefreshLayout pullLayout;
    /**
     * Holds this activity so the anonymous listeners and the inner adapter can pass it where a
     * context is needed.
     */
    private ActCollectFirst context;
    /**
     * One-based number of the last page requested; the refresh path always sets it back to 1.
     */
    private int sPage = 1;
    private ColleAdapter adapter;

    /**
     * Each row is a raw map from the response's "list" array: ColleAdapter reads "name", the tap
     * handler "url" and the cancel button "id".
     */
    private List<Map<String,Object>> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_hd);
        context = this;
        setText(getIntent().getStringExtra("title"));

        pullLayout = (PullToRefreshLayout) findViewById(R.id.pullLayout);
        pullLayout.autoRefresh();
        findViewById(R.id.pullRefresh).setVisibility(View.VISIBLE);
        findViewById(R.id.pullLoad).setVisibility(View.VISIBLE);
        listView= (ListView) findViewById(R.id.pullListView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // String.valueOf turns a missing url into the text "null" instead of throwing.
                Map<String, Object> item = (Map<String, Object>) parent.getAdapter().getItem(position);
                String url = String.valueOf(item.get("url"));
                WebAct.start(context,"收藏详情",url);
            }
        });
        adapter = new ColleAdapter();
        listView.setAdapter(adapter);
        pullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Resetting to 1 makes the callback clear the old rows before adding the fresh
                // first page.
                sPage = 1;
                getData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The page is advanced before the request. A failed or empty load-more steps it
                // back, so the next pull asks for the same page again.
                sPage++;
                getData();
            }
        });
    }


    private void getData() {
        final NetWorkPre pre = new NetWorkPre();
        pre.actionEntity.paramsCode = ParamsCode.POST;
        pre.actionEntity.urlPath = UrlPath.getCollectUriPath;
        SharedPreferences sharedPreferences = getSharedPreferences("info", MODE_PRIVATE);
        // The user id is read from the "info" preferences on every request, falling back to 0 when
        // none is stored.
        long userid = sharedPreferences.getLong(UrlPath.userid, 0);
        pre.actionEntity.paramMap.put(UrlPath.userid, userid);
        pre.actionEntity.paramMap.put(UrlPath.sPage, sPage);
        // Type 0 selects the collection kind; the cancel request sends the same value.
        pre.actionEntity.paramMap.put("type", 0);
        pre.actionEntity.show();

        PresenterManager.getInstance().onAction(pre, new IActionChange() {
            @Override
            public void onAction(StautsCode stautsCode, Object o) {
                if (stautsCode == StautsCode.SUCCEED) {
                    Map<String, Object> map = (Map<String, Object>) o;
                    Integer code = (Integer) map.get("code");
                    // When the request succeeds but code is not 0, no rows change and neither
                    // refreshFinish nor loadmoreFinish is called; only the empty-state check at
                    // the end runs.
                    if (code == 0) {
                        //请求成功
                        List<Map<String, Object>> mList = (List<Map<String, Object>>) map.get("list");
                        // Example: a refresh (sPage 1) clears the list and reports 3 for an empty
                        // page or 1 otherwise. A load-more that raised sPage to 3 and got no rows
                        // lowers it back to 2 and reports 3, so the next pull asks for page 3
                        // again.
                        if (sPage == 1) {
                            //刷新
                            list.clear();
                            if (mList.size() == 0) {
                                //没有数据
                                pullLayout.refreshFinish(3);
                            } else {
                                pullLayout.refreshFinish(1);
                            }
                        } else {
                            if (mList.size() == 0) {
                                //没有数据
                                sPage--;
                                pullLayout.loadmoreFinish(3);
                            } else {
                                //加载更多成功
                                pullLayout.loadmoreFinish(1);
                            }
                        }
                        // Appending after the branch means a refresh fills a just-cleared list,
                        // while a load-more extends the current rows.
                        list.addAll(mList);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // On a failed request nothing is cleared, so earlier rows stay visible; a
                    // failed load-more undoes the page increment and reports 2.
                    if (sPage == 1) {
                        pullLayout.refreshFinish(2);
                    } else {
                        sPage--;
                        pullLayout.loadmoreFinish(2);
                    }
                }
                // Runs for every outcome, passing whether any rows remain after the update.
                isHaveData(list.size()!=0);
            }
        });
    }

    /**
     * Reads straight from the activity's list, so each change to it must be followed by
     * notifyDataSetChanged, as getData() and the cancel callback do.
     */
    private class ColleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused as they are; the name and the click listener are set again
            // on every call, so a recycled row does not keep another row's data.
            if (convertView == null)
                convertView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.item_collection, null);
            final Map<String, Object> map = list.get(position);
            TextView tv_name = (TextView) convertView.findViewById(R.id.textView);
            tv_name.setText(String.valueOf(map.get("name")));
            View btn_cancel = convertView.findViewById(R.id.iv_delete);
            // A new listener is attached each time the view is bound, capturing this row's map so
            // the cancel request and the removal apply to the row shown now.
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //取消收藏
                    NetWorkPre pre = new NetWorkPre();
                    pre.actionEntity.urlPath = UrlPath.cancelCollectUriPath;
                    pre.actionEntity.paramsCode = ParamsCode.POST;
                    SharedPreferences sharedPreferences = getSharedPreferences("info", MODE_PRIVATE);
                    long userid = sharedPreferences.getLong(UrlPath.userid, 0);
                    pre.actionEntity.paramMap.put(UrlPath.userid, userid);
                    pre.actionEntity.paramMap.put("type", 0);
                    pre.actionEntity.paramMap.put("id", map.get("id"));
                    PresenterManager.getInstance().onAction(pre, new IActionChange() {
                        @Override
                        public void onAction(StautsCode stautsCode, Object o) {
                            LogShow.i("删除--" + o.toString());
                            if (stautsCode == StautsCode.SUCCEED) {
                                Map<String, Object> result = (Map<String, Object>) o;
                                Integer code = (Integer) result.get("code");
                                if (code == 0) {
                                    // Removal goes by the captured map rather than by position, so
                                    // it still finds the row if the list shifted while the request
                                    // was in flight; List.remove takes out the first equal
                                    // element.
                                    list.remove(map);
                                    adapter.notifyDataSetChanged();
                                    ToaShow.popupToast(context, "删除收藏成功");
                                }
                            }
                        }
                    });
                }
            });
            return convertView;
        }

    }

}
