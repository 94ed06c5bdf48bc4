/*
 * Shows a paged list of circle posts that concern the current user, each row summing up the newest
 * like or reply on one post. start first checks that the intent's typid matches userid. If it does
 * not, a dialog offers to switch the stored identity from the local LoginEntity.ListBean table and
 * relaunch through ActWelcom. Otherwise pull-to-refresh is wired to getData, which fetches the
 * page in spage, drops posts with no activity, and replaces or appends rows that convert renders.
 * Tapping a row opens ActQZ2, and tapping an avatar opens ActInfoSimple for the person stored in
 * that avatar's tag.
 */
package com.qx.fchj150301.willingox.views.acts.jxt;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.LoginEntity;
import com.qx.fchj150301.willingox.entity.QuZiEntity;
import com.qx.fchj150301.willingox.tools.DataTimer;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.adapters.AdapterHelper;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.db.DbHelper;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.ui.AlertDialog;
import com.qx.fchj150301.willingox.ui.PullToRefreshLayout;
import com.qx.fchj150301.willingox.views.ActInfoSimple;
import com.qx.fchj150301.willingox.views.ActWelcom;
import com.qx.fchj150301.willingox.views.base.ActListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @name 和我相关的
 */


public class ActRelateMe extends ActListView<Object> {
    /**
     * Page number sent as sPage. Refresh resets it to 1, load-more increments it, and a failed
     * load-more in getData steps it back so the same page is asked for again.
     */
    private int spage = 1;

