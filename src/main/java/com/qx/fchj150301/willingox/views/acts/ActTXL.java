/*
 * Shows an expandable contact list in which each group map carries a name and a TXLMapKey.collec
 * list of child maps, and each child row offers dial, chat and ActQZ actions. Pull-to-refresh
 * drives loading: init starts an automatic refresh, and onRefresh builds a TXLPre request and
 * hands it to PresenterManager. On success the callback refills the shared lists field, which the
 * inner adapter reads directly for every count and view. Load-more is not paged and finishes at
 * once.
 */
package com.qx.fchj150301.willingox.views.acts;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.GlobleUtil;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.TXLMapKey;
import com.qx.fchj150301.willingox.presenters.PresenterManager;
import com.qx.fchj150301.willingox.presenters.base.IActionChange;
import com.qx.fchj150301.willingox.presenters.presentrs.jxt.TXLPre;
import com.qx.fchj150301.willingox.providers.base.StautsCode;
import com.qx.fchj150301.willingox.tools.ImageSetting;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.ui.PullToRefreshLayout;
import com.qx.fchj150301.willingox.ui.pullableview.PullableExpandableListView;
import com.qx.fchj150301.willingox.views.acts.jxt.ActQZ;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ActTXL extends FBaseAct implements PullToRefreshLayout.OnRefreshListener {

    private ExpandableListView exListView;
    /**
     * Group maps from the last successful refresh. Each must hold TXLMapKey.names and a non-null
     * TXLMapKey.collec list, because the adapter casts and sizes that list without checks.
     */
    private List<Map<String,Object>> lists = new ArrayList<>();
    private MyExPandAdapter adapter;
    private PullToRefreshLayout pullLayout;
    /**
     * Taken from the "oa" extra. It is only consulted when the stored "shenfen" value is non-zero.
     */
    private String oaValue;
    private static final String TAG = "ActTXL";
    /**
     * The activity itself, kept so anonymous listeners and the inner adapter can build intents and
     * inflaters.
     */
    private ActTXL context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_txl);
        context=this;
        // Read before init() so it is already set when the automatic refresh started there reaches
        // onRefresh.
        oaValue = getIntent().getStringExtra("oa");
        init();
    }

    private void init() {
        String title = getIntent().getStringExtra("title");
        setText(title);
        pullLayout = ((PullToRefreshLayout) findViewById(R.id.pullLayout));
        pullLayout.setOnRefreshListener(this);
        // Starts a refresh through the layout instead of waiting for a user pull, so data loads on
        // open.
        pullLayout.autoRefresh();
        findViewById(R.id.pullRefresh).setVisibility(View.VISIBLE);
        exListView = ((PullableExpandableListView) findViewById(R.id.pullExpandListView));
        adapter = new MyExPandAdapter();
        exListView.setAdapter(adapter);
        exListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The child is one map from the group's collec list, returned by the adapter
                // below.
                Map<String, Object> child = (Map<String, Object>) adapter.getChild(groupPosition, childPosition);
                Object ids =  child.get(TXLMapKey.ids);
                // Converting through String.valueOf accepts an Integer or a Long id, e.g. Integer
                // 42 becomes "42" and then 42L.
                Long id1 = Long.valueOf(String.valueOf(ids));
                startActivity(new Intent(context, ActQZ.class)
                .putExtra("title",child.get(TXLMapKey.names)+"的圈子")
                .putExtra("type",3)
                .putExtra("isbianji",false)
                        .putExtra(UrlPath.userid,id1));
                // Returning true tells the list that the click was handled.
                return true;
            }
        });
    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
        // The "info" preferences supply both the role value and the user id sent with the request.
        SharedPreferences sharedPreferences = getSharedPreferences("info", MODE_PRIVATE);
        int shenfen = sharedPreferences.getInt("shenfen", 0);
        TXLPre preTXLRefresh = new TXLPre();
        preTXLRefresh.actionEntity.paramMap.put(UrlPath.userid,sharedPreferences.getLong("userid",0L));
        // Chooses the server method: a "shenfen" of 0 (also the default when nothing is stored)
        // gives getTeacher. Otherwise a null or empty oaValue gives getDate, and any other value
        // gives getTeacherOA.
        if (shenfen == 0) {
            preTXLRefresh.actionEntity.methodName = "getTeacher";
        } else {
            if(TextUtils.isEmpty(oaValue))
                preTXLRefresh.actionEntity.methodName = "getDate";
            else
            preTXLRefresh.actionEntity.methodName = "getTeacherOA";
        }
        PresenterManager.getInstance().onAction(preTXLRefresh, new IActionChange() {
            @Override
            public void onAction(StautsCode stautsCode, Object object) {
                if (stautsCode == StautsCode.SUCCEED) {
                    pullLayout.refreshFinish(1);
                    // The result must be a list of group maps in the shape the adapter expects.
                    List<Map<String, Object>> messageMaps = (List<Map<String, Object>>) object;
                    // Clearing and refilling in place keeps the same list object that the adapter
                    // reads, so notifyDataSetChanged is enough to redraw.
                    lists.clear();
                    lists.addAll(messageMaps);
                    adapter.notifyDataSetChanged();
                } else {
                    // On failure the previous groups stay in lists and on screen.
                    pullLayout.refreshFinish(2);
                }
                // Runs after both outcomes, so the empty-state display follows whatever lists
                // holds now.
                isHaveData(!(lists.size()==0));
            }
        });
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // There is no paging, so load-more ends immediately with code 0.
        pullToRefreshLayout.loadmoreFinish(0);
    }
    /**
     * Reads the outer lists field live on each call instead of keeping its own copy.
     */
    private class MyExPandAdapter extends BaseExpandableListAdapter {
        @Override
        public int getGroupCount() {
            return lists.size();
        }
        @Override
        public int getChildrenCount(int groupPosition) {
            Map<String, Object> stringObjectMap = lists.get(groupPosition);
            List<Map<String, Object>> collec = (List<Map<String, Object>>) stringObjectMap.get(TXLMapKey.collec);
            return collec.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return lists.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            Map<String, Object> stringObjectMap = lists.get(groupPosition);
            List<Map<String, Object>> collec = (List<Map<String, Object>>) stringObjectMap.get(TXLMapKey.collec);
            return collec.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child id is group × that group's child count + child, e.g. group 2 with 3 children
            // and child 1 gives 2*3+1 = 7.
            return groupPosition * getChildrenCount(groupPosition) + childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (null == convertView) {
                // A recycled convertView is reused as is, and a new row is inflated only when none
                // is given.
                convertView = LayoutInflater.from(context.getApplicationContext())
                        .inflate(R.layout.contacts_group_item, null);
            }
            TextView groupname = ((TextView) convertView.findViewById(R.id.group_name));
            Map<String, Object> stringObjectMap = lists.get(groupPosition);
            String name= (String) stringObjectMap.get(TXLMapKey.names);
            groupname.setText(name);
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (null == convertView) {
                convertView = LayoutInflater.from(context.getApplicationContext())
                        .inflate(R.layout.contacts_item, null);
            }
            Map<String, Object> stringObjectMap = lists.get(groupPosition);
            List<Map<String, Object>> collec = (List<Map<String, Object>>) stringObjectMap.get(TXLMapKey.collec);
            ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
            final Map<String,Object> map = collec.get(childPosition);
            // Loads the child's photo URL into the icon with the round display options from
            // ImageSetting.
            ImageLoader.getInstance().displayImage((String) map.get(TXLMapKey.photos),
                    icon, ImageSetting.setRoundImage());
            ((TextView) convertView.findViewById(R.id.contact_list_item_name)).setText((String) map.get(TXLMapKey.names));
            TextView zaixian = (TextView) convertView.findViewById(R.id.tv_zaixian);
            zaixian.setVisibility(View.VISIBLE);
            String clientid = (String) map.get(TXLMapKey.clientid);
            // TextUtils.isEmpty treats both null and "" as empty, so a child with no clientid gets
            // the first label and colour.
            if (TextUtils.isEmpty(clientid)){
                zaixian.setText("[离线]");
                zaixian.setTextColor(0xff969696);
            }else{
                zaixian.setText("[在线]");
                zaixian.setTextColor(0xff55c485);
            }
            View iv_call = convertView.findViewById(R.id.iv_call);
            View iv_duanxin = convertView.findViewById(R.id.iv_duanxin);
            View iv_songli = convertView.findViewById(R.id.iv_songli);
            // The Integer id is unboxed and widened to long to compare with the stored user id. On
            // the signed-in user's own row the call and message buttons are hidden. iv_songli is
            // INVISIBLE in both branches, which keeps its space in the layout.
            if ((Integer)map.get(TXLMapKey.ids)==context.getSharedPreferences("info",MODE_PRIVATE).getLong(UrlPath.userid,0)){
                iv_call.setVisibility(View.INVISIBLE);
                iv_duanxin.setVisibility(View.INVISIBLE);
                iv_songli.setVisibility(View.INVISIBLE);
            }else{
                iv_call.setVisibility(View.VISIBLE);
                iv_duanxin.setVisibility(View.VISIBLE);
                iv_songli.setVisibility(View.INVISIBLE);
            }
            // Listeners are set again on every bind because rows are recycled. Each new listener
            // replaces the old one and captures this row's final map.
            iv_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intentPhone = new Intent(
                            Intent.ACTION_DIAL,
                            Uri.parse("tel:"+map.get(TXLMapKey.mobile)));
                    startActivity(intentPhone);
                }
            });

            iv_duanxin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads clientid again at click time and maps null to "" before the emptiness
                    // check.
                    String clientid = map.get(TXLMapKey.clientid) == null ? "" : String.valueOf(map.get(TXLMapKey.clientid));
                    Long tarId = Long.valueOf((int)map.get(TXLMapKey.ids));
                    if (TextUtils.isEmpty(clientid)){
                        ToaShow.popupToast(context,"该用户未在线");
                    }else {
                        // Fills the chat target from the row's map and the sender from SharePre's
                        // stored name and photo, with "" when these are missing.
                        GlobleUtil.ChatBean chatBean = new GlobleUtil.ChatBean();
                        chatBean.toId = String.valueOf(map.get(TXLMapKey.ids));
                        chatBean.toName = String.valueOf(map.get(TXLMapKey.names));
                        chatBean.toPhoto = String.valueOf(map.get(TXLMapKey.photos));
                        chatBean.fromName = SharePre.getString("name","");
                        chatBean.fromPhoto = SharePre.getString("photo","");
                        GlobleUtil.startChat(ActTXL.this,chatBean);
                    }
                }
            });

            iv_songli.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens ActGift with a title built from the row's name and the row id parsed
                    // through its string form.
                    ActGift.startContext(context,"送"+String.valueOf(map.get(TXLMapKey.names))+"礼物",0,Long.valueOf(String.valueOf(map.get
                            (TXLMapKey.ids))));
                }
            });
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
