/*
 * Lets the user pick one class, or pick people class by class, and hands the choice back to the
 * caller. The choice lives in three string lists: class ids, person ids, and display names. They
 * arrive in the intent extras depid, stu and name, and goBack returns them under the same keys.
 * Class mode shows a flat single-choice list through MyAdapter. Person mode shows an expandable
 * list through MyExPandAdapter, whose group boxes, child checkboxes and select-all box all edit
 * the same lists and then call checkState, which can fire checkAll or checkNothing. Rows come from
 * the static TXLMapKey.lists cache, or from a ChosePre action run by PresenterManager when that
 * cache is empty.
 */
package com.qx.fchj150301.willingox.views.acts.jxt;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.TXLMapKey;
import com.qx.fchj150301.willingox.presenters.PresenterManager;
import com.qx.fchj150301.willingox.presenters.base.IActionChange;
import com.qx.fchj150301.willingox.presenters.presentrs.jxt.ChosePre;
import com.qx.fchj150301.willingox.providers.base.StautsCode;
import com.qx.fchj150301.willingox.tools.ImageSetting;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.ui.PullToRefreshLayout;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//选择班级 班里面选择学生

public class ActClass extends FBaseAct {

    private static final String TAG = "ActClass";
    public boolean chose;//chose 为true是选择班级，否则是班级里选择学生
    private CheckBox selectAll;//全选
    private int typeid;//区别是选学生还是选老师
    /**
     * Kept as the Context used for inflating rows and for setResult.
     */
    private ActClass context;
    private ImageView imageView;

    //添加到列表传递过来的
    private List<String> classList = new ArrayList<>();//班级集合
    /**
     * Person ids are stored as strings made with String.valueOf, so an Integer id 7 is held as
     * "7", and every contains and remove compares those strings.
     */
    private List<String> idsList = new ArrayList<>();//学生集合
    /**
     * Holds class names and person names together. Person names are added only when absent, so two
     * people with the same name share one entry.
     */
    private List<String> nameList = new ArrayList<>();//名称集合
    private ExpandableListView expandableListView;
    public ListView listView;
    public MyExPandAdapter myExPandAdapter;
    public MyAdapter myAdapter;

    /**
     * Passed to the select-all handlers. It is false until onCreate finishes loading, and
     * checkState lowers it briefly so that unchecking the box keeps the current selections.
     */
    boolean isSelectAllClicked = false;

