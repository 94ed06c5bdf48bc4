/*
 * Shows the signed-in user's submitted articles in a pull list and lets the user open or delete
 * them. start() configures the list and calls getData(), whose success callback fills the shared
 * adapter. convert() then binds each ArticleEntity.DataBean row, with a category tag for types 4
 * and 5 and a coloured review-status label. A long press deletes a row only when its state is not
 * 1: it posts to the delete endpoint and removes the row locally on success. A tap opens the row's
 * URL in WebAct, and after each load or delete isHaveData receives whether the adapter still holds
 * rows.
 */
package com.qx.fchj150301.willingox.views.acts.wode;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.ArticleEntity;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.adapters.AdapterHelper;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.ui.AlertDialog;
import com.qx.fchj150301.willingox.views.WebAct;
import com.qx.fchj150301.willingox.views.base.ActListView;

public class ActArticle extends ActListView<Object> {

    @Override
    protected void start(Bundle bundle) {
        setText("我的投稿");
        setAdapter(R.layout.item_article);
        pullListView.setCancelPullDown(false);
        pullListView.setCancelPullUp(false);
        getData();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning false for any row that is not a DataBean leaves the long press unconsumed.
        if (!(parent.getAdapter().getItem(position) instanceof ArticleEntity.DataBean)) {
            return false;
        }

        final ArticleEntity.DataBean item = (ArticleEntity.DataBean) parent.getAdapter().getItem(position);

        // Approved items (state 1) are refused with a toast; rejected and pending ones go through
        // a confirmation dialog first.
        if (item.getState() != 1) {
            AlertDialog dialog = new AlertDialog(context).builder();
            dialog.setMsg("您确定要删除这条吗？");
            dialog.setPositiveButton("确定", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request carries the user id and the item's artId; the negative button's
                    // listener is empty, so cancelling sends nothing.
                    new NetUtils().setUrl(UrlPath.delArticleUriPath)
                            .put("userid", userid)
                            .put("artId", item.getArtId())
                            .getData(new NetworkResult() {
                                @Override
                                public void sucess(Object obj) {
                                    // The captured item leaves the adapter only after the server
                                    // confirms, and the empty-state check reruns so isHaveData
                                    // gets false once the last row is gone.
                                    adapter.remove(item);
                                    isHaveData(adapter.getCount() != 0);
                                }

                                @Override
                                public void failed(Object obj) {
                                    ToaShow.popupToast(context, String.valueOf(obj));
                                }
                            });
                }
            })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
        } else {
            ToaShow.popupToast(context, "审核已通过，不能删除");
        }
        // Both branches return true, so the long press is consumed and the ordinary tap handler
        // does not also fire.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The base handler always runs first; a tap on a non-DataBean row stops right after it.
        super.onItemClick(parent, view, position, id);

        if (!(parent.getAdapter().getItem(position) instanceof ArticleEntity.DataBean)) {
            return;
        }
        ArticleEntity.DataBean item = (ArticleEntity.DataBean) parent.getAdapter().getItem(position);
        WebAct.start(context, "投稿预览", item.getUrl());
    }

    private void getData() {
        // setAclass makes the success payload arrive as an ArticleEntity, which sucess() casts and
        // unpacks with getData().
        new NetUtils().setUrl(UrlPath.getArticleUriPath)
                .setAclass(ArticleEntity.class)
                .put("userid", userid)
                .getData(new NetworkResult() {
                    @Override
                    public void sucess(Object obj) {
                        ArticleEntity mData = (ArticleEntity) obj;
                        adapter.addAll(mData.getData());
                        isHaveData(adapter.getCount() != 0);
                    }

                    @Override
                    public void failed(Object obj) {
                        // A failed load still refreshes the empty state from whatever the adapter
                        // already holds before showing the error text.
                        isHaveData(adapter.getCount() != 0);
                        ToaShow.popupToast(context, String.valueOf(obj));
                    }
                })
                .show();
    }

    /**
     * Binds one row, casting the generic item to DataBean. A state outside -1, 0 and 1 sets
     * neither text nor colour on tv_result, so the view keeps what it already had.
     */
    @Override
    protected void convert(AdapterHelper helper, Object item) {
        ArticleEntity.DataBean mData = (ArticleEntity.DataBean) item;
        helper.setText(R.id.tv_title, mData.getTitle());
        helper.setText(R.id.tv_time, mData.getCtime());
        // setGone receives true when the type is neither 4 nor 5; only those two types get label
        // text below.
        helper.setGone(R.id.tv_type, mData.getType() != 4 && mData.getType() != 5);
        if (mData.getType() == 4)
            helper.setText(R.id.tv_type, "儒家");
        else if (mData.getType() == 5) {
            helper.setText(R.id.tv_type, "子曰");
        }
        // -1：审核未通过，0：正在审核，1：审核通过
        switch (mData.getState()) {
            case -1:
                helper.setText(R.id.tv_result, "审核未通过");
                helper.setTextColor(R.id.tv_result, 0xFFFF0000);
                break;

            case 0:
                helper.setText(R.id.tv_result, "正在审核");
                helper.setTextColor(R.id.tv_result, 0xFFF6B323);
                break;

            case 1:
                helper.setText(R.id.tv_result, "审核通过");
                helper.setTextColor(R.id.tv_result, 0xFF54C484);
                break;
        }
    }

}
