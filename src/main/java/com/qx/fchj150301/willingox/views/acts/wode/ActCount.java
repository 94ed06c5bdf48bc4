/*
 * Shows one of two account ledgers, chosen by the intent's "type" extra. Type 1 shows a paged
 * points history with the points balance; any other value shows a coin-balance history that loads
 * in one request and has no further pages. onCreate picks the labels, the buttons' behaviour and
 * exactly one adapter to match the mode, then calls autoRefresh, and the activity's own refresh
 * callbacks route to getJf() or getNb() by type. Both adapters read the same field list, and each
 * fetch method notifies only its own adapter, so getJf() must only run in type 1 and getNb() only
 * otherwise.
 */
package com.qx.fchj150301.willingox.views.acts.wode;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.presenters.PresenterManager;
import com.qx.fchj150301.willingox.presenters.base.IActionChange;
import com.qx.fchj150301.willingox.presenters.presentrs.NetWorkPre;
import com.qx.fchj150301.willingox.providers.base.ParamsCode;
import com.qx.fchj150301.willingox.providers.base.StautsCode;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.ui.PullToRefreshLayout;
import com.qx.fchj150301.willingox.utils.crashinfo.AppManager;
import com.qx.fchj150301.willingox.views.WebAct;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActCount extends FBaseAct implements PullToRefreshLayout.OnRefreshListener {

    private PullToRefreshLayout pullLayout;
    private ListView listView;
    /**
     * 1 selects points mode; any other value, including the default 0 when the extra is missing,
     * selects coin mode.
     */
    private int type;
    /**
     * Read once in onCreate from the "info" preferences (0 if absent) and sent by getJf(); getNb()
     * reads its id through SharePre instead.
     */
    private long userid;
    private TextView tvChongzhi;
    private TextView tvGuize;
    private TextView tvYue;
    /**
     * Created only in points mode and stays null in coin mode, where myYeAdapter is used instead.
     */
    private MyAdapter adapter;
    public ActCount context;
    private List<Map<String, Object>> list = new ArrayList<>();
    /**
     * Page number for getJf() only; getNb() never sends or changes it.
     */
    private int sPage = 1;
    private MyYeAdapter myYeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_count);
        context = this;
        setText(getIntent().getStringExtra("title"));
        type = getIntent().getIntExtra("type", 0);
        SharedPreferences sharedPreferences = getSharedPreferences("info", MODE_PRIVATE);
        userid = sharedPreferences.getLong(UrlPath.userid, 0);

        pullLayout = (PullToRefreshLayout) findViewById(R.id.pullLayout);
        // The activity is its own refresh listener, so onRefresh and onLoadMore below serve both
        // modes.
        pullLayout.setOnRefreshListener(this);
        findViewById(R.id.pullLoad).setVisibility(View.VISIBLE);
        findViewById(R.id.pullRefresh).setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.pullListView);
        tvChongzhi = (TextView) findViewById(R.id.tv_chongzhi);
        tvGuize = (TextView) findViewById(R.id.tv_guize);
        tvYue = (TextView) findViewById(R.id.tv_yue);

        tvGuize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The points-rules URL ends with the "shenfen" int from the current activity's
                // "info" preferences, 0 when unset; coin mode opens a fixed URL.
                if (type == 1)
                    WebAct.start(context, "积分规则", UrlPath.jfGZ + AppManager.getAppManager().currentActivity().getSharedPreferences("info", Context.MODE_PRIVATE).getInt("shenfen", 0));
                else
                    WebAct.start(context, "牛币规则", UrlPath.nbGZ);
            }
        });

        tvChongzhi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In points mode this button is also hidden below, so only coin mode ever opens
                // ActPay.
                if (type != 1)
                    startActivity(new Intent(context, ActPay.class));
            }
        });

        // Points mode hides the recent header and the top-up button and uses MyAdapter; coin mode
        // shows them and uses MyYeAdapter. Only one adapter field is ever assigned.
        if (type == 1) {
            ((TextView) findViewById(R.id.tv_zhang)).setText("剩余积分：");
            ((TextView) findViewById(R.id.tv_guize)).setText("积分规则");
            findViewById(R.id.tv_recent).setVisibility(View.GONE);
            tvChongzhi.setText("兑 换");
            tvChongzhi.setVisibility(View.GONE);
            adapter = new MyAdapter();
            listView.setAdapter(adapter);
        } else {
            ((TextView) findViewById(R.id.tv_zhang)).setText("账户余额：");
            ((TextView) findViewById(R.id.tv_guize)).setText("牛币规则");
            findViewById(R.id.tv_recent).setVisibility(View.VISIBLE);
            tvChongzhi.setText("充 值");
            myYeAdapter = new MyYeAdapter();
            listView.setAdapter(myYeAdapter);
        }
        pullLayout.autoRefresh();
    }

    private void getJf() {
        NetWorkPre preLogin = new NetWorkPre();
        preLogin.actionEntity.paramsCode = ParamsCode.POST;
        //增加请求参数
        preLogin.actionEntity.paramMap.put(UrlPath.userid, userid);
        // The page number goes along with the user id; the response carries both the running total
        // and this page's rows.
        preLogin.actionEntity.paramMap.put(UrlPath.sPage, sPage);
        preLogin.actionEntity.urlPath = UrlPath.getIntegralUriPath;
        //执行请求
        PresenterManager.getInstance().onAction(preLogin, new IActionChange() {
            @Override
            public void onAction(StautsCode actionCode, Object o) {
                //请求完成
                if (actionCode == StautsCode.SUCCEED) {
                    // Only code 0 counts as a usable result; any other code changes nothing, not
                    // even the pull layout's state.
                    Map<String, Object> map = (Map<String, Object>) o;
                    Integer code = (Integer) map.get("code");
                    if (code == 0) {
                        //请求成功
                        Integer integral = (Integer) map.get("integral");
                        // The balance text is refreshed on every successful page, load-more pages
                        // included.
                        tvYue.setText(integral + "积分");
                        List<Map<String, Object>> mList = (List<Map<String, Object>>) map.get("list");
                        // Example: a refresh clears the rows and reports 3 when empty or 1
                        // otherwise. A load-more that raised sPage to 2 and got an empty list sets
                        // it back to 1 and reports 3, so the next pull retries page 2.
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
                        list.addAll(mList);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // A failure keeps the current rows; only the load-more path lowers sPage back
                    // before reporting 2.
                    if (sPage == 1) {
                        pullLayout.refreshFinish(2);
                    } else {
                        sPage--;
                        pullLayout.loadmoreFinish(2);
                    }
                }
            }
        });
    }

    private void getNb() {
        NetWorkPre pre = new NetWorkPre();
        // No paramsCode is set here, unlike getJf(), so the request uses whatever NetWorkPre
        // defaults to.
        pre.actionEntity.urlPath = UrlPath.getCashUriPath;
        pre.actionEntity.paramMap.put(UrlPath.userid, SharePre.getLong("userid", 0));
        PresenterManager.getInstance().onAction(pre, new IActionChange() {
            @Override
            public void onAction(StautsCode stautsCode, Object o) {
                if (stautsCode == StautsCode.SUCCEED) {
                    Map<String, Object> map = (Map<String, Object>) o;
                    Integer code = (Integer) map.get("code");
                    if (code == 0) {
                        Integer money = (Integer) map.get("blance");
                        // The "blance" value is divided by 100 as a double, so 1250 shows as
                        // "12.5牛币" and 1200 as "12.0牛币".
                        tvYue.setText(money / 100d + "牛币");
                        // This local list shadows the field, which is why the field is reached
                        // through ActCount.this.
                        List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("list");
                        // Every successful response replaces the whole ledger, since this mode has
                        // no paging.
                        ActCount.this.list.clear();
                        ActCount.this.list.addAll(list);
                        myYeAdapter.notifyDataSetChanged();
                        if (ActCount.this.list.size() == 0) {
                            pullLayout.refreshFinish(3);
                        } else {
                            pullLayout.refreshFinish(1);
                        }
                    }
                } else {
                    // Failure reports 2 and leaves the old rows in place.
                    pullLayout.refreshFinish(2);
                }
            }
        });
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Only points mode resets the page before fetching; coin mode always loads everything at
        // once.
        if (type == 1) {
            sPage = 1;
            getJf();
        } else {
            getNb();
        }

    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        if (type == 1) {
            sPage++;
            getJf();
        } else {
            // Coin mode has no further pages, so load-more ends at once with code 0 and sends no
            // request.
            pullLayout.loadmoreFinish(0);
        }
    }

    /**
     * Binds points-ledger rows from each map's "name", "cdate" and integer "value" entries.
     */
    private class MyAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        /**
         * Inflates from the application context of the context field, which onCreate assigns
         * before creating either adapter.
         */
        public MyAdapter() {
            inflater = LayoutInflater.from(context.getApplicationContext());
        }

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
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_jf, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            // The tag set at creation is read back for both new and recycled views.
            holder = (ViewHolder) convertView.getTag();
            Map<String, Object> map = list.get(position);
            holder.tvTitle.setText(String.valueOf(map.get("name")));
            holder.tv_date.setText(String.valueOf(map.get("cdate")));
            Integer value = (Integer) map.get("value");
            // Positive values get a "+" prefix and one colour; zero and negative values appear
            // unchanged in the other colour, e.g. 5 → "+5", -3 → "-3", 0 → "0".
            if (value > 0) {
                holder.tv_num.setText("+" + value);
                holder.tv_num.setTextColor(0xFF55C485);
            } else {
                holder.tv_num.setText("" + value);
                holder.tv_num.setTextColor(0xFFFF0000);
            }
            return convertView;
        }

        /**
         * Caches the row's TextViews so findViewById runs once per inflated view; this adapter
         * never sets tv_ye.
         */
        private class ViewHolder {

            TextView tvTitle;
            TextView tv_date;
            TextView tv_num;
            TextView tv_ye;

            public ViewHolder(View view) {
                tvTitle = (TextView) view.findViewById(R.id.tv_title);
                tv_date = (TextView) view.findViewById(R.id.tv_date);
                tv_num = (TextView) view.findViewById(R.id.tv_num);
                tv_ye = (TextView) view.findViewById(R.id.tv_ye);
            }
        }
    }

    /**
     * Binds coin-ledger rows from each map's "pay_content", "pay_time", "pay_type" and
     * "pay_amount_real" entries. It reuses the item_jf layout and makes the tv_ye label visible.
     */
    private class MyYeAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public MyYeAdapter() {
            inflater = LayoutInflater.from(context.getApplicationContext());
        }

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
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_jf, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            holder = (ViewHolder) convertView.getTag();
            Map<String, Object> map = list.get(position);
            holder.tvTitle.setText(String.valueOf(map.get("pay_content")));
            holder.tv_date.setText(String.valueOf(map.get("pay_time")));
            holder.tv_ye.setVisibility(View.VISIBLE);
            int payType = (Integer) map.get("pay_type");
            // Types 1 to 4 each get their own label; any other code, 0 included, shows "其他".
            switch (payType) {
                case 1:
                    holder.tv_ye.setText("微支付");
                    break;
                case 2:
                    holder.tv_ye.setText("支付宝");
                    break;
                case 3:
                    holder.tv_ye.setText("积分兑奖");
                    break;

                case 4:
                    holder.tv_ye.setText("消费");
                    break;

                default:
                    holder.tv_ye.setText("其他");
                    break;
            }
            int amount = (Integer) map.get("pay_amount_real");
            // Amounts are in hundredths: -350 becomes -3.5 and shows "-3.5", 1200 becomes 12.0 and
            // shows "+12.0", and zero shows "0.0" in the negative colour.
            double num = amount * 1D / 100D;
            if (num > 0) {
                holder.tv_num.setText("+" + num);
                holder.tv_num.setTextColor(0xFF55C485);
            } else {
                holder.tv_num.setText("" + num);
                holder.tv_num.setTextColor(0xFFFF0000);
            }
            return convertView;
        }

        /**
         * Holds the same four views as MyAdapter's holder and is tagged on each row this adapter
         * inflates.
         */
        private class ViewHolder {

            TextView tvTitle;
            TextView tv_date;
            TextView tv_num;
            TextView tv_ye;

            public ViewHolder(View view) {
                tvTitle = (TextView) view.findViewById(R.id.tv_title);
                tv_date = (TextView) view.findViewById(R.id.tv_date);
                tv_num = (TextView) view.findViewById(R.id.tv_num);
                tv_ye = (TextView) view.findViewById(R.id.tv_ye);
            }
        }
    }

}