    /**
     * One map per class: TXLMapKey.ids and names describe the class, and TXLMapKey.collec holds
     * its person maps, each with ids, names and photos. Both adapters read their rows straight
     * from this list.
     */
    private List<Map<String, Object>> lists = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_txl);
        context = this;
        // Views and adapters must exist before getIntentData, which shows or hides them and fills
        // the lists they read.
        setInit();
        getIntentData();
        // Raised only now, so while getIntentData runs, an uncheck of the select-all box clears
        // nothing. checkAll ignores the flag either way.
        isSelectAllClicked = true;
    }

    //初始化界面
    private void setInit() {
        PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.pullLayout);
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout view) {
                // Both callbacks end at once with 0, so a pull never reloads any data.
                view.refreshFinish(0);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout view) {
                view.loadmoreFinish(0);
            }
        });

        expandableListView = (ExpandableListView) findViewById(R.id.pullExpandListView);
        listView = (ListView) findViewById(R.id.listView);
        myExPandAdapter = new MyExPandAdapter();
        expandableListView.setAdapter(myExPandAdapter);
        myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);

        imageView = (ImageView) findViewById(R.id.iv_add);
        imageView.setImageResource(R.drawable.load_succeed);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Class mode returns the lists unchanged.
                if (chose) {//选择班级
                    goBack();
                } else {
                    // Reduction runs only when there is no title extra and typeid is not
                    // UrlPath.oatg. Otherwise class ids and the person ids inside them are
                    // returned together.
                    if (TextUtils.isEmpty(getIntent().getStringExtra("title")) && typeid != UrlPath.oatg) {
                        //如果idList中有该班所有人的id，则只保留classid
                        for (int i = 0; i < lists.size(); i++) {
                            Map<String, Object> map = lists.get(i);
                            if (classList.contains(String.valueOf(map.get(TXLMapKey.ids)))) {
                                List<Map<String, Object>> studentList = (List<Map<String, Object>>) map.get(TXLMapKey.collec);
                                // A selected class with no people counts as full here.
                                if (contains(studentList)) {//如果两集合的数据相同，则只保存classList
                                    //删除掉idList已选择学生
                                    for (int j = 0; j < studentList.size(); j++) {
                                        Map<String, Object> studentMap = studentList.get(j);
                                        idsList.remove(String.valueOf(studentMap.get(TXLMapKey.ids)));
                                        nameList.remove((String) studentMap.get(TXLMapKey.names));
                                    }
                                    // The class name stands in for the person names just removed.
                                    if (!nameList.contains((String) map.get(TXLMapKey.names))) {
                                        nameList.add((String) map.get(TXLMapKey.names));
                                    }
                                } else {//集合的数据不同，则移除掉classList的班级id,只保留idList的学生id
                                    classList.remove(String.valueOf(map.get(TXLMapKey.ids)));
                                    if (nameList.contains((String) map.get(TXLMapKey.names))) {
                                        nameList.remove((String) map.get(TXLMapKey.names));
                                    }
                                }
                            }
                        }
                    }
                    goBack();
                }
            }
        });
    }

    private void goBack() {
        Intent intent = new Intent();
        // These casts hold because all three fields are created as ArrayList. The lists go back
        // under the extra keys they came in on, with result code 10.
        intent.putStringArrayListExtra("depid", (ArrayList<String>) classList);
        intent.putStringArrayListExtra("stu", (ArrayList<String>) idsList);
        intent.putStringArrayListExtra("name", (ArrayList<String>) nameList);
        context.setResult(10, intent);
        exitAct();
    }

    private void addAll() {
        for (int i = 0; i < lists.size(); i++) {
            //判断classList中是否有这个班级
            Map<String, Object> map = lists.get(i);
            if (classList.contains(String.valueOf(map.get(TXLMapKey.ids)))) {//获取对应班级的id
                //获取该班级下对应的所有人
                List<Map<String, Object>> studentList = (List<Map<String, Object>>) map.get(TXLMapKey.collec);
                for (int j = 0; j < studentList.size(); j++) {//判断这个人在idList中有没有，如果有则不添加
                    Map<String, Object> studentMap = studentList.get(j);
                    if (!idsList.contains(String.valueOf(studentMap.get(TXLMapKey.ids)))) {//如果不包含
                        idsList.add(String.valueOf(studentMap.get(TXLMapKey.ids)));
                        nameList.add(String.valueOf(studentMap.get(TXLMapKey.names)));
                    }
                }
            }
        }
    }

    /**
     * Stops at the first id missing from idsList. An empty list returns true.
     */
    private boolean contains(List<Map<String, Object>> studentList) {
        //判断idList是否包含studentList的所有人
        boolean contains = true;
        for (int i = 0; i < studentList.size(); i++) {
            Map<String, Object> studentMap = studentList.get(i);
            if (!idsList.contains(String.valueOf(studentMap.get(TXLMapKey.ids)))) {
                return contains = false;
            }
        }
        return contains;
    }

    //获取传递过来的数据
    private void getIntentData() {
        // A missing chose extra means person mode, and a missing typeid reads as 0.
        chose = getIntent().getBooleanExtra("chose", false);
        typeid = getIntent().getIntExtra("typeid", 0);
        selectAll = (CheckBox) findViewById(R.id.selectAll);
        // Only these three types get a visible select-all box with a listener. For other types the
        // box stays hidden, though checkState still sets its checked state.
        if (typeid == UrlPath.tg || typeid == UrlPath.zy || typeid == UrlPath.oatg) {
            selectAll.setVisibility(View.VISIBLE);
            selectAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        buttonView.setText("取消全选");
                        // Checking always rebuilds every selection through checkAll, whether the
                        // user or checkState checked the box.
                        myExPandAdapter.checkAll(isSelectAllClicked);
                    } else {
                        buttonView.setText("全选");
                        myExPandAdapter.checkNothing(isSelectAllClicked);
                    }
                }
            });
        }

        // ArrayList.addAll throws NullPointerException on a null list, so callers must pass all
        // three extras, even when they are empty.
        classList.clear();
        idsList.clear();
        nameList.clear();
        classList.addAll(getIntent().getStringArrayListExtra("depid"));
        idsList.addAll(getIntent().getStringArrayListExtra("stu"));
        nameList.addAll(getIntent().getStringArrayListExtra("name"));
        if (chose) {
            listView.setVisibility(View.VISIBLE);
            findViewById(R.id.pullLayout).setVisibility(View.GONE);
            setText("请选择班级");
            // TXLMapKey.lists acts as a static cache: once it is filled, later openings copy it
            // instead of fetching.
            if (TXLMapKey.lists == null || TXLMapKey.lists.size() == 0) {//持久层没有班级
                ChosePre chosePre = new ChosePre();
                chosePre.actionEntity.methodName = "getTeacherList";
                // The rows arrive in this callback. If the status is anything but SUCCEED, nothing
                // changes and the list stays as it was.
                PresenterManager.getInstance().onAction(chosePre, new IActionChange() {
                    @Override
                    public void onAction(StautsCode stautsCode, Object successObj) {
                        if (stautsCode == StautsCode.SUCCEED) {
                            List<Map<String, Object>> teacherList = (List<Map<String, Object>>) successObj;
                            lists.clear();
                            lists.addAll(teacherList);
                            // Filling the cache lets later openings skip the fetch.
                            TXLMapKey.lists.clear();
                            TXLMapKey.lists.addAll(lists);
                            myAdapter.notifyDataSetChanged();
                        }
                    }
                });

            } else {
                lists.clear();
                lists.addAll(TXLMapKey.lists);
                myAdapter.notifyDataSetChanged();
            }
        } else {
            listView.setVisibility(View.GONE);
            findViewById(R.id.pullLayout).setVisibility(View.VISIBLE);
            // typeid 10 switches both the title and the method the presenter calls. All other
            // values share the person title and getData.
            if (typeid == 10) {
                setText("请选择老师");
            } else {
                setText("请选择学生");
            }
            if (TXLMapKey.lists == null || TXLMapKey.lists.size() == 0) {//持久层没有数据
                //添加数据
                ChosePre chosePre = new ChosePre();
                if (typeid == 10) {
                    chosePre.actionEntity.methodName = "getTeacherOA";
                } else {
                    chosePre.actionEntity.methodName = "getData";
                }
                PresenterManager.getInstance().onAction(chosePre, new IActionChange() {
                    @Override
                    public void onAction(StautsCode stautsCode, Object successObj) {
                        if (stautsCode == StautsCode.SUCCEED) {
                            List<Map<String, Object>> classList = (List<Map<String, Object>>) successObj;
                            lists.clear();
                            lists.addAll(classList);
                            TXLMapKey.lists.clear();
                            TXLMapKey.lists.addAll(lists);
                            // No checkState call here, so a fetched list leaves the select-all box
                            // as it is.
                            myExPandAdapter.updata();
                        }
                    }
                });
            } else {
                lists.clear();
                lists.addAll(TXLMapKey.lists);
                // Runs before the redraw. If the count of selected class ids matches the class
                // count, the box is checked and checkAll rebuilds all three lists.
                checkState();//检查是否全选
                myExPandAdapter.updata();
            }
        }
    }


    /**
     * Compares counts only. For example, 3 classes and 3 selected class ids checks the box. When
     * the counts differ it unchecks the box and keeps the current selections. Checking it fires
     * the select-all listener, which rebuilds all selections through checkAll.
     */
    private void checkState() {
        if (lists.size() == classList.size()) {
            selectAll.setChecked(true);
        } else if (selectAll.isChecked()) {
            // With the flag false, the listener's checkNothing returns at once, so this uncheck
            // only updates the box. The flag is restored right after.
            isSelectAllClicked = false;
            selectAll.setChecked(false);
            isSelectAllClicked = true;
        }
    }

    /**
     * Flat single-choice list of classes, used in class mode.
     */
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Tells the base activity on every count query whether any rows exist.
            isHaveData(lists.size() != 0);
            return lists.size();
        }

        @Override
        public Object getItem(int position) {
            return lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View groupItemView = convertView;
            if (groupItemView == null) {
                // Rows are reused through convertView, so each bind must set the image and
                // listener again.
                groupItemView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.contacts_group_item, null);
            }
            final Map<String, Object> map = lists.get(position);
            TextView groupName = (TextView) groupItemView.findViewById(R.id.group_name);
            groupName.setText((String) map.get(TXLMapKey.names));
            final ImageView box = (ImageView) groupItemView.findViewById(R.id.grouptreeitem_cb);
            box.setVisibility(View.VISIBLE);
            final List<Map<String, Object>> studentList = (List<Map<String, Object>>) map.get(TXLMapKey.collec);
            // The box reflects classList alone.
            if (classList.contains(String.valueOf(map.get(TXLMapKey.ids)))) {
                box.setImageResource(R.drawable.chose_yes);
                box.setTag(1);
            } else {
                box.setImageResource(R.drawable.chose_no);
                box.setTag(-1);
            }
            box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    {//单选
                        // Clearing both lists first leaves exactly one class id and one name,
                        // while idsList keeps its content. notifyDataSetChanged then redraws the
                        // previously chosen row with chose_no.
                        classList.clear();
                        nameList.clear();
                        box.setImageResource(R.drawable.chose_yes);
                        classList.add(String.valueOf(map.get(TXLMapKey.ids)));
                        nameList.add(String.valueOf(map.get(TXLMapKey.names)));
                        notifyDataSetChanged();
                    }
                }
            });
            return groupItemView;
        }
    }


    /**
     * Expandable list for person mode: groups are the classes in lists, and children are their
     * people. Every click writes the three lists and then redraws, so each row is drawn from the
     * lists, not from widget state.
     */
    private class MyExPandAdapter extends BaseExpandableListAdapter {

        /**
         * False after any selection refresh and true again after updata. Child rows are inflated
         * anew on every bind, so getChildView loads their photos whatever its value.
         */
        private boolean isImage = true;

        @Override
        public int getGroupCount() {
            //如果这集合有数据，则显示listview,否则隐藏
            isHaveData(lists.size() != 0);
            return lists.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {

            // Every class map needs a collec list, otherwise this call fails.
            return ((List<Map<String, Object>>) lists.get(groupPosition).get(TXLMapKey.collec)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return lists.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            List<Map<String, Object>> list = (List<Map<String, Object>>) lists.get(groupPosition).get(TXLMapKey.collec);
            return list.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Example: group 2 with 5 children, child 3 gives 2 * 5 + 3 = 13.
            return groupPosition * getChildrenCount(groupPosition) + childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            View groupItemView = convertView;
            if (groupItemView == null) {
                // A reused row keeps its old listener until it is replaced below.
                groupItemView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.contacts_group_item, null);
            }
            final Map<String, Object> map = lists.get(groupPosition);
            TextView groupName = (TextView) groupItemView.findViewById(R.id.group_name);
            groupName.setText((String) map.get(TXLMapKey.names));

            final ImageView box = (ImageView) groupItemView.findViewById(R.id.grouptreeitem_cb);
            box.setVisibility(View.VISIBLE);
            TextView textView = (TextView) groupItemView.findViewById(R.id.online_count);
            // The count label is hidden. Its text counts all selected ids, not only those of this
            // class.
            textView.setVisibility(View.INVISIBLE);
            final List<Map<String, Object>> studentList = (List<Map<String, Object>>) map.get(TXLMapKey.collec);
            final int count = studentList.size();
            textView.setText(idsList.size() + "/" + count);

            // Drawing a selected class adds all its people to idsList and nameList, so classes
            // passed in under depid get their people filled in on first draw. Binding a group row
            // can therefore change the selection.
            if (classList.contains(String.valueOf(map.get(TXLMapKey.ids)))) {
                box.setImageResource(R.drawable.chose_yes);
                box.setTag(1);
                //班级已选中，idsList添加所有该班级的学生id
                for (int i = 0; i < studentList.size(); i++) {
                    Map<String, Object> studentMap = studentList.get(i);
                    String id = String.valueOf(studentMap.get(TXLMapKey.ids));
                    if (!idsList.contains(id)) {
                        idsList.add(id);
                    }
                    String name = String.valueOf(studentMap.get(TXLMapKey.names));
                    if (!nameList.contains(name)) {
                        nameList.add(name);
                    }
                }
            } else {
                box.setImageResource(R.drawable.chose_no);
                box.setTag(-1);
            }
            box.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tag 1 marks a selected class. The bind sets it and each tap flips it, so a
                    // second tap undoes the first.
                    int flag = (int) v.getTag();
                    {
                        if (flag == 1) {
                            box.setImageResource(R.drawable.chose_no);
                            //移除掉所有的
                            for (int i = 0; i < studentList.size(); i++) {
                                Map<String, Object> studentMap = studentList.get(i);
                                // Person ids must be Integer values here, or the cast throws.
                                Integer id = (Integer) studentMap.get(TXLMapKey.ids);
                                if (idsList.contains(String.valueOf(id))) {
                                    idsList.remove(String.valueOf(id));
                                }
                                if (nameList.contains(String.valueOf(studentMap.get(TXLMapKey.names)))) {
                                    nameList.remove(String.valueOf(studentMap.get(TXLMapKey.names)));
                                }
                            }
                            if (classList.contains(String.valueOf(map.get(TXLMapKey.ids)))) {
                                classList.remove(String.valueOf((map.get(TXLMapKey.ids))));
                            }
                            if (nameList.contains(String.valueOf((map.get(TXLMapKey.names))))) {
                                nameList.remove(String.valueOf((map.get(TXLMapKey.names))));
                            }
                            v.setTag(-1);
                        } else {
                            box.setImageResource(R.drawable.chose_yes);
                            for (int i = 0; i < studentList.size(); i++) {
                                Map<String, Object> studentMap = studentList.get(i);
                                Integer id = (Integer) studentMap.get(TXLMapKey.ids);
                                if (!idsList.contains(String.valueOf(id))) {
                                    idsList.add(String.valueOf(id));
                                }
                                if (!nameList.contains(String.valueOf(studentMap.get(TXLMapKey.names)))) {
                                    nameList.add(String.valueOf(studentMap.get(TXLMapKey.names)));
                                }
                            }
                            if (!classList.contains(String.valueOf((map.get(TXLMapKey.ids))))) {
                                classList.add(String.valueOf((map.get(TXLMapKey.ids))));
                            }
                            if (!nameList.contains(String.valueOf((map.get(TXLMapKey.names))))) {
                                nameList.add(String.valueOf((map.get(TXLMapKey.names))));
                            }
                            v.setTag(1);
                        }

                        // Selecting the last unselected class makes the counts match, which checks
                        // select-all and rebuilds everything through checkAll. Deselecting a class
                        // while the box is checked unchecks it and keeps the rest.
                        checkState();
                        notifyDataSetChanged();
                    }
                }
            });
            return groupItemView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Child rows are inflated fresh on every bind, ignoring convertView.
            View childItemView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.contacts_item, null);
            final List<Map<String, Object>> studentList = (List<Map<String, Object>>) lists.get(groupPosition).get(TXLMapKey.collec);
            ImageView icon = (ImageView) childItemView.findViewById(R.id.icon);
            final Map<String, Object> childItem = studentList.get(childPosition);
            // The row is inflated anew above, so its photo is loaded on every bind.
            ImageLoader.getInstance().displayImage((String) childItem.get(TXLMapKey.photos), icon, ImageSetting.setRoundImage());
            TextView name = (TextView) childItemView.findViewById(R.id.contact_list_item_name);
            name.setText((String) childItem.get(TXLMapKey.names));
            childItemView.findViewById(R.id.iv_call).setVisibility(View.GONE);
            childItemView.findViewById(R.id.iv_duanxin).setVisibility(View.GONE);
            final CheckBox childBox = (CheckBox) childItemView.findViewById(R.id.checkbox);

            // Tapping anywhere on the row toggles the box, which runs the listener attached below.
            childItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    childBox.setChecked(!childBox.isChecked());
                }
            });
            // The checked state is set before the listener is attached, so binding adds or removes
            // nothing.
            if (idsList.contains(String.valueOf(childItem.get(TXLMapKey.ids)))) {
                childBox.setChecked(true);
            } else {
                childBox.setChecked(false);
            }
            childBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        if (!idsList.contains(String.valueOf(childItem.get(TXLMapKey.ids)))) {
                            idsList.add(String.valueOf(childItem.get(TXLMapKey.ids)));
                        }
                        if (!nameList.contains(String.valueOf(childItem.get(TXLMapKey.names)))) {
                            nameList.add(String.valueOf(childItem.get(TXLMapKey.names)));
                        }

                    } else {
                        if (idsList.contains(String.valueOf(childItem.get(TXLMapKey.ids)))) {
                            idsList.remove(String.valueOf(childItem.get(TXLMapKey.ids)));
                        }
                        if (nameList.contains(String.valueOf(childItem.get(TXLMapKey.names)))) {
                            nameList.remove(String.valueOf(childItem.get(TXLMapKey.names)));
                        }
                    }
                    //如果idsList包含这个班级的所有人，则添加classList

                    boolean flag = true;//包含所有人
                    // Rechecks the whole class after each toggle. Example: a class with people 1
                    // and 2, with 1 already chosen. Checking 2 keeps flag true, which adds the
                    // class id and name. Unchecking either person later removes them again.
                    for (int i = 0; i < studentList.size(); i++) {
                        Map<String, Object> studentMap = studentList.get(i);
                        if (!idsList.contains(String.valueOf(studentMap.get(TXLMapKey.ids)))) {
                            flag = false;
                            break;
                        }
                    }
                    String classId = String.valueOf(lists.get(groupPosition).get(TXLMapKey.ids));
                    if (flag) {
                        if (!classList.contains(classId)) {//如果classid不包含，则添加,和班级名称
                            classList.add(classId);
                            nameList.add(String.valueOf(lists.get(groupPosition).get(TXLMapKey.names)));
                            // checkState runs only when classList actually changes.
                            checkState();
                        }
                    } else {
                        if (classList.contains(classId)) {
                            classList.remove(classId);
                            nameList.remove(String.valueOf(lists.get(groupPosition).get(TXLMapKey.names)));
                            checkState();
                        }
                    }
                    Log.e(TAG, "idList.size:" + idsList.size());
                    Log.e(TAG, "classList.size:" + classList.size());
                    Log.e(TAG, "nameList.size:" + nameList.size());
                    // Redraws so the group box image follows the updated classList.
                    notifyDataSetChanged();
                }
            });

            childBox.setVisibility(View.VISIBLE);
            return childItemView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // The flag is cleared after the refresh is requested. The rows are redrawn later, on
            // the next layout pass.
            isImage = false;
        }

        /**
         * The flag is set after the refresh is requested. This redraw loads photos, as every
         * redraw does.
         */
        public void updata() {
            notifyDataSetChanged();
            isImage = true;
        }

        //全选
        public void checkAll(boolean isSelectAllClicked) {
            // Starts from empty, then adds every class name and id, plus each person id and name
            // once. Example: 2 classes of 3 people with distinct names give 2 class ids, 6 person
            // ids and 8 names.
            nameList.clear();
            idsList.clear();
            classList.clear();
            for (Map<String, Object> map : lists) {
                nameList.add(String.valueOf(map.get(TXLMapKey.names)));
                classList.add(String.valueOf(map.get(TXLMapKey.ids)));
                List<Map<String, Object>> studentList = (List<Map<String, Object>>) map.get(TXLMapKey.collec);
                for (int i = 0; i < studentList.size(); i++) {
                    Map<String, Object> studentMap = studentList.get(i);
                    if (!idsList.contains(String.valueOf(studentMap.get(TXLMapKey.ids)))) {//如果不包含
                        idsList.add(String.valueOf(studentMap.get(TXLMapKey.ids)));
                    }
                    if (!nameList.contains(String.valueOf(studentMap.get(TXLMapKey.names)))) {//如果不包含
                        nameList.add(String.valueOf(studentMap.get(TXLMapKey.names)));
                    }
                }
            }
            notifyDataSetChanged();
        }

        //全不选
        public void checkNothing(boolean isSelectAllClicked) {
            // False while checkState unchecks the box and until onCreate ends. In those cases the
            // selections stay.
            if (!isSelectAllClicked) {
                return;
            }
            nameList.clear();
            idsList.clear();
            classList.clear();
            notifyDataSetChanged();
        }
    }
}
