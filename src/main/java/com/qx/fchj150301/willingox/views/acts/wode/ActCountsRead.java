/*
 * Renders the same type-switched ledger screen as ActCounts, but with the act_count_read layout,
 * PreCountsRead as presenter, and a WebFrag added into R.id.frameLayout. onCreate binds views in
 * init, relabels them for the "type" extra, starts a refresh, and then builds the fragment URL
 * from the stored "shenfen" value. Pull events go through onRefresh and onLoadMore to the
 * presenter, which reports back through the PreCounts.CountInterFace methods. setAdapter then
 * settles the pull state in isState and feeds the rows to the adapter. The sPage field carries the
 * paging state between these calls.
 */
package com.qx.fchj150301.willingox.views.acts.wode;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.presenters.presentrs.PreCounts;
import com.qx.fchj150301.willingox.presenters.presentrs.PreCountsRead;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.adapters.AdapterHelper;
import com.qx.fchj150301.willingox.tools.tool.adapters.GeneralAdapter;
import com.qx.fchj150301.willingox.ui.PullToRefreshLayout;
import com.qx.fchj150301.willingox.views.WebAct;
import com.qx.fchj150301.willingox.views.base.FBaseAct;
import com.qx.fchj150301.willingox.views.fgmt.WebFrag;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActCountsRead
        extends FBaseAct
        implements PullToRefreshLayout.OnRefreshListener, PreCounts.CountInterFace {
    /**
     * Tag for the onCreate log line that prints the fragment URL.
     */
    private static final String TAG = "ActCountsRead";
    private TextView tvYue;
    private TextView tvChongzhi;
    private TextView tvGuize;
    private PullToRefreshLayout pullLayout;
    private ListView listView;
    public GeneralAdapter<Object> myAdapter;
    /**
     * Built from this activity in onCreate; it must exist before init, which reads its gz and
     * duihuan listeners.
     */
    public PreCountsRead pre;
    public ActCountsRead context;

    /**
     * Current page for types 1 and 3. It is set to 1 on refresh, raised before each load-more, and
     * lowered again by isState when a load-more yields null or an empty list.
     */
    private int sPage = 1;
    /**
     * Taken from the "info" preferences under UrlPath.userid, with 0 when absent, and passed to
     * every paged request.
     */
    private long userid;
    private List<Map<String, Object>> list = new ArrayList<>();
    private int type;//1等级积分 3阅读积分 其他牛币

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_count_read);
        pre = new PreCountsRead(this);
        // Assigned before init, which hands it to the adapter constructor.
        context = this;
        setText(getIntent().getStringExtra("title"));
        // A missing extra reads as 0 and lands in the balance branch. It is read before init
        // because init stores it as the rules view's tag.
        type = getIntent().getIntExtra("type", 0);
        userid = getSharedPreferences("info", MODE_PRIVATE)
                     .getLong(UrlPath.userid, 0L);
        init();
        // All three branches touch tvChongzhi, which init binds, so init must run first. Type 1
        // hides both the recent-records view and the button.
        if (type == 1) {
            TextView textView = (TextView) findViewById(R.id.tv_zhang);
            textView.setText("等级积分：");
            TextView textView1 = (TextView) findViewById(R.id.tv_guize);
            textView1.setText("积分规则");
            findViewById(R.id.tv_recent).setVisibility(View.GONE);
            tvChongzhi.setText("兑 换");
            tvChongzhi.setVisibility(View.GONE);
        } else if (type == 3) {
            TextView textView = (TextView) findViewById(R.id.tv_zhang);
            textView.setText("阅读积分：");
            TextView textView1 = (TextView) findViewById(R.id.tv_guize);
            textView1.setText("积分规则");
            // Only the type 3 screen shows and wires the exchange view. The page's user id comes
            // from SharePre's "userid" entry, not from the userid field.
            findViewById(R.id.tv_duihuan).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_duihuan)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            WebAct.start(ActCountsRead.this, "积分兑换", UrlPath.jifenduihuan + SharePre.getLong("userid", 0L));
                        }
                    });
            findViewById(R.id.tv_recent).setVisibility(View.GONE);
            tvChongzhi.setText("兑 换");
            tvChongzhi.setVisibility(View.GONE);
        } else {
            TextView textView = (TextView) findViewById(R.id.tv_zhang);
            textView.setText("账户余额：");
            TextView textView1 = (TextView) findViewById(R.id.tv_guize);
            textView1.setText("牛币规则");
            findViewById(R.id.tv_recent).setVisibility(View.VISIBLE);
            tvChongzhi.setText("充 值");
        }

        // Placed after init, which made this activity the layout's refresh listener.
        pullLayout.autoRefresh();
        // The query string is left open so the user type can be appended: a stored usertype of 2
        // yields a URL ending in usertype=2, and a missing "shenfen" entry appends 0.
        String url = UrlPath.inOutUrlPath +
                             "/rzn/include/mobile/readintegral-memo.html?usertype=";

        int usertype = SharePre.getInt("shenfen", 0);
        Log.e(TAG, "onCreate: " + "url:" + url + usertype);
        WebFrag frag = WebFrag.newInstance(url + usertype);
        // On recreation the fragment manager restores the fragment added earlier, so adding only
        // when there is no saved state keeps a single copy in the frame. A WebFrag is still built
        // on every call, but it goes unused after a recreation.
        if (savedInstanceState == null) getSupportFragmentManager().beginTransaction().add(R.id.frameLayout, frag).commit();
    }

    private void init() {

        pullLayout = (PullToRefreshLayout) findViewById(R.id.pullLayout);
        pullLayout.setOnRefreshListener(this);
        // Both indicator views are shown for every type; for the unpaged type, onLoadMore ends any
        // pull-up at once.
        findViewById(R.id.pullLoad).setVisibility(View.VISIBLE);
        findViewById(R.id.pullRefresh).setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.pullListView);

        tvChongzhi = (TextView) findViewById(R.id.tv_chongzhi);
        tvGuize = (TextView) findViewById(R.id.tv_guize);
        // The tag is how the presenter's rules listener, which only gets the clicked view, learns
        // the screen type.
        tvGuize.setTag(type);
        tvYue = (TextView) findViewById(R.id.tv_yue);

        tvGuize.setOnClickListener(pre.gz);
        tvChongzhi.setOnClickListener(pre.duihuan);

        myAdapter = new GeneralAdapter<Object>(context, R.layout.item_jf) {
            @Override
            public void convert(AdapterHelper helper, Object bean) {
                // Each item is assumed to be a Map<String, Object>, as supplied through
                // setAdapter.
                Map<String, Object> map = (Map<String, Object>) bean;
                helper.setText(R.id.tv_title, map.get("name"), map.get("pay_content"));
                helper.setText(R.id.tv_date, map.get("cdate"), map.get("pay_time"));
                if (map.get("value") != null) {
                    Integer value = (Integer) map.get("value");
                    // For example, 7 shows "+7" in the first color, while 0 and -2 show "0" and
                    // "-2" in the second.
                    if (value > 0) {
                        helper.setText(R.id.tv_num, "+" + value);
                        helper.setTextColor(R.id.tv_num, 0xFF55C485);
                    } else {
                        helper.setText(R.id.tv_num, "" + value);
                        helper.setTextColor(R.id.tv_num, 0xFFFF0000);
                    }
                }
                // The integer is divided by 100, so 99 becomes 0.99 and shows "+0.99". When a row
                // also has "value", this text overwrites it.
                if (map.get("pay_amount_real") != null) {
                    int value1 = (int) map.get("pay_amount_real");
                    double value2 = value1 * 1.0 / 100;
                    if (value2 > 0) {
                        helper.setText(R.id.tv_num, "+" + value2);
                        helper.setTextColor(R.id.tv_num, 0xFF55C485);
                    } else {
                        helper.setText(R.id.tv_num, value2 + "");
                        helper.setTextColor(R.id.tv_num, 0xFFFF0000);
                    }
                }
                // The label is hidden for rows without pay_type. Codes 1 to 4 map to fixed labels,
                // and anything else uses the default one.
                helper.setGone(R.id.tv_ye, map.get("pay_type") == null);
                if (map.get("pay_type") != null) {
                    switch ((int) map.get("pay_type")) {
                        case 1:
                            helper.setText(R.id.tv_ye, "微支付");
                            break;
                        case 2:
                            helper.setText(R.id.tv_ye, "支付宝");
                            break;
                        case 3:
                            helper.setText(R.id.tv_ye, "积分兑奖");
                            break;
                        case 4:
                            helper.setText(R.id.tv_ye, "消费");
                            break;
                        default:
                            helper.setText(R.id.tv_ye, "其他");
                            break;
                    }
                }
            }
        };
        listView.setAdapter(myAdapter);

    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

        // Paged types start again at page 1; the unpaged type calls getNb without a page.
        if (type == 1) {
            sPage = 1;
            pre.getJf(userid, sPage);
        } else if (type == 3) {
            sPage = 1;
            pre.getydJf(userid, sPage);
        } else {
            pre.getNb();
        }

    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Raised before the call and lowered again by isState on an empty or null result. The
        // unpaged type ends the pull-up immediately with code 0 and sends nothing.
        if (type == 1) {
            sPage++;
            pre.getJf(userid, sPage);
        } else if (type == 3) {
            sPage++;
            pre.getydJf(userid, sPage);
        } else {
            pullLayout.loadmoreFinish(0);
        }
    }

    @Override
    public void toast(String text) {
        ToaShow.popupToast(context, text);
    }

    @Override
    public void setTvYuee(String text) {
        // The presenter supplies the text shown in the balance view.
        tvYue.setText(text);
    }

    @Override
    public void setAdapter(List<Map<String, Object>> listNb, boolean isRefresh) {
        // The pull state is settled first, even when listNb is null. The rows are then added, with
        // isRefresh telling the adapter whether this is a refresh or a further page.
        isState(listNb, isRefresh);
        if (listNb != null) {
            myAdapter.addAll(listNb, isRefresh);
        }
    }

    /**
     * @param data      集合
     * @param isRefresh 刷新为true 加载更多为false
     */
    private void isState(List<Map<String, Object>> data, boolean isRefresh) {
        // Null ends the indicator with code 2, empty with 3 and data with 1. Only load-more rolls
        // sPage back, so a failed page 4 leaves sPage at 3 and the next pull-up repeats page 4.
        if (data == null) {
            if (isRefresh) pullLayout.refreshFinish(2);
            else {
                pullLayout.loadmoreFinish(2);
                sPage--;
            }
        } else {
            if (data.size() == 0) {
                if (isRefresh) pullLayout.refreshFinish(3);
                else {
                    pullLayout.loadmoreFinish(3);
                    sPage--;
                }
                return;//此行代码是展示刷新更多加载更多状态，当请求结果的list.size==0时候记得加上
            }
            if (isRefresh) pullLayout.refreshFinish(1);
            else pullLayout.loadmoreFinish(1);
        }

    }

}
