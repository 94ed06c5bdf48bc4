/*
 * Lists a user's body-temperature records fetched from the health-info endpoint, binds each row
 * through convert and deletes a row after confirmation. start resolves the user id, wires an edit
 * icon that opens ActSumBitTW for the same id, sets the adapter, then calls autoRefresh, whose
 * listener runs getData. getData replaces the whole list on each refresh and shows no_data from
 * the adapter count, while load-more finishes at once with no fetch. delTW posts the delete and,
 * on success, drops the bean from the adapter without refetching.
 */
package com.qx.fchj150301.willingox.views.acts.tw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.TWStuEntity;
import com.qx.fchj150301.willingox.tools.DialogLoading;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.adapters.AdapterHelper;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.code.RequestCode;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.ui.AlertDialog;
import com.qx.fchj150301.willingox.ui.PullToRefreshLayout;
import com.qx.fchj150301.willingox.views.base.ActListView;

public class ActStuTWList extends ActListView {

    String userid = "";

    @Override
    protected void start(Bundle bundle) {
        setText("体温监测");
        // An empty extra falls back to the stored id, formatted from a long, which is "0" when
        // none is stored.
        userid = getIntent().getStringExtra("userid");
        if (userid.length() == 0) {
            userid = SharePre.getLong("userid", 0) + "";
        }
        ivAdd.setVisibility(View.VISIBLE);
        ivAdd.setImageResource(R.drawable.bianji);
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActSumBitTW.start(ActStuTWList.this, "上报体温", userid);
            }
        });
        // Shared loading dialog: the delete confirm shows it and delTW's callbacks dismiss it.
        dialog = new DialogLoading(context, "正在请求");
        // Must run before autoRefresh so getData's callbacks find an adapter to count and fill.
        setAdapter(R.layout.item_stu_tw);
        pullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                state = REFRESH;
                getData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // There is no paging: load-more is closed at once with code 1 and no request.
                state = 1;
                pullToRefreshLayout.loadmoreFinish(1);
            }
        });
        pullListView.setVerticalScrollBarEnabled(false);
        // Starts the first load through onRefresh, so getData runs without a manual pull.
        pullLayout.autoRefresh();
    }

    private void getData() {
        NetUtils net = new NetUtils().setUrl(UrlPath.getUserHealthInfo).setAclass(TWStuEntity.class)
                .put("userid", userid);
        net.getData(new NetworkResult() {
            @Override
            public void sucess(Object o) {
                // A result that is not a TWStuEntity only ends the refresh and leaves the current
                // rows in place.
                if (o instanceof TWStuEntity) {
                    TWStuEntity entiy = (TWStuEntity) o;
                    // A null list ends the refresh without touching the rows, and no_data then
                    // follows what is already shown.
                    if (entiy == null || entiy.getList() == null) {
                        pullLayout.refreshFinish(1);
                        findViewById(R.id.no_data).setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
                        return;
                    }
                    pullLayout.refreshFinish(1);
                    // The list is replaced, not appended to, so each refresh shows exactly what
                    // the server returned.
                    replaceAll(entiy.getList());
                    if (adapter.getCount() > 0) {
                        findViewById(R.id.no_data).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.no_data).setVisibility(View.VISIBLE);
                    }
                } else {
                    pullLayout.refreshFinish(1);
                }
            }

            @Override
            public void failed(Object o) {
                // Failure keeps existing rows; no_data shows only if nothing was loaded before,
                // and the error object is shown as text.
                pullLayout.refreshFinish(2);
                if (adapter.getCount() > 0) {
                    findViewById(R.id.no_data).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.no_data).setVisibility(View.VISIBLE);
                }
                Toast.makeText(context, String.valueOf(o), Toast.LENGTH_SHORT).show();
            }
        });

    }

    private static final int REFRESH = 184;
    private static final int LOAD = 185;
    /**
     * Holds the last pull action: REFRESH after a refresh, 1 after load-more.
     */
    private int state;

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
    }

    @Override
    protected void convert(AdapterHelper helper, Object obj) {
        // Rows are TWBean items from TWStuEntity.getList.
        final TWStuEntity.TWBean bean = (TWStuEntity.TWBean) obj;
        helper.setText(R.id.tv_stu_date, bean.getCtime());
        // A getTemperature of "36.5" shows as "体温 : 36.5℃".
        helper.setText(R.id.tv_stu_tw, "体温 : " + bean.getTemperature() + "℃");
        helper.setText(R.id.tv_stu_shqzk, "身体状况 : " + bean.getMemo());
        SharePre.getInt("shenfen", 2);
        // Deletion runs only from the dialog's positive button; cancel only closes the dialog.
        helper.setOnClickListener(R.id.img_del, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog(context).builder()
                        .setTitle("温馨提示")
                        .setMsg("您确定要删除这条体温记录吗？")
                        .setPositiveButton("删除", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.show("正在请求");
                                delTW(bean);
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
            }
        });
    }

    /**
     * Entry point; an empty userid makes start fall back to the stored id.
     */
    public static void startActivity(Context context, String userid) {
        Intent intent = new Intent(context, ActStuTWList.class);
        intent.putExtra("userid", userid);
        context.startActivity(intent);
    }

    void delTW(final TWStuEntity.TWBean bean) {

        // Posted with the record's id; bean is final so the success callback removes that same
        // row.
        NetUtils net = new NetUtils().setUrl(UrlPath.delHealthInfo).setRequestCode(RequestCode.POST)
                .put("userid", userid).put("temperatureId", bean.getId());
        net.getData(new NetworkResult() {
            @Override
            public void sucess(Object o) {
                dialog.dismiss();
                ToaShow.popupToast(context, "删除成功!");
                // Removing locally spares a refetch; the list reflects the server only as far as
                // the server removed the record.
                adapter.remove(bean);
            }

            @Override
            public void failed(Object o) {
                dialog.dismiss();
                Toast.makeText(context, String.valueOf(o), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
