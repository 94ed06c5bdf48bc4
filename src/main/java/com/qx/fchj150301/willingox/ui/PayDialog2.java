/*
 * Wraps a PayDialog for ActivityResp fee entities and forwards building, listener setting and
 * showing to it. setList builds the same name-and-price labels through PayDialog.label. It then
 * hands entities and labels over through setItems, so builder() must run first.
 */
package com.qx.fchj150301.willingox.ui;

import android.content.Context;
import android.widget.AdapterView;

import com.qx.fchj150301.willingox.entity.ActivityResp;

import java.util.ArrayList;
import java.util.List;

/**
 * 同 PayDialog，收费项为 ActivityResp.SalesEntity
 */
public class PayDialog2 {
    private final PayDialog dialog;

    public PayDialog2(Context context) {
        dialog = new PayDialog(context);
    }

    public PayDialog2 builder() {
        dialog.builder();
        return this;
    }

    public PayDialog2 setList(List<ActivityResp.SalesEntity> list) {
        List<String> names = new ArrayList<>();
        for (ActivityResp.SalesEntity sales : list) {
            names.add(PayDialog.label(sales.getSale_name(), sales.getPay_amount()));
        }
        dialog.setItems(list, names);
        return this;
    }

    public PayDialog2 setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        dialog.setOnItemClickListener(listener);
        return this;
    }

    public void show() {
        dialog.show();
    }
}