    @Override
    protected void start(Bundle savedInstanceState) {
        setText("圈子消息");
        // Defaults to userid, so an intent without typid always passes the identity check below.
        final long value = getIntent().getLongExtra("typid", userid);
        if (value != userid) {
            // On an identity mismatch the list is never set up: the user either switches identity
            // or leaves the screen.
            new AlertDialog(context).builder().setTitle("提示").setMsg("您查看的信息与当前身份不一致，是否切换身份")
                    .setPositiveButton("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Looks up the saved login record for the target id; when there is
                            // none, confirming does nothing more and the dialog's action ends
                            // here.
                            List<LoginEntity.ListBean> query = DbHelper.getInstance(context)
                                    .query(LoginEntity.ListBean.class, "userid=?", new String[]{String.valueOf(value)});
                            if (query != null && query.size() > 0) {
                                LoginEntity.ListBean listBean = query.get(0);
                                // Overwrites the stored session fields with the target account's
                                // values, so later SharePre reads such as userid in convert see
                                // the new identity.
                                SharedPreferences.Editor editor = SharePre.getEditor();
                                editor.putLong("userid", listBean.getUserid());
                                editor.putInt("shenfen", listBean.getUsertype());
                                editor.putString("name", listBean.getRealname());
                                editor.putInt("classid", listBean.getClassid());
                                editor.putString("photo", listBean.getPhoto());
                                editor.putInt("schoolId", listBean.getEcid());
                                editor.commit();


                                // Reuses the incoming intent, so its extras, typid included,
                                // travel to ActWelcom together with choseactivity naming this
                                // screen.
                                getIntent().setClass(context, ActWelcom.class);
                                getIntent().putExtra("choseactivity", "ActRelateMe");
                                startActivity(getIntent());
                            }
                        }
                    }).setNegativeButton("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitAct();
                }
            }).show();
            // Returns before the adapter and refresh listener exist, so nothing is loaded while
            // the dialog is open.
            return;
        }
        // Resets to 0 the integer stored under the user id's decimal string as key, before the
        // first load.
        SharePre.getEditor().putInt(String.valueOf(userid), 0).commit();
        setAdapter(R.layout.item_me_relate);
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
        // Goes through onRefresh, so the first load takes the same spage = 1 path as a manual
        // pull.
        pullLayout.autoRefresh();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        super.onItemClick(adapterView, view, i, l);
        // Only post items open a detail screen; any other kind of item is ignored after the base
        // class handles the click.
        if (adapterView.getAdapter().getItem(i) instanceof QuZiEntity.ListInfoBean) {
            QuZiEntity.ListInfoBean listInfoBean = ((QuZiEntity.ListInfoBean) adapterView.getAdapter().getItem(i));
            ActQZ2.start(context, "详情", listInfoBean, listInfoBean.getType());
        }
    }

    @Override
    protected void convert(AdapterHelper adapterHelper, Object _date) {
        // getData keeps only posts that have at least one like or reply, so at least one of the
        // two lists below holds an element.
        final QuZiEntity.ListInfoBean data = (QuZiEntity.ListInfoBean) _date;


        List<QuZiEntity.ListInfoBean.PhotoBean> filelist = data.getFilelist();
        boolean isselfpy = true;
        // With attachments, the text view is hidden and the first file's image is shown; with a
        // null or empty file list, the text is shown and the image hidden.
        if (filelist != null && data.getFilelist().size() != 0) {
            adapterHelper.setGone(R.id.tv_tiezi, true);
        } else {
            adapterHelper.setGone(R.id.tv_tiezi, false);
        }
        if (data.getFilelist() != null && data.getFilelist().size() != 0) {
            adapterHelper.setGone(R.id.iv_picter, false);
            adapterHelper.setImageUrl(R.id.iv_picter, data.getFilelist().get(0).getNewFileName());
        } else {
            adapterHelper.setGone(R.id.iv_picter, true);
        }
        adapterHelper.setText(R.id.tv_tiezi, data.getContent());
        // isselfpy stays true only when the post's sender is the stored user, and it chooses
        // between the two like wordings.
        if (data.getSendid() != SharePre.getLong("userid", 0)) {
            isselfpy = false;
        }
        // Three cases, each showing only the first list element: likes only, replies only, or
        // both, where the newer one is picked by time.
        if (data.getReplylist() == null || data.getReplylist().size() == 0) {
            if (data.getLikelist() != null && data.getLikelist().size() != 0) {
                final QuZiEntity.ListInfoBean.LikeListBean likeListBean = data.getLikelist().get(0);
                String username = likeListBean.getUserName();
                // When the liker is the stored user, the name is replaced by 您.
                if (likeListBean.getUserId() == SharePre.getLong("userid", 0)) {
                    username = "您";
                }
                if (isselfpy) {
                    adapterHelper.setText(R.id.tv_name, username + "赞了您");
                } else {
                    adapterHelper.setText(R.id.tv_name, username + "赞了" + data.getSendname());
                }

                adapterHelper.setImageRoundUrl(R.id.iv_head, likeListBean.getPhoto());
                adapterHelper.setText(R.id.tv_time, likeListBean.getStime());
                adapterHelper.setVisible(R.id.iv_zan);
                adapterHelper.setGone(R.id.tv_content);


                // The avatar tag carries name and id for the click listener at the end;
                // multiplying by 1L makes the boxed id a Long, which that listener's cast needs.
                Map<String, Object> map = new HashMap<>();
                map.put("name", likeListBean.getUserName());
                map.put("id", likeListBean.getUserId() * 1L);
                adapterHelper.setTag(R.id.iv_head, map);
            }
        } else if (data.getLikelist() == null || data.getLikelist().size() == 0) {
            if (data.getReplylist() != null && data.getReplylist().size() != 0) {
                final QuZiEntity.ListInfoBean.ReplyBean replyBean = data.getReplylist().get(0);
                String username = replyBean.getSendname();
                // The current id here comes from the private "info" preferences under the
                // UrlPath.userid key.
                if (replyBean.getSendid() == getSharedPreferences("info", MODE_PRIVATE).getLong(UrlPath.userid, 0L)) {
                    username = "您";
                }
                adapterHelper.setText(R.id.tv_name, username + "有新的评论");
                adapterHelper.setImageRoundUrl(R.id.iv_head, replyBean.getPhoto());
                adapterHelper.setText(R.id.tv_time, replyBean.getStime());
                adapterHelper.setText(R.id.tv_content, replyBean.getContent());
                adapterHelper.setGone(R.id.iv_zan);
                adapterHelper.setVisible(R.id.tv_content);


                Map<String, Object> map = new HashMap<>();
                map.put("name", data.getReplylist().get(0).getSendname());
                map.put("id", data.getReplylist().get(0).getSendid() * 1L);
                adapterHelper.setTag(R.id.iv_head, map);
            }
        } else if (data.getLikelist() != null && data.getLikelist().size() != 0 && data.getLikelist() != null && data.getLikelist().size() != 0) {
            final QuZiEntity.ListInfoBean.LikeListBean likeListBean = data.getLikelist().get(0);
            final QuZiEntity.ListInfoBean.ReplyBean replyBean = data.getReplylist().get(0);
            String zfr = "";

            // Both times are compared in the "yyyy-MM-dd HH:mm" format; when the comparison
            // returns true the like is shown, otherwise the reply.
            if (DataTimer.comperidTwoTime(likeListBean.getStime(), replyBean.getStime(), "yyyy-MM-dd HH:mm")) {
                zfr = likeListBean.getUserName();
                if (likeListBean.getUserId() == getSharedPreferences("info", MODE_PRIVATE).getLong(UrlPath.userid, 0L))
                    zfr = "您";

                if (isselfpy) {
                    adapterHelper.setText(R.id.tv_name, zfr + "赞了您");
                } else {
                    adapterHelper.setText(R.id.tv_name, zfr + "赞了" + data.getSendname());
                }

                adapterHelper.setImageRoundUrl(R.id.iv_head, likeListBean.getPhoto());
                adapterHelper.setText(R.id.tv_time, likeListBean.getStime());
                adapterHelper.setVisible(R.id.iv_zan);
                adapterHelper.setGone(R.id.tv_content);


                Map<String, Object> map = new HashMap<>();
                map.put("name", likeListBean.getUserName());
                map.put("id", likeListBean.getUserId() * 1L);
                adapterHelper.setTag(R.id.iv_head, map);
            } else {
                zfr = replyBean.getSendname();
                if (replyBean.getSendid() == getSharedPreferences("info", MODE_PRIVATE).getLong(UrlPath.userid, 0L)) {
                    zfr = "您";
                }
                adapterHelper.setText(R.id.tv_name, zfr + "有新的评论");
                adapterHelper.setImageRoundUrl(R.id.iv_head, replyBean.getPhoto());
                adapterHelper.setText(R.id.tv_time, replyBean.getStime());
                adapterHelper.setText(R.id.tv_content, replyBean.getContent());
                adapterHelper.setGone(R.id.iv_zan);
                adapterHelper.setVisible(R.id.tv_content);


                Map<String, Object> map = new HashMap<>();
                map.put("name", replyBean.getSendname());
                map.put("id", replyBean.getSendid() * 1L);
                adapterHelper.setTag(R.id.iv_head, map);
            }
        }


        // Set on every row, but it acts only when a branch above stored a tag map; a row without a
        // tag ignores the tap.
        adapterHelper.setOnClickListener(R.id.iv_head, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null) {
                    Map map = (Map) v.getTag();
                    ActInfoSimple.start(context, (String) map.get("name"), (Long) map.get("id"));
                }
            }
        });
    }


    /**
     * Requests the related posts for userid and the current page, parsed into QuZiEntity.
     */
    private void getData() {
        new NetUtils().setUrl(UrlPath.findUserRelatedUriPath).setAclass(QuZiEntity.class)
                .put("userid", userid).put("sPage", spage).getData(new NetworkResult() {
            @Override
            public void sucess(Object data) {
                QuZiEntity info = (QuZiEntity) data;
                List<QuZiEntity.ListInfoBean> info1 = info.getList();
                List<QuZiEntity.ListInfoBean> dates = new ArrayList<>();
                for (int i = 0; i < info1.size(); i++) {
                    QuZiEntity.ListInfoBean item = info1.get(i);
                    // Posts with neither replies nor likes have nothing to show and are skipped;
                    // for example a page of 5 posts with 2 inactive gives 3 rows.
                    if ((item.getReplylist() == null || item.getReplylist().size() == 0) && (item.getLikelist() == null || item.getLikelist().size() == 0))
                        continue;
                    dates.add(item);
                }
                // Page 1 replaces the whole list and ends the refresh, later pages append and end
                // the load-more; code 1 means rows arrived, 3 means the filtered page is empty,
                // even if the server sent posts that were all dropped.
                if (spage == 1) {
                    if (dates.size() == 0) {
                        pullLayout.refreshFinish(3);
                    } else {
                        pullLayout.refreshFinish(1);
                    }
                    adapter.replaceAll(dates);
                } else {
                    if (dates.size() == 0) {
                        pullLayout.loadmoreFinish(3);
                    } else {
                        pullLayout.loadmoreFinish(1);
                    }
                    adapter.addAll(dates);
                }
                // The empty-state view follows the adapter's total count, not the size of this
                // page.
                isHaveData(adapter.getCount() != 0);
            }

            @Override
            public void failed(Object msg) {
                ToaShow.popupToast(context, String.valueOf(msg));
                // Code 2 marks failure. A failed load-more steps spage back so the page is requested again.
                if (spage == 1) {
                    pullLayout.refreshFinish(2);
                } else {
                    spage--;
                    pullLayout.loadmoreFinish(2);
                }
                isHaveData(adapter.getCount() != 0);
            }
        });
    }
}
