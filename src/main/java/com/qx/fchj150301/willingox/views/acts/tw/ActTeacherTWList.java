/*
 * Shows a teacher the temperature reports of their classes for one chosen date as an expandable
 * list. Each group is a class with a count of normal, abnormal and unreported students, and each
 * child is a student with the temperature they reported. A refresh starts when the screen opens,
 * when the user pulls, and after a new date is picked. Each refresh posts the selected date and
 * the stored user id, then replaces the shared `lists` field with the reply. Tapping a student
 * opens ActStuTWList for that student's id.
 */
package com.qx.fchj150301.willingox.views.acts.tw;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.TWClassTWEntity;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.Util;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.ui.PullToRefreshLayout;
import com.qx.fchj150301.willingox.ui.pullableview.PullableExpandableListView;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActTeacherTWList extends FBaseAct implements PullToRefreshLayout.OnRefreshListener {

    private static final String TAG = "ActTXL";
    private MyExPandAdapter adapter;
    private List<TWClassTWEntity.ClassTWBean> lists = new ArrayList<TWClassTWEntity.ClassTWBean>();
    private PullToRefreshLayout pullLayout;
    private PullableExpandableListView exListView;
    private ActTeacherTWList context;
    TextView tv_select_date;
    /**
     * Placeholder only: init overwrites it with today's date before any request reads it.
     */
    private String selectdate = "2020-03-01";
    /**
     * Set after the first successful load, so groups are auto-expanded once and later refreshes
     * keep the user's expand state.
     */
    boolean first = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_teacher_stu_tw);
        context = this;
        init();
    }

    private void init() {
        setText("体温监测");
        // This must come before autoRefresh below, because the refresh sends whatever `selectdate`
        // holds at that moment.
        selectdate = Util.getDateToString(new Date());
        pullLayout = (PullToRefreshLayout) findViewById(R.id.pullLayout);
        // The listener is registered before autoRefresh so that a refresh it starts reaches
        // onRefresh in this activity.
        pullLayout.setOnRefreshListener(this);
        pullLayout.autoRefresh();
        findViewById(R.id.pullRefresh).setVisibility(View.VISIBLE);
        exListView = (PullableExpandableListView) findViewById(R.id.pullExpandListView);
        adapter = new MyExPandAdapter();
        exListView.setAdapter(adapter);
        exListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The group and child positions index straight into `lists` and that class's
                // student list, the same indexes the adapter uses. Returning true marks the click
                // as handled.
                TWClassTWEntity.StruTWBean s = lists.get(groupPosition).getStudent().get(childPosition);
                Intent intent = new Intent(ActTeacherTWList.this, ActStuTWList.class);
                intent.putExtra("userid", s.getStudentid());
                startActivity(intent);
                return true;
            }
        });
        tv_select_date = (TextView) findViewById(R.id.tv_select_date);
        tv_select_date.setText(selectdate);
        tv_select_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

    }

    /**
     * The picked date becomes both the label text and `selectdate`, then a refresh reloads the
     * list for that day.
     */
    void showDatePicker() {

        new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                tv_select_date.setText(Util.getDateToString(date));
                selectdate = Util.getDateToString(date);
                pullLayout.autoRefresh();
            }
        })
                .build()
                .show();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        getSharedPreferences("info", MODE_PRIVATE).getInt("shenfen", 0);
        // Sends `selectdate` as curdate and the saved user id, which is 0 if none is stored.
        // NetUtils is asked to parse the reply into TWClassTWEntity.
        new NetUtils().setUrl(UrlPath.getTecherClassHealthInfo)
                .setAclass(TWClassTWEntity.class)
                .put("curdate", selectdate)
                .put("userid", SharePre.getLong("userid", 0L))
                .getData(new NetworkResult() {
                    @Override
                    public void sucess(Object o) {
                        if (o instanceof TWClassTWEntity) {
                            TWClassTWEntity e = (TWClassTWEntity) o;
                            // Both success branches end the pull with code 1, and the failure path
                            // uses 2.
                            pullLayout.refreshFinish(1);
                            // The field is replaced rather than filled. The adapter reads lists on
                            // every call, so notifyDataSetChanged is enough to show the new data.
                            // A missing list counts as no classes, so the previous rows go.
                            lists = e.getList() == null ? new ArrayList<TWClassTWEntity.ClassTWBean>() : e.getList();
                            adapter.notifyDataSetChanged();
                            // `first` is still false only on the first successful load. At that
                            // point the loop expands each index up to the list view's current row
                            // count.
                            if (!first) {
                                int num = exListView.getCount();
                                for (int i = 0; i < num; i++) {
                                    exListView.expandGroup(i);
                                }
                                first = true;
                            }
                            // Tells the base activity whether any class came back, so an empty
                            // reply switches to the empty state.
                            isHaveData(lists.size() == 0 ? false : true);
                        } else {
                            pullLayout.refreshFinish(1);
                        }
                    }

                    @Override
                    public void failed(Object o) {
                        pullLayout.refreshFinish(2);
                        // A failed refresh leaves the earlier rows on screen. The no-data view is
                        // therefore hidden whenever rows already exist, and shown only when the
                        // list is empty.
                        if (lists.size() > 0) {
                            findViewById(R.id.no_data).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.no_data).setVisibility(View.VISIBLE);
                        }
                        // String concatenation turns the failure object into text, and a null
                        // object prints as "null".
                        Toast.makeText(context, "" + o, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Load-more has no paging here and finishes at once with code 0.
        pullToRefreshLayout.loadmoreFinish(0);
    }

    /**
     * Groups are classes and children are their students. getChildrenCount calls size() on
     * getStudent(), so every class in the reply needs a non-null student list.
     */
    private class MyExPandAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return lists.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return lists.get(groupPosition).getStudent().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return lists.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return lists.get(groupPosition).getStudent().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Example: group 2 with 5 students, child 3 gives 2*5+3 = 13.
            return groupPosition * getChildrenCount(groupPosition) + childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            // A recycled row is reused as is. A new row is inflated with a null parent.
            if (convertView == null)
                convertView = LayoutInflater.from(context.getApplicationContext())
                        .inflate(R.layout.item_classtw_group, null);
            List<TWClassTWEntity.StruTWBean> student = lists.get(groupPosition).getStudent();
            // Counts students whose temperature is null or empty, which are the ones who have not
            // reported.
            int weishangbao = 0;
            for (int i = 0; i < student.size(); i++) {
                TWClassTWEntity.StruTWBean struTWBean = student.get(i);
                if (struTWBean.getTemperature() == null || struTWBean.getTemperature().length() == 0) {
                    weishangbao += 1;
                }
            }
            // The normal count is the student count minus the server's abnormal count minus the
            // unreported students. For example, 30 students, 2 abnormal and 5 unreported gives 23
            // normal.
            String st = "体温 : " + "正常" + (student.size() - lists.get(groupPosition).getAbnormal() - weishangbao) + "人  异常" + lists.get(groupPosition).getAbnormal() + "人  未上报" + weishangbao + "人";

            ((TextView) convertView.findViewById(R.id.item_tw_class_name)).setText(lists.get(groupPosition).getClassname());
            ((TextView) convertView.findViewById(R.id.item_tw_stu_num)).setText(st);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(context.getApplicationContext())
                        .inflate(R.layout.item_class_stutw, null);
            TWClassTWEntity.StruTWBean struTWBean = lists.get(groupPosition).getStudent().get(childPosition);
            ((TextView) convertView.findViewById(R.id.item_class_stu_name)).setText(struTWBean.getStudentname());
            ((TextView) convertView.findViewById(R.id.item_class_sub_tw)).setText(struTWBean.getTemperature());
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

}
