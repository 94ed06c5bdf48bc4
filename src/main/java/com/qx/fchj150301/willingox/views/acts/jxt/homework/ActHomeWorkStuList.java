/*
 * Shows the students for one homework item, split into a submitted tab and a not-submitted tab. A
 * pull-to-refresh (started automatically on open) posts the user id and homework id and gets back
 * one student list. The response is sorted into two lists that the activity keeps, and the radio
 * group picks which list the shared adapter shows. Only rows on the submitted tab open a detail
 * screen.
 */
package com.qx.fchj150301.willingox.views.acts.jxt.homework;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.HomeWorkStuListEntity;
import com.qx.fchj150301.willingox.tools.DialogLoading;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.code.RequestCode;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.views.base.FBaseAct;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class ActHomeWorkStuList extends FBaseAct {

    int shenfen = 0;
    /**
     * Read from SharePre in initView and sent as the "userid" field of every request.
     */
    long userid = 0;
    /**
     * Taken from the "msgid" intent extra, or -1 when the extra is absent, and sent as the "msgid"
     * field.
     */
    int msgid=0;
    RadioButton rb_left,rb_right;
    RecyclerView rcy_list;
    RefreshLayout refreshLayout;
    private DialogLoading dialog;
    AdpHWStuList adpHWStuList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_homework_stulist);
        initView();
    }

    RadioGroup rg_qz;
    int selectindex = 0;  // 0 ---已提交  1---未提交
    void initView() {
        setText("提交作业学生列表");
        shenfen = SharePre.getInt("shenfen", 0);
        userid = SharePre.getLong("userid", 0);
        // The getIntExtra default means a missing extra still sends a request, with msgid -1.
        msgid=getIntent().getIntExtra("msgid",-1);
        refreshLayout = findViewById(R.id.smartrf);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                getData();
            }
        });
        // Starts the first load without a user gesture, through the same listener that calls
        // getData.
        refreshLayout.autoRefresh();
        rg_qz = findViewById(R.id.rg_qz);
        rb_left = findViewById(R.id.rb_left);
        rb_right = findViewById(R.id.rb_right);
        // Switching tabs only hands the adapter the other stored list and sends no request, so
        // counts and rows stay as of the last refresh.
        rg_qz.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
               if (checkedId == R.id.rb_left){
                   selectindex = 0;
                   adpHWStuList.setNewData(sumbitList);
               }else {
                   selectindex = 1;
                   adpHWStuList.setNewData(noSumbitList);
               }
            }
        });
        rcy_list = findViewById(R.id.rcy_list);
        rcy_list.setLayoutManager(new LinearLayoutManager(this));
         adpHWStuList = new AdpHWStuList();
        rcy_list.setAdapter(adpHWStuList);

        adpHWStuList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
               // Rows on the not-submitted tab do nothing when tapped.
               if (selectindex == 0){
                     // The adapter's data is untyped here, so the row is cast back to the bean
                     // type stored in both lists.
                     HomeWorkStuListEntity.StuHomeWorkStatusBean entity = (HomeWorkStuListEntity.StuHomeWorkStatusBean) adpHWStuList.getData().get(position);
                     Intent intent = new Intent(ActHomeWorkStuList.this,ActHomeWorkDetail.class);
                      // The student's homework id is passed under the same "msgid" key this screen
                      // itself reads.
                      intent.putExtra("msgid",entity.getHomeworkId());
                      intent.putExtra("stuName",entity.getStudentName());
                      startActivity(intent);
                }
            }
        });
    }
    void getData() {
        new NetUtils()
                .setUrl(UrlPath.getHomeWorkStudentList)
                .setRequestCode(RequestCode.POST)
                .setAclass(HomeWorkStuListEntity.class)
                .put("userid", userid)
                .put("msgid",msgid)
                .getData(new NetworkResult() {
                    @Override
                    public void sucess(Object object) {
                        // The refresh indicator is stopped before the result is checked, so it
                        // also ends when the code is non-zero.
                        refreshLayout.finishRefresh();
                        HomeWorkStuListEntity entity = (HomeWorkStuListEntity) object;
                        if (entity != null && entity.getCode() == 0) {
                             // a refresh replaces the previous lists
                             noSumbitList.clear();
                             sumbitList.clear();
                             int size = entity.getList().size();
                             for (int i = 0;i < size;i++){
                                 HomeWorkStuListEntity.StuHomeWorkStatusBean e  = (HomeWorkStuListEntity.StuHomeWorkStatusBean) entity.getList().get(i);
                                 // A status of exactly 0 means not submitted and any other value
                                 // means submitted. For statuses 0, 1 and 2, one student goes to
                                 // noSumbitList and two go to sumbitList.
                                 if (e.getWorkStatus() == 0){
                                     noSumbitList.add(e);
                                 }else {
                                     sumbitList.add(e);
                                 }
                             }
                            // The tab the user is on keeps its place: after the lists are
                            // refilled, the matching list is shown again.
                            if (selectindex == 0){
                                adpHWStuList.setNewData(sumbitList);
                            }else {
                                adpHWStuList.setNewData(noSumbitList);
                            }
                            // The tab labels carry the counts, so three submitted students read
                            // "已提交(3)".
                            rb_left.setText("已提交("+sumbitList.size()+")");
                             rb_right.setText("未提交("+noSumbitList.size()+")");
                        } else {
                            ToaShow.popupToast(context, "没有找到数据");
                        }
                    }
                    @Override
                    public void failed(Object object) {
                        refreshLayout.finishRefresh();
                        // The failure object is joined to an empty string, so a null object shows
                        // the text "null".
                        ToaShow.popupToast(context, object+"");
                    }
                });
    }

    /**
     * Both lists live for the whole activity, are refilled by each successful getData, and are the
     * objects given to the adapter on a tab switch.
     */
    List<HomeWorkStuListEntity.StuHomeWorkStatusBean> sumbitList = new ArrayList<>();
    List<HomeWorkStuListEntity.StuHomeWorkStatusBean> noSumbitList = new ArrayList<>();
}
