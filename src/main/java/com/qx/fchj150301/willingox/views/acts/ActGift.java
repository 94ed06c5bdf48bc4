/*
 * Shows a catalog of gifts grouped by kind and lets the current user send one to another user.
 * start reads the title, the give type and the recipient id from the launching Intent. getData
 * then fetches the catalog for the stored user id and replaces the adapter's rows. convert binds
 * each kind row to a nested grid whose cells open a GiftsDialog. Confirming that dialog opens a
 * payment password popup, and only the popup's success callback posts the send request. The send
 * request reads typeid and toid when it is built, so start must set them before any cell is
 * clicked.
 */
package com.qx.fchj150301.willingox.views.acts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.GiftEntity;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.pay.PayPwdResult;
import com.qx.fchj150301.willingox.tools.pay.PopEnterPassword;
import com.qx.fchj150301.willingox.tools.tool.adapters.AdapterHelper;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.ui.GiftsDialog;
import com.qx.fchj150301.willingox.ui.PullToRefreshLayout;
import com.qx.fchj150301.willingox.views.base.ActListView;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

import java.util.List;
import java.util.Map;

public class ActGift extends ActListView {
    /**
     * The give type sent as giveType. Per the inline note, 0 means a gift and 1 a tip. It also
     * picks which success toast is shown.
     */
    public int typeid;
    /**
     * User id of the recipient. It is 0 when the Intent carries no "toid" extra.
     */
    public long toid;

    /**
     * Packs the title, give type and recipient id under the extra keys that start reads back. The
     * Activity overload below does the same for callers that are not an FBaseAct.
     */
    public static void startContext(FBaseAct context, String title, int typeid, long toid) {
        Intent intent = new Intent(context, ActGift.class);
        intent.putExtra("title", title);
        intent.putExtra("typeid", typeid);
        intent.putExtra("toid", toid);
        context.startActivity(intent);
    }

    public static void startContext(Activity context, String title, int typeid, long toid) {
        Intent intent = new Intent(context, ActGift.class);
        intent.putExtra("title", title);
        intent.putExtra("typeid", typeid);
        intent.putExtra("toid", toid);
        context.startActivity(intent);
    }

