/*
 * Shows a weekly course timetable. getKcb fetches period rows and feeds them to a side list, then
 * flattens them into a seven-column grid. Tapping a free cell opens a CourseDialog when the stored
 * shenfen is 1; the user picks a class from the list that getClassList loads and types a subject.
 * The cell's position decides the weekday and period that are posted, and the timetable reloads.
 * Tapping a filled cell shows its name, and for any shenfen other than 0 also offers deletion,
 * which blanks that cell locally.
 */
package com.qx.fchj150301.willingox.views.acts.jxt;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.adapters.AdapterHelper;
import com.qx.fchj150301.willingox.tools.tool.adapters.GeneralAdapter;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.ui.AlertDialog;
import com.qx.fchj150301.willingox.ui.CourseDialog;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActKCBs extends FBaseAct {

    /**
     * Backs the grid as a flat list read in rows of seven, where a null entry is a free slot.
     * Position p stands for weekday p%7+1 and period p/7+1.
     */
    private GeneralAdapter<Map<String, Object>> gridViewAdapter;
    /**
     * Backs the side list, which gets one entry per period row from the server.
     */
    private GeneralAdapter<Map<String, Object>> listAdapter;
    /**
     * Class chosen in the add-course dialog. 0 means none. The value survives between dialogs, so
     * the last choice stays checked.
     */
    private long classid=0;
    /**
     * Created lazily, then only cleared and refilled, so the dialog keeps seeing the same list
     * instance after a reload.
     */
    private List<Map<String, Object>> classList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_kcbs);
        // Both adapters must exist before getKcb runs, since its callback fills them.
        setGridview();
        setListView();
        setText("课程表");
        getKcb();
        getClassList();
    }

    private void getClassList() {
        if(classList==null){
            classList=new ArrayList<>();
        }
        new NetUtils()
                .setUrl(UrlPath.getTecherClassListUriPath)
                .put("userid", SharePre.getLong("userid", 0L))
                .getData(new NetworkResult() {
                    @Override
                    public void sucess(Object json) {
                        Map<String, Object> dataMap = (Map<String, Object>) json;
                        List<Map<String, Object>> list = (List<Map<String, Object>>) dataMap.get("list");
                        // Replaces rather than appends, so repeated fetches don't duplicate
                        // classes.
                        classList.clear();
                        classList.addAll(list);
                    }

                    @Override
                    public void failed(Object error) {

                    }
                }).show();
    }

    private void setGridview() {
        GridView gridView = (GridView) findViewById(R.id.gridview);
        gridView.setAdapter(gridViewAdapter = new GeneralAdapter<Map<String, Object>>(context, R.layout.item_kcb) {

            @Override
            public void convert(AdapterHelper helper, Map<String, Object> item) {
                // A null item is a free slot and shows blank; a non-null item without kmname
                // leaves the text as it was.
                if (item != null) {
                    if(item.get("kmname")!=null){
                        helper.setText(R.id.textView, String.valueOf(item.get("kmname")));
                    }
                } else {
                    helper.setText(R.id.textView, "");
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Empty cells lead to adding a course; filled cells lead to viewing or deleting
                // one.
                if (parent.getAdapter().getItem(position) == null) {
                    // An empty cell reacts only when the stored shenfen is 1; any other value
                    // ignores the tap.
                    if(SharePre.getInt("shenfen",0)==1){
                        // With no classes loaded, the tap starts a new fetch and stops; the user
                        // must tap again after it returns.
                        if(classList==null||classList.size()==0){
                            getClassList();
                            ToaShow.popupToast(context,"获取班级列表中，请稍后重试");
                            return;
                        }
                        courseDialog = new CourseDialog<Map<String, Object>>(context) {
                            @Override
                            protected void convert(AdapterHelper helper, final Map<String, Object> item) {
                                helper.setText(R.id.group_name, String.valueOf(item.get("classname")));

                                // The id is parsed from its string form, so any numeric type in
                                // the map works; the check mark shows whether it matches the
                                // current selection.
                                final Long classId =Long.valueOf(String.valueOf(item.get("classid")));
                                helper.setVisible(R.id.grouptreeitem_cb);

                                if(classid==classId){
                                    helper.setImageResource(R.id.grouptreeitem_cb,R.drawable.chose_yes);
                                }else{
                                    helper.setImageResource(R.id.grouptreeitem_cb,R.drawable.chose_no);
                                }
                                // Tapping the check box or the row only sets classid; nothing is
                                // sent until save.
                                helper.setOnClickListener(R.id.grouptreeitem_cb, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        classid=classId;
                                        courseDialog.noRefreash();
                                    }
                                });
                            }
                        }.builder(R.layout.contacts_group_item)
                                .setList(classList)
                                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        if (parent.getAdapter().getItem(position) instanceof Map) {
                                            Map<String, Object> map= (Map<String, Object>) parent.getAdapter().getItem(position);
                                            classid= Long.valueOf(String.valueOf(map.get("classid")));
                                            courseDialog.noRefreash();
                                        }
                                    }
                                })
                                .setSave(new CourseDialog.OnClickListener() {
                                    @Override
                                    public void onClickListener(View view, String str) {
                                        // The subject must be 2 to 10 characters: one character is
                                        // rejected, ten pass and eleven are rejected. A class must
                                        // also be chosen.
                                        if(TextUtils.isEmpty(str)||str.length()<2){
                                            ToaShow.popupToast(context,"所教科目不能为空或少于2个字，请输入所教科目");
                                            return;
                                        }
                                        if(str.length()>10){
                                            ToaShow.popupToast(context,"所教科目不能多于10个字");
                                            return;
                                        }
                                        if(classid==0){
                                            ToaShow.popupToast(context,"请选择班级");
                                            return;
                                        }
                                        // The dialog is dismissed before the request, so a failure
                                        // is reported only by a toast.
                                        courseDialog.dimss();
                                        new NetUtils()
                                                .setUrl(UrlPath.addCourseTable)
                                                .put("userid", SharePre.getLong("userid", 0L))
                                                .put("classId", classid)
                                                .put("cuName", str)
                                                .put("weekDay", (position%7)+1)//从0开始
                                                .put("lNum", (position/7)+1)
                                                .getData(new NetworkResult() {
                                                    @Override
                                                    public void sucess(Object json) {
                                                        // A successful add reloads the whole timetable
                                                        // rather than patching the one cell.
                                                        getKcb();
                                                    }

                                                    @Override
                                                    public void failed(Object error) {
                                                        ToaShow.popupToast(context,String.valueOf(error));
                                                    }
                                                });
                                    }
                                });
                        courseDialog.show();
                    }
                } else {

                    final Map<String, Object> item = (Map<String, Object>) parent.getAdapter().getItem(position);
                    // A shenfen of 0 gets only a read-only detail dialog; every other value also
                    // gets the delete option.
                    if(SharePre.getInt("shenfen",0)==0){
                        new AlertDialog(context).builder().setTitle("详细").setMsg(String.valueOf(item.get("kmname")))
                                .setPositiveButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }).show();
                    }else{
                        new AlertDialog(context).builder().setTitle("查看详细").setMsg(String.valueOf(item.get("kmname")))
                                .setPositiveButton("删除", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        new AlertDialog(context).builder().setTitle("提示").setMsg("您确定要删除'"+String.valueOf(item.get("kmname"))+"'？")
                                                .setPositiveButton("确定", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // Deletion sends the cell's id in string form along
                                                        // with the stored user id.
                                                        new NetUtils()
                                                                .setUrl(UrlPath.delCourseTable)
                                                                .put("userid", SharePre.getLong("userid", 0L))
                                                                .put("cuId", String.valueOf(item.get("id")))
                                                                .getData(new NetworkResult() {
                                                                    @Override
                                                                    public void sucess(Object json) {
                                                                        // Removing and then inserting null at the same index
                                                                        // keeps the list length, so every later cell keeps
                                                                        // its weekday and period. The grid updates locally
                                                                        // without a refetch.
                                                                        List<Map<String, Object>> list = gridViewAdapter.getList();
                                                                        list.remove(position);
                                                                        list.add(position,null);
                                                                        gridViewAdapter.notifyDataSetChanged();
                                                                    }

                                                                    @Override
                                                                    public void failed(Object error) {
                                                                        ToaShow.popupToast(context,String.valueOf(error));
                                                                    }
                                                                });
                                                    }
                                                })
                                                .setNegativeButton("取消", new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                    }
                                                })
                                                .show();


                                    }
                                })
                                .setNegativeButton("确定", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }).show();
                    }
                }


            }
        });
    }

    private void setListView() {
        // Each row shows its num value; an absent key shows as the text null.
        ListView gridView = (ListView) findViewById(R.id.listView);
        gridView.setAdapter(listAdapter = new GeneralAdapter<Map<String, Object>>(context, R.layout.item_kcb) {

            @Override
            public void convert(AdapterHelper helper, Map<String, Object> item) {
                helper.setText(R.id.textView, String.valueOf(item.get("num")));
            }
        });
    }
    /**
     * Kept as a field so the listeners created inside the builder chain can call back into the
     * dialog that chain produces.
     */
    private CourseDialog courseDialog;

    /**
     * Fetches the rows for the stored user. The side list gets them raw; the grid gets them
     * flattened, and only when a list is present.
     */
    private void getKcb() {
        new NetUtils()
                .setUrl(UrlPath.getCourseTableUriPath)
                .put("userid", SharePre.getLong("userid", 0L))
                .getData(new NetworkResult() {
                    @Override
                    public void sucess(Object json) {
                        Map<String, Object> dataMap = (Map<String, Object>) json;
                        List<Map<String, Object>> list = (List<Map<String, Object>>) dataMap.get("list");
                        listAdapter.replaceAll(list);
                        if(list!=null){
                            List<Map<String, Object>> list2 = new ArrayList<>();

                            // Flatten rows into a 7-column grid, one cell per weekday; empty days get null
                            for (int i = 0; i < list.size(); i++) {
                                List<Map<String, Object>> dataList= (List<Map<String, Object>>) list.get(i).get("weekdaykm");

                                // Example: a row whose weekdaykm holds weekdays 1 and 3 adds
                                // [item1, null, item3, null, null, null, null]. Positions stay
                                // aligned only while each weekday occurs at most once in a row,
                                // since a repeat adds an extra cell.
                                for (int j = 1; j < 8; j++) {
                                    boolean isAdd = true;
                                    for (int k = 0; k < dataList.size(); k++) {
                                        Map<String, Object> row = dataList.get(k);
                                        // The cast requires the parsed JSON to hold weekday as an
                                        // Integer.
                                        if (((Integer) row.get("weekday")).intValue() == j) {
                                            list2.add(row);
                                            isAdd = false;
                                        }
                                    }
                                    if (isAdd) {
                                        list2.add(null);
                                    }
                                }
                            }
                            // When the response has no list, this is skipped and the grid stays as
                            // it was.
                            gridViewAdapter.replaceAll(list2);
                        }
                    }

                    @Override
                    public void failed(Object error) {
                        ToaShow.popupToast(context,String.valueOf(error));
                        // A failed load shows the error and then closes the screen.
                        exitAct();
                    }
                });

    }
}
