/*
 * Shows a paged feed of posts from the server inside a pull-to-refresh list and lets the user open
 * images, play voice clips, comment on posts and delete them. A header pull resets page to 1 and
 * replaces msgList, and a footer pull requests the next page and appends to it. msgList is the one
 * backing list: the inner adapter reads it by position, and the delete and comment callbacks edit
 * it in place before notifying the adapter. A header refresh is started when the fragment becomes
 * visible and on resume while it is visible. One shared MediaPlayers plays every row's voice clip
 * and is released in onDestroy.
 */
package com.qx.fchj150301.willingox.act.jxt.dynamic.space;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.BaseFgmt;
import com.qx.fchj150301.willingox.act.jxt.WActImageBrowse;
import com.qx.fchj150301.willingox.act.jxt.navfun.WActSendMsg;
import com.qx.fchj150301.willingox.adapter.CommentListAdp;
import com.qx.fchj150301.willingox.adapter.ImgListAdp;
import com.qx.fchj150301.willingox.customview.HorizontalListView;
import com.qx.fchj150301.willingox.customview.NoScrollListView;
import com.qx.fchj150301.willingox.customview.PullToRefreshView;
import com.qx.fchj150301.willingox.customview.RoundImageView;
import com.qx.fchj150301.willingox.customview.chatview.PlayVoiceView;
import com.qx.fchj150301.willingox.entity.ImageData;
import com.qx.fchj150301.willingox.entity.MsgData;
import com.qx.fchj150301.willingox.network.NetWorkHelper;
import com.qx.fchj150301.willingox.network.NetsHelper;
import com.qx.fchj150301.willingox.tools.MediaPlayers;

import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态列表
 */