    @Override
    protected void start(Bundle savedInstanceState) {
        // Each row is a kind section that carries its own grid, so the list divider is removed.
        pullListView.setDividerHeight(0);
        setText(getIntent().getStringExtra("title"));
        typeid = getIntent().getIntExtra("typeid", 0);
        toid = getIntent().getLongExtra("toid", 0);
        // Binds each row with the kind-title-plus-grid layout, which convert then fills.
        setAdapter(R.layout.item_title_gridview_gift);
        // The whole catalog comes in one request, so the load-more footer is hidden.
        findViewById(R.id.pullLoad).setVisibility(View.GONE);
        pullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout layout) {
                getData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout layout) {
                // Paging is not supported. Load-more is ended at once with status 0 and no request
                // is made.
                layout.loadmoreFinish(0);
            }
        });
        getData();
    }

    /**
     * Requests the whole catalog for the user id stored in SharePre, or 0 if none is stored. On
     * success all rows are replaced, the empty state follows the new count and the refresh ends
     * with status 1. On failure only the refresh ends, with status 2, and the old rows stay.
     */
    private void getData() {
        new NetUtils()
                .setUrl(UrlPath.getGiftsUriPath)
                .setAclass(GiftEntity.class)
                .put("userid", SharePre.getLong("userid", 0))
                .getData(new NetworkResult() {
                    @Override
                    public void sucess(Object o) {
                        GiftEntity entity = (GiftEntity) o;
                        adapter.replaceAll(entity.getList());
                        isHaveData(adapter.getCount() != 0);
                        pullLayout.refreshFinish(1);
                    }

                    @Override
                    public void failed(Object o) {
                        pullLayout.refreshFinish(2);
                    }
                })
                .show();
    }

    @Override
    protected void convert(AdapterHelper helper, Object o) {
        // Each row is one gift kind. Its gifts list feeds a fresh inner adapter on every bind, so
        // a recycled row never shows another kind's gifts.
        final GiftEntity.ListBean bean = (GiftEntity.ListBean) o;
        helper.setText(R.id.tv_item_title, bean.getKinds_name());
        final List<GiftEntity.ListBean.GiftsBean> gifts = bean.getGifts();
        helper.setAdapter(R.id.customeGridView, new BaseAdapter() {
            @Override
            public int getCount() {
                return gifts.size();
            }

            @Override
            public Object getItem(int position) {
                return gifts.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Cells are inflated once and then reused. The views are looked up again and the
                // click listener is replaced on every call, so the listener always refers to the
                // gift at this position.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.index_grid_gift, null);
                }
                ImageView grid_imageview = (ImageView) convertView.findViewById(R.id.grid_imageview);
                TextView grid_textview = (TextView) convertView.findViewById(R.id.grid_textview);
                TextView grid_textview_pay = (TextView) convertView.findViewById(R.id.grid_textview_pay);
                final GiftEntity.ListBean.GiftsBean giftsBean = gifts.get(position);
                ImageLoader.getInstance().displayImage(giftsBean.getIcon(), grid_imageview);
                grid_textview.setText(giftsBean.getGift_name());
                // Prices are held in hundredths. For a price of 250 the label reads "2.5牛币".
                grid_textview_pay.setText((double) giftsBean.getPrice() * 1.0 / 100 + "牛币");
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The kind id decides the boolean passed to builder: kind 5 passes false
                        // and every other kind passes true.
                        GiftsDialog dialog = new GiftsDialog(context).builder(bean.getId() != 5);
                        dialog
                                .setTitle(giftsBean.getGift_name(), giftsBean.getPrice())
                                .setImageloader(giftsBean.getIcon())
                                .OnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The dialog hands back its choice as a Map in the clicked
                                        // view's tag. When the map has no "num" entry, one gift is
                                        // sent.
                                        Map<String, Object> map = (Map<String, Object>) v.getTag();
                                        final Integer giftCount;
                                        if (map.get("num") != null) {
                                            giftCount = (Integer) map.get("num");
                                        } else {
                                            giftCount = 1;
                                        }
                                        SharePre.getInt(SharePre.getLong("userid", 0) + "nbnum", 0);
                                        PayPwdResult payResult = new PayPwdResult() {
                                            @Override
                                            public void sucess() {
                                                // Runs only after the password popup reports
                                                // success. The amount sent is price times count,
                                                // still in hundredths: price 250 and count 3 send a
                                                // giftAmount of 750.
                                                new NetUtils()
                                                        .setUrl(UrlPath.sendGiftUriPath)
                                                        .put("toid", toid)
                                                        .put("userid", SharePre.getLong("userid", 0))
                                                        .put("giveType", typeid)    //赠送0打赏1
                                                        .put("giftId", giftsBean.getId())
                                                        .put("giftCount", giftCount)
                                                        .put("giftAmount", giftsBean.getPrice() * giftCount)
                                                        .getData(new NetworkResult() {
                                                            @Override
                                                            public void sucess(Object o) {
                                                                // A typeid of 0 shows the gift-sent toast, and any
                                                                // other value shows the tip toast. A failure shows
                                                                // the server's message object as text.
                                                                if (typeid == 0)
                                                                    ToaShow.popupToast(context, "赠送成功");
                                                                else
                                                                    ToaShow.popupToast(context, "打赏成功");
                                                            }

                                                            @Override
                                                            public void failed(Object o) {
                                                                ToaShow.popupToast(context, String.valueOf(o));
                                                            }
                                                        })
                                                        .show();
                                            }
                                        };
                                        // The popup shows the total in whole units: price 250
                                        // times count 3 gives 750, shown as "7.5". The popup is
                                        // anchored at the bottom centre of the view with id mainn,
                                        // so that view must exist in the current layout.
                                        PopEnterPassword popEnterPassword = new PopEnterPassword(context, String.valueOf((double) (giftsBean.getPrice() * giftCount) / 100), payResult);
                                        popEnterPassword.showAtLocation((View) context.findViewById(R.id.mainn),
                                                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                                                0, 0);
                                    }
                                })
                                .show();
                    }
                });
                return convertView;
            }
        });
    }
}
