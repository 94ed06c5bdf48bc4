/*
 * Lists payment items page by page in a pull-to-refresh list, drawing each row according to the
 * stored role value shenfen. start reads shenfen, shows an edit button for role 1, loads page 1,
 * and wires refresh to restart at page 1 and load-more to fetch the next page. getData's callback
 * closes the matching pull animation, advances mPageIndex after a non-empty page, and replaces or
 * appends rows. convert shows role 0 a pay status and a pay button, shows other roles a delete
 * button and a paid-count progress bar, and only those other roles open item details on click;
 * results from the edit and detail screens reload page 1.
 */
package com.qx.fchj150301.willingox.views.acts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.natasa.progresspercent.LineProgress;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.XFTResp;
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

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ActXFT extends ActListView {

    /**
     * The next page to request: it starts at 1, grows only after a page with rows, and is reset to
     * 1 by refresh and by returning results.
     */
    private int                             mPageIndex = 1;
    /**
     * Chooses whether loadmoreFinish or refreshFinish closes the pull animation; it starts at 0,
     * which is not LOAD, so the first load closes through refreshFinish, and reloads from
     * onActivityResult keep whatever value was last set.
     */
    private int                             state;
    private final static int                REFRESH    = 0xb8;                   // 刷新
    private final static int                LOAD       = 0xb9;                   // 加载更多

    private int                             shenfen;
    private SimpleDateFormat                sdf        = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * One builder and one colour span are shared by every row and every text section, so each
     * section clears the builder before appending.
     */
    SpannableStringBuilder                  builder    = new SpannableStringBuilder();
    ForegroundColorSpan                     colorSpan  = new ForegroundColorSpan(Color.parseColor("#cc000000"));


    @Override
    protected void start(Bundle savedInstanceState) {
        setText("校付通");

        // A missing role defaults to 0; only role 1 gets the edit icon, which opens the edit
        // screen with request code 2.
        shenfen = SharePre.getInt("shenfen", 0);
        if (shenfen == 1) {
            ivAdd.setVisibility(View.VISIBLE);
            ivAdd.setImageResource(R.drawable.bianji);
            ivAdd.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActXFTEdit.startActivityForResult(ActXFT.this, 2);
                }
            });
        }
        getData(mPageIndex);
        setAdapter(R.layout.item_xft);
        pullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                state = REFRESH;
                mPageIndex = 1;
                getData(mPageIndex);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                state = LOAD;
                // Load-more asks for mPageIndex as it stands, which already points past the last
                // page that returned rows.
                getData(mPageIndex);
            }
        });
        pullListView.setVerticalScrollBarEnabled(false);
    }


    private void getData(final int page) {
        new NetUtils().setUrl(UrlPath.getXftItemList)
                .setAclass(XFTResp.class)
                .put("userid", SharePre.getLong("userid", 0L))
                .put("sPage", page)
                .getData(new NetworkResult() {

                    @Override
                    public void sucess(Object result) {
                        // A result that is not an XFTResp, or one with no list, only closes the
                        // animation and leaves the rows untouched.
                        if (result instanceof XFTResp) {
                            XFTResp res = (XFTResp) result;
                            if (res == null || res.getList() == null) {
                                if (state == LOAD) pullLayout.loadmoreFinish(1); else pullLayout.refreshFinish(1);
                                return;
                            }
                            // An empty page closes with a different code and does not advance the
                            // page index, so the next load-more asks for the same page again.
                            if (res.getList().size() == 0) {
                                if (state == LOAD) pullLayout.loadmoreFinish(3); else pullLayout.refreshFinish(3);
                            } else {
                                if (state == LOAD) pullLayout.loadmoreFinish(1); else pullLayout.refreshFinish(1);
                                mPageIndex++;
                            }
                            // Page 1 replaces all rows and later pages append; e.g. after pages 1
                            // and 2, mPageIndex is 3, a refresh requests 1, replaces the rows and
                            // sets mPageIndex to 2.
                            if (page == 1) {
                                replaceAll(res.getList());
                            } else {
                                addAll(res.getList());
                            }
                            // The no-data view tracks the adapter count after the rows change.
                            if (adapter.getCount() > 0) {
                                findViewById(R.id.no_data).setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.no_data).setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (state == LOAD) pullLayout.loadmoreFinish(1); else pullLayout.refreshFinish(1);
                        }
                    }

                    @Override
                    public void failed(Object result) {
                        // A failed request keeps existing rows, updates the no-data view and shows
                        // the result text in a toast.
                        if (adapter.getCount() > 0) {
                            findViewById(R.id.no_data).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.no_data).setVisibility(View.VISIBLE);
                        }
                        if (state == LOAD) pullLayout.loadmoreFinish(2); else pullLayout.refreshFinish(2);
                        Toast.makeText(context, result + "", 0).show();
                    }
                });
    }


    @Override
    protected void convert(AdapterHelper helper, Object item) {
        // Rows whose item is not a ListBean are left without any content set.
        if (item instanceof XFTResp.ListBean) {
            final XFTResp.ListBean bean = (XFTResp.ListBean) item;
            String message = bean.getItem_name();
            builder.clear();
            builder.append("收费项目：");
            builder.append(message);
            // The colour covers only the value after the label: with the 5-character label and a
            // 4-character name the span runs from index 5 to 9.
            builder.setSpan(colorSpan, builder.length() - message.length(), builder.length(), 33);
            helper.setText(R.id.name, builder);

            // Role 0 never sees the delete button; other roles get a delete handler.
            if (shenfen == 0) {
                helper.setGone(R.id.delete);
            } else {
                helper.getView(R.id.delete).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Items already paid by anyone cannot be deleted and only show a notice;
                        // otherwise a confirmed delete posts the item id and, on success, removes
                        // the bean from the adapter without reloading the list.
                        if (bean.getPayedCount() > 0) {
                            new AlertDialog(context).builder()
                                                    .setTitle("温馨提示")
                                                    .setMsg("当前项目已有人支付，不能删除!")
                                                    .setNegativeButton("确定", new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                        }
                                                    })
                                                    .show();
                        } else {
                            new AlertDialog(context).builder().setTitle("温馨提示").setMsg("您确定要删除这条消息吗？").setPositiveButton("删除", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new NetUtils().setUrl(UrlPath.delXftItem)
                                            .setRequestCode(RequestCode.POST)
                                            .put("userid", SharePre.getLong("userid", 0L))
                                            .put("xftid", bean.getId())
                                            .getData(new NetworkResult() {

                                                @Override
                                                public void sucess(Object result) {
                                                    adapter.remove(bean);
                                                }

                                                @Override
                                                public void failed(Object result) {
                                                    ToaShow.popupToast(context, result + "");
                                                }
                                            });
                                }
                            }).setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                        }
                    }
                });
            }

            message = bean.getItem_content();
            builder.clear();
            builder.append(message);
            // The introduction has no label, so the span covers the whole text.
            builder.setSpan(colorSpan, 0, builder.length(), 33);
            helper.setText(R.id.intruduction, builder);

            String begindate = bean.getBegindate();
            String enddate = bean.getEnddate();
            message = begindate + " - " + enddate;
            builder.clear();
            builder.append("收费日期：");
            builder.append(message);
            builder.setSpan(colorSpan, builder.length() - message.length(), builder.length(), 33);
            helper.setText(R.id.time, builder);

            DecimalFormat df = new DecimalFormat("0.00");
            // The amount is in hundredths: 12345 is shown as "123.45元".
            message = df.format(bean.getAmount() * 1.0 / 100) + "元";
            builder.clear();
            builder.append("收费金额：");
            builder.append(message);
            builder.setSpan(colorSpan, builder.length() - message.length(), builder.length(), 33);
            helper.setText(R.id.amount, builder);

            if (shenfen == 0) {
                helper.setVisible(R.id.layoutPay);
                helper.setGone(R.id.layoutProgress);
                int pay_status = bean.getPay_status();
                // Only 0 reads as unpaid; every other status reads as paid, while the pay button
                // below is hidden for status 1 only.
                if (pay_status == 0) {
                    message = "未支付";
                } else {
                    message = "已支付";
                }
                builder.clear();
                builder.append("缴费状态：");
                builder.append(message);
                builder.setSpan(colorSpan, builder.length() - message.length(), builder.length(), 33);
                helper.setText(R.id.state, builder);

                Date date = null;
                try {
                    // "yyyy-MM-dd" parses to midnight at the start of the end date. The item
                    // therefore counts as expired only from the start of the following day.
                    date = sdf.parse(enddate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // If enddate cannot be parsed, date stays null and expire stays false, so the pay
                // button then depends only on the pay status.
                Date now = Calendar.getInstance().getTime();
                boolean expire = false;
                if (date != null) {
                    Calendar end = Calendar.getInstance();
                    end.setTime(date);
                    end.add(Calendar.DATE, 1);
                    expire = !now.before(end.getTime());
                }
                // The pay button is hidden once the item is paid or its end date has passed.
                if (pay_status == 1 || expire) {
                    helper.setGone(R.id.payNow);
                } else {
                    helper.setVisible(R.id.payNow);
                    helper.setOnClickListener(R.id.payNow, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            payNow(bean);
                        }
                    });
                }
            } else {
                int allCount = bean.getAllCount();
                int payedCount = bean.getPayedCount();
                LineProgress progress = (LineProgress) helper.getView(R.id.progress);
                progress.setRoundEdge(true);
                progress.setShadow(true);
                // The paid share is truncated to a whole percent: 3 paid out of 8 gives 37.5,
                // shown as 37.
                progress.setProgress((int) (payedCount * 1.0 / allCount * 100));
            }
        }
    }

    private void payNow(XFTResp.ListBean bean) {
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Role 0 rows do nothing on click; other roles open the detail screen with request code 3.
        if (shenfen != 0) {
            XFTResp.ListBean bean = (XFTResp.ListBean) parent.getAdapter().getItem(position);
            ActXFTDetail.startActivityForResult(this, bean.getId(), bean.getItem_name(), 3);
        }
    }

    public static void startActivity(Context context, String title) {
        Intent intent = new Intent(context, ActXFT.class);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The edit screen's result reloads page 1 only on RESULT_OK, while the detail screen's
        // result reloads page 1 whatever the result code.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            mPageIndex = 1;
            getData(mPageIndex);
        }
        if (requestCode == 3) {
            mPageIndex = 1;
            getData(mPageIndex);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
