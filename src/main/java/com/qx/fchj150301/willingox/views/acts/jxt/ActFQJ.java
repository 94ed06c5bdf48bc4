/*
 * Builds a leave-request form: three text views each open a date-time picker, a text field takes
 * the reason, and a send button checks the input before posting it. Each picker's confirm callback
 * overwrites its own Calendar field in place and shows the value as yyyy-MM-dd HH:mm. The submit
 * handler compares those calendars, but the request sends the displayed text. A corner icon,
 * chosen from the num extra, opens the leave record list.
 */
package com.qx.fchj150301.willingox.views.acts.jxt;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.priroria.datepicker.DatePicker;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.tools.DialogLoading;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.TextNum;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ActFQJ extends FBaseAct {
    private static final String TAG = "ActFQJ";
    private int num;
    private EditText etContent;
    /**
     * Shared by all three pickers, so every chosen time is shown to the minute, and that shown
     * text is what the request sends.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private DialogLoading dialog;
    private String mStartDate = ""; // 开始日期
    private TextView endTime;
    private TextView etOut;
    private TextView startTime;
    private String mStartTime = "";
    private String mEndDate = ""; // 结束日期
    private String mEndTime = "";
    private String mOutDate = "";
    private String mOutTime = "";
    /**
     * Each calendar starts at the moment the screen is built and keeps the last value confirmed in
     * its picker; the submit handler compares these objects and checks the text views only for
     * emptiness.
     */
    private Calendar mStartCalendar = Calendar.getInstance();
    private Calendar mEndCalendar = Calendar.getInstance();
    private Calendar mOutCalendar = Calendar.getInstance();
    /**
     * Held so the anonymous listeners below can pass the activity as a Context without qualifying
     * this.
     */
    private ActFQJ context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_fqj);
        context=this;
        // The title comes from the launching intent; num falls back to 0 when the extra is absent,
        // which selects the first icon below.
        setText(getIntent().getStringExtra("title"));
        num=getIntent().getIntExtra("num",0);
        etContent =(EditText) findViewById(R.id.et_content);
        startTime =(TextView) findViewById(R.id.et_startTime);
        etOut =(TextView) findViewById(R.id.et_out);
        endTime =(TextView) findViewById(R.id.et_endTime);
        etContent.setHint("请输入请假的原因");
        new TextNum(etContent,100,context);
        startTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePicker picker = new DatePicker(context);
                Calendar selectedDate = GregorianCalendar.getInstance();
                // The lower bound is ten minutes before the moment of the tap, not before the
                // screen opened.
                selectedDate.add(Calendar.MINUTE, -10); // 设置最小选择日期
                picker.showHourAndMinite(true);
                picker.setMinTime(selectedDate);
                picker.setOnConfirmClick(new DatePicker.OnDateConfirmListener() {
                    @Override
                    public void onDateConfirm(String year, String month, String day,String hour, String minite) {
                        // Picker months arrive one-based and Calendar months are zero-based, hence
                        // the minus one: month "3" becomes index 2, March. set() leaves the
                        // seconds and milliseconds from when the calendar was created.
                        mStartCalendar.set(Integer.valueOf(year), Integer.valueOf(month)-1, Integer.valueOf(day),Integer.valueOf(hour),Integer.valueOf(minite));
                        Date date = new Date(mStartCalendar.getTimeInMillis());
                        String showDate = sdf.format(date);
                        startTime.setText(showDate);
                    }

                    @Override
                    public void onDateIlligal() {
                        // Runs when the picker rejects a choice below its minimum; the calendar
                        // and text stay unchanged.
                        Toast.makeText(context, "选择时间不能小于当前时间", Toast.LENGTH_SHORT).show();
                    }
                });
                picker.show();
            }
        });
        endTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePicker picker = new DatePicker(context);
                // The same start calendar object is the bound, so the minimum is whatever start
                // was last confirmed, or the screen's creation time if none was.
                picker.setMinTime(mStartCalendar); // 设置最小选择日期
                picker.showHourAndMinite(true);
                picker.setOnConfirmClick(new DatePicker.OnDateConfirmListener() {
                    @Override
                    public void onDateConfirm(String year, String month, String day,String hour, String minite) {
                        mEndCalendar.set(Integer.valueOf(year), Integer.valueOf(month)-1, Integer.valueOf(day),Integer.valueOf(hour),Integer.valueOf(minite));
                        Date date = new Date(mEndCalendar.getTimeInMillis());
                        String showDate = sdf.format(date);
                        endTime.setText(showDate);
                    }

                    @Override
                    public void onDateIlligal() {
                        Toast.makeText(context, "选择时间不能小于请假开始时间", Toast.LENGTH_SHORT).show();
                    }
                });
                picker.show();
            }
        });
        etOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePicker picker = new DatePicker(context);
                // Release time takes the same start-based lower bound as the end picker.
                picker.setMinTime(mStartCalendar); // 设置最小选择日期
                picker.showHourAndMinite(true);
                picker.setOnConfirmClick(new DatePicker.OnDateConfirmListener() {
                    @Override
                    public void onDateConfirm(String year, String month, String day,String hour, String minite) {
                        mOutCalendar.set(Integer.valueOf(year), Integer.valueOf(month)-1, Integer.valueOf(day),Integer.valueOf(hour),Integer.valueOf(minite));
                        Date date = new Date(mOutCalendar.getTimeInMillis());
                        String showDate = sdf.format(date);
                        etOut.setText(showDate);
                    }

                    @Override
                    public void onDateIlligal() {
                        Toast.makeText(context, "选择时间不能小于请假开始时间", Toast.LENGTH_SHORT).show();
                    }
                });
                picker.show();
            }
        });
        ImageView ivAdd=(ImageView)findViewById(R.id.iv_add);
        ivAdd.setVisibility(View.VISIBLE);
        if(num==0){
            ivAdd.setImageResource(R.drawable.recent);
        }else{
            ivAdd.setImageResource(R.drawable.havetz);
        }
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImageView)v).setImageResource(R.drawable.recent);
                // The icon is reset to the drawable used when num is 0 before the leave record
                // list opens.
                startActivity(new Intent(context, ActQJ.class).putExtra("title","请假记录"));
            }
        });

        dialog=new DialogLoading(context,"正在加载");
        findViewById(R.id.send_btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInputView();

                String startTime=ActFQJ.this.startTime.getText().toString().trim();
                String endTime=ActFQJ.this.endTime.getText().toString().trim();
                String content=etContent.getText().toString().trim();
                String outTime=etOut.getText().toString().trim();
                // The cutoff is one hour before the tap, looser than the start picker's ten
                // minutes: at 10:00 the cutoff is 09:00, so a start picked for 09:55 still passes.
                Calendar current = Calendar.getInstance();
                current.add(Calendar.HOUR_OF_DAY,-1);
                // Checks run in a fixed order and only the first failure is shown. The emptiness
                // checks come first because an unpicked calendar still holds its creation time.
                if(TextUtils.isEmpty(startTime)){
                    ToaShow.popupToast(context,"请输入起始时间");
                }else if(mStartCalendar.before(current)){
                    ToaShow.popupToast(context,"请假开始时间不能小于当前时间");
                }else if(TextUtils.isEmpty(endTime)){
                    ToaShow.popupToast(context,"请输入结束时间");
                }else if(mEndCalendar.before(current)){
                    ToaShow.popupToast(context,"请假结束时间不能小于当前时间");
                }else if(mStartCalendar.after(mEndCalendar)){
                    ToaShow.popupToast(context,"请假开始时间不能小于结束时间");
                }else if(TextUtils.isEmpty(content)){
                    ToaShow.popupToast(context,"请输入请假内容");
                }else if(TextUtils.isEmpty(outTime)){
                    ToaShow.popupToast(context,"请输入放行时间");
                }else if(mOutCalendar.before(current)){
                    ToaShow.popupToast(context,"放行时间不能小于当前时间");
                }else{
                    // The trimmed display strings are sent with the stored user id, which falls
                    // back to 0 when it is absent.
                    new NetUtils()
                            .setUrl(UrlPath.addStudentLeaveUriPath)
                            .put("userid", SharePre.getLong("userid", 0L))
                            .put("bdate", startTime)
                            .put("edate", endTime)
                            .put("fxdate", outTime)
                            .put("content", content)
                            .getData(new NetworkResult() {
                                @Override
                                public void sucess(Object json) {
                                    ToaShow.popupToast(context,"发送成功");
                                    // On success the form closes; on failure the error's string
                                    // form is shown and the entered values stay for another
                                    // attempt.
                                    exitAct();
                                }

                                @Override
                                public void failed(Object error) {
                                    ToaShow.popupToast(context,String.valueOf(error));
                                }
                            });
                }
            }
        });
    }


}
