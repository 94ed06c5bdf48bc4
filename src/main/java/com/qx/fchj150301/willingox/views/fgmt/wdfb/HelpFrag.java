/*
 * Shows the current user's entries of one type in a list, loaded from the server, and lets the
 * user open or delete them. onCreate keeps the host activity. onViewCreated wires the views,
 * creates the adapter and then calls getData, whose callback refills the shared list and shows or
 * hides the empty-state view. NiuAdapter renders the same list. The delete dialog removes an entry
 * from that list once the server confirms. Because the adapter and the dialogs use the stored
 * activity, onCreate must run before onViewCreated.
 */
package com.qx.fchj150301.willingox.views.fgmt.wdfb;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.NiuEntity;
import com.qx.fchj150301.willingox.presenters.PresenterManager;
import com.qx.fchj150301.willingox.presenters.base.IActionChange;
import com.qx.fchj150301.willingox.presenters.presentrs.NetWorkPre;
import com.qx.fchj150301.willingox.providers.base.ParamsCode;
import com.qx.fchj150301.willingox.providers.base.StautsCode;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.ui.AlertDialog;
import com.qx.fchj150301.willingox.ui.PullToRefreshLayout;
import com.qx.fchj150301.willingox.views.acts.wode.ActNiuDatils;
import com.qx.fchj150301.willingox.views.acts.wode.ActWDFB;
import com.qx.fchj150301.willingox.views.base.FBaseFgmt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HelpFrag extends FBaseFgmt {

    private ListView listView;
    private NiuAdapter adapter;
    /**
     * Shared backing data: getData refills it, the long-click delete removes from it, and
     * NiuAdapter reads it directly, so each change must be followed by notifyDataSetChanged.
     */
    private List<NiuEntity.ListBean> list = new ArrayList<>();
    /**
     * Sent as the "type" parameter in both the list request and the delete request, so both
     * requests target the same category.
     */
    private int type;
    /**
     * Host activity cast from getActivity(); hosting this fragment in any activity other than
     * ActWDFB throws ClassCastException in onCreate.
     */
    private ActWDFB context;
    private View nodata;
    private String title;

    public HelpFrag() {
    }

    /**
     * Type and title are kept only in fields; the no-argument constructor leaves them at 0 and
     * null.
     */
    @SuppressLint("ValidFragment")
    public HelpFrag(int type, String title) {
        this.type = type;
        this.title = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = (ActWDFB) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.act_hd, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nodata = view.findViewById(R.id.no_data);
        // The layout's own header is hidden because this fragment is shown inside a host activity.
        view.findViewById(R.id.rl_head).setVisibility(View.GONE);

        PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pullLayout);

        // Both gestures end the indicator at once with result 0 and request nothing new, so data
        // is loaded only by the getData call below.
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.refreshFinish(0);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreFinish(0);
            }
        });

        listView = (ListView) view.findViewById(R.id.pullListView);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter, so it is the same object held in list, which
                // lets list.remove(bean) find it later.
                final NiuEntity.ListBean bean = (NiuEntity.ListBean) parent.getAdapter().getItem(position);
                // Entries with state 1, shown with the "passed" icon, cannot be deleted; any other
                // state gets a confirmation dialog instead.
                if (bean.getState() != 1) {
                    new AlertDialog(context).builder()
                            .setTitle("温馨提示")
                            .setMsg("您确定要删除这条消息吗？")
                            .setPositiveButton("删除", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    NetWorkPre netWorkPre = new NetWorkPre();
                                    netWorkPre.actionEntity.urlPath = UrlPath.delZoneLogUriPath;

                                    netWorkPre.actionEntity.paramsCode = ParamsCode.POST;
                                    // The user id comes from the "info" preferences and falls back
                                    // to 0 when none is stored.
                                    netWorkPre.actionEntity.paramMap.put(UrlPath.userid, context.
                                            getSharedPreferences("info", Context.MODE_PRIVATE)
                                            .getLong(UrlPath.userid, 0));
                                    netWorkPre.actionEntity.paramMap.put("logid", bean.getLogid());
                                    netWorkPre.actionEntity.paramMap.put("type", type);

                                    // The reply is handled as a Map: a code of 0 means deleted,
                                    // and any other code shows the server's msg text; the cast
                                    // needs "code" to hold an Integer.
                                    PresenterManager.getInstance().onAction(netWorkPre, new IActionChange() {
                                        @Override
                                        public void onAction(StautsCode stautsCode, Object o) {
                                            if (stautsCode == StautsCode.SUCCEED) {
                                                Map map = (Map) o;
                                                if ((int) map.get("code") == 0) {
                                                    // Only the local copy is updated; the list is not
                                                    // fetched again after a delete.
                                                    list.remove(bean);
                                                    adapter.notifyDataSetChanged();
                                                } else {
                                                    ToaShow.popupToast(context, (String) map.get("msg"));
                                                }
                                            }
                                        }
                                    });
                                }
                            })
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            })
                            .show();
                } else {
                    new AlertDialog(context).builder()
                            .setTitle("温馨提示")
                            .setMsg("审核通过的不能被删除")
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                }
                            })
                            .show();
                }
                // Returning true consumes the long press, so the item click below does not also
                // fire.
                return true;
            }
        });
        // The adapter must exist before getData runs, because the response callback calls
        // adapter.notifyDataSetChanged.
        adapter = new NiuAdapter();
        listView.setAdapter(adapter);
        getData();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NiuEntity.ListBean bean = (NiuEntity.ListBean) parent.getAdapter().getItem(position);
                // Opens the detail screen with this fragment's title and the tapped entry.
                ActNiuDatils.start(context, title, bean);
            }
        });
    }

    /**
     * Posts the user id and type to the list endpoint and asks for the reply to be parsed into
     * NiuEntity. It takes no page parameter, so each call fetches the whole list.
     */
    private void getData() {
        NetWorkPre netWorkPre = new NetWorkPre();
        netWorkPre.actionEntity.urlPath = UrlPath.getMyHelpInvationUriPath;

        netWorkPre.actionEntity.paramsCode = ParamsCode.POST;
        netWorkPre.actionEntity.paramMap.put(UrlPath.userid, context.getSharedPreferences("info", Context.MODE_PRIVATE)
                .getLong(UrlPath.userid, 0));
        netWorkPre.actionEntity.paramMap.put("type", type);

        netWorkPre.actionEntity.aClass = NiuEntity.class;

        PresenterManager.getInstance().onAction(netWorkPre, new IActionChange() {
            @Override
            public void onAction(StautsCode stautsCode, Object o) {
                // The list is cleared before the status is checked, so a failed request leaves it
                // empty and the no-data view shown.
                list.clear();
                if (stautsCode == StautsCode.SUCCEED) {
                    NiuEntity niuEntity = (NiuEntity) o;
                    // A null or empty server list leaves the list empty rather than adding nothing
                    // through a null.
                    if (niuEntity.getList() != null && niuEntity.getList().size() != 0) {
                        list.addAll(niuEntity.getList());
                    }
                }

                adapter.notifyDataSetChanged();

                // For example, three entries hide the no-data view, and zero entries, after either
                // an empty reply or a failure, show it.
                if (list.size() != 0) {
                    nodata.setVisibility(View.GONE);
                } else {
                    nodata.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Inner class, so it reads the fragment's list and context fields directly and needs context
     * to be set before it is constructed.
     */
    private class NiuAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public NiuAdapter() {
            // Inflates with the application context rather than the activity.
            inflater = LayoutInflater.from(context.getApplicationContext());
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
            // The position doubles as the id, so ids do not stay with an entry after the list
            // changes.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder vh;
            // Reuses recycled rows: a new row is inflated and gets its holder as a tag only the
            // first time, and later passes read the holder back from the tag.
            if (view == null) {
                view = inflater.inflate(R.layout.item_niu, null);
                vh = new ViewHolder(view);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }
            NiuEntity.ListBean listBean = list.get(i);
            vh.name.setText(listBean.getContact_name());
            vh.address.setText(listBean.getContact_address());
            vh.phone.setText(listBean.getMobile());
            vh.content.setText(listBean.getContent());
            vh.time.setText(listBean.getStime());
            // Bank name, account and account holder rows are each hidden when their value is
            // empty, so a row with no bank data shows only the contact fields.
            vh.setText(vh.llBank, vh.bank, listBean.getBank_name());
            vh.setText(vh.llCard, vh.card, listBean.getBank_account());
            vh.setText(vh.llBankPeople, vh.bankpeople, listBean.getBank_realname());
            // State 0 shows the "passing" icon, 1 shows "passed", and any other value, for example
            // 2 or -1, shows "nopass".
            switch (listBean.getState()) {
                case 0:
                    vh.iv.setImageResource(R.drawable.passing);
                    break;
                case 1:
                    vh.iv.setImageResource(R.drawable.passed);
                    break;
                default:
                    vh.iv.setImageResource(R.drawable.nopass);
                    break;
            }

            return view;
        }

        /**
         * Caches the child views of one item_niu row so that getView skips findViewById on
         * recycled rows.
         */
        private class ViewHolder {
            TextView name;
            TextView address;
            TextView phone;
            TextView content;
            TextView time;
            TextView bank;
            TextView bankpeople;
            TextView card;
            LinearLayout llBank;
            LinearLayout llBankPeople;
            LinearLayout llCard;
            ImageView iv;

            public ViewHolder(View view) {
                content = (TextView) view.findViewById(R.id.tv_content);
                name = (TextView) view.findViewById(R.id.tv_name);
                phone = (TextView) view.findViewById(R.id.tv_phonenum);
                address = (TextView) view.findViewById(R.id.tv_address);
                time = (TextView) view.findViewById(R.id.tv_time);
                card = (TextView) view.findViewById(R.id.tv_card);
                bank = (TextView) view.findViewById(R.id.tv_bank);
                bankpeople = (TextView) view.findViewById(R.id.tv_bankpeople);
                llCard = (LinearLayout) view.findViewById(R.id.ll_card);
                llBank = (LinearLayout) view.findViewById(R.id.ll_bank);
                llBankPeople = (LinearLayout) view.findViewById(R.id.ll_bankpeople);

                iv = (ImageView) view.findViewById(R.id.iv_isPass);
            }

            /**
             * TextUtils.isEmpty treats both null and "" as empty and hides the whole row. A value
             * such as "6222" shows the row and sets its text, and setting the row visible again is
             * needed because a recycled row may have been hidden for an earlier entry.
             */
            public void setText(LinearLayout linearLayout, TextView textView, String s) {
                if (TextUtils.isEmpty(s)) {
                    linearLayout.setVisibility(View.GONE);
                } else {
                    linearLayout.setVisibility(View.VISIBLE);
                    textView.setText(s);
                }
            }

        }
    }
}
