/*
 * Lists the user's delivery addresses and lets them add, edit or delete an address and choose the
 * default one. The list is fetched again in every onResume, so returning from the add or edit
 * screen shows the changes. getData rebuilds the shared `list` with default addresses moved to the
 * front. If no address is marked default, getData marks the first one locally and sends an edit
 * that makes it default on the server. Deleting (long press, then confirm) and switching the
 * default (tap the marker) both go through PresenterManager and call getData again on success.
 */
package com.qx.fchj150301.willingox.views.acts.wode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.AddressEntity;
import com.qx.fchj150301.willingox.presenters.PresenterManager;
import com.qx.fchj150301.willingox.presenters.base.IActionChange;
import com.qx.fchj150301.willingox.presenters.presentrs.NetWorkPre;
import com.qx.fchj150301.willingox.providers.base.ParamsCode;
import com.qx.fchj150301.willingox.providers.base.StautsCode;
import com.qx.fchj150301.willingox.tools.DialogLoading;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.ui.AlertDialog;
import com.qx.fchj150301.willingox.views.acts.wode.set.ActAddAdress;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

import java.util.ArrayList;
import java.util.List;

public class ActAddress extends FBaseAct {

    private ListView listView;
    private AddressAdapter adapter;
    /**
     * The adapter reads this field directly. getData clears and refills it in place rather than
     * replacing it.
     */
    private List<AddressEntity.DataBean> list = new ArrayList<>();
    private ActAddress context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_adress);
        context = this;
        setText("我的收货地址");
        findViewById(R.id.tv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add mode passes only a title, while the edit path below also passes the tapped
                // address.
                ActAddAdress.start(context, "添加新地址");
            }
        });
        listView = findViewById(R.id.listView);
        adapter = new AddressAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter's getItem, so it is the `list` entry at the
                // tapped position.
                AddressEntity.DataBean item = (AddressEntity.DataBean) parent.getAdapter().getItem(position);
                ActAddAdress.start(context, "修改收货地址", item);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                AddressEntity.DataBean item = (AddressEntity.DataBean) parent.getAdapter().getItem(position);
                new AlertDialog(context).builder()
                        .setMsg("是否删除收货地址")
                        .setPositiveButton("删除", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                NetWorkPre netWorkPre = new NetWorkPre();
                                netWorkPre.actionEntity.urlPath = UrlPath.delUserAddressUriPath;
                                // The delete request carries the address id and the stored user
                                // id, which is 0 if missing. Only a SUCCEED status reloads the
                                // list, and a failure leaves the rows as they were.
                                netWorkPre.actionEntity.paramMap.put("addressId", item.getId());
                                netWorkPre.actionEntity.paramMap.put(UrlPath.userid, getSharedPreferences("info", MODE_PRIVATE).getLong(UrlPath.userid, 0));
                                PresenterManager.getInstance().onAction(netWorkPre, new IActionChange() {
                                    @Override
                                    public void onAction(StautsCode stautsCode, Object o) {
                                        if (stautsCode == StautsCode.SUCCEED) {
                                            getData();
                                        }
                                    }
                                });
                            }
                        }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();

                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here covers both the first display and the return from ActAddAdress after an
        // add or edit.
        getData();
    }

    private void getData() {
        NetWorkPre netWorkPre = new NetWorkPre();
        netWorkPre.actionEntity.urlPath = UrlPath.getUserAddressUriPath;
        netWorkPre.actionEntity.paramsCode = ParamsCode.POST;
        netWorkPre.actionEntity.paramMap.put(UrlPath.userid, getSharedPreferences("info", MODE_PRIVATE).getLong(UrlPath.userid, 0));
        netWorkPre.actionEntity.aClass = ActAddAdress.class;
        netWorkPre.actionEntity.show();
        // This is the value aClass holds when the request is sent, and the success branch casts
        // its result to AddressEntity.
        netWorkPre.actionEntity.aClass = AddressEntity.class;
        PresenterManager.getInstance().onAction(netWorkPre, new IActionChange() {
            @Override
            public void onAction(StautsCode stautsCode, Object o) {
                if (stautsCode == StautsCode.SUCCEED) {
                    AddressEntity a = (AddressEntity) o;
                    // A reply whose data is null leaves the old rows untouched. The list is
                    // cleared only when a new list arrives.
                    if (a.getData() != null) {
                        list.clear();

                        // Stays true only if no address in the reply has a nonzero
                        // address_default.
                        boolean false1 = true;
                        for (int i = 0; i < a.getData().size(); i++) {
                            AddressEntity.DataBean dataBean = a.getData().get(i);
                            if (dataBean.getAddress_default() != 0) {
                                // Each default address is inserted at index 0, while the others
                                // keep server order. For example, [A, B(default), C] becomes [B,
                                // A, C]. With several defaults, the last one seen ends up first.
                                list.add(0, dataBean);
                                false1 = false;
                            } else {
                                list.add(dataBean);
                            }
                        }
                        // With no default but at least one address, the first address is marked
                        // default locally so its row shows ticked. An edit request with
                        // address_default 1 and all its fields is then sent with isShow turned
                        // off. The reply is ignored, so if the edit fails the next load repeats
                        // this step.
                        if (false1&&list.size()>0) {
                            list.get(0).setAddress_default(1);
                            NetWorkPre netPre = new NetWorkPre();
                            netPre.actionEntity.urlPath = UrlPath.editUserAddressUriPath;
                            netPre.actionEntity.paramMap.put("address", list.get(0).getAddress());
                            netPre.actionEntity.paramMap.put("contact", list.get(0).getContact());
                            netPre.actionEntity.paramMap.put("contact_mobile", list.get(0).getContact_mobile());
                            netPre.actionEntity.paramMap.put("postcode", list.get(0).getPostcode());
                            netPre.actionEntity.paramMap.put("address_default", 1);
                            netPre.actionEntity.paramMap.put("addressId", list.get(0).getId());
                            netPre.actionEntity.paramMap.put(UrlPath.userid, getSharedPreferences("info", MODE_PRIVATE).getLong(UrlPath.userid, 0));
                            netPre.isShow = false;
                            PresenterManager.getInstance().onAction(netPre, new IActionChange() {
                                @Override
                                public void onAction(StautsCode stautsCode, Object o) {
                                }
                            });
                        }
                        // Runs after the local default flag is set, so the first row already shows
                        // as default when redrawn.
                        adapter.notifyDataSetChanged();
                    }

                }
            }
        });
    }

    /**
     * Builds one row per address. The default marker in each row (text plus image) is the control
     * for making that address the default.
     */
    private class AddressAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private DialogLoading dialog;

        public AddressAdapter() {

            inflater = LayoutInflater.from(context);
            // Dismissed whenever a default-switch request returns, whatever the status.
            dialog = new DialogLoading(context, "正在切换");
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Item ids are simply list positions.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // The holder is created once per inflated row and kept in its tag, so recycled rows
            // skip findViewById.
            if (view == null) {
                view = inflater.inflate(R.layout.item_address, null);
                view.setTag(new ViewHolder(view));
            }
            final ViewHolder tag = (ViewHolder) view.getTag();
            final AddressEntity.DataBean bean = list.get(i);
            tag.tvName.setText(bean.getContact());
            tag.tvPhone.setText(bean.getContact_mobile());
            tag.tvAddress.setText(bean.getAddress());
            tag.tv_you.setText(bean.getPostcode());
            // The current default gets marker tag 1 and every other address gets 0. The click
            // handler below reads this tag.
            tag.setChoseMorem(bean.getAddress_default() != 0);
            // The listener is set again on every bind so it captures this row's bean and holder,
            // not those of a previously bound address.
            tag.setOncleck(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tempTag;
                    // Tag 0 means the address can be made default. Tag 1, meaning already default
                    // or a switch in progress, makes the tap a no-op.
                    tempTag = (int) v.getTag();
                    if (tempTag != 0) {
                        return;
                    }
                    // The tag is set to 1 before the request so repeated taps are ignored. A
                    // failure resets it to 0, and a success reloads the list, which rebinds every
                    // row.
                    tag.setViewTag(1);
                    NetWorkPre netWorkPre = new NetWorkPre();
                    netWorkPre.actionEntity.urlPath = UrlPath.editUserAddressUriPath;
                    // Sends the address's current values together with address_default 1 and its
                    // id.
                    netWorkPre.actionEntity.paramMap.put("address", bean.getAddress());
                    netWorkPre.actionEntity.paramMap.put("contact", bean.getContact());
                    netWorkPre.actionEntity.paramMap.put("contact_mobile", bean.getContact_mobile());
                    netWorkPre.actionEntity.paramMap.put("postcode", bean.getPostcode());
                    netWorkPre.actionEntity.paramMap.put("address_default", 1);
                    netWorkPre.actionEntity.paramMap.put("addressId", bean.getId());
                    netWorkPre.actionEntity.paramMap.put(UrlPath.userid, getSharedPreferences("info", MODE_PRIVATE).getLong(UrlPath.userid, 0));
                    netWorkPre.actionEntity.show();
                    PresenterManager.getInstance().onAction(netWorkPre, new IActionChange() {
                        @Override
                        public void onAction(StautsCode stautsCode, Object o) {
                            dialog.dismiss();
                            if (stautsCode == StautsCode.SUCCEED) {
                                getData();
                            } else {
                                tag.setViewTag(0);
                            }

                        }
                    });
                }
            });
            return view;
        }

        /**
         * Caches the row's text and image views. The marker views share one tag value, 0 or 1,
         * that decides whether a tap starts a switch.
         */
        private class ViewHolder {
            TextView tvAddress, tvName;
            TextView tvPhone;
            TextView tv_you, tv_moren;
            ImageView iv;


            /**
             * true means green text, the chose_yes image and tag 1. false means grey text, the
             * chose_no image and tag 0.
             */
            public void setChoseMorem(boolean b) {
                if (b) {
                    tv_moren.setTextColor(0xff55c485);
                    iv.setImageResource(R.drawable.chose_yes);
                    setViewTag(1);
                } else {
                    setViewTag(0);
                    tv_moren.setTextColor(0xff808080);
                    iv.setImageResource(R.drawable.chose_no);
                }
            }

            public void setOncleck(View.OnClickListener onClickListener) {
                // Both the label and the icon get the same listener, so tapping either one starts
                // the same switch.
                tv_moren.setOnClickListener(onClickListener);
                iv.setOnClickListener(onClickListener);
            }

            /**
             * Both marker views always hold the same tag, so the handler gets the same state
             * whichever one was tapped. They are clickable only while the tag is 0.
             */
            public void setViewTag(int t) {
                tv_moren.setTag(t);
                iv.setTag(t);
                if (t == 0) {
                    tv_moren.setClickable(true);
                    iv.setClickable(true);
                } else {
                    tv_moren.setClickable(false);
                    iv.setClickable(false);
                }
            }

            /**
             * Looks up the row's views once, when the row is first inflated.
             */
            public ViewHolder(View view) {
                tvAddress = view.findViewById(R.id.tv_address);
                tvName = view.findViewById(R.id.tv_name);
                tvPhone = view.findViewById(R.id.tv_phonenum);
                tv_you = view.findViewById(R.id.tv_you);
                tv_moren = view.findViewById(R.id.tv_moren);
                iv = view.findViewById(R.id.iv);
            }
        }
    }
}
