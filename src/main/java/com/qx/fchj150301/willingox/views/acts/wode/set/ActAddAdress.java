/*
 * Form screen that either creates a new shipping address or edits an existing one, depending on
 * whether an AddressEntity.DataBean arrives in the launching intent. When that bean is present,
 * onCreate prefills the fields from it. The send button runs addAddress, which checks the input in
 * a fixed order and stops with a toast at the first check that fails. Valid input is posted
 * through NetWorkPre and PresenterManager. The same entity field decides both the prefill and
 * whether the request goes to the edit or the add endpoint, and the screen closes only after the
 * request reports success.
 */
package com.qx.fchj150301.willingox.views.acts.wode.set;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.AddressEntity;
import com.qx.fchj150301.willingox.presenters.PresenterManager;
import com.qx.fchj150301.willingox.presenters.base.IActionChange;
import com.qx.fchj150301.willingox.presenters.presentrs.NetWorkPre;
import com.qx.fchj150301.willingox.providers.base.ParamsCode;
import com.qx.fchj150301.willingox.providers.base.StautsCode;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.Util;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

public class ActAddAdress extends FBaseAct {
    private EditText edName;
    private EditText etPhone;
    private EditText etAddress;
    private EditText et_you;
    /**
     * Holds this activity, so the anonymous listeners and toasts can reach it.
     */
    private ActAddAdress context;
    private CheckBox cbAddress;
    /**
     * Non-null only when the screen is launched through the three-argument start; it then holds
     * the address being edited, and its id is sent as addressId.
     */
    private AddressEntity.DataBean entity;

    public static void start(Context context, String text) {
        Intent starter = new Intent(context, ActAddAdress.class);
        starter.putExtra("name", text);
        context.startActivity(starter);
    }

    /**
     * Edit-mode launcher. The bean travels as a serializable extra under "entity", which onCreate
     * reads back with getSerializableExtra.
     */
    public static void start(Context context, String text, AddressEntity.DataBean dataBean) {
        Intent starter = new Intent(context, ActAddAdress.class);
        starter.putExtra("name", text);
        starter.putExtra("entity", dataBean);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_address);
        context = this;
        setText(getIntent().getStringExtra("name"));
        entity = (AddressEntity.DataBean) getIntent().getSerializableExtra("entity");
        edName = (EditText) findViewById(R.id.et_name);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etAddress = (EditText) findViewById(R.id.et_address);
        et_you = (EditText) findViewById(R.id.et_you);
        cbAddress = (CheckBox) findViewById(R.id.cb_address);
        if (entity!=null){
            edName.setText(entity.getContact());
            etPhone.setText(entity.getContact_mobile());
            etAddress.setText(entity.getAddress());
            et_you.setText(entity.getPostcode());
            // Any non-zero default flag counts as checked; on save the checkbox is written back as
            // exactly 1 or 0.
            cbAddress.setChecked(entity.getAddress_default()!=0);
        }

        findViewById(R.id.send_btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAddress();
            }
        });
        hideSoftInputView();
    }

    private void addAddress() {
        hideSoftInputView();
        // Every field is trimmed, so input made only of spaces counts as empty in the checks
        // below.
        String name = edName.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        String address = etAddress.getText().toString().trim();
        String postcode = et_you.getText().toString().trim();
        if(TextUtils.isEmpty(name)){
            ToaShow.popupToast(context, "请填写收件人的名字");
            return;
        }
        if(TextUtils.isEmpty(phone)){
            ToaShow.popupToast(context, "请填写收件人的电话号码");
            return;
        }
        if(TextUtils.isEmpty(address)){
            ToaShow.popupToast(context, "请填写收件人的地址");
            return;
        }
        // Phone length must be between 7 and 12 characters inclusive, and this is tested only
        // after the empty check. An 11-character number passes and a 13-character one stops here.
        // Only the length is checked, not which characters are used.
        if(phone.length() > 12 || phone.length() < 7){
            ToaShow.popupToast(context, "电话号码不正确,请确认");
            return;
        }
        // The postcode is optional. An empty value skips both checks and is still sent as an empty
        // string. A non-empty value must be exactly 6 characters and must then also pass
        // Util.isZipNO.
        if (!TextUtils.isEmpty(postcode)) {
            if (postcode.length() != 6) {
                ToaShow.popupToast(context, "邮编长度为6位,请确认");
                return;
            }
            if (!Util.isZipNO(postcode)){
                ToaShow.popupToast(context, "邮编格式不正确,请确认");
                return;
            }
        }
        NetWorkPre presenter = new NetWorkPre();
        presenter.actionEntity.paramsCode = ParamsCode.POST;
        // Edit mode posts to the edit endpoint and adds addressId; otherwise the add endpoint gets
        // the same remaining fields.
        if (entity!=null){
            presenter.actionEntity.urlPath = UrlPath.editUserAddressUriPath;
            presenter.actionEntity.paramMap.put("addressId",entity.getId());
        }else {
            presenter.actionEntity.urlPath = UrlPath.addUserAddressUriPath;
        }

        // The user id comes from the "info" preferences and falls back to 0 when none is stored.
        presenter.actionEntity.paramMap.put(UrlPath.userid,getSharedPreferences("info",MODE_PRIVATE).getLong(UrlPath.userid,0));
        presenter.actionEntity.paramMap.put("address",address);
        presenter.actionEntity.paramMap.put("contact",name);
        presenter.actionEntity.paramMap.put("contact_mobile",phone);
        presenter.actionEntity.paramMap.put("postcode",postcode);
        presenter.actionEntity.paramMap.put("address_default",cbAddress.isChecked()? 1: 0);
        presenter.actionEntity.show();
        PresenterManager.getInstance().onAction(presenter, new IActionChange() {
            @Override
            public void onAction(StautsCode code, Object obj) {
                // Any other status leaves the form open with the entered values, so the user can
                // send again.
                if (code == StautsCode.SUCCEED){
                    exitAct();
                }
            }
        });
    }
}
