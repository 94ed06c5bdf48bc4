/*
 * Shows who has and hasn't paid one fee item, and lets the user chase unpaid people or refund paid
 * ones. onCreate reads the item id and name from the intent, then getData fetches the item's
 * payment records and splits them into payedList and unPayedList. The progress bar, the count text
 * and the list are all built from those two lists. The two tab buttons only switch which list
 * XFTAdapter shows. Row buttons lead to rush or refound, each behind a confirmation dialog, and a
 * successful refund calls getData again to reload everything.
 */
package com.qx.fchj150301.willingox.views.acts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.XFTDetailResp;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.ui.AlertDialog;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

import java.util.ArrayList;
import java.util.List;

/**
 * 校付通详情
 */
public class ActXFTDetail extends FBaseAct {
    private ProgressBar mProgress;
    private TextView mPercentage;
    private TextView mButtonLeft;
    private TextView mButtonRight;
    private ListView mListView;
    private Bundle savedInstanceState;
    private int xftid;
    private XFTAdapter adapter;
    /**
     * Filled only by getData and read live by XFTAdapter, notice and refound, so a row position
     * always indexes one of these two lists.
     */
    private List<XFTDetailResp.ListBean> payedList = new ArrayList<>();
    private List<XFTDetailResp.ListBean> unPayedList = new ArrayList<>();
    /**
     * Starts at 1, so the first load shows the paid tab; XFTAdapter treats any value other than 0
     * as the paid list.
     */
    private int state = 1;//1-已缴费  0-未缴费

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_xftdetail);
        findById();
        this.setText("校付通-" + getIntent().getStringExtra("name"));
        // Defaults to 0 when the extra is absent; the extra is set by startActivityForResult at
        // the bottom of this class.
        xftid = getIntent().getIntExtra("xftid", 0);
        // The request is asynchronous, so the list stays empty until the success callback runs
        // updateAdapter.
        getData();
        initListener();

    }

    /**
     * Each tab recolours the two buttons and rebuilds the adapter from the lists already loaded;
     * no network request is made here.
     */
    private void initListener() {
        //已缴费
        mButtonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mButtonLeft.setTextColor(getResources().getColor(R.color.colorhead));
                mButtonRight.setTextColor(getResources().getColor(R.color.black));
                state = 1;
                updateAdapter(state);
            }
        });
        //未缴费
        mButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mButtonLeft.setTextColor(getResources().getColor(R.color.black));
                mButtonRight.setTextColor(getResources().getColor(R.color.colorhead));
                state = 0;
                updateAdapter(state);
            }
        });

    }


    /**
     * Must run before getData and any adapter use, because the callback and getCount touch these
     * views.
     */
    private void findById() {
        mProgress = (ProgressBar) this.findViewById(R.id.progress);
        mPercentage = (TextView) this.findViewById(R.id.percentage);
        mButtonLeft = (TextView) this.findViewById(R.id.buttonLeft);
        mButtonRight = (TextView) this.findViewById(R.id.buttonRight);
        mListView = (ListView) this.findViewById(R.id.listView);
        mNoData = (ImageView) findViewById(R.id. no_data);

    }

    private ImageView mNoData;
    /**
     * 获取收费明细
     */
    private void getData() {
        // The request carries the stored login user id and xftid, and the response is parsed into
        // XFTDetailResp.
        new NetUtils()
                .setUrl(UrlPath.getXftItemUser)
                .setAclass(XFTDetailResp.class)
                .put("userid", SharePre.getLong("userid", 0))
                .put("xftid", xftid)
                .getData(new NetworkResult() {
                    @Override
                    public void sucess(Object obj) {
                        // Any other result leaves the previous lists and views untouched.
                        if (obj == null || !(obj instanceof XFTDetailResp)) {
                            return;
                        }
                        XFTDetailResp resp = (XFTDetailResp) obj;
                        List<XFTDetailResp.ListBean> list = resp.getList();
                        // Cleared before refilling because getData runs again after a refund;
                        // without this every record would be listed twice.
                        payedList.clear();
                        unPayedList.clear();
                        // Records whose pay_status is neither 1 nor 0 go into neither list, so
                        // they count toward neither the progress nor the total.
                        for (XFTDetailResp.ListBean item : list) {
                            if (item.getPay_status() == 1) {
                                payedList.add(item);
                            } else if (item.getPay_status() == 0) {
                                unPayedList.add(item);
                            }
                        }
                        // Example: 3 paid and 1 unpaid gives 3 * 1.0 / 4 = 0.75, times 100 = 75.
                        // With no records, 0.0 / 0 is NaN, and the int cast turns that into 0.
                        mProgress.setProgress((int) (payedList.size() * 1.0 / (payedList.size() + unPayedList.size()) * 100));
                        // With the same numbers the text reads 3人/4人 (paid over total).
                        mPercentage.setText(payedList.size() + "人/" + (payedList.size() + unPayedList.size()) + "人");
                        updateAdapter(state);

                    }

                    @Override
                    public void failed(Object obj) {
                        ToaShow.popupToast(context,String.valueOf(obj));
                    }
                });
    }

    /**
     * A new adapter is made on every switch or reload rather than notifying the old one, and it
     * gets the tab through setState.
     */
    private void updateAdapter(int state) {
        adapter = new XFTAdapter();
        adapter.setState(state);
        mListView.setAdapter(adapter);
    }

    /**
     * Joins every unpaid user id with commas and drops the trailing comma, so ids 7 and 9 become
     * "7,9". This is only reached from the one-key row, which getCount adds only when unPayedList
     * is non-empty, so the builder always has a comma to delete.
     */
    private void oneKey() {
        StringBuilder sb = new StringBuilder();
        //获取未缴费的userid
        for (XFTDetailResp.ListBean item : unPayedList) {
            sb.append(item.getUserid()).append(",");
        }
        sb.deleteCharAt(sb.length() - 1);
        //一键督收
        rush(sb.toString());
    }


    /**
     * 督收
     */
    private void rush(final String ids) {
        // Sends the request only when the user confirms. ids holds one user id or a
        // comma-separated list. On success it only shows a toast and does not reload the lists.
        new com.qx.fchj150301.willingox.ui.AlertDialog(context).builder().setTitle("温馨提示").setMsg("您确定催款吗？")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new NetUtils()
                                .setUrl(UrlPath.rushXftUser)
                                .put("userid", SharePre.getLong("userid", 0))
                                .put("ids", ids)
                                .getData(new NetworkResult() {
                                    @Override
                                    public void sucess(Object obj) {
                                        Toast.makeText(context, "催收成功", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void failed(Object obj) {
                                        ToaShow.popupToast(context,String.valueOf(obj));
                                    }
                                });
                    }
                }).setNegativeButton("取消",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }


    /**
     * 单个督收
     *
     * @param position
     */
    private void notice(int position) {
        // position indexes unPayedList directly; the adapter wires this only to rows below
        // unPayedList.size().
        rush(unPayedList.get(position).getUserid() + "");
    }


    /**
     * 退款
     */
    private void refound(final int position) {
        // The order id is read from payedList when the user confirms, not when the dialog opens.
        // On success getData reloads the lists, the progress and the adapter.
        new AlertDialog(context).builder().setTitle("温馨提示").setMsg("您确定退款吗？")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new NetUtils()
                                .setUrl(UrlPath.refundXftOrder)
                                .put("userid", SharePre.getLong("userid", 0))
                                .put("orderid", payedList.get(position).getId())
                                .getData(new NetworkResult() {
                                    @Override
                                    public void sucess(Object obj) {
                                        Toast.makeText(context, "退款申请成功", Toast.LENGTH_SHORT).show();
                                        getData();
                                    }

                                    @Override
                                    public void failed(Object obj) {
                                        ToaShow.popupToast(context,String.valueOf(obj));
                                    }
                                });
                    }
                }).setNegativeButton("取消",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }


    /**
     * Reads the activity's lists live rather than copies. Tab 0 shows the unpaid rows plus one
     * trailing one-key row; any other tab shows the paid rows.
     */
    class XFTAdapter extends BaseAdapter {
        private int state = 0;

        @Override
        public int getCount() {
            // Besides counting, this shows the no-data image when the current list is empty and
            // hides it otherwise, each time the ListView asks for the count.
            List<?> list = state == 0 ? unPayedList : payedList;
            int size = list.size();
            if(size!=0){
                mNoData.setVisibility(View.GONE);
            }else{
                mNoData.setVisibility(View.VISIBLE);
            }
            // Adds the one-key row: 2 unpaid records give a count of 3, so positions 0 and 1 are
            // people and position 2 is the button.
            if (state == 0 && unPayedList.size() != 0) {
                size++;
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            List<?> list = state == 0 ? unPayedList : payedList;
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when there is no recycled view, and caches its lookups in a
            // ViewHolder stored as the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(ActXFTDetail.this).inflate(R.layout.xft_pay_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            if (state == 0) {
                // A position equal to unPayedList.size() can only be the extra row counted in
                // getCount.
                if (position >= unPayedList.size()) {
                    holder.mContent.setVisibility(View.GONE);
                    holder.mOnekey.setVisibility(View.VISIBLE);
                    holder.mOnekey.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            oneKey();
                        }
                    });
                } else {
                    // The shared row layout holds both the content block and the one-key button,
                    // so every bind must set both visibilities for reused views.
                    holder.mContent.setVisibility(View.VISIBLE);
                    holder.mOnekey.setVisibility(View.GONE);
                    holder.mClassname.setText(unPayedList.get(position).getCname());
                    holder.mName.setText(" - " + unPayedList.get(position).getUname());
                    // Unpaid rows hide the time and wire the action button to notice. The listener
                    // is replaced on each bind so it captures this row's position.
                    holder.mTime.setVisibility(View.GONE);
                    holder.mRefoundOrNotice.setText("催收");
                    holder.mRefoundOrNotice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            notice(position);
                        }
                    });

                }
            } else {
                // Paid rows show the pay time and wire the action button to refound with this
                // row's position.
                holder.mOnekey.setVisibility(View.GONE);
                holder.mClassname.setText(payedList.get(position).getCname());
                holder.mName.setText(" - " + payedList.get(position).getUname());
                holder.mTime.setVisibility(View.VISIBLE);
                holder.mTime.setText(payedList.get(position).getPay_time());
                holder.mRefoundOrNotice.setText("退费");
                holder.mRefoundOrNotice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refound(position);
                    }
                });
            }
            return convertView;
        }

        public void setState(int state) {
            this.state = state;
        }
    }

    /**
     * Holds the row's view lookups so findViewById runs once per inflated row.
     */
    class ViewHolder {
        private TextView mClassname;
        private TextView mName;
        private TextView mTime;
        private TextView mRefoundOrNotice;
        private TextView mOnekey;
        private LinearLayout mContent;

        public ViewHolder(View view) {
            mClassname = (TextView) view.findViewById(R.id.classname);
            mName = (TextView) view.findViewById(R.id.name);
            mTime = (TextView) view.findViewById(R.id.time);
            mRefoundOrNotice = (TextView) view.findViewById(R.id.refoundOrNotice);
            mContent = (LinearLayout) view.findViewById(R.id.content);
            mOnekey = (TextView) view.findViewById(R.id.onekey);
        }
    }

    /**
     * Puts the two extras that onCreate reads; reqCode is handed straight to the caller's
     * startActivityForResult.
     */
    public static void startActivityForResult(Activity activity, int xftid, String name,int reqCode) {
        Intent intent = new Intent(activity, ActXFTDetail.class);
        intent.putExtra("xftid", xftid);
        intent.putExtra("name", name);
        activity.startActivityForResult(intent,reqCode);
    }
}
