/*
 * Lists leave requests from the server page by page and lets the user delete or approve each one.
 * The pull layout's refresh and load-more callbacks set spage and call getData. getData sends
 * userid and sPage, then replaces or appends adapter rows and reports the outcome back to the
 * layout. convert binds each QJEntity.ListBean to a row, and the "shenfen" preference decides
 * whether the row's button deletes the request (value 0) or approves it. delMsg and furlough call
 * the server and, on success, change the local list or bean and redraw without reloading.
 */
package com.qx.fchj150301.willingox.views.acts.jxt;

import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.QJEntity;
import com.qx.fchj150301.willingox.entity.TXLMapKey;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.Util;
import com.qx.fchj150301.willingox.tools.tool.adapters.AdapterHelper;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.ui.PullToRefreshLayout;
import com.qx.fchj150301.willingox.views.base.ActListView;

/**
 * 请假列表
 */
public class ActQJ extends ActListView {
    /**
     * Page number sent as sPage. A value of 1 means a full refresh, and larger values append. It
     * is changed before each request and read again in the callbacks to choose between replacing
     * and appending.
     */
    private int spage = 1;


    @Override
    protected void start(Bundle savedInstanceState) {
        setText(getIntent().getStringExtra("title"));
        setAdapter(R.layout.item_qj);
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
        new NetUtils()
                .setUrl(UrlPath.queryStudentLeaveUriPath)
                .setAclass(QJEntity.class)
                .put("userid", SharePre.getLong("userid", 0L))
                .put("sPage", spage)
                .getData(new NetworkResult() {
                    @Override
                    public void sucess(Object o) {
                        QJEntity data = (QJEntity) o;
                        // On page 1 the static TXLMapKey.lists is cleared and the adapter content
                        // is replaced; refreshFinish gets 3 for an empty result and 1 otherwise.
                        if (spage == 1) {
                            TXLMapKey.lists.clear();
                            if (data.getList().size() == 0) {
                                pullLayout.refreshFinish(3);
                            } else {
                                pullLayout.refreshFinish(1);
                            }
                            adapter.replaceAll(data.getList());
                        } else {
                            // Later pages are appended; loadmoreFinish gets 3 when the page came
                            // back empty and 1 otherwise.
                            if (data.getList().size() == 0) {
                                pullLayout.loadmoreFinish(3);
                            } else {
                                pullLayout.loadmoreFinish(1);
                            }
                            adapter.addAll(data.getList());
                        }
                        // The empty state follows the adapter's total row count, not just the rows
                        // from this page.
                        isHaveData(adapter.getCount() != 0);
                    }

                    @Override
                    public void failed(Object o) {
                        // A failed load-more undoes the increment so the same page is requested
                        // again. For example, if spage 3 fails it drops back to 2, and the next
                        // pull asks for 3 again. Code 2 is passed on failure in both branches.
                        if (spage == 1) {
                            pullLayout.refreshFinish(2);
                        } else {
                            pullLayout.loadmoreFinish(2);
                            spage--;
                        }
                        ToaShow.popupToast(context, String.valueOf(o));
                        isHaveData(adapter.getCount() != 0);
                    }
                });
    }

