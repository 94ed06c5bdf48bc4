/*
 * Lists one user's card records for a single day. start reads the title, user id and date passed
 * in by ActKQ, binds a single-text row layout and requests searchUserCardLogUriPath with that id
 * as userid and the date as both bounds. After the request is made, pullListView's pullDown and
 * pullUp flags are cleared. convert phrases each record as ActKQ's per-record mode does, but names
 * title where ActKQ says the child.
 */
package com.qx.fchj150301.willingox.views.acts.jxt;

import android.os.Bundle;
import android.text.TextUtils;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.adapters.AdapterHelper;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.views.base.ActListView;

import java.util.List;
import java.util.Map;

/**
 * 考勤详情
 */
public class ActKQDatils extends ActListView {

    /**
     * Member name from the intent; shown as the page title and as the subject of every record
     * sentence.
     */
    public String title;

    private String toid;
    private String rq;

    @Override
    protected void start(Bundle savedInstanceState) {

        title = getIntent().getStringExtra("title");
        toid = getIntent().getStringExtra("ids");
        rq = getIntent().getStringExtra("rq");

        setText(title);

        setAdapter(R.layout.textview_comment);

        getData(toid, rq);
        pullListView.pullDown = false;
        pullListView.pullUp = false;

    }

    private void getData(String toid, String rq) {
        new NetUtils().setUrl(UrlPath.searchUserCardLogUriPath)
                .put("userid", toid)
                .put("begindate", rq)
                .put("enddate", rq).getData(new NetworkResult() {
            @Override
            public void sucess(Object a) {

                Map<String, Object> map = (Map<String, Object>) a;
                List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("list");

                // Only the first entry's cardrec list is shown. A missing or empty list leaves the
                // adapter unchanged.
                if (list != null && list.size() > 0) {
                    List<Map<String, Object>> cardrec = (List<Map<String, Object>>) list.get(0).get("cardrec");
                    adapter.replaceAll(cardrec);
                }
                // Called with whether any rows exist on both success and failure, so the empty
                // state is updated either way.
                isHaveData(adapter.getCount() != 0);
            }

            @Override
            public void failed(Object a) {
                ToaShow.popupToast(context, String.valueOf(a));
                isHaveData(adapter.getCount() != 0);
            }
        });
    }


    @Override
    protected void convert(AdapterHelper helper, Object o) {

        Map<String, Object> map = (Map<String, Object>) o;
        String cardTime = String.valueOf(map.get("cardtime"));
        String location = String.valueOf(map.get("location"));
        String s = "设备";
        // A null cardid is treated as empty, which gives the manual label.
        String cardid = map.get("cardid") == null ? "" : String.valueOf(map.get("cardid"));
        if (TextUtils.isEmpty(cardid)) {
            s = "手动";
        }

        // cardtype picks the phrase; values other than 0, 1, 2, 5 and 6 set no text.
        int cardtype = (int) map.get("cardtype");

        switch (cardtype) {
            case 1:
                helper.setText(R.id.tv_content, "[" + s + "]\t" + title + "在" + cardTime + "到达学校" + location);
                break;
            case 0:
                helper.setText(R.id.tv_content, "[" + s + "]\t" + title + "在" + cardTime + "离开学校" + location);
                break;
            case 2:
                helper.setText(R.id.tv_content, "[" + s + "]\t" + title + "在" + cardTime + "刷卡" + location);
                break;
            case 5:
                helper.setText(R.id.tv_content, "[" + s + "]\t" + title + "在" + cardTime + "进宿舍");
                break;
            case 6:
                helper.setText(R.id.tv_content, "[" + s + "]\t" + title + "在" + cardTime + "出宿舍");
                break;
        }

    }
}
