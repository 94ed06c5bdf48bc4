/*
 * Shows a paged, pull-to-refresh list of activities of one kind, fetched from the server, with a
 * consult button and a sign-up button on each row. onResume and the pull gestures set sPage and
 * call getDara, which posts the user id, page and kindid through PresenterManager. The callback
 * either replaces or appends to the shared list, then notifies HDAdapter. When sign-up is tapped,
 * the adapter picks a price, and payPrice builds a payment URL that opens in WebAct. The host
 * should call setId before the fragment resumes; otherwise kindid is sent as 0.
 */
package com.qx.fchj150301.willingox.views.fgmt;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.HDEntity;
import com.qx.fchj150301.willingox.presenters.PresenterManager;
import com.qx.fchj150301.willingox.presenters.base.IActionChange;
import com.qx.fchj150301.willingox.presenters.presentrs.NetWorkPre;
import com.qx.fchj150301.willingox.providers.base.ParamsCode;
import com.qx.fchj150301.willingox.providers.base.StautsCode;
import com.qx.fchj150301.willingox.tools.DialogLoading;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.ui.PayDialog;
import com.qx.fchj150301.willingox.ui.PullToRefreshLayout;
import com.qx.fchj150301.willingox.ui.pullableview.PullableListView;
import com.qx.fchj150301.willingox.views.WebAct;
import com.qx.fchj150301.willingox.views.acts.HuodongDetailActivity;
import com.qx.fchj150301.willingox.views.base.FBaseFgmt;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HDDetailFrag extends FBaseFgmt implements View.OnClickListener {

    /**
     * Set in onCreate by casting the host activity, so this fragment only works inside
     * HuodongDetailActivity; any other host throws ClassCastException.
     */
    private HuodongDetailActivity context;
    /** 没有数据图片 */
    private ImageView mNoData;

    /**
     * Sent to the server as kindid; it stays 0 unless setId is called first.
     */
    private int id;

    private PullableListView listView;
    private PullToRefreshLayout pullLayout;

    /**
     * Shared by the gestures, onResume and the request callback; the callback reads it to choose
     * between replacing and appending, and steps it back on failure.
     */
    private int sPage = 1; // 分页参数，起始默认为1

    /**
     * Backing data for HDAdapter; emptied only when a page-1 request succeeds.
     */
    private List<HDEntity.Listinfo> list = new ArrayList<HDEntity.Listinfo>();

    private HDAdapter hdAdapter;


    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = (HuodongDetailActivity) getActivity();
        dialogLoading = new DialogLoading(context, "正在报名");
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_hd, container,false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initListView(view);
        mNoData = (ImageView) view.findViewById(R.id.no_data);

    }

    private void initListView(View view) {
        listView = (PullableListView) view.findViewById(R.id.pullListView);
        // Makes both the refresh header and the load-more footer visible, so both gestures are
        // available.
        view.findViewById(R.id.pullRefresh).setVisibility(View.VISIBLE);
        view.findViewById(R.id.pullLoad).setVisibility(View.VISIBLE);
        // 获得刷新布局
        pullLayout = (PullToRefreshLayout) view.findViewById(R.id.pullLayout);
        // 设置刷新回调
        pullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            //下拉刷新
            @Override public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                //具体的逻辑来更新数据列表
                sPage = 1;
                // Going back to page 1 makes the callback clear the list instead of appending to
                // it.
                getDara();
            }

            //上拉加载
            @Override public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                //具体的逻辑来更新数据列表
                sPage++;
                // Increments before the request; if the request fails, the callback decrements
                // again, so the next pull asks for the same page.
                getDara();
            }
        });

        hdAdapter = new HDAdapter();
        listView.setAdapter(hdAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the tapped entry from the adapter, which returns list.get(position).
                HDEntity.Listinfo data = (HDEntity.Listinfo) parent.getAdapter().getItem(position);
                WebAct.start(context,"活动详情",data.getUrl(),data);
            }
        });


    }

    @Override public void onResume() {
        super.onResume();
        // Every resume reloads from the first page.
        sPage = 1;
        // Each time the fragment comes back into view, for example after returning from WebAct,
        // the first page is loaded again.
        getDara();
    }

    private void getDara() {
        NetWorkPre networkNet = new NetWorkPre();
        networkNet.actionEntity.paramsCode = ParamsCode.POST;
        networkNet.actionEntity.urlPath = UrlPath.getActivityUriPath;
        networkNet.actionEntity.aClass = HDEntity.class;
        // The user id comes from the "info" preferences and is 0 when it has never been stored.
        SharedPreferences sp = context.getSharedPreferences("info", context.MODE_PRIVATE);
        Long userId = sp.getLong(UrlPath.userid, 0);
        networkNet.actionEntity.paramMap.put(UrlPath.userid, userId);
        networkNet.actionEntity.paramMap.put("sPage", sPage);
        networkNet.actionEntity.paramMap.put("kindid", id);
        networkNet.actionEntity.show();
        PresenterManager.getInstance().onAction(networkNet, new IActionChange() {
            @Override
            public void onAction(StautsCode stautsCode, Object args) {
                // Success needs both a SUCCEED status and an entity code of 0; any other outcome
                // falls through to the failure handling below.
                if (stautsCode == StautsCode.SUCCEED) {
                    HDEntity entity = (HDEntity) args;
                    if (entity.getCode() == 0) {
                        // Reads sPage when the response arrives, not when the request was sent, so
                        // a gesture made during the request changes which branch runs.
                        if (sPage == 1) {
                            list.clear();
                            if (entity.getList().size() == 0) {
                                // On page 1, the finish codes are 3 for success with an empty
                                // list, 1 for success with rows, and 2 for failure; load-more uses
                                // the same codes.
                                pullLayout.refreshFinish(3);
                                //数据为空显示缺省页
                                mNoData.setVisibility(View.VISIBLE);
                            } else {
                                pullLayout.refreshFinish(1);
                                mNoData.setVisibility(View.GONE);
                            }
                        } else {
                            if (entity.getList().size() == 0) {
                                pullLayout.loadmoreFinish(3);
                            } else {
                                pullLayout.loadmoreFinish(1);
                            }
                        }
                        // Appends after the clear on page 1, or adds to the existing rows on later
                        // pages.
                        list.addAll(entity.getList());
                        hdAdapter.notifyDataSetChanged();
                        return;
                    }
                }
                // Reached when the status is not SUCCEED or the code is non-zero.
                if (sPage == 1) {
                    pullLayout.refreshFinish(2);
                    //请求失败显示缺省页
                    mNoData.setVisibility(View.VISIBLE);
                } else {
                    // Rolls the page back: if loading page 3 fails, sPage returns to 2.
                    sPage--;
                    pullLayout.loadmoreFinish(2);
                }
            }
        });

    }

    public void setId(int id) {
        this.id = id;
    }


    private class HDAdapter extends BaseAdapter {
        /**
         * Dates are stored as millisecond numbers, which SimpleDateFormat.format accepts as Number
         * values.
         */
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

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

        @Override public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a row and its holder only when no recycled view is given; recycled rows
            // reuse the holder stored in their tag.
            if (convertView == null) {
                LayoutInflater mInflater = LayoutInflater.from(getActivity().getApplicationContext());
                convertView = mInflater.inflate(R.layout.list_item_hd, null);
                ViewHolder holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            final HDEntity.Listinfo bean = list.get(position);
            // Each label is drawn in grey and its value in dark grey through Html font tags.
            Spanned title = Html.fromHtml("<font color='#969696'>活动名称：</font><font color='#323232'>" + bean.getTitle() + "</font>");
            Spanned zhbf = Html.fromHtml("<font color='#969696'>主办单位：</font><font color='#323232'>" + bean.getSponsor() + "</font>");
            Spanned sDate = Html.fromHtml("<font color='#969696'>活动时间：</font><font color='#323232'>" + format.format(bean.getBegindate()) + "至" + format.format(bean.getEnddate()) + "</font>");
            if (bean.getStatus() == 0) {//只有待报名状态的才会显示报名按钮
                holder.btn_Bm.setVisibility(View.VISIBLE);
            } else {
                holder.btn_Bm.setVisibility(View.GONE);
            }
            // An ended activity hides the sign-up button even if its status is 0, because this
            // check runs after the status check.
            if (bean.getEnddate() < System.currentTimeMillis()) {//已结束
                holder.iv_ishd.setVisibility(View.VISIBLE);
                // The tag tells the consult listener whether the activity is still running.
                holder.btn_zx.setTag(false);
                holder.btn_Bm.setVisibility(View.GONE);
            } else {
                holder.iv_ishd.setVisibility(View.GONE);
                holder.btn_zx.setTag(true);
            }
            holder.title.setText(title);
            holder.zhbf.setText(zhbf);
            holder.date.setText(sDate);
            // Hides the fee when payb is 0; otherwise it shows payb divided by 100, so a payb of
            // 1500 displays as "费用：15.0".
            if (bean.getPayb() == 0) {
                holder.tvnum.setVisibility(View.GONE);
            } else {
                holder.tvnum.setVisibility(View.VISIBLE);
            }
            holder.tvnum.setText("费用：" + bean.getPayb() * 1.0 / 100);
            ImageLoader.getInstance().displayImage(bean.getImageurl(), holder.img);
            //咨询
            holder.btn_zx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unboxes the Boolean tag that was set during this same bind.
                    boolean isOk = (boolean) v.getTag();
                    if (isOk) {
                        // Opens the dialer with the service phone number already filled in; the
                        // user still has to place the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bean.getKfphone()));
                        startActivity(intent);
                    } else {
                        ToaShow.popupToast(context, "活动已结束，请等待下一次活动");
                    }
                }
            });
            //报名
            holder.btn_Bm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no sales options, the price is payb; with exactly one option, that
                    // option's pay_amount is used directly; with two or more, a PayDialog lets the
                    // user choose.
                    if (bean.getSales().size() == 0) {//无价格选项，按bean.getPayb()
                        payPrice(bean, position, bean.getPayb());
                    } else if (bean.getSales().size() == 1) {//只有一条直接购买
                        HDEntity.Listinfo.SalesEntity sbean= bean.getSales().get(0);
                        payPrice(bean, position, sbean.getPay_amount());
                    }
                    else{//弹框让选择
                      new PayDialog(context)
                          .builder()
                            .setList(bean.getSales())
                            .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override public void onItemClick(AdapterView<?> parent, View view, int which,
                                    long id) {
                                  // Only SalesEntity items start payment; tapping anything else in
                                  // the dialog does nothing.
                                  if(parent.getAdapter().getItem(which) instanceof  HDEntity.Listinfo.SalesEntity){
                                      HDEntity.Listinfo.SalesEntity data=(HDEntity.Listinfo.SalesEntity) parent.getAdapter().getItem(which);
                                      payPrice(bean, position, data.getPay_amount());
                                  }
                                }
                            }).show();

                    }
                }
            });

            return convertView;

        }

        private class ViewHolder {
            /** 标题 */
            public TextView title;
            /** 活动时间 */
            public TextView date;
            /** 主办机构 */
            public TextView zhbf;
            /** 报名费用 **/
            public TextView tvnum;
            /** 图片 */
            public ImageView img;
            /** 活动是否结束 */
            public ImageView iv_ishd;
            /** 立即报名/咨询 */
            public TextView btn_zx, btn_Bm;

            /**
             * Looks up each child view once, so getView does not repeat findViewById on recycled
             * rows.
             */
            public ViewHolder(View view) {
                title = (TextView) view.findViewById(R.id.item_hd_title);
                tvnum = (TextView) view.findViewById(R.id.tvNum);
                zhbf = (TextView) view.findViewById(R.id.item_hd_zhbf);
                date = (TextView) view.findViewById(R.id.item_hd_date);
                img = (ImageView) view.findViewById(R.id.item_hd_img);
                iv_ishd = (ImageView) view.findViewById(R.id.iv_ishd);
                btn_zx = (TextView) view.findViewById(R.id.item_hd_zixun);
                btn_Bm = (TextView) view.findViewById(R.id.item_hd_baoming);
            }
        }
    }

    private DialogLoading dialogLoading;

    @Override public void onClick(View v) {}

    private int payindex;
    /**
     * Builds a payment URL for the chosen price, in the same unit as payb, and opens it in WebAct.
     */
    private void payPrice(final HDEntity.Listinfo bean, int position, final int price){
        // The member id comes from SharePre, while the order number below reads the user id from
        // the "info" preferences.
        Long memberId = SharePre.getLong("userid",0);
        String productid = bean.getActid()+"";
        // The order number is "P", then the current time as 17 digits (year down to milliseconds),
        // then the user id; for user 42 it ends in "42".
        String orderNo = "P"+new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(System.currentTimeMillis()))+context.getSharedPreferences("info", context.MODE_PRIVATE).getLong(UrlPath.userid,0);
        String subject = "活动报名";
        // Passed to payOrCharge as the type, together with the fixed subject "活动报名".
        String type = "2";
        String payb = price+"";
        String payUri = UrlPath.payOrCharge(memberId,productid,orderNo,subject,type,payb);

        // Opens the payment page; when the user comes back, onResume reloads page 1.
        WebAct.start(getActivity(),"活动报名",payUri);
    }

   @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {

       super.onActivityResult(requestCode, resultCode, data);
  }
}