    @Override
    protected void convert(AdapterHelper helper, Object item) {
        final QJEntity.ListBean bean = (QJEntity.ListBean) item;
        helper.setText(R.id.tv_name, bean.getClassname() + "--" + bean.getStudentname());
        helper.setText(R.id.tv_time, "请假时间：" + bean.getBdate() + "\n 至：" + bean.getEdate());
        helper.setText(R.id.tv_why, "请假原因：" + bean.getContent());
        // The release-time row appears only when fxdate is non-empty, and it is rendered as HTML
        // with the value inside a colored font tag.
        if (bean.getFxdate() == null || bean.getFxdate().isEmpty()) {
            helper.setGone(R.id.tv_out);
        } else {
            helper.setVisible(R.id.tv_out);
            helper.setText(R.id.tv_out, Html.fromHtml("放行时间：" + "<font color=\"#0000ff\">" + bean.getFxdate() + "</font>"));
        }

        String stime = bean.getStime();
        // Only values of 16 characters or more are cut to their first 16; e.g. a 19-character time
        // loses its last 3, the seconds according to the inline note. Shorter values pass through
        // unchanged.
        if (stime != null && !stime.isEmpty() && stime.length() >= 16) {
            stime = stime.substring(0, 16);   //修改时间里面没有秒
        }
        String s = "<a>批准人： </a> <font color=\"#ff0000\">" + bean.getTeacherName() + "</font>\r\n&nbsp;&nbsp;&nbsp;<a>批准时间：</a><font color=\"#ff0000\">" + stime + "</font>";
        // The approver row is hidden only when both the teacher name and the approval time are
        // empty, and the check uses the untruncated getStime value.
        if (Util.isEmpty(bean.getTeacherName()) && Util.isEmpty(bean.getStime())) {
            helper.setGone(R.id.tv_timer);
        } else {
            helper.setVisible(R.id.tv_timer);
            helper.setText(R.id.tv_timer, Html.fromHtml(s));
        }

        // The button's visibility is tied to whether the request is approved (status 1) through
        // the two-argument setGone.
        helper.setGone(R.id.bt, bean.getStatus() == 1);
        if (SharePre.getInt("shenfen", -1) == 0) {
            helper.setText(R.id.bt, "删除");
        }

        // The result label's visibility depends on both the role preference and the request
        // status.
        helper.setGone(R.id.tv_result, SharePre.getInt("shenfen", -1) != 0 && bean.getStatus() != 1);

        helper.setOnClickListener(R.id.bt, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The role is read from preferences at click time: shenfen 0 deletes the request,
                // and any other value, including the default -1, approves it.
                if (SharePre.getInt("shenfen", -1) == 0)
                    delMsg(bean);
                else furlough(bean);
            }
        });

        // Any status other than 1 shows the waiting text, and status 1 shows the approved text;
        // both colors are fully opaque ARGB values.
        if (bean.getStatus() != 1) {
            helper.setText(R.id.tv_result, getString(R.string.waiting));
            helper.setTextColor(R.id.tv_result, 0xFFF6B323);
        } else {
            helper.setText(R.id.tv_result, getString(R.string.waitok));
            helper.setTextColor(R.id.tv_result, 0xFF54C484);
        }
    }

    /**
     * Sends userid and the bean's msgid to the delete endpoint. On success it removes that same
     * bean object from adapter.getList() and invalidates the view, so the row goes away without a
     * reload. On failure it only shows the error as a toast.
     */
    private void delMsg(final QJEntity.ListBean bean) {
        new NetUtils()
                .setUrl(UrlPath.delStudentLeaveStatusUriPath)
                .put("userid", SharePre.getLong("userid", 0L))
                .put("msgid", bean.getMsgid())
                .getData(new NetworkResult() {
                    @Override
                    public void sucess(Object o) {
                        adapter.getList().remove(bean);
                        adapter.notifyDataSetInvalidated();
                        ToaShow.popupToast(context, "您经删除了的本条请假信息");
                    }

                    @Override
                    public void failed(Object o) {
                        ToaShow.popupToast(context, String.valueOf(o));
                    }
                });
    }

    /**
     * Sends status 1 for the bean's msgid. On success it sets the bean's status to 1 locally and
     * redraws, so convert shows the approved text and updates the button without fetching the list
     * again.
     */
    private void furlough(final QJEntity.ListBean bean) {
        new NetUtils()
                .setUrl(UrlPath.updateStudentLeaveStatusUriPath)
                .put("userid", SharePre.getLong("userid", 0L))
                .put("msgid", bean.getMsgid())
                .put("status", 1)
                .getData(new NetworkResult() {
                    @Override
                    public void sucess(Object o) {
                        bean.setStatus(1);
                        adapter.notifyDataSetInvalidated();
                        ToaShow.popupToast(context, "您已经批准了" + bean.getClassname() + "--" + bean.getStudentname() + "的请假");
                    }

                    @Override
                    public void failed(Object o) {
                        ToaShow.popupToast(context, String.valueOf(o));
                    }
                });
    }
}
