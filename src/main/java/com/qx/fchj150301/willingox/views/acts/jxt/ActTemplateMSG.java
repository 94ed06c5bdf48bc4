/*
 * Shows a pull-to-refresh list of message templates and returns the one the user picks to the
 * calling screen. The list comes from a POST that sends the user id and the template type from the
 * launching intent. start wires the refresh listener and triggers the first refresh; each refresh
 * resets sPage and calls getData, whose callback fills the adapter and ends the pull gesture.
 * Tapping either a row or its text returns that template's msg under the extra "tmp" with result
 * code 6666 and closes the screen.
 */
package com.qx.fchj150301.willingox.views.acts.jxt;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.adapters.AdapterHelper;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.code.RequestCode;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.ui.PullToRefreshLayout;
import com.qx.fchj150301.willingox.views.base.ActListView;

import java.util.List;
import java.util.Map;

/**
 * 选择模板消息
 */
public class ActTemplateMSG extends ActListView {

    /**
     * Page counter shared by the listener and the callbacks; getData does not send it, so it only
     * decides between refresh handling and load-more handling in the callbacks.
     */
    private int sPage = 1;
    /**
     * Template type from the extra "tmptype", 0 when absent, sent as templateType.
     */
    private int tmptype;
    /**
     * Holds the most recently received list; onItemClick reads the chosen row from it by position.
     */
    List<Map<String, Object>> tmp_maps;

    @Override
    protected void start(Bundle savedInstanceState) {
        tmptype = getIntent().getIntExtra("tmptype", 0);
        setText("选择模板列表");
        setAdapter(R.layout.item_tmpmsg);
        pullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                sPage = 1;
                getData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Load-more never fetches: sPage is at least 1 here, so the gesture ends at once
                // with status 3, the same status a refresh uses for an empty result.
                sPage++;
                if (sPage >= 1)
                    pullLayout.loadmoreFinish(3);
            }
        });
        pullLayout.autoRefresh();
    }

    @Override
    protected void convert(AdapterHelper helper, final Object item_) {
        final Map map = (Map) item_;
        helper.setText(R.id.tv_tmpcontent, String.valueOf(map.get("msg")));
        helper.setOnClickListener(R.id.tv_tmpcontent, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String msg = (String) map.get("msg");
                Intent it = new Intent();
                it.putExtra("tmp", msg);
                setResult(6666, it);
                finish();
            }
        });
    }

    private void getData() {
        new NetUtils().setUrl(UrlPath.getInfoTemplateMsg)
                .setRequestCode(RequestCode.POST)
                .put("userid", userid)
                .put("templateType", tmptype)
                .getData(new NetworkResult() {
                    @Override
                    public void sucess(Object data) {
                        Map mapData = (Map) data;
                        // Only code 0 is handled; any other code leaves the adapter and the pull
                        // layout as they were.
                        if ((int) mapData.get("code") == 0) {
                            tmp_maps = (List<Map<String, Object>>) mapData.get("list");

                            // The layout gets status 3 when the page is empty and 1 otherwise; a
                            // first page replaces the rows and a later page is appended.
                            if (sPage == 1) {
                                if (tmp_maps.size() == 0)
                                    pullLayout.refreshFinish(3);
                                else
                                    pullLayout.refreshFinish(1);

                                adapter.replaceAll(tmp_maps);
                            } else {
                                if (tmp_maps.size() == 0) {
                                    pullLayout.loadmoreFinish(3);
                                } else {
                                    pullLayout.loadmoreFinish(1);
                                }
                                adapter.addAll(tmp_maps);
                            }

                            // The empty-state view follows the adapter's total row count, not just
                            // the size of this page.
                            isHaveData(adapter.getCount() != 0);
                        }
                    }

                    @Override
                    public void failed(Object data) {
                        // A failure ends whichever gesture is active with status 2 and shows the
                        // returned message as a toast.
                        if (sPage == 1)
                            pullLayout.refreshFinish(2);
                        else
                            pullLayout.loadmoreFinish(2);
                        ToaShow.popupToast(context, String.valueOf(data));
                        isHaveData(adapter.getCount() != 0);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        String msg = (String) tmp_maps.get(position).get("msg");
        Intent it = new Intent();
        it.putExtra("tmp", msg);
        setResult(6666, it);
        finish();
    }
}
