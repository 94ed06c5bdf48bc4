/*
 * Shows attendance card records for one chosen day and, when shenfen is non-zero, lets the user
 * mark class members as arrived or left. onCreate picks one of two adapters by shenfen, wires the
 * calendar, sets rq to today and calls getData. Every calendar tap or month-list choice goes
 * through showDate, which rewrites rq and reloads. In class mode, idList is the one selection
 * shared by all class rows: the two buttons and the grid taps fill it, setQian asks for
 * confirmation, and addUserCardLog posts it, updates isAtt in place and clears it. getData needs
 * adapter, rq and shenfen set first.
 */
package com.qx.fchj150301.willingox.views.acts.jxt;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.adapters.AdapterHelper;
import com.qx.fchj150301.willingox.tools.tool.adapters.GeneralAdapter;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.code.RequestCode;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.ui.AlertDialog;
import com.qx.fchj150301.willingox.ui.CalendarView;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ActKQ extends FBaseAct {

    /**
     * Selected day as yyyy-MM-dd. getData sends it as both begin and end date, or as carddate, and
     * it is passed to ActKQDatils so the details page queries the same day.
     */
    private String rq;

    private ListView listView;

    /**
     * Chosen once in onCreate by shenfen: either a list of single card records or a list of
     * classes, each with a member grid. getData and addUserCardLog refill it.
     */
    public GeneralAdapter<Map<String, Object>> adapter;

    private SimpleDateFormat sdf;
    private Calendar calendar;
    private Date currdate;
    /**
     * showListDalg fills it with twelve yyyy-MM labels counting back from currdate's month. The
     * dialog's click handler reads it by index, so the labels must stay in place while the dialog
     * is open.
     */
    private String[] months = new String[12];
    private CalendarView calendarView;

    /**
     * Read from SharePre. 0 selects the per-record layout and the searchUserCardLog request; any
     * other value selects the class grid and the searchClassCardLog request.
     */
    public int shenfen;
    public long userid;

    /**
     * userIds picked for a bulk sign-in or sign-out, stored through String.valueOf so contains()
     * matches whatever type the maps hold. One list serves every class row, so picks made in one
     * class stay when another class is selected.
     */
    private List<String> idList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_kq);

        String title = getIntent().getStringExtra("title");
        setText(title);

        shenfen = SharePre.getInt("shenfen", 0);
        userid = SharePre.getLong("userid", 0L);

        listView = (ListView) findViewById(R.id.listView);

        if (shenfen == 0) {
            // Per-record mode: each item is one card record map. The bracketed prefix is the
            // device label when cardid has a value and the manual label otherwise, and cardtype
            // picks the phrase. Values other than 0, 1, 2, 5 and 6 set no text.
            adapter = new GeneralAdapter<Map<String, Object>>(context, R.layout.textview_comment) {
                @Override
                public void convert(AdapterHelper helper, Map<String, Object> o) {
                    String cardTime = String.valueOf(o.get("cardtime"));
                    String location = String.valueOf(o.get("location"));
                    String s = "设备";
                    // A null cardid becomes "" rather than "null", so TextUtils.isEmpty treats it
                    // as manual.
                    String cardid = o.get("cardid") == null ? "" : String.valueOf(o.get("cardid"));
                    if (TextUtils.isEmpty(cardid)) {
                        s = "手动";
                    }

                    int cardtype = (int) o.get("cardtype");

                    switch (cardtype) {
                        case 1:
                            helper.setText(R.id.tv_content, "[" + s + "]\t您的孩子在" + cardTime + "到达学校" + location);
                            break;
                        case 0:
                            helper.setText(R.id.tv_content, "[" + s + "]\t您的孩子在" + cardTime + "离开学校" + location);
                            break;
                        case 2:
                            helper.setText(R.id.tv_content, "[" + s + "]\t您的孩子在" + cardTime + "刷卡" + location);
                            break;
                        case 5:
                            helper.setText(R.id.tv_content, "[" + s + "]\t您的孩子在" + cardTime + "进宿舍");
                            break;
                        case 6:
                            helper.setText(R.id.tv_content, "[" + s + "]\t您的孩子在" + cardTime + "出宿舍");
                            break;
                    }

                }
            };
        } else {
            // Class mode: each item is one class whose "user" list fills a nested grid. Each
            // convert builds a new grid adapter that reads idList, so check marks and button
            // labels follow the current selection.
            adapter = new GeneralAdapter<Map<String, Object>>(context, R.layout.item_title_gridview_kq) {
                @Override
                public void convert(final AdapterHelper helper, Map<String, Object> o) {
                    final List<Map<String, Object>> userList = (List<Map<String, Object>>) o.get("user");

                    // The legend colours are the same ones the grid applies from isAtt below.
                    Spanned text = Html.fromHtml("<font color='#323232'>默认为黑色</font>&nbsp;&nbsp;" + "<font color='#55c485'>到校为绿色</font>&nbsp;&nbsp;" + "<font color='#ee3e3e'>离校为红色</font>&nbsp;&nbsp;" + "<font color='#ecdb21'>未知为黄色</font>&nbsp;&nbsp;");
                    helper.setText(R.id.tv_geshi, text);

                    helper.setText(R.id.tv_item_title, String.valueOf(o.get("classname")));

                    // Two-step button. The first tap switches it to the confirm label, adds every
                    // member of this class to idList and redraws. A tap while it shows the confirm
                    // label restores it and opens the arrival dialog, but only if something is
                    // selected. The other button is reset first, so only one of them shows the
                    // confirm label at a time.
                    helper.setOnClickListener(R.id.tv_qiandao, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            TextView tv = (TextView) v;
                            helper.setText(R.id.tv_qiantui, "签退");

                            if (tv.getText().toString().trim().equals("确定")) {
                                tv.setText("签到");

                                if (idList.size() > 0) {
                                    setQian(1);
                                }
                            } else {
                                tv.setText("确定");

                                for (int j = 0; j < userList.size(); j++) {
                                    Map<String, Object> tempMap = userList.get(j);
                                    String userId = String.valueOf(tempMap.get("userId"));
                                    if (!idList.contains(userId)) {
                                        idList.add(userId);
                                    }
                                }

                                // Rebinds every class row, which rebuilds each grid adapter so the
                                // new check marks show.
                                notifyDataSetChanged();

                            }

                        }
                    });

                    // Mirrors the sign-in button, but the confirming tap calls setQian(0) for the
                    // leaving message.
                    helper.setOnClickListener(R.id.tv_qiantui, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            TextView tv = (TextView) v;
                            helper.setText(R.id.tv_qiandao, "签到");

                            if (tv.getText().toString().trim().equals("确定")) {
                                tv.setText("签退");

                                if (idList.size() > 0) {
                                    setQian(0);
                                }
                            } else {
                                tv.setText("确定");
                                for (int j = 0; j < userList.size(); j++) {
                                    Map<String, Object> tempMap = userList.get(j);
                                    String userId = String.valueOf(tempMap.get("userId"));
                                    if (!idList.contains(userId)) {
                                        idList.add(userId);
                                    }
                                }

                                notifyDataSetChanged();
                            }

                        }
                    });

                    // Closes over this class's userList and over helper, so grid cells can reset
                    // the class's buttons.
                    final BaseAdapter mAdapter = new BaseAdapter() {
                        @Override
                        public int getCount() {
                            return userList.size();
                        }

                        @Override
                        public Object getItem(int position) {
                            return userList.get(position);
                        }

                        @Override
                        public long getItemId(int position) {
                            return position;
                        }

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {

                            if (convertView == null) {
                                // Inflated with the application context and no parent; a
                                // convertView passed in by the grid is reused instead.
                                convertView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.item_textview, null);
                            }

                            View rl = convertView.findViewById(R.id.rl);
                            final TextView textView = (TextView) convertView.findViewById(R.id.textView);
                            ImageView ivSelect = (ImageView) convertView.findViewById(R.id.iv_select);

                            final Map<String, Object> objectMap = (Map) userList.get(position);

                            String userId = String.valueOf(objectMap.get("userId"));

                            if (idList.contains(userId)) {
                                ivSelect.setVisibility(View.VISIBLE);
                            } else {
                                ivSelect.setVisibility(View.GONE);
                            }

                            // When nothing is selected, leftover confirm labels revert and both
                            // buttons become clickable. This runs on every cell bind, so it takes
                            // effect after a cancel or a successful send triggers a redraw.
                            if (idList.size() == 0) {
                                helper.setClickable(R.id.tv_qiandao, true);
                                helper.setClickable(R.id.tv_qiantui, true);
                                helper.setText(R.id.tv_qiandao, "签到");
                                helper.setText(R.id.tv_qiantui, "签退");
                            }

                            // With no active selection, a tap opens this member's details for rq.
                            // Once anything is selected, a tap toggles the member in idList
                            // instead.
                            rl.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    if (idList.size() == 0) {
                                        Intent intent = new Intent(context, ActKQDatils.class);
                                        intent.putExtra("title", String.valueOf(objectMap.get("userName")));
                                        intent.putExtra("ids", String.valueOf(objectMap.get("userId")));
                                        intent.putExtra("rq", rq);
                                        startActivity(intent);
                                    } else {
                                        if (idList.contains(String.valueOf(objectMap.get("userId")))) {
                                            idList.remove(String.valueOf(objectMap.get("userId")));
                                        } else {
                                            idList.add(String.valueOf(objectMap.get("userId")));
                                        }

                                        notifyDataSetChanged();
                                    }

                                }
                            });

                            // isAtt sets the name colour: 0 red, 1 green, 2 yellow and -1 the
                            // legend's default. After a send, addUserCardLog writes 0 or 1 here.
                            switch ((int) objectMap.get("isAtt")) {
                                case 0:
                                    textView.setTextColor(0xffee3e3e);
                                    break;
                                case 1:
                                    textView.setTextColor(0xff55c485);
                                    break;
                                case 2:
                                    textView.setTextColor(0xffecdb21);
                                    break;
                                case -1:
                                    textView.setTextColor(0xff323232);
                                    break;
                            }

                            textView.setText(String.valueOf(objectMap.get("userName")));
                            return convertView;
                        }
                    };

                    helper.setAdapter(R.id.customeGridView, mAdapter);
                }
            };
        }

        listView.setAdapter(adapter);

        calendarView = (CalendarView) findViewById(R.id.calendarview);
        // Previous month, next month and day taps each update currdate and go through showDate,
        // which reloads for the new day. A tap on the title opens the month list instead.
        calendarView.setHDCalendarEvent(new CalendarView.CalendarEvent() {

            @Override
            public void preMonthEvent() {
                currdate = calendarView.preMonth();
                showDate();
            }

            @Override
            public void nextMonthEvent() {
                currdate = calendarView.nextMonth();
                showDate();
            }

            @Override
            public void MonthClickEvent(Date time) {
                currdate = time;
                showDate();
            }

            @Override
            public void TitleMonthClickEvent() {
                showListDalg();
            }
        });//end hdcalendarevent

        // rq starts as today in sdf's yyyy-MM-dd form, the same form showDate builds, so the first
        // getData loads today's records.
        currdate = new Date();
        calendar = Calendar.getInstance();
        sdf = new SimpleDateFormat("yyyy-MM-dd");

        long time = System.currentTimeMillis();
        rq = sdf.format(time);

        getData();

    }

    /**
     * Asks for confirmation before sending. type 1 chooses the arrival message and 0 the leaving
     * message, and the same value goes to addUserCardLog as cardflag.
     */
    private void setQian(final int type) {
        String msg = "";
        if (type == 1) {
            msg = "您是否确定向这些孩子的家长发送到校的信息吗？";
        } else {
            msg = "您是否确定向这些孩子的家长发送离校的信息吗？";
        }


        new AlertDialog(context).builder().setTitle("温馨提示").setMsg(msg)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Joins idList in order with commas, e.g. ["12","34","56"] gives
                        // "12,34,56". idList is cleared only after the request succeeds.
                        if (idList.size() > 0) {

                            String ids = idList.get(0);

                            for (int i = 1; i < idList.size(); i++) {
                                ids += ("," + idList.get(i));
                            }

                            addUserCardLog(type, ids);
                        }
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel drops the whole selection, and the redraw resets both buttons
                        // through the grid's cell binding.
                        idList.clear();
                        adapter.notifyDataSetChanged();
                        ToaShow.popupToast(context, "您已取消发送考勤信息");
                    }
                }).show();
    }

    /**
     * 展示月份对话框
     */
    private void showListDalg() {

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setTitle("选择月份");
        calendar.setTime(currdate);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        StringBuffer sb = new StringBuffer();


        // Counts back from currdate's month, and a month of 0 becomes 12 of the previous year. So
        // a currdate in March gives March, February, January, then December back through April of
        // the year before. Months below 10 get a leading zero.
        for (int i = 0; i < months.length; i++) {
            if (month == 0) {
                year = year - 1;
                month += 12;
            }
            sb.append(year);
            sb.append("-");
            if (month < 10) {
                sb.append("0");
            }
            sb.append(month);
            months[i] = sb.toString();
            sb.delete(0, sb.length());
            month--;
        }

        builder.setItems(months, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Keeps currdate's day of month inside the chosen month. A day past the end of
                // the chosen month becomes that month's last day.
                String dateStr = months[which] + "-01";
                // Read before setTime overwrites calendar; at this point calendar still holds
                // currdate from when the list was built.
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                try {
                    calendar.setTime(sdf.parse(dateStr));
                    calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                    currdate = calendar.getTime();
                    // Moves the calendar view to the chosen month before showDate marks the day
                    // and reloads.
                    calendarView.setMonth(currdate);
                    showDate();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.create().show();
    }

    /**
     * 标记当前选中的日期并重新加载考勤数据
     */
    private void showDate() {
        // Builds yyyy-MM-dd by hand with zero padding, e.g. month 3 and day 7 give "-03-07". This
        // matches sdf's pattern, so rq keeps the same form as its first value.
        calendar.setTime(currdate);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        StringBuffer sb = new StringBuffer();
        sb.append(year).append("-");
        if (month < 10) {
            sb.append("0");
        }
        sb.append(month).append("-");
        if (day < 10) {
            sb.append("0");
        }
        sb.append(day);
        calendarView.setMarkDateList(sb.toString());
        rq = sb.toString();

        getData();
    }

    /**
     * Fetches records for rq. Per-record mode queries the current user with rq as both bounds and
     * clears the list first, so an empty or failed reply leaves it empty. Class mode queries by
     * carddate and replaces the class list on success.
     */
    private void getData() {
        if (shenfen == 0) {


            adapter.clean();

            new NetUtils().setUrl(UrlPath.searchUserCardLogUriPath)
                    .put("userid", userid)
                    .put("begindate", rq)
                    .put("enddate", rq).getData(new NetworkResult() {
                @Override
                public void sucess(Object a) {

                    Map<String, Object> map = (Map<String, Object>) a;
                    List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("list");

                    if (list != null && list.size() > 0) {
                        // Only the first entry's cardrec list is shown.
                        List<Map<String, Object>> cardrec = (List<Map<String, Object>>) list.get(0).get("cardrec");
                        adapter.replaceAll(cardrec);
                    }
                }

                @Override
                public void failed(Object a) {
                    ToaShow.popupToast(context, String.valueOf(a));
                }
            });
        } else {
            new NetUtils().setUrl(UrlPath.searchClassCardLogUriPath)
                    .put("userid", userid)
                    .put("carddate", rq).getData(new NetworkResult() {
                @Override
                public void sucess(Object a) {
                    Map<String, Object> map = (Map<String, Object>) a;
                    List<Map<String, Object>> list = (List<Map<String, Object>>) map.get("list");
                    adapter.replaceAll(list);
                }

                @Override
                public void failed(Object a) {
                    ToaShow.popupToast(context, String.valueOf(a));
                }
            });
        }
    }

    /**
     * POSTs the selection: userid is the sender, touserid the comma-joined ids and cardflag 1 or
     * 0. On success the existing maps are updated in place instead of being reloaded.
     */
    private void addUserCardLog(final int cardflag, String touserid) {

        new NetUtils().setUrl(UrlPath.addUserCardLogUriPath)
                .setRequestCode(RequestCode.POST)
                .put("userid", userid)
                .put("touserid", touserid)
                .put("cardflag", cardflag).getData(new NetworkResult() {
            @Override
            public void sucess(Object a) {


                List<Map<String, Object>> oldList = adapter.getList();

                // Walks every class's "user" list, so a selected member who appears in several
                // classes is updated in each of them.
                for (int i = 0; i < oldList.size(); i++) {
                    List<Map<String, Object>> oldList2 = (List<Map<String, Object>>) oldList.get(i).get("user");
                    for (int i1 = 0; i1 < oldList2.size(); i1++) {
                        Map<String, Object> map = oldList2.get(i1);
                        if (idList.contains(String.valueOf(map.get("userId")))) {
                            map.put("isAtt", cardflag);
                        }
                    }
                }

                // Cleared before replaceAll, so the rebind shows no check marks and restores both
                // buttons.
                idList.clear();

                adapter.replaceAll(oldList);
                ToaShow.popupToast(context, "操作成功");
            }

            @Override
            public void failed(Object a) {
                // idList is left as it is on failure, so the selection survives for another try.
                ToaShow.popupToast(context, String.valueOf(a));
            }
        });

    }


}
