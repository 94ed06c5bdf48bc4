/*
 * Screen where the user types feedback and posts it to the server. A text watcher caps the trimmed
 * input at max characters. The button handler rejects empty input, then builds a POST request from
 * the stored user id, the mobile number and the text, and hands it to PresenterManager. On success
 * the screen closes; otherwise the result text is shown in a toast.
 */
package com.qx.fchj150301.willingox.views.acts.wode.set;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.presenters.PresenterManager;
import com.qx.fchj150301.willingox.presenters.base.IActionChange;
import com.qx.fchj150301.willingox.presenters.presentrs.NetWorkPre;
import com.qx.fchj150301.willingox.providers.base.ParamsCode;
import com.qx.fchj150301.willingox.providers.base.StautsCode;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

/**
 * 意见反馈
 */
public class ActYJFK extends FBaseAct{
    private ActYJFK context;
    private EditText etMsg;
    /**
     * Character limit. It is checked against the trimmed text, so leading and trailing spaces are
     * not counted.
     */
    private int max=200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_yjfk);
        context=this;
        setText("意见反馈");
        etMsg=(EditText)findViewById(R.id.et_msg);
        etMsg.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Text longer than max after trimming is cut back. For example, pasting 205
                // characters leaves the first 200 and shows the limit toast. Setting the text
                // fires this watcher again, but the length is then 200 and the branch is skipped,
                // so it does not loop. The replacement is the trimmed string, so surrounding
                // spaces are dropped as well.
                String str=s.toString().trim();
                int len=str.length();
                if(len>max){
                    ToaShow.popupToast(context, "字数不能超过"+max+"字");
                    etMsg.setText(str.substring(0,max));
                }
            }
        });
        findViewById(R.id.bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String msg=etMsg.getText().toString().trim();
                // Input made only of whitespace counts as empty, and nothing is sent.
                if(TextUtils.isEmpty(msg)){
                    ToaShow.popupToast(context, "意见反馈不能为空");
                    return;
                }
                NetWorkPre presenter = new NetWorkPre();
                presenter.actionEntity.paramsCode= ParamsCode.POST;
                presenter.actionEntity.urlPath= UrlPath.sendIdeaMsgUriPath;
                // User id and mobile come from the "info" preferences. If they were never stored,
                // 0 and an empty string are sent.
                presenter.actionEntity.paramMap.put(UrlPath.userid,getSharedPreferences("info", MODE_PRIVATE).getLong(UrlPath.userid, 0));
                presenter.actionEntity.paramMap.put(UrlPath.mobile, getSharedPreferences("info", MODE_PRIVATE).getString(UrlPath.mobile,""));
                presenter.actionEntity.paramMap.put(UrlPath.content,msg);
                PresenterManager.getInstance().onAction(presenter, new IActionChange() {
                    @Override
                    public void onAction(StautsCode code, Object result) {
                        if(code== StautsCode.SUCCEED){
                            ToaShow.popupToast(context, "反馈成功");
                            exitAct();
                        }else{
                            ToaShow.popupToast(context, result.toString());
                        }
                    }
                });
            }
        });
    }
}
