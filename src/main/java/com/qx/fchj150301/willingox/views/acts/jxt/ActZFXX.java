/*
 * Lists the user's payment records page by page and formats each record's description, time,
 * payment channel and signed amount. Each page comes from a POST that returns a ZFEntity. Opening
 * the screen first resets the stored counter under userid + "zf" to 0 and calls RedNum.getXTXX(),
 * then starts a refresh. The refresh listener and getData share spage: a refresh resets it to 1,
 * load-more raises it, and the callbacks use it to decide whether to replace or append rows.
 */
package com.qx.fchj150301.willingox.views.acts.jxt;

import android.os.Bundle;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.ZFEntity;
import com.qx.fchj150301.willingox.tools.RedNum;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.adapters.AdapterHelper;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.code.RequestCode;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.ui.PullToRefreshLayout;
import com.qx.fchj150301.willingox.views.base.ActListView;

import java.util.List;

public class ActZFXX extends ActListView {
    /**
     * Page number sent as sPage; it starts at 1 and is stepped back when a load-more fails.
     */
    private int spage = 1;

    @Override
    protected void start(Bundle savedInstanceState) {
        setText("消费消息");
        // The reset happens before the list loads, whether or not the fetch later succeeds.
        SharePre.getEditor().putInt(userid + "zf", 0).commit();
        RedNum.getXTXX();
        setAdapter(R.layout.item_jf);
        pullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                spage = 1;
                getData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                spage++;
                getData();
            }
        });
        pullLayout.autoRefresh();
    }

    private void getData() {
        new NetUtils().setUrl(UrlPath.getCashDetailUriPath)
                .setAclass(ZFEntity.class)
                .setRequestCode(RequestCode.POST)
                .put("userid", SharePre.getLong("userid", 0))
                .put("sPage", spage)
                .getData(new NetworkResult() {
                    @Override
                    public void sucess(Object data) {
                        ZFEntity zfEntity = (ZFEntity) data;
                        List<ZFEntity.ListBean> list = zfEntity.getList();
                        if (spage == 1) {
                            // A null list and an empty list both count as empty and get status 3;
                            // any other list gets status 1.
                            if (list == null || list.size() == 0)
                                pullLayout.refreshFinish(3);
                            else
                                pullLayout.refreshFinish(1);

                            adapter.replaceAll(list);
                        } else {
                            if (list == null || list.size() == 0)
                                pullLayout.loadmoreFinish(3);
                            else
                                pullLayout.loadmoreFinish(1);
                            adapter.addAll(list);
                        }
                        // The empty-state view follows the adapter's total row count after the
                        // page is merged.
                        isHaveData(adapter.getCount() != 0);
                    }

                    @Override
                    public void failed(Object data) {
                        ToaShow.popupToast(context, String.valueOf(data));
                        if (spage == 1)
                            pullLayout.refreshFinish(2);
                        else {
                            // Stepping back makes the next load-more ask for the same page again.
                            // For example, a failed page 2 leaves spage at 1, and the next gesture
                            // raises it back to 2.
                            spage--;
                            pullLayout.loadmoreFinish(2);
                        }
                        isHaveData(adapter.getCount() != 0);
                    }
                });
    }

    @Override
    protected void convert(AdapterHelper helper, Object item_) {
        ZFEntity.ListBean listBean = (ZFEntity.ListBean) item_;
        helper.setText(R.id.tv_title, listBean.getPay_content());
        helper.setText(R.id.tv_date, listBean.getPay_time());
        // Each pay_type from 1 to 4 gets its own label; any other value gets the fallback label.
        helper.setVisible(R.id.tv_ye);
        switch (listBean.getPay_type()) {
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


        // pay_amount_real is read as an integer count of hundredths. 1250 becomes 12.5 and shows
        // as "+12.5" in the first colour, and -300 becomes -3.0 in red. 0 is not positive, so it
        // shows as "0.0" in red.
        double d = Integer.valueOf(listBean.getPay_amount_real()) * 1.0 / 100;
        if (d > 0) {
            helper.setText(R.id.tv_num, "+" + d);
            helper.setTextColor(R.id.tv_num, 0xFF55C485);
        } else {
            helper.setText(R.id.tv_num, d + "");
            helper.setTextColor(R.id.tv_num, 0xFFFF0000);
        }

    }
}
