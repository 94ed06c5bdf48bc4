/*
 * Form for publishing a new fee item: receivers, title, description, start and end date, and
 * amount. Receivers come from ActClass through startActivityForResult with request code 10, and
 * onActivityResult replaces three parallel lists with its reply. The date pickers write both a
 * Calendar and the text shown on screen, and the send button checks the shown text. After the
 * checks pass, the item is posted with the amount in hundredths. On success the screen returns
 * RESULT_OK and closes.
 */
package com.qx.fchj150301.willingox.views.acts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priroria.datepicker.DatePicker;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.tools.LogShow;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.Util;
import com.qx.fchj150301.willingox.tools.tool.adapters.AdapterHelper;
import com.qx.fchj150301.willingox.tools.tool.adapters.GeneralAdapter;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.ui.CustomeGridView;
import com.qx.fchj150301.willingox.views.acts.jxt.ActClass;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * 校付通发布
 */

public class ActXFTEdit extends FBaseAct {
    private CustomeGridView receiverGridView;
    private LinearLayout mLlReceiver;
    private TextView mSendTvReceiver;
    private CustomeGridView mGridViewAddreceiver;
    private ImageView mAddBtnName;
    private LinearLayout mLlTitile;
    private TextView mSendTvTitle;
    private EditText mEtTitle;
    private LinearLayout mLlIntroduce;
    private EditText mEtIntroduce;
    private LinearLayout mLlDate;
    private TextView mStartTime;
    private TextView mEndTime;
    private LinearLayout mLlAmount;
    private EditText mEtAmount;
    private TextView mSendBtnSend;
    /**
     * classList, idsList and nameList are replaced together from ActClass's reply and sent back to
     * it on the next pick. nameList feeds the receiver grid, idsList is what gets submitted, and
     * classList is only passed back and forth.
     */
    private List<String> classList = new ArrayList<>();
    private List<String> idsList = new ArrayList<>();
    private List<String> nameList = new ArrayList<>();
    public GeneralAdapter<String> nameAdapter;
    /**
     * Fixed-width year-month-day text sorts in date order, which the string comparison on the send
     * button relies on.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Both Calendars start at the moment the screen opens, so until a start date is picked the end
     * picker's minimum is that moment.
     */
    private Calendar mStartCalendar = Calendar.getInstance();
    private Calendar mEndCalendar = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act_xftedit);
        this.setText("校付通发布");
        findById();
        mStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start picker's minimum is today with the hour set to 0, and it asks for a
                // date only.
                DatePicker picker = new DatePicker(context);
                Calendar date = GregorianCalendar.getInstance();
                date.set(Calendar.HOUR_OF_DAY, 0);
                picker.setMinTime(date);
                picker.showHourAndMinite(false);
                picker.setOnConfirmClick(new DatePicker.OnDateConfirmListener() {
                    @Override
                    public void onDateConfirm(String year, String month, String date, String hour, String minute) {
                        // The picker's month is 1-based while Calendar's is 0-based, so "3"
                        // becomes 2 (March); the time is set to 00:00.
                        mStartCalendar.set(Integer.valueOf(year), Integer.valueOf(month) - 1, Integer.valueOf(date), 0, 0);

                        long timeInMillis = mStartCalendar.getTimeInMillis();
                        String format = sdf.format(new Date(timeInMillis));
                        mStartTime.setText(format);

                    }

                    @Override
                    public void onDateIlligal() {
                        Toast.makeText(context, "选择时间不能小于当前时间", Toast.LENGTH_SHORT).show();
                    }
                });
                picker.show();
            }
        });
        mEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePicker picker = new DatePicker(context);
                // Uses the same mStartCalendar object, so the minimum always follows the latest
                // start pick.
                picker.setMinTime(mStartCalendar);
                picker.setOnConfirmClick(new DatePicker.OnDateConfirmListener() {
                    @Override
                    public void onDateConfirm(String year, String month, String date, String hour, String minute) {
                        // The hour and minute are stored in mEndCalendar, but only the date
                        // reaches the screen and the request.
                        mEndCalendar.set(Integer.valueOf(year), Integer.valueOf(month) - 1, Integer.valueOf(date), Integer.valueOf(hour), Integer.valueOf(minute));
                        long timeInMillis = mEndCalendar.getTimeInMillis();
                        String format = sdf.format(new Date(timeInMillis));
                        mEndTime.setText(format);

                    }

                    @Override
                    public void onDateIlligal() {
                        Toast.makeText(context, "选择时间不能小于开始时间", Toast.LENGTH_SHORT).show();
                    }
                });
                picker.show();

            }
        });
        //选择人员
        findViewById(R.id.add_btn_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current selection so ActClass can show it; request code 10 is matched
                // in onActivityResult.
                Intent intent = new Intent(context, ActClass.class);
                intent.putStringArrayListExtra("depid", (ArrayList<String>) classList);
                intent.putStringArrayListExtra("stu", (ArrayList<String>) idsList);
                intent.putStringArrayListExtra("name", (ArrayList<String>) nameList);
                intent.putExtra("title", "校付通");
                intent.putExtra("typeid", UrlPath.xft);
                startActivityForResult(intent, 10);
            }
        });

        //接收人
        nameAdapter = new GeneralAdapter<String>(context, R.layout.item_textview) {
            @Override
            public void convert(AdapterHelper helper, String item) {
                helper.setText(R.id.textView, item);
            }
        };
        receiverGridView.setAdapter(nameAdapter);

        //发布
        findViewById(R.id.send_btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order: receivers, title, start, end, date order, amount.
                // The first failure shows a toast and stops. The description is optional.
                if(nameList.isEmpty()){
                    Toast.makeText(context, "请选择收缴人员", Toast.LENGTH_SHORT).show();
                    return ;
                }
                String title = mEtTitle.getText().toString().trim();
                if (title.length() == 0) {
                    Toast.makeText(context,"请输入收费项目名称", Toast.LENGTH_SHORT).show();
                    mEtTitle.requestFocus();
                    return;
                }
                String introduce = mEtIntroduce.getText().toString().trim();
                String startTime = mStartTime.getText().toString().trim();
                if (startTime.length() == 0) {
                    Toast.makeText(context, "请选择开始时间", Toast.LENGTH_SHORT).show();
                    return;
                }
                String endTime = mEndTime.getText().toString().trim();
                if (endTime.length() == 0) {
                    Toast.makeText(context, "请选择结束时间", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The strings compare as dates, so an end on the same day as the start passes and
                // only an earlier end is rejected.
                if (endTime.compareTo(startTime) < 0) {
                    Toast.makeText(context, "选择时间不能小于开始时间", Toast.LENGTH_SHORT).show();
                    return;
                }
                String sAmount = mEtAmount.getText().toString().trim();
                if (sAmount.isEmpty()) {
                    Toast.makeText(context, "请输入金额", Toast.LENGTH_SHORT).show();
                    return;
                }
                float amount;
                try {
                    // Text that is not a number, such as "1.2.3", throws here; the field is then
                    // cleared and focused for a new entry.
                    amount = Float.parseFloat(sAmount);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "金额输入格式错误，请重新输入", Toast.LENGTH_SHORT).show();
                    mEtAmount.setText("");
                    mEtAmount.requestFocus();
                    return;
                }
                //提交发布
                new NetUtils()
                        .setUrl(UrlPath.addXftItem)
                        .put("userid", SharePre.getLong("userid", 0))
                        .put("itemName", title)
                        .put("itemContent", introduce)
                        .put("amount",Math.round(amount*100))
                        .put("begindate", startTime)
                        .put("enddate",endTime)
                        .put("ids", Util.join(",",idsList.toArray(new String[]{})))
                        .getData(new NetworkResult() {
                            @Override
                            public void sucess(Object obj) {
                                Toast.makeText(context, "发布成功", Toast.LENGTH_SHORT).show();
                                // The result is set before exitAct so the caller's
                                // onActivityResult sees RESULT_OK.
                                setResult(RESULT_OK);
                                exitAct();
                            }

                            @Override
                            public void failed(Object obj) {
                                Toast.makeText(context, "发布失败:"+obj, Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
    }

    /**
     * receiverGridView and mGridViewAddreceiver are bound to the same view id, so they refer to
     * one grid.
     */
    private void findById() {
        receiverGridView = (CustomeGridView) findViewById(R.id.gridView_addreceiver);
        mLlReceiver = (LinearLayout) this.findViewById(R.id.ll_receiver);
        mSendTvReceiver = (TextView) this.findViewById(R.id.send_tv_receiver);
        mGridViewAddreceiver = (CustomeGridView) this.findViewById(R.id.gridView_addreceiver);
        mAddBtnName = (ImageView) this.findViewById(R.id.add_btn_name);
        mLlTitile = (LinearLayout) this.findViewById(R.id.ll_titile);
        mSendTvTitle = (TextView) this.findViewById(R.id.send_tv_title);
        mEtTitle = (EditText) this.findViewById(R.id.et_title);
        mLlIntroduce = (LinearLayout) this.findViewById(R.id.ll_introduce);
        mEtIntroduce = (EditText) this.findViewById(R.id.et_introduce);
        mLlDate = (LinearLayout) this.findViewById(R.id.ll_date);
        mStartTime = (TextView) this.findViewById(R.id.startTime);
        mEndTime = (TextView) this.findViewById(R.id.endTime);
        mLlAmount = (LinearLayout) this.findViewById(R.id.ll_amount);
        mEtAmount = (EditText) this.findViewById(R.id.et_amount);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only acts when ActClass replies with result code 10 as well. The earlier selection is
        // cleared and replaced, not merged.
        if (requestCode == 10 && resultCode == 10) {
            classList.clear();
            idsList.clear();
            nameList.clear();

            ArrayList<String> dep = data.getStringArrayListExtra("depid");
            ArrayList<String> stu = data.getStringArrayListExtra("stu");
            ArrayList<String> name = data.getStringArrayListExtra("name");
            classList.addAll(dep);
            idsList.addAll(stu);
            nameList.addAll(name);
            // Pushes the new names to the grid adapter so the receiver list on screen matches
            // nameList.
            nameAdapter.replaceAll(nameList);
            LogShow.i("classList==" + classList.toString());
            LogShow.i("idsList==" + idsList.toString());
            LogShow.i("nameList==" + nameList.toString());
        }
    }

    /**
     * 跳转此Activity
     */
    public static void startActivityForResult(Activity activity,int reqCode) {
        // No extras are needed, because the form starts empty.
        Intent intent = new Intent(activity, ActXFTEdit.class);
        activity.startActivityForResult(intent,reqCode);
    }
}
