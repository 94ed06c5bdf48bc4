/*
 * Binds each student's homework state to a list row, turning the numeric status into a Chinese
 * label.
 */
package com.qx.fchj150301.willingox.views.acts.jxt.homework;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.HomeWorkStuListEntity;

/**
 * One row per student of a homework: the name and the homework state.
 */
public class AdpHWStuList extends BaseQuickAdapter<HomeWorkStuListEntity.StuHomeWorkStatusBean, BaseViewHolder> {

    public AdpHWStuList() {
        super(R.layout.item_hw_stu_list);
    }

    @Override
    protected void convert(BaseViewHolder holder, HomeWorkStuListEntity.StuHomeWorkStatusBean item) {
        holder.setText(R.id.tv_name, item.getStudentName());
        // The same states as the homework rows of ActCZLCDatils.
        String state;
        // Codes 0, 1 and 2 have their own labels; any other value, negative ones included, is
        // shown as 驳回重作.
        switch (item.getWorkStatus()) {
            case 0:
                state = "未提交";
                break;
            case 1:
                state = "等待批改";
                break;
            case 2:
                state = "已批改";
                break;
            default:
                state = "驳回重作";
                break;
        }
        holder.setText(R.id.tv_state, state);
    }
}
