/*
 * Shows a paged list of either the users the current account follows or the users who follow it,
 * switched by a radio group. Each row can follow or unfollow the user, open a chat, or open a
 * profile. onCreate first compares the "toidd" intent extra with the stored user id, and on a
 * mismatch it shows an identity-switch dialog and binds nothing else. Otherwise getData posts the
 * current page number spage to one of two endpoints chosen by isGz, and its callback fills the
 * shared list that FriendAdapter draws. Refresh, load-more and tab changes each reset or advance
 * spage before calling getData.
 */
package com.qx.fchj150301.willingox.views.acts.wode;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.GlobleUtil;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.FriendEntity;
import com.qx.fchj150301.willingox.entity.LoginEntity;
import com.qx.fchj150301.willingox.presenters.PresenterManager;
import com.qx.fchj150301.willingox.presenters.base.IActionChange;
import com.qx.fchj150301.willingox.presenters.presentrs.NetWorkPre;
import com.qx.fchj150301.willingox.providers.base.ParamsCode;
import com.qx.fchj150301.willingox.providers.base.StautsCode;
import com.qx.fchj150301.willingox.tools.ImageSetting;
import com.qx.fchj150301.willingox.tools.LogShow;
import com.qx.fchj150301.willingox.tools.RedNum;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.db.DbHelper;
import com.qx.fchj150301.willingox.ui.AlertDialog;
import com.qx.fchj150301.willingox.ui.PullToRefreshLayout;
import com.qx.fchj150301.willingox.views.ActInfoSimple;
import com.qx.fchj150301.willingox.views.ActWelcom;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ActNiu extends FBaseAct {
    /**
     * Rows drawn by FriendAdapter. A page-1 response clears it first, later pages append to it,
     * and a successful unfollow removes that user's entry.
     */
    private List<FriendEntity.ListBean> list=new ArrayList<>();
    /**
     * Followers followed from this screen while it is open, so that their follow button hides on
     * redraw without reloading the list.
     */
    private Set<FriendEntity.ListBean> followed=new HashSet<>();
    private ListView listView;
    /**
     * 1-based page number sent as sPage. It is reset to 1 on refresh or tab change, incremented on
     * load-more, and decremented back if a load-more fails.
     */
    private int spage=1;
    public FriendAdapter adapter;
    private ActNiu context;
    private PullToRefreshLayout pullLayout;
    public boolean isGz=true;//true为关注列表，false为粉丝列表
    /**
     * Badge on the tab. It is visible while the per-user counter "<userid>gz" is nonzero and is
     * cleared when the follower tab is chosen.
     */
    public View redGz;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_gz);
        context=this;
        // A missing stored id reads as 0. toidd falls back to that same id, so a launch without
        // the extra passes the check below.
        final long userid = getSharedPreferences("info", MODE_PRIVATE).getLong(UrlPath.userid, 0);
        final long toidd = getIntent().getLongExtra("toidd", userid);
        if (toidd!=userid){
            new AlertDialog(context).builder().setTitle("提示")
                    .setMsg("您查看的信息与当前身份不一致，是否切换身份")
                    .setPositiveButton("切换", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Looks the target id up among logins saved in the local database. If
                            // none is found, tapping the button does nothing.
                            List query = DbHelper.getInstance(context).query(LoginEntity.ListBean.class, "userid=?", new String[]{String.valueOf(toidd)});
                            if (query!=null&&query.size()>0){
                                LoginEntity.ListBean listBean = (LoginEntity.ListBean) query.get(0);
                                // Copies the saved login's id, type, name, class, photo and school
                                // into preferences through SharePre's editor, so later reads see
                                // the switched identity.
                                SharedPreferences.Editor editor = SharePre.getEditor();
                                editor.putLong("userid",listBean.getUserid());
                                editor.putInt("shenfen",listBean.getUsertype());
                                editor.putString("name", listBean.getRealname());
                                editor.putInt("classid",listBean.getClassid());
                                editor.putString("photo", listBean.getPhoto());
                                editor.putInt("schoolId", listBean.getEcid());
                                editor.commit();
                                // Reuses this screen's own intent, retargeted to ActWelcom, so its
                                // extras (including toidd) travel along with the "choseactivity"
                                // marker naming this screen.
                                getIntent().setClass(context, ActWelcom.class);
                                getIntent().putExtra("choseactivity", "ActNiu");
                                startActivity(getIntent());
                                LogShow.i("===chenggong");
                            }

                        }
                    })
                    .setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            exitAct();
                        }
                    })
                    .show();
            // Returns before any views are bound, so on this path the list, adapter and listeners
            // stay unset.
            return;
        }
        redGz=findViewById(R.id.tv_gz);
        // The counter key is the user id followed by "gz", e.g. user 42 reads "42gz".
        if (getSharedPreferences("info",MODE_PRIVATE).getInt(String.valueOf(getSharedPreferences("info",MODE_PRIVATE).getLong(UrlPath.userid,0))+"gz",0)!=0){
            redGz.setVisibility(View.VISIBLE);
        }else {
            redGz.setVisibility(View.GONE);
        }
        RadioGroup rgQz = (RadioGroup) findViewById(R.id.rg_qz);
        rgQz.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i){
                    case R.id.rb_left:
                        isGz = true;
                        break;
                    case R.id.rb_right:
                        // The follower tab also hides the badge, writes 0 back to the same
                        // "<userid>gz" key so it stays hidden on the next launch, then calls
                        // RedNum.getXTXX.
                        isGz = false;
                        redGz.setVisibility(View.GONE);
                        context.getSharedPreferences("info", MODE_PRIVATE).edit().putInt(String.valueOf(getSharedPreferences("info", MODE_PRIVATE).getLong(UrlPath.userid, 0)) + "gz", 0).commit();
                        RedNum.getXTXX();
                        break;
                }
                // Either tab restarts from page 1, so the callback clears the other tab's rows
                // before adding new ones.
                spage=1;
                getData();
            }
        });
        pullLayout = (PullToRefreshLayout) findViewById(R.id.pullLayout);
        listView = (ListView) findViewById(R.id.pullListView);
        adapter = new FriendAdapter();
        listView.setAdapter(adapter);
        pullLayout.autoRefresh();
        findViewById(R.id.pullRefresh).setVisibility(View.VISIBLE);
        findViewById(R.id.pullLoad).setVisibility(View.VISIBLE);
        pullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                spage = 1;
                getData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                spage++;
                getData();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is taken from the adapter, which indexes straight into list.
                FriendEntity.ListBean item = (FriendEntity.ListBean) parent.getAdapter().getItem(position);
                // A user with no client id gets only a toast. Otherwise a chat starts with the
                // row's id, name and photo and the stored name and photo of the sender.
                if (TextUtils.isEmpty(item.getClientid())){
                    ToaShow.popupToast(context,"该用户未在线");
                }else {
                    GlobleUtil.ChatBean chatBean = new GlobleUtil.ChatBean();
                    chatBean.toId=String.valueOf(item.getUserId());
                    chatBean.toName=String.valueOf(item.getUserName());
                    chatBean.toPhoto=String.valueOf(item.getPhoto());
                    chatBean.fromName=SharePre.getString("name","");
                    chatBean.fromPhoto=SharePre.getString("photo","");
                    GlobleUtil.startChat(ActNiu.this,chatBean);
                }

            }
        });
    }





    /**
     * Sends a POST with the stored user id and spage to the followed-users endpoint when isGz is
     * true, or to the followers endpoint otherwise, expecting a FriendEntity. The callback ends
     * the refresh or load-more indicator and updates list. For example, if a load-more for page 3
     * fails, it reports 2 and sets spage back to 2, so the next pull asks for page 3 again.
     */
    private void getData() {
        NetWorkPre netWorkPre = new NetWorkPre();
        if(isGz){
            netWorkPre.actionEntity.urlPath=UrlPath.getUserFriendUriPath;
        }else{
            netWorkPre.actionEntity.urlPath=UrlPath.getUserByFriendUriPath;
        }
        netWorkPre.actionEntity.paramsCode=ParamsCode.POST;
        netWorkPre.actionEntity.paramMap.put(UrlPath.userid,getSharedPreferences("info",MODE_PRIVATE).getLong(UrlPath.userid,0));
        netWorkPre.actionEntity.paramMap.put(UrlPath.sPage,spage);
        netWorkPre.actionEntity.aClass= FriendEntity.class;
        netWorkPre.actionEntity.show();
        PresenterManager.getInstance();
        PresenterManager.onAction(netWorkPre, new IActionChange() {
            @Override
            public void onAction(StautsCode stautsCode, Object o) {
                // The clear runs before the status is checked, so a failed page-1 request also
                // leaves the list empty.
                if(spage==1){
                    list.clear();
                }
                // 结束状态：1 有数据，2 失败，3 无更多数据
                if(stautsCode== StautsCode.SUCCEED){
                    FriendEntity info=(FriendEntity)o;
                    List<FriendEntity.ListBean> listData = info.getList();
                    // An empty or missing page reports "no more data" but still goes on to redraw.
                    if ((listData==null||listData.size()<=0)){
                        if(spage==1){
                            pullLayout.refreshFinish(3);
                        }else{
                            pullLayout.loadmoreFinish(3);
                        }
                    }else{
                        if(spage==1){
                            pullLayout.refreshFinish(1);
                        }else{
                            pullLayout.loadmoreFinish(1);
                        }
                    }
                    // A null page leaves the existing rows unchanged.
                    if (listData!=null){
                        list.addAll(listData);
                    }
                    adapter.notifyDataSetChanged();
                }else {
                    if(spage==1){
                        pullLayout.refreshFinish(2);
                    }else{
                        pullLayout.loadmoreFinish(2);
                        spage--;
                    }
                }
                // Passes whether any rows remain to FBaseAct's isHaveData after every response,
                // whether it succeeded or failed.
                isHaveData((list.size() == 0 ? false : true));
            }
        });
    }

    /**
     * Draws one row per list entry and keeps child views in a ViewHolder stored as the row's tag,
     * so recycled rows skip the findViewById calls.
     */
    private class FriendAdapter extends BaseAdapter {

        private LayoutInflater inflter;

        public FriendAdapter(){
            inflter = LayoutInflater.from(context.getApplicationContext());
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
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if(view==null){
                // Inflated without a parent; the holder is attached once here and reused whenever
                // this view is recycled.
                view=inflter.inflate(R.layout.item_friend, null);
                ViewHolder tag=new ViewHolder(view);
                view.setTag(tag);
            }
            final ViewHolder tag=(ViewHolder) view.getTag();
            final FriendEntity.ListBean bean = list.get(i);
            // User type 0, 1 and 3 get their own labels, and any other value, e.g. 2, is shown as
            // "其他".
            String usertype = bean.getUserType() == 0 ? "家长" : bean.getUserType() == 1 ? "教师" : bean.getUserType() == 3 ? "公共身份" : "其他";
            tag.tvName.setText(bean.getUserName()+"("+usertype+")");
            // Rows are recycled, so every branch sets the button's visibility explicitly. Every
            // followed user can be unfollowed; a follower gets a follow button only while
            // friendstate is 0 and it has not been followed from this screen.
            if(isGz){
                tag.tvCancel.setVisibility(View.VISIBLE);
                tag.tvCancel.setText("取消关注");
            }
            else {
                if(bean.getFriendstate()==0&&!followed.contains(bean)){
                    tag.tvCancel.setVisibility(View.VISIBLE);
                    tag.tvCancel.setText("关注");
                }else
                {
                    tag.tvCancel.setVisibility(View.GONE);
                }
            }
            // A new listener is set on every bind so that it captures this row's bean rather than
            // the one from a recycled row. State 0 is sent to unfollow on the follow tab, and
            // state 1 to follow on the follower tab.
            tag.tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NetWorkPre netWorkPre = new NetWorkPre();
                    netWorkPre.actionEntity.paramsCode=ParamsCode.POST;
                    netWorkPre.actionEntity.urlPath=UrlPath.setUserFriendUriPath;
                    netWorkPre.actionEntity.paramMap.put(UrlPath.userid,getSharedPreferences("info", MODE_PRIVATE).getLong(UrlPath.userid,0));
                    netWorkPre.actionEntity.paramMap.put("friendid",bean.getUserId());
                    if(isGz)
                        netWorkPre.actionEntity.paramMap.put("state",0);
                    else
                        netWorkPre.actionEntity.paramMap.put("state",1);
                    netWorkPre.actionEntity.show();
                    PresenterManager.getInstance();
                    PresenterManager.onAction(netWorkPre, new IActionChange() {
                        @Override
                        public void onAction(StautsCode stautsCode, Object o) {
                            // Only a success changes anything, and a failure shows nothing. An
                            // unfollow drops the bean from list; a follow records it in followed
                            // so the button hides on redraw.
                            if(stautsCode==StautsCode.SUCCEED){
                                if(isGz){
                                    ToaShow.popupToast(context, "您已取消关注");
                                    list.remove(bean);
                                    notifyDataSetChanged();
                                }
                                else{
                                    ToaShow.popupToast(context, "已关注");
                                    followed.add(bean);
                                    notifyDataSetChanged();
                                }
                            }
                        }
                    });
                }
            });
            // Avatar loaded as a round image; tapping it opens that user's profile.
            ImageLoader.getInstance().displayImage(bean.getPhoto(), tag.ivHead, ImageSetting.setRoundImage());
            tag.ivHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActInfoSimple.start(context, bean.getUserName(), bean.getUserId());
                }
            });
            // 0 男，1 女
            if (bean.getSex()==0){
                tag.ivSex.setVisibility(View.VISIBLE);
                tag.ivSex.setImageResource(R.drawable.zs_sex_man);
            }else if (bean.getSex()==1){
                tag.ivSex.setVisibility(View.VISIBLE);
                tag.ivSex.setImageResource(R.drawable.zs_sex_woman);
            }else {
                tag.ivSex.setVisibility(View.GONE);
            }

            return view;
        }

        /**
         * Child views of one row, found once when the row is inflated.
         */
        private class ViewHolder {
            TextView tvName;
            ImageView ivHead;
            TextView tvCancel;
            ImageView ivSex;
            public ViewHolder(View view) {
                tvName=(TextView) view.findViewById(R.id.tv_name);
                ivHead=(ImageView) view.findViewById(R.id.iv_head);
                ivSex=(ImageView) view.findViewById(R.id.iv_sex);
                tvCancel=(TextView) view.findViewById(R.id.tv_cancel);
            }
        }
    }
}
