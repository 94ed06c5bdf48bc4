/*
 * Phone-entry step shared by password recovery and registration, with the launcher's type and
 * title carried in the intent. A valid number is forwarded with the same title and type to the SMS
 * screen and this screen closes; empty or invalid input only shows a prompt.
 */
package com.qx.fchj150301.willingox.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.Tool;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

public class ActPwd extends FBaseAct {
    private EditText phone;
    private ActPwd context;

    /**
     * type picks the flow (the login screen passes 0 for recovery and 1 for registration) and
     * title is reused on the next screen.
     */
    public static void start(Context context, int type, String title) {
        context.startActivity(new Intent(context, ActPwd.class).
                putExtra("type", type).putExtra("title", title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pwd);
        context = this;
        phone = (EditText) findViewById(R.id.et_phone);
        findViewById(R.id.bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String string = phone.getText().toString().trim();
                if (TextUtils.isEmpty(string)) {
                    ToaShow.popupToast(context, "请输入手机号");
                } else if (Tool.isMobileNO(string)) {
                    // A missing type extra defaults to 0.
                    ActSmss.start(context, string, getIntent().getStringExtra("title"), getIntent().getIntExtra("type", 0));
                    exitAct();
                } else {
                    ToaShow.popupToast(context, "请输入正确的手机号");
                }
            }
        });
    }
}
