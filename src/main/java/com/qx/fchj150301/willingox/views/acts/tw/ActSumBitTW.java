/*
 * Reports one temperature reading with a health note for a user. The temperature comes from a
 * picker, and the note is either the fixed 健康 value or free text, chosen by a radio group that
 * shows or hides the text field. sumbit checks both and POSTs them, closing the screen on success.
 * The user id comes from the intent, falling back to the stored id when it is empty.
 */
package com.qx.fchj150301.willingox.views.acts.tw;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.tools.DialogLoading;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.code.RequestCode;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.ui.CustomEditText;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

import java.util.ArrayList;

public class ActSumBitTW extends FBaseAct {

    RadioGroup radioGroup;
    /**
     * Sent as memo; stays 健康 while booljk is true and is overwritten from et_jkzk at submit time
     * otherwise.
     */
    String jkzk = "健康";

    TextView tv_sumbit;

    CustomEditText et_jkzk;

    TextView tv_tw;

    String userid = "";

    /**
     * True while the healthy option is checked; decides whether sumbit reads the text field.
     */
    boolean booljk = true;

    private DialogLoading dialog;

    /**
     * Opens the screen for the given user; an empty userid falls back to the stored id in
     * onCreate.
     */
    public static void start(Context context, String title, String userid) {
        Intent intent = new Intent(context, ActSumBitTW.class);
        intent.putExtra("title", title);
        intent.putExtra("userid", userid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sumbit_tw);
        setText("上报体温");
        dialog = new DialogLoading(context, "正在发送");
        userid = getIntent().getStringExtra("userid");
        // Same fallback as the list screen: the stored long id as text, "0" when none is stored.
        if (userid.length() == 0) {
            userid = SharePre.getLong("userid", 0) + "";
        }
        tv_sumbit = (TextView) findViewById(R.id.send_btn_send);
        et_jkzk = (CustomEditText) findViewById(R.id.et_sumbit_jkzk);
        tv_tw = (TextView) findViewById(R.id.tv_sumbit_tw);
        radioGroup = (RadioGroup) findViewById(R.id.rd_sumbit_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Switching back to healthy resets jkzk, so text typed earlier is not sent;
                // switching away leaves jkzk alone until sumbit reads the field.
                if (i == R.id.rbt_jk) {
                    booljk = true;
                    jkzk = "健康";
                    et_jkzk.setVisibility(View.INVISIBLE);
                } else if (i == R.id.rbt_jch) {
                    booljk = false;
                    et_jkzk.setVisibility(View.VISIBLE);
                }
            }
        });

        tv_sumbit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sumbit();
            }
        });

        tv_tw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTW();
            }
        });
    }

    private void showTW() {
        final ArrayList<String> twArray = new ArrayList<String>();
        // Builds 20 values from 36.0 to 37.9 in steps of 0.1: i = 3 gives "36.3", and i = 12 gives
        // "37." + 2 = "37.2".
        for (int i = 0; i < 20; i++) {
            if (i > 9) {
                twArray.add("37." + (i - 10));
            } else {
                twArray.add("36." + i);
            }
        }
        // The picker's first-level index points straight into twArray, and the chosen string
        // becomes tv_tw's text, which sumbit later sends.
        OptionsPickerView showTime = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                tv_tw.setText(twArray.get(options1));
            }
        }).build();
        showTime.setPicker(twArray);
        showTime.show();
    }

    private void sumbit() {
        // The label still holding its placeholder means no temperature was picked.
        if (tv_tw.getText().equals("选择体温")) {
            ToaShow.popupToast(context, "请选择体温");
            return;
        }
        // The field is read only at submit, so text typed after switching options counts.
        if (!booljk) {
            jkzk = et_jkzk.getText().toString();
        }
        // Catches an empty text field when the other option is checked, since the healthy default
        // is never empty.
        if (jkzk.length() == 0) {
            ToaShow.popupToast(context, "请填写身体状况");
            return;
        }
        // temperature is sent as tv_tw's text exactly as picked, such as "36.8".
        NetUtils net = new NetUtils().setUrl(UrlPath.addHealthInfo).setRequestCode(RequestCode.POST)
                .put("userid", userid).put("temperature", tv_tw.getText().toString())
                .put("memo", jkzk);
        net.getData(new NetworkResult() {
            @Override
            public void sucess(Object o) {
                dialog.dismiss();
                ToaShow.popupToast(context, "上报成功");
                // The screen closes only on success; on failure it stays open with the error
                // shown, so the user can submit again.
                exitAct();
            }

            @Override
            public void failed(Object o) {
                dialog.dismiss();
                ToaShow.popupToast(context, String.valueOf(o));
            }
        });
    }
}
