/*
 * Lists the gifts and tips the current user has received and converts selected ones into 牛币
 * amounts. onCreate first checks whether the "nameidd" extra names a different user from the
 * stored one; if so, it offers to switch identity and reopen through ActWelcom. setGridview wires
 * the grid and starts a refresh, and the refresh's getData fills the adapter and selects every
 * gift. idList holds the selected ids, map holds each gift's amount, changeCount sums the
 * selection and conut sums the adapter, and tvNum shows one of these two totals. Tapping a
 * received gift opens ActGift so a gift can be sent back.
 */
package com.qx.fchj150301.willingox.views.acts;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.LoginEntity;
import com.qx.fchj150301.willingox.entity.MyGiftEntity;
import com.qx.fchj150301.willingox.tools.LogShow;
import com.qx.fchj150301.willingox.tools.RedNum;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.adapters.AdapterHelper;
import com.qx.fchj150301.willingox.tools.tool.adapters.GeneralAdapter;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.db.DbHelper;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.ui.AlertDialog;
import com.qx.fchj150301.willingox.ui.PullToRefreshLayout;
import com.qx.fchj150301.willingox.views.ActWelcom;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActMyGift extends FBaseAct {
    private GridView gridview;
    private PullToRefreshLayout pullLayout;
    /**
     * Received gifts in display order. conut sums amounts from this adapter, so its total covers
     * every shown gift, whether selected or not.
     */
    private GeneralAdapter<MyGiftEntity.ListBean> adapter;
    public TextView tvChange;
    private TextView tvNum;
    private View rlExchange;
    private boolean isChange = false;

    /**
     * Selected gift ids, stored as strings. Every entry must have a key in map, or changeCount
     * would unbox a null.
     */
    private List<String> idList = new ArrayList<>();
    /**
     * The amount in hundredths for each loaded gift, keyed by the string form of its id. It is
     * rebuilt together with idList after each load or exchange.
     */
    private Map<String, Integer> map = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_gridview);
        setText("我的礼品");
        final long along = SharePre.getLong("userid", 0L);
        // The extra defaults to the stored id, so a launch without "nameidd" counts as the same
        // user and skips the dialog.
        final long toidd = getIntent().getLongExtra("nameidd", along);
        LogShow.i("along" + along + "===" + toidd);
        if (toidd != along) {
            new AlertDialog(context)
                    .builder()
                    .setTitle("提示")
                    .setMsg("您查看的信息与当前身份不一致，是否切换身份")
                    .setPositiveButton("切换", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Looks for a locally saved login for the viewed user. If none is
                            // stored, tapping switch does nothing.
                            List<LoginEntity.ListBean> list = DbHelper.getInstance(context).query(LoginEntity.ListBean.class, "userid=?", new String[]{String.valueOf(toidd)});
                            if (list != null && list.size() > 0) {
                                LoginEntity.ListBean bean = list.get(0);
                                // Writes that login's id, type, name, class, photo and school as
                                // the current identity in one commit, before the restart reads
                                // them.
                                SharedPreferences.Editor editor = SharePre.getEditor();
                                editor.putLong("userid", bean.getUserid());
                                editor.putInt("shenfen", bean.getUsertype());
                                editor.putString("name", bean.getRealname());
                                editor.putInt("classid", bean.getClassid());
                                editor.putString("photo", bean.getPhoto());
                                editor.putInt("schoolId", bean.getEcid());
                                editor.commit();
                                // Reuses this Activity's Intent with its extras, retargets it at
                                // ActWelcom and marks ActMyGift as the page to return to.
                                getIntent().setClass(context, ActWelcom.class);
                                getIntent().putExtra("choseactivity", "ActMyGift");
                                startActivity(getIntent());
                            }
                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActMyGift.this.exitAct();
                        }
                    })
                    .show();
        }
        // Resets this user's "lw" counter to 0. The counter is keyed by the stored user id
        // followed by "lw".
        SharePre.getEditor().putInt(SharePre.getLong("userid", 0L) + "lw", 0).commit();
        RedNum.getXTXX();
        setGridview();
        tvNum = (TextView) findViewById(R.id.tv_num);
        rlExchange = findViewById(R.id.rl_change);
        tvChange = (TextView) findViewById(R.id.tv_change);
        tvChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exchanges the current selection. If nothing is selected, it only resets the
                // label.
                setChange();
            }
        });

    }

    /**
     * With ids "3" and "7" selected, ids becomes "3,7" and prices is the sum of their amounts from
     * map. On success the exchanged gifts are removed, every remaining gift becomes selected and
     * the label shows the new total. On failure the server's message is shown and nothing changes.
     * With an empty selection no request is made, and the label falls back to the total of all
     * shown gifts.
     */
    private void setChange() {
        if (idList.size() > 0) {
            String ids = idList.get(0);
            for (int i = 1; i < idList.size(); i++) {
                ids = ids + "," + idList.get(i);
            }
            new NetUtils()
                    .setUrl(UrlPath.transferGiftNbUriPath)
                    .put("userid", SharePre.getLong("userid", 0L))
                    .put("ids", ids)//商品礼品的id
                    .put("prices", changeCount())//兑换的牛币的数量
                    .getData(new NetworkResult() {
                        @Override
                        public void sucess(Object o) {
                            ToaShow.popupToast(context, "兑换成功");
                            // Keeps only the gifts whose id was not in the exchanged selection.
                            List<MyGiftEntity.ListBean> list = adapter.getList();
                            List<MyGiftEntity.ListBean> list2 = new ArrayList<MyGiftEntity.ListBean>();
                            for (int i = 0; i < list.size(); i++) {
                                if (!idList.contains(String.valueOf(list.get(i).getId()))) {
                                    list2.add(list.get(i));
                                }
                            }
                            // Resets the selection to all remaining gifts, which matches the state
                            // getData leaves after a load.
                            idList.clear();
                            map.clear();
                            for (int i = 0; i < list2.size(); i++) {
                                if (!idList.contains(list2.get(i).getId())) {
                                    idList.add(String.valueOf(list2.get(i).getId()));
                                }
                                map.put(String.valueOf(list2.get(i).getId()), list2.get(i).getAmount());
                            }
                            adapter.replaceAll(list2);
                            // Totals are shown in whole units: amounts 150 and 250 give 400, shown
                            // as 4.0. A total of 0 hides the exchange button.
                            if (conut() != 0) {
                                tvNum.setText("剩余兑换的牛币量为" + (double) conut() / 100 + "，可立即兑换");
                                tvChange.setVisibility(View.VISIBLE);
                            } else {
                                tvNum.setText("暂无可兑换的牛币");
                                tvChange.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void failed(Object o) {
                            ToaShow.popupToast(context, String.valueOf(o));
                        }
                    });
        } else {
            isChange = false;
            adapter.notifyDataSetChanged();
            if (conut() != 0) {
                tvNum.setText("剩余兑换的牛币量为" + (double) conut() / 100 + "，可立即兑换");
                tvChange.setVisibility(View.VISIBLE);
            } else {
                tvNum.setText("暂无可兑换的牛币");
                tvChange.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Loads the stored user's received gifts. On success idList and map are rebuilt so every gift
     * starts selected, and the rows are replaced. The empty state and refresh status 1 are then
     * set, and the label shows the total. On failure the message is shown and the refresh ends
     * with status 2.
     */
    private void getData() {
        new NetUtils()
                .setUrl(UrlPath.queryUserGiftsUriPath)
                .setAclass(MyGiftEntity.class)
                .put("userid", SharePre.getLong("userid", 0))
                .getData(new NetworkResult() {
                    @Override
                    public void sucess(Object o) {
                        MyGiftEntity entity = (MyGiftEntity) o;
                        List<MyGiftEntity.ListBean> list = entity.getList();

                        idList.clear();
                        map.clear();
                        for (int i = 0; i < list.size(); i++) {
                            if (!idList.contains(list.get(i).getId())) {
                                idList.add(String.valueOf(list.get(i).getId()));
                            }
                            map.put(String.valueOf(list.get(i).getId()), list.get(i).getAmount());
                        }
                        adapter.replaceAll(list);

                        isHaveData(adapter.getCount() != 0);
                        pullLayout.refreshFinish(1);
                        //获得剩余的牛币可兑换量
                        if (conut() != 0) {
                            tvNum.setText("剩余兑换的牛币量为" + (double) conut() / 100 + "，可立即兑换");
                            tvChange.setVisibility(View.VISIBLE);
                        } else {
                            tvNum.setText("暂无可兑换的牛币");
                            tvChange.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void failed(Object o) {
                        ToaShow.popupToast(context, String.valueOf(o));
                        pullLayout.refreshFinish(2);
                    }
                });
    }

    /**
     * 返回当前所有牛币之和
     */
    private int conut() {
        // Adds the amount of every row in the adapter. For amounts 150, 250 and 100 it returns
        // 500, which the labels show as 5.0.
        int conut = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            conut = conut + adapter.getItem(i).getAmount();
        }
        return conut;
    }

    /**
     * 返回列表中被选中可兑换的牛币数量
     */
    private int changeCount() {
        // Adds map's amount for each selected id. Ids "3" and "7" with amounts 150 and 250 give
        // 400.
        int conut = 0;
        for (int i = 0; i < idList.size(); i++) {
            conut = conut + map.get(idList.get(i));
        }
        return conut;
    }

    /**
     * 设置Gridview内容
     */
    private void setGridview() {
        // Refresh is the only way to load data. Load-more ends at once with status 0.
        pullLayout = (PullToRefreshLayout) findViewById(R.id.pullLayout);
        pullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout layout) {
                getData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout layout) {
                layout.loadmoreFinish(0);
            }
        });
        // Called after the listener is set, so the automatic refresh has a handler.
        pullLayout.autoRefresh();
        findViewById(R.id.pullRefresh).setVisibility(View.VISIBLE);
        findViewById(R.id.pullLoad).setVisibility(View.GONE);
        gridview = (GridView) findViewById(R.id.pullGridView);
        // Shows three gift cells per row.
        gridview.setNumColumns(3);
        adapter = new GeneralAdapter<MyGiftEntity.ListBean>(context, R.layout.index_grid_gift) {
            @Override
            public void convert(AdapterHelper helper, final MyGiftEntity.ListBean item) {
                helper.setImageUrl(R.id.grid_imageview, item.getIcon());
                String give_name = item.getGive_username();
                // A gift with no giver name shows the app name instead.
                if (TextUtils.isEmpty(give_name)) {
                    give_name = getString(R.string.app_name);
                }
                String info = "";
                // A give_type of 0 is a gift (赠), and any other value is a tip (打赏). Both texts
                // hold the time, giver, gift name and a red count, joined with HTML line breaks
                // for Html.fromHtml.
                if (item.getGive_type() == 0) {//赠送
                    info = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(item.getCtime())
                            + "<br/>" + give_name + "赠<br/>"
                            + item.getGift_name() + "<br/>"
                            + "(<font color='red'>" + item.getGcount() + "</font>个)";
                } else {
                    info = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(item.getCtime())
                            + "<br/>" + give_name + "打赏<br/>"
                            + item.getGift_name() + "<br/>"
                            + "(<font color='red'>" + item.getGcount() + "</font>个)";
                }
                // Whether this is a plain gift is passed to setGone for the iv_shang view.
                helper.setGone(R.id.iv_shang, item.getGive_type() == 0);
                helper.setText(R.id.grid_textview, Html.fromHtml(info));
                helper.setText(R.id.grid_textview_pay, (double) item.getAmount() / 100 + "牛币");
                helper.setGone(R.id.grid_textview_pay);
                helper.setGone(R.id.cb_checkbox);
                // The checkbox follows idList, so after a load every gift shows as checked.
                helper.setChecked(R.id.cb_checkbox, idList.contains(String.valueOf(item.getId())));
                helper.setOnCheckedChangeListener(R.id.cb_checkbox, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Adds or removes this gift's id without creating duplicates. The label
                        // then shows the selected total in whole units.
                        if (isChecked) {
                            if (!idList.contains(String.valueOf(item.getId())))
                                idList.add(String.valueOf(item.getId()));
                        } else {
                            if (idList.contains(String.valueOf(item.getId())))
                                idList.remove(String.valueOf(item.getId()));
                        }
                        tvNum.setText("可兑换的牛币量为" + (double) changeCount() / 100 + ",可立即兑换");
                        // Once nothing is selected, the label switches back to the total of all
                        // shown gifts. The exchange button hides if that total is 0.
                        if (idList.size() == 0) {
                            isChange = false;
                            adapter.notifyDataSetChanged();
                            if (conut() != 0) {
                                tvNum.setText("剩余兑换的牛币量为" + (double) conut() / 100 + "，可立即兑换");
                                tvChange.setVisibility(View.VISIBLE);
                            } else {
                                tvNum.setText("暂无可兑换的牛币");
                                tvChange.setVisibility(View.GONE);
                            }
                        }
                    }
                });
            }
        };
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores any position whose item is not a gift row.
                if (parent.getAdapter().getItem(position) instanceof MyGiftEntity.ListBean) {
                    MyGiftEntity.ListBean item = (MyGiftEntity.ListBean) parent.getAdapter().getItem(position);
                    // Only plain gifts can be returned. For those, ActGift opens with typeid 0 and
                    // the giver as recipient; a tip shows a toast instead.
                    if (item.getGive_type() == 0) {//赠送
                        ActGift.startContext(context, "回赠" + item.getGive_username(), 0, item.getGive_userid());
                    } else {
                        ToaShow.popupToast(context, "打赏不能回赠");
                    }
                }
            }
        });
    }

}
