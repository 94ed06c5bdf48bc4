/*
 * Lets the user write and submit an article with a title and body, then tells them it is awaiting
 * review. start() passes a title and a numeric type as intent extras, and onCreate() reads them
 * back and wires the send button. The click handler checks minimum lengths before send() builds a
 * POST request through a NetWorkPre presenter and dispatches it through PresenterManager. On
 * success a dialog closes the screen when confirmed, and on any other status the result is shown
 * as a toast.
 */
package com.qx.fchj150301.willingox.views.acts;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.presenters.PresenterManager;
import com.qx.fchj150301.willingox.presenters.base.IActionChange;
import com.qx.fchj150301.willingox.presenters.presentrs.NetWorkPre;
import com.qx.fchj150301.willingox.providers.base.ParamsCode;
import com.qx.fchj150301.willingox.providers.base.StautsCode;
import com.qx.fchj150301.willingox.tools.TextNum;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.ui.AlertDialog;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

public class ActFB extends FBaseAct {

    private EditText etTitle, etContent;
    /**
     * Holds this activity so the anonymous listeners can pass it where a context is needed.
     */
    private ActFB context;
    /**
     * Article type from the launching intent, sent unchanged with the request; 0 when the extra is
     * missing.
     */
    private int type;

    /**
     * The caller's title becomes the screen heading and the type is forwarded with the submission.
     */
    public static void start(Context context, String titile, int type) {
        Intent intent = new Intent(context, ActFB.class);
        intent.putExtra("title", titile);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_fb);
        type = getIntent().getIntExtra("type", 0);
        context = this;
        setText(getIntent().getStringExtra("title"));
        etTitle = findViewById(R.id.et_title);
        etContent = findViewById(R.id.et_content);
        // The title field is hooked up with a limit value of 20 and the body with 500.
        new TextNum(etTitle, 20, context);
        new TextNum(etContent, 500, context);

        findViewById(R.id.send_btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = etContent.getText().toString().trim();
                String title = etTitle.getText().toString().trim();
                // Both checks run on trimmed text, so "  abcd  " counts as 4 characters and is
                // rejected; the title needs at least 5 and the body at least 50, and the body is
                // only checked once the title passes.
                if (title.length() < 5) {
                    ToaShow.popupToast(context, "标题的字数不能少于5个字");
                    return;
                }
                if (content.length() < 50) {
                    ToaShow.popupToast(context, "内容不能少于50字");
                    return;
                }
                send(title, content);
            }
        });
    }

    private void send(String title, String content) {
        NetWorkPre presenter = new NetWorkPre();
        presenter.actionEntity.paramsCode = ParamsCode.POST;
        presenter.actionEntity.urlPath = UrlPath.addArticleUriPath;
        // The user id comes from the "info" preferences under the UrlPath.userid key and defaults
        // to 0 when absent.
        SharedPreferences sPreferences = this.getSharedPreferences("info", MODE_PRIVATE);
        Long aLong = sPreferences.getLong(UrlPath.userid, 0);
        presenter.actionEntity.paramMap.put(UrlPath.userid, aLong);
        presenter.actionEntity.paramMap.put("type", type);
        presenter.actionEntity.paramMap.put("title", title);
        presenter.actionEntity.paramMap.put("content", content);
        presenter.actionEntity.show();

        PresenterManager.getInstance();
        PresenterManager.onAction(presenter, new IActionChange() {
            @Override
            public void onAction(StautsCode code, Object result) {
                // Only SUCCEED opens the confirmation; every other status shows the returned
                // object as text and leaves the form filled so the user can retry.
                if (code == StautsCode.SUCCEED) {
                    AlertDialog builder = new AlertDialog(context).builder();
                    builder.setMsg("您所发布的内容已提交成功，我们会尽快审核，请耐心等待")
                            .setPositiveButton("知道了", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The screen closes only after the user confirms the dialog.
                                    exitAct();
                                }
                            }).show();
                } else {
                    ToaShow.popupToast(context, String.valueOf(result));
                }
            }
        });
    }
}
