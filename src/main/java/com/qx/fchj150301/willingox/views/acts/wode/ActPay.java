/*
 * Shows a list of recharge options that is fetched once on creation and drawn as rows with two
 * amounts and a button caption. onCreate sets up the layout, a pull container whose refresh and
 * load-more callbacks finish at once, and the adapter, then calls initData. initData asks
 * PayPresenter through PresenterManager for the charge rules. The result goes into listData, which
 * the inner adapter reads directly, so the list stays empty until the callback fills that field
 * and calls notifyDataSetChanged. A failed call or an empty result shows a toast and closes the
 * activity.
 */
package com.qx.fchj150301.willingox.views.acts.wode;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.presenters.PresenterManager;
import com.qx.fchj150301.willingox.presenters.base.IActionChange;
import com.qx.fchj150301.willingox.presenters.presentrs.PayPresenter;
import com.qx.fchj150301.willingox.providers.base.StautsCode;
import com.qx.fchj150301.willingox.tools.DialogLoading;
import com.qx.fchj150301.willingox.ui.PullToRefreshLayout;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

import java.util.List;
import java.util.Map;

public class ActPay extends FBaseAct {
    /**
     * Typed reference to this activity, used inside the anonymous listeners and the adapter.
     */
    private ActPay context;
    private DialogLoading dialog;
    private ListView listView;
    /**
     * Null until the charge rules arrive; getCount treats null as zero rows.
     */
    private List<Map<String, Object>> listData;
    TextViewAdapter tadt;
    PayPresenter payPresenter ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_hd);
        context = this;
        isHaveData(true);

        payPresenter=new PayPresenter(context);

        setText("充值中心");
        PullToRefreshLayout pullContainer=findViewById(R.id.pullLayout);
        // Both callbacks call their finish methods right away, so pulling never reloads the rules.
        pullContainer.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.refreshFinish(0);
            }
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreFinish(0);
            }
        });
        listView= (ListView)findViewById(R.id.pullListView);
        tadt =new TextViewAdapter();
        listView.setAdapter(tadt);
        View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.pay_textview, null);
        // The footer appears below the last rule row.
        listView.addFooterView(view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer is added without data, so its item is not a Map and taps on it return
                // here.
                if(! (parent.getAdapter().getItem(position) instanceof Map)){
                    return;
                }
                Map map = (Map) parent.getAdapter().getItem(position);

            }
        });
        initData();
    }

    private void initData() {
        dialog=new DialogLoading(context,"");
        dialog.show("正在获取");
        // The presenter gets the request name through its action entity, so methodName must be set
        // before onAction is called.
        payPresenter.actionEntity.methodName="getChargeRules";
        PresenterManager.getInstance().onAction(payPresenter, new IActionChange() {
            @Override
            public void onAction(StautsCode code, Object data) {
                // The loading dialog is dismissed before either branch runs, so it closes on
                // success and on failure alike.
                dialog.dismiss();
                if(code== StautsCode.SUCCEED){

                    listData= (List<Map<String, Object>>) data;
                    // A successful call that returns no rules is handled like a failure: a toast,
                    // then finish.
                    if(listData==null||listData.size()==0){
                        Toast.makeText(context,"获取数据失败!",Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }
                    tadt.notifyDataSetChanged();
                }else{
                    Toast.makeText(context,"获取数据失败!",Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class TextViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if(listData==null){
                return 0;
            }
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view=null;
            // Reuses a recycled row when the list offers one and inflates item_pay only for new
            // rows.
            if(convertView==null){
                view=LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.item_pay,null);
            }else{
                view=convertView;
            }
            Map map=listData.get(position);
            // Both amounts are cast from Integer values in hundredths.
            Integer realValue= (Integer) map.get("realValue");
            Integer vrValue= (Integer) map.get("vrValue");
            String memo= (String) map.get("memo");
            if(memo==null){
                memo="";
            }

            TextView tvPayed=view.findViewById(R.id.tv_payed);
            // Dividing by the double 100.00 turns 1999 into 19.99, and 1000 prints as 10.0 before
            // the unit text.
            tvPayed.setText(vrValue.intValue()/100.00+"牛币");

            TextView tvPay=view.findViewById(R.id.tv_pay);
            tvPay.setText(realValue.intValue()/100.00+"元");

            TextView tvPayyou=view.findViewById(R.id.tv_payyou);
            // With no memo the caption is only the first line; otherwise the memo follows on a
            // second line in parentheses, so memo "x" gives the caption, then "(x)".
            if(memo==null||memo.length()==0){
                tvPayyou.setText("立即充值\n");
            }else{
                tvPayyou.setText("立即充值\n"+"("+memo+")");
            }
            return view;
        }
    }
}
