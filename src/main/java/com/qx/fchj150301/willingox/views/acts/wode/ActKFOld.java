/*
 * Shows a list of customer-service phone contacts and dials the one the user taps. On start it
 * posts the user id to the contact endpoint; the returned list, plus one hard-coded official entry
 * appended at the end, fills the adapter. On failure only that hard-coded entry is shown, and the
 * error is shown as a toast. convert renders each ListBean as its name and number, and a row tap
 * hands that number to the dialer.
 */
package com.qx.fchj150301.willingox.views.acts.wode;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.KFEntity;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.adapters.AdapterHelper;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.code.RequestCode;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.views.base.ActListView;

/**
 * 客服电话
 */
public class ActKFOld extends ActListView<Object> {
    @Override
    protected void start(Bundle savedInstanceState) {
        setText(getString(R.string.wdkf));
        // The progress dialog opens before the request is sent, and both callbacks below dismiss
        // it, so it closes whether or not the request succeeds.
        dialog.show("正在获取，请稍后");
        pullListView.setCancelPullUp(false);
        pullListView.setCancelPullDown(false);
        setAdapter(R.layout.item_kf);
        isHaveData(true);
        new NetUtils().setAclass(KFEntity.class)
                .setUrl(UrlPath.getKfPhoneUriPath)
                .put(UrlPath.userid, userid)
                .setRequestCode(RequestCode.POST)
                .getData(new NetworkResult() {
                    @Override
                    public void sucess(Object Result) {
                        dialog.dismiss();
                        // The cast relies on NetUtils parsing the reply into the class given to
                        // setAclass.
                        KFEntity kfEntity = (KFEntity) Result;
                        KFEntity.ListBean bean = new KFEntity.ListBean();
                        bean.setName("官方客服");
                        bean.setMobile("4000000000");
                        // The fixed entry goes after the server's contacts, so it is always the
                        // last row on success.
                        kfEntity.getList().add(bean);
                        adapter.addAll(kfEntity.getList());
                    }

                    @Override
                    public void failed(Object Result) {
                        dialog.dismiss();
                        KFEntity.ListBean bean = new KFEntity.ListBean();
                        bean.setName("官方客服");
                        bean.setMobile("4000000000");
                        // On failure the list holds only the fixed entry, so the user still has a
                        // number to call.
                        adapter.add(bean);
                        ToaShow.popupToast(context, String.valueOf(Result));
                    }
                })
                .show();

    }

    @Override
    protected void convert(AdapterHelper holder, Object item) {
        KFEntity.ListBean bean = (KFEntity.ListBean) item;
        // An empty name falls back to a generic local-service label, and a tab separates the name
        // from the number, e.g. "name\t12345".
        holder.setText(R.id.tv_phonenum, (TextUtils.isEmpty(bean.getName()) ? "本地客服" : bean.getName()) + "\t" + bean.getMobile());

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // The instanceof check guards the cast, so a row whose item is not a ListBean does
        // nothing.
        if (parent.getAdapter().getItem(position) instanceof KFEntity.ListBean) {
            KFEntity.ListBean bean = (KFEntity.ListBean) parent.getAdapter().getItem(position);
            // ACTION_DIAL only opens the dialer with the number filled in, so the user must still
            // press call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + bean.getMobile()));
            startActivity(intent);
        }
    }
}