public class WFgmtDynamic extends BaseFgmt implements PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
    private Button btn_left;
    private TextView tv_title;
    private Button btn_right;
    private ListView listView;
    private PullToRefreshView mPullToRefreshView;
    /**
     * Page number sent as sPage, starting at 1. A header refresh resets it to 1 and a footer
     * refresh adds one. Each request keeps the page it sent, and its callbacks use that to pick
     * which indicator to close and whether to replace or append the list.
     */
    private int page;
    /**
     * Each time it is notified, the adapter below re-reads msgList directly by position.
     */
    private MsgListAdp msgAdp;//动态列表Adp
    private LinkedList<MsgData> msgList;
    /**
     * One player shared by every row; starting a clip in one row re-targets it to that row's
     * bubble.
     */
    private MediaPlayers mediaPlayer;
    /**
     * Last visibility hint received, so onResume only refreshes while the fragment is the visible
     * page.
     */
    private boolean isdisPlay=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.act_gmsg_list, null);
        initView(v);
        return v;
    }

    @Override
    public void onDestroy() {
        // mediaPlayer is only created in initView, so it is null if the view was never built.
        if (mediaPlayer != null) {
            mediaPlayer.stopPlay();
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isdisPlay=isVisibleToUser;
        // The hint can arrive before onCreateView, when the pull view does not exist yet; the null
        // check skips the refresh then.
        if (isVisibleToUser && mPullToRefreshView != null) {
            mPullToRefreshView.headerRefreshing();
        }
    }

    @Override
    public void onResume() {
        // Refreshes only when the last visibility hint was true, so a resumed but hidden page
        // sends no request.
        if (mPullToRefreshView != null && isdisPlay) {
            mPullToRefreshView.headerRefreshing();
        }
        super.onResume();
    }

    private void initView(View v) {
        // Starting at 1 makes the first load below replace the list and close the header
        // indicator.
        page = 1;
        mediaPlayer = new MediaPlayers();
        btn_left = (Button) v.findViewById(R.id.title_btn_left);
        btn_left.setVisibility(View.VISIBLE);
        btn_left.setOnClickListener(ocl);
        btn_right = (Button) v.findViewById(R.id.title_btn_right);
        tv_title = (TextView) v.findViewById(R.id.title_tv_text);
        tv_title.setText("动态");
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setOnClickListener(ocl);
        btn_right.setBackgroundResource(R.drawable.btn_hd_fb);
        listView = (ListView) v.findViewById(R.id.gmsg_listview);
        mPullToRefreshView = (PullToRefreshView) v.findViewById(R.id.msg_pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        msgList = new LinkedList<MsgData>();
        msgAdp = new MsgListAdp(getActivity());
        listView.setAdapter(msgAdp);
        // Runs as a page-1 load without any pull, so it closes the header indicator even though
        // none was opened.
        getDynLog();//获取动态数据
    }

    private View.OnClickListener ocl = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.title_btn_left:
                    exitAct();
                    break;
                case R.id.title_btn_right:
                    // Opens the compose screen, passing the jumpCode and title extras it reads.
                    Intent intent = new Intent(getActivity(), WActSendMsg.class);
                    intent.putExtra("jumpCode", 7);
                    intent.putExtra("title", "发布活动");
                    startActAnim(intent);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // Advances before the request; a failed request steps it back.
        page++;
        getDynLog();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // Header pulls always restart from page 1, whatever page the footer reached.
        page = 1;
        getDynLog();
    }

    /**
     * Steps page back only for a failed footer page (reqPage above 1), and only if no later pull
     * has moved page since. Example: page 3 fails while page is still 3, so page becomes 2 and the
     * next footer pull retries 3. If a header pull set page to 1 in the meantime, 3 != 1 and page
     * stays 1.
     */
    private void undoPage(int reqPage) {
        if (reqPage > 1 && page == reqPage) {
            page--;
        }
    }

    /**
     * 获取动态数据
     */
    public void getDynLog() {
        // Without a connection a toast is shown, the pull indicator is closed and no request is
        // sent.
        if (!NetsHelper.checkConnection(getActivity())) {
            Toast.makeText(getActivity(), "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
            // No request was sent, so the current page itself decides which indicator to close.
            if (page == 1) {
                mPullToRefreshView.onHeaderRefreshComplete();
            } else {
                mPullToRefreshView.onFooterRefreshComplete();
            }
            // With page 1 this changes nothing; with a footer page the increment from
            // onFooterRefresh is undone.
            undoPage(page);
        } else {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("userid", WillingOXApp.userData.userid));
            params.add(new BasicNameValuePair("type", "0"));
            params.add(new BasicNameValuePair("sPage", page + ""));
            // Captured because page can change before the callback fires; the callbacks go by the
            // page this request actually sent.
            final int reqPage = page;
            new NetWorkHelper(WillingOXApp.URL + "mobileAp/getZoneLogList.shtml", params, new NetWorkHelper.NetCallBack() {

                @Override
                public void onResponseSucceed(Header[] headers, String response) {
                    // The indicator is closed before parsing, so a malformed response cannot leave
                    // it spinning.
                    if (reqPage == 1) {
                        mPullToRefreshView.onHeaderRefreshComplete();
                    } else {
                        mPullToRefreshView.onFooterRefreshComplete();
                    }
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        int resultcode = jsonObj.getInt("resultcode");
                        // A non-zero resultcode is a server-side failure: the page step is undone
                        // and the code is mapped to a message.
                        if (resultcode != 0) {
                            undoPage(reqPage);
                            Toast.makeText(getActivity(), NetWorkHelper.errorMsg(resultcode), Toast.LENGTH_SHORT).show();
                        } else {
                            JSONArray ja = jsonObj.getJSONArray("list");
                            // An empty list only shows a toast and leaves msgList as it was, for
                            // page 1 as well as later pages; page is not stepped back here.
                            if (ja.length() == 0) {
                                Toast.makeText(getActivity(), "没有数据了~!", Toast.LENGTH_SHORT).show();
                            } else {
                                // Clearing only for page 1 is what makes a header refresh replace
                                // the rows and a footer refresh append.
                                if (reqPage == 1) {
                                    msgList.clear();
                                }
                                ArrayList<MsgData> mList = new NetsHelper().jsonToDynGMsgData(ja);
                                msgList.addAll(mList);
                                msgAdp.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed body or missing key is only logged; the list stays as it was
                        // and the indicator is already closed.
                        e.printStackTrace();
                    }

                }

                @Override
                public void onResponseFailed(String response) {
                    if (reqPage == 1) {
                        mPullToRefreshView.onHeaderRefreshComplete();
                    } else {
                        mPullToRefreshView.onFooterRefreshComplete();
                    }
                    // Transport failures undo the page step the same way a non-zero resultcode
                    // does.
                    undoPage(reqPage);
                    Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 删除动态
     *
     * @param logid
     */
    private void delDynLog(final String logid, final int pos) {
        // Without a connection nothing is sent and the list is untouched.
        if(!NetsHelper.checkConnection(getActivity())){
            Toast.makeText(getActivity(), "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
        }else{
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userid", WillingOXApp.userData.userid));
        params.add(new BasicNameValuePair("logid", logid));
        // Both callbacks dismiss progressDialog, so the waiting dialog opened here closes on
        // success and on failure.
        waitingDialong(getActivity(), "正在删除活动...");
        new NetWorkHelper(WillingOXApp.URL + "mobileAp/delZoneLog.shtml", params, new NetWorkHelper.NetCallBack() {

            @Override
            public void onResponseSucceed(Header[] headers, String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    int resultcode = jsonObj.getInt("resultcode");
                    if (resultcode != 0) {
                        Toast.makeText(getActivity(), NetWorkHelper.errorMsg(resultcode), Toast.LENGTH_SHORT).show();
                    } else {
                        // The entry is looked up by logid, since the list may have changed
                        // since the tap. The local removal updates the list at once, and the
                        // header refresh then reloads page 1 from the server.
                        for (MsgData m : msgList) {
                            if (logid.equals(m.msgID)) {
                                // Removing through the list while iterating it is only allowed
                                // because the loop breaks straight after; going on would fail with
                                // a ConcurrentModificationException.
                                msgList.remove(m);
                                break;
                            }
                        }
                        msgAdp.notifyDataSetChanged();
                        // Asks the pull view to start a header refresh, which reloads page 1.
                        mPullToRefreshView.headerRefreshing();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseFailed(String response) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT).show();
            }
        });
        }
    }

    /**
     * 添加评论
     *
     * @param logid
     * @param comment 评论内容
     * @param position
     */
    private void addComments(final String logid, String comment, final int position) {
        // Without a connection nothing is sent; the caller has already cleared and hidden the
        // editor by then.
        if(!NetsHelper.checkConnection(getActivity())){
            Toast.makeText(getActivity(), "无网络,请检查网络是否打开!", Toast.LENGTH_SHORT).show();
        }else{
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("userid", WillingOXApp.userData.userid));
        params.add(new BasicNameValuePair("logid", logid));
        params.add(new BasicNameValuePair("replycontent", comment));
        waitingDialong(getActivity(), "正在发送评论...");
        new NetWorkHelper(WillingOXApp.URL + "mobileAp/addZoneLogReply.shtml", params, new NetWorkHelper.NetCallBack() {

            @Override
            public void onResponseSucceed(Header[] headers, String response) {
                progressDialog.dismiss();
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    int resultcode = jsonObj.getInt("resultcode");
                    if (resultcode != 0) {
                        Toast.makeText(getActivity(), NetWorkHelper.errorMsg(resultcode), Toast.LENGTH_SHORT).show();
                    } else {
                        // The server answers with the post's full reply list, which replaces
                        // commentList instead of being appended to it.
                        JSONArray ja = jsonObj.getJSONArray("replylist");
                        if (ja.length() == 0) {
                            Toast.makeText(getActivity(), "没有数据~!", Toast.LENGTH_SHORT).show();
                        } else {
                            // The entry is looked up by logid, since the list may have changed
                            // since Send was tapped.
                            for (MsgData m : msgList) {
                                if (logid.equals(m.msgID)) {
                                    // If the post is no longer in msgList, the new replies are
                                    // dropped and only the adapter is notified.
                                    m.commentList = new NetsHelper().jsonToDynGCommentsData(ja);
                                    break;
                                }
                            }
                            msgAdp.notifyDataSetChanged();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseFailed(String response) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), response, Toast.LENGTH_SHORT).show();
            }
        });
        }
    }

    /**
     * The confirmation dialog currently held; null when none is open, so the next tap builds a
     * fresh one for its own row.
     */
    private AlertDialog mConformDelDialog = null;

    /**
     * 显示确认删除dialog
     */
    private void showConformDialog(final String logid, final int pos) {
        // A dialog is built only when none is held. Each built dialog keeps the logid and pos it
        // was created with, and both buttons or a cancel drop it so the next row gets its own.
        if (mConformDelDialog == null) {
            mConformDelDialog = new AlertDialog.Builder(getActivity()).setTitle("确认删除？")
                    .setMessage("确认删除之后将从动态中删除！")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() { // 设置确定按钮
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 对话框绑定了本条动态,用完即丢弃
                                    mConformDelDialog = null;
                                    delDynLog(logid, pos);
                                }
                            }
                    ).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) { // 设置取消按钮
                            // Dismisses the dialog explicitly and drops the reference so the next
                            // delete tap builds a new dialog for its row.
                            mConformDelDialog.dismiss();
                            mConformDelDialog = null;
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mConformDelDialog = null;
                        }
                    }).show();

        } else {
            // Reached only while the held dialog has not been closed by a button or cancel; it
            // reshows that dialog with the logid it was built with.
            mConformDelDialog.show();
        }
    }

    /**
     * Reads msgList by position on every call, so changes to the list show after
     * notifyDataSetChanged.
     */
    private class MsgListAdp extends BaseAdapter {
        private LayoutInflater layoutInflator;
        private Context context;

        /**
         * constructor方法
         *
         * @param context
         */
        public MsgListAdp(Context context) {
            layoutInflator = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            return msgList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(final int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Final copy of the row position for the click listeners created below.
            final int pos = position;
            // New views get their ViewHold stored as the tag; recycled views reuse theirs, so
            // findViewById runs once per inflated row.
            if (convertView == null) {
                ViewHold vh = new ViewHold();
                convertView = layoutInflator.inflate(R.layout.fgmt_bjkj_list_item, null);
                vh.hListView = (HorizontalListView) convertView.findViewById(R.id.gmsg_item_imglay);
                vh.playBubble = (PlayVoiceView) convertView.findViewById(R.id.gmsg_item_mplaybubble);
                vh.title = (TextView) convertView.findViewById(R.id.gmsg_item_title);
                vh.content = (TextView) convertView.findViewById(R.id.gmsg_item_content);
                vh.sender = (TextView) convertView.findViewById(R.id.gmsg_itemsender);
                vh.btn_commetn = (Button) convertView.findViewById(R.id.dyn_btn_comment);
                vh.date = (TextView) convertView.findViewById(R.id.gmsg_item_date);
                vh.comments = (NoScrollListView) convertView.findViewById(R.id.comment_listview);
                vh.avatar = (RoundImageView) convertView.findViewById(R.id.gmsg_item_headimg);
                vh.btn_del = (Button) convertView.findViewById(R.id.log_btn_del);
                vh.btn_openComment = (Button) convertView.findViewById(R.id.dyn_btn_opencomment);
                vh.rlEdCommetn = (RelativeLayout) convertView.findViewById(R.id.rl_edcomment);
                vh.ed_Comment = (EditText) convertView.findViewById(R.id.send_et_content);
                vh.btn_Send = (Button) convertView.findViewById(R.id.send_btn_send);
                convertView.setTag(vh);
            }
            final ViewHold vh = (ViewHold) convertView.getTag();
            vh.avatar.isCircle = 2;
            ImageLoader.getInstance().displayImage(msgList.get(position).userAvatar, vh.avatar, WillingOXApp.options);
            vh.title.setText(msgList.get(position).msgTitle);
            vh.content.setText(msgList.get(position).msgContent);
            final ArrayList<ImageData> img = msgList.get(position).imgListUrl;
            // The image strip is shown only for a non-empty list, and each bind gives it a new
            // adapter for that row's images.
            if (img != null && img.size() > 0) {
                vh.hListView.setVisibility(View.VISIBLE);
                ImgListAdp imgadp = new ImgListAdp(context, img, 1);
                vh.hListView.setAdapter(imgadp);
                vh.hListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent = new Intent(getActivity(), WActImageBrowse.class);
                        // This position is the tapped image within the strip, not the row, and it
                        // tells the browser which image to open first.
                        intent.putExtra("page", position);
                        intent.putParcelableArrayListExtra("imglist", img);
                        startActAnim(intent);
                    }
                });
            } else {
                vh.hListView.setVisibility(View.GONE);
            }
            String url = msgList.get(position).voiceUrl;
            // The bubble is shown only for a non-null, non-empty URL; otherwise it is hidden so a
            // recycled row loses the clip.
            if (url != null && !"".equals(url)) {
                vh.playBubble.setVisibility(View.VISIBLE);
                // A missing voiceTime shows as empty text.
                vh.playBubble.textTime.setText(msgList.get(pos).voiceTime == null ? "" : msgList.get(pos).voiceTime);
                vh.playBubble.setOnPlayClike(new PlayVoiceView.onPlayClike() {
                    @Override
                    public void onPlayClike(boolean isplay) {
                        // Because the player is shared, it is reset before its callback moves to
                        // this row's bubble.
                        mediaPlayer.reInitView();
                        mediaPlayer.onMPCallBack = vh.playBubble;
                        mediaPlayer.downPlayVoice(msgList.get(pos).voiceUrl);
                        // Copies the player's playTime into the entry as it is right after
                        // downPlayVoice, so later binds show that length.
                        msgList.get(pos).voiceTime = mediaPlayer.playTime;

                    }
                });
            } else {
                vh.playBubble.setVisibility(View.GONE);
            }
            vh.sender.setText(msgList.get(position).sender);
            vh.date.setText(msgList.get(position).Date);
            // commentList must be non-null, since its size is read for the button label right
            // after.
            CommentListAdp cladp = new CommentListAdp(context, msgList.get(pos).commentList);
            vh.comments.setAdapter(cladp);
            // Every bind collapses the comments and the editor, because a recycled view may still
            // show another row's open state.
            vh.comments.setVisibility(View.GONE);
            vh.rlEdCommetn.setVisibility(View.GONE);
            vh.btn_openComment.setText("展开评论(" + msgList.get(pos).commentList.size() + ")");
            vh.btn_openComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label is rebuilt from commentList on each toggle, so a count changed by
                    // a new comment shows at the next tap.
                    if (vh.comments.isShown()) {
                        vh.comments.setVisibility(View.GONE);
                        vh.btn_openComment.setText("展开评论(" + msgList.get(pos).commentList.size() + ")");
                    } else {
                        vh.comments.setVisibility(View.VISIBLE);
                        vh.btn_openComment.setText("隐藏评论(" + msgList.get(pos).commentList.size() + ")");
                    }
                }
            });
            vh.btn_commetn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!vh.rlEdCommetn.isShown()) {
                        vh.rlEdCommetn.setVisibility(View.VISIBLE);
                    } else {
                        vh.rlEdCommetn.setVisibility(View.GONE);
                    }

                }
            });
            vh.btn_Send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String comment = vh.ed_Comment.getText().toString();
                    // Only an empty string is rejected; text made only of spaces is sent.
                    if("".equals(comment)){
                        Toast.makeText(getActivity(), "评论不能为空", Toast.LENGTH_SHORT).show();
                    }else{
                        // The editor is cleared and hidden at once, before the server answers, so
                        // a failed send loses the typed text.
                        addComments(msgList.get(pos).msgID, comment, pos);
                        vh.ed_Comment.setText("");
                        vh.rlEdCommetn.setVisibility(View.GONE);
                    }
                }
            });
            vh.btn_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes this row's msgID; the delete itself waits for the dialog's confirm
                    // button.
                    showConformDialog(msgList.get(pos).msgID,pos);
                }
            });
            return convertView;
        }

        /**
         * Holds one row's views so binding can reach them without new lookups.
         */
        class ViewHold {
            HorizontalListView hListView;
            PlayVoiceView playBubble;
            TextView title, content, sender, date;
            NoScrollListView comments;
            RoundImageView avatar;
            Button btn_del, btn_openComment,btn_commetn;
            RelativeLayout rlEdCommetn;
            EditText ed_Comment;
            Button btn_Send;
        }
    }
}
