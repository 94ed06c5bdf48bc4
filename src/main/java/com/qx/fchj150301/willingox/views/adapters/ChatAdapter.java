/*
 * Adapter for a chat message list that draws each message in one two-sided row layout. Messages
 * whose sender id matches the stored user id go on the right, and all others go on the left. Each
 * row shows an avatar, a time and one of text, image or voice content, chosen by the message type.
 * Two identity-keyed maps carry the send state of right-side messages. addSendEntity and send set
 * a state that getView turns into a spinner or a resend button. A successful resend records the
 * returned message id, so the indicator is hidden afterwards.
 */
package com.qx.fchj150301.willingox.views.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.chosephoto.scane.ImagePagerActivity;
import com.qx.fchj150301.willingox.entity.ChatEntity;
import com.qx.fchj150301.willingox.presenters.PresenterManager;
import com.qx.fchj150301.willingox.presenters.base.IActionChange;
import com.qx.fchj150301.willingox.presenters.presentrs.NetWorkPre;
import com.qx.fchj150301.willingox.providers.base.ParamsCode;
import com.qx.fchj150301.willingox.providers.base.StautsCode;
import com.qx.fchj150301.willingox.tools.ImageSetting;
import com.qx.fchj150301.willingox.tools.MediaPlayers;
import com.qx.fchj150301.willingox.tools.Stump;
import com.qx.fchj150301.willingox.tools.TextNum;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.emojo.Emjio;
import com.qx.fchj150301.willingox.ui.ChatItemImageView;
import com.qx.fchj150301.willingox.ui.PlayVoiceView;
import com.qx.fchj150301.willingox.ui.popuplist.PopupList;
import com.qx.fchj150301.willingox.ui.popuplist.PopupListAdapter;
import com.qx.fchj150301.willingox.views.ActInfoSimple;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天适配器
 */
public class ChatAdapter extends BaseAdapter {
    private Context context;
    private List<ChatEntity.ListChat> list;
    /**
     * One player shared by every row. Each voice tap points its onMPCallBack at the tapped row's
     * bubble, so the field always refers to the most recently tapped one.
     */
    private MediaPlayers mediaPlayers;

    /**
     * Holds the single copy entry shown in the popup menu of text messages. It is filled in the
     * constructor.
     */
    private List<String> popupMenuItemList = new ArrayList();

    /**
     * Send state per message object: 1 shows the spinner, 2 shows the resend button, and 0 or no
     * entry shows neither. Because keys are compared by identity, two messages with equal content
     * keep separate states. The state is found only when getView sees the same object that was
     * passed to addSendEntity or send.
     */
    private Map<ChatEntity.ListChat, Integer> isUp = new IdentityHashMap<>();

    /**
     * Messages whose resend succeeded, mapped to the msgid the server returned. Any entry here
     * hides both indicators, even though the entity's own msgid is still 0.
     */
    private Map<ChatEntity.ListChat, String> sentIds = new IdentityHashMap<>();

    public ChatAdapter(Context context, MediaPlayers mAudioClipPlayer) {
        list = new ArrayList<>();
        this.context = context;
        popupMenuItemList.add("复制");
        mediaPlayers = mAudioClipPlayer;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

    }

    /**
     * 获取列表数据
     */
    public void setList(List<ChatEntity.ListChat> list) {
        // Appends rather than replaces, so calling it twice with the same batch shows those
        // messages twice.
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void addEntity(ChatEntity.ListChat entity) {
        this.list.add(entity);
        notifyDataSetChanged();
    }
    /**
     * 添加发送数据
     */
    public void addSendEntity(ChatEntity.ListChat entity) {
        this.list.add(entity);

        // Outgoing messages start in state 1, so the row shows a spinner until send reports the
        // outcome.
        isUp.put(entity, 1);
        notifyDataSetChanged();
    }

    /**
     * Sets a message's send state (0 done, 1 sending, 2 failed) and redraws. The map entry is
     * overwritten, so the last call wins.
     */
    public void send(ChatEntity.ListChat entity, int up) {
        isUp.put(entity, up);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder tag;
        // Rows are recycled. Each branch below therefore sets the visibility of every view it uses
        // instead of relying on the inflated defaults.
        if (view == null) {
            view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.item_chat_left, null);
            tag = new ViewHolder(view);
            view.setTag(tag);
        } else {
            tag = (ViewHolder) view.getTag();
        }

        final ChatEntity.ListChat listChat = list.get(position);
        // The current user's id is read from the "info" preferences on every bind. With no stored
        // id it is 0, and then only messages whose sendid is 0 go on the right.
        long userid = context.getSharedPreferences("info", Context.MODE_APPEND).getLong(UrlPath.userid, 0);
        if (listChat.getSendid() == userid) {
            tag.ll_left.setVisibility(View.GONE);
            tag.ll_right.setVisibility(View.VISIBLE);

            //头像
            ImageLoader.getInstance().displayImage(listChat.getPhoto(), tag.headRight, ImageSetting.setRoundImage());
            //时间
            if (TextUtils.isEmpty(listChat.getStime())) {
                // INVISIBLE keeps the time view's space in the layout, unlike GONE, so rows with
                // and without a time keep the same shape.
                tag.tvTimeRight.setVisibility(View.INVISIBLE);
            } else {
                tag.tvTimeRight.setVisibility(View.VISIBLE);
            }
            tag.tvTimeRight.setText(listChat.getStime());
            //文本
            tag.tvTextRight.setVisibility(View.GONE);
            //图片
            tag.imageRight.setVisibility(View.GONE);
            //语音
            tag.voiceRight.setVisibility(View.GONE);

            // Type 0 is text, 1 is an image address and 2 is a voice address. Any other value
            // leaves all three content views hidden.
            switch (listChat.getMessagetype()) {
                case 0:
                    //文本
                    tag.tvTextRight.setVisibility(View.VISIBLE);
                    tag.tvTextRight.setText(Emjio.parseFaceByText(context, listChat.getContent()));
                    Stump.setText(tag.tvTextRight, context);
                     //复制
                    PopupList.getInstance(). initPopupList(context, tag.tvTextRight, popupMenuItemList, new PopupListAdapter.OnPopupListClickListener() {
                                @Override
                                public void onPopupListItemClick(View anchorView, int alternation, View contentView, int itemPosition) {
                                    // Copies the text read from the anchor view at click time, not
                                    // the raw content string of listChat.
                                    TextNum.copy(((TextView) anchorView).getText().toString(), context);
                                }
                            });
                    break;
                case 1:
                    //图片uri
                    tag.imageRight.setVisibility(View.VISIBLE);
                    tag.imageRight.setImgUrl(listChat.getContent());
                    tag.imageRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<String> paths = new ArrayList<String>();
                            paths.add(listChat.getContent());
                            // The viewer receives a one-element list, passed in both list
                            // arguments, and opens at index 0.
                            ImagePagerActivity.scanePicter(context, paths, paths, 0);
                        }
                    });
                    break;
                case 2:
                    //语音url
                    tag.voiceRight.setVisibility(View.VISIBLE);
                    tag.voiceRight.setOnPlayClike(new PlayVoiceView.onPlayClike() {
                        @Override
                        public void onPlayClike(boolean isPlay) {
                            // The shared player is reset first. Its callback is then aimed at this
                            // row's bubble before the content address is handed to downPlayVoice.
                            mediaPlayers.reInitView();

                            mediaPlayers.onMPCallBack = tag.voiceRight;
                            mediaPlayers.downPlayVoice(listChat.getContent());
                        }
                    });
                    break;
            }

            //发送状态
            Integer up = isUp.get(listChat);
            // Indicators appear only for unconfirmed messages, meaning msgid 0 and no entry in
            // sentIds. A message with a nonzero msgid never shows them, whatever its state.
            if (up != null && up == 1 && listChat.getMsgid() == 0 && !sentIds.containsKey(listChat)) {
                tag.proRight.setVisibility(View.VISIBLE);
                tag.ibRight.setVisibility(View.GONE);
            } else if (up != null && up == 2 && listChat.getMsgid() == 0 && !sentIds.containsKey(listChat)) {
                tag.proRight.setVisibility(View.GONE);
                tag.ibRight.setVisibility(View.VISIBLE);
                // The listener is attached again on each bind, so it resends the message currently
                // bound to this recycled row.
                tag.ibRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Resends with the message's own type, content and receiver, plus the
                        // stored user id and client id. The other side's client id is taken from
                        // the message's sclientid.
                        NetWorkPre presenter = new NetWorkPre();
                        presenter.actionEntity.paramsCode = ParamsCode.POST;
                        presenter.actionEntity.urlPath = UrlPath.sendChatMessageUriPath;
                        SharedPreferences sharedPreferences = context.getSharedPreferences("info", Context.MODE_PRIVATE);
                        presenter.actionEntity.paramMap.put(UrlPath.userid, sharedPreferences.getLong(UrlPath.userid, 0));
                        presenter.actionEntity.paramMap.put("clientid", sharedPreferences.getString(UrlPath.clientid, ""));
                        //别人客户端id
                        presenter.actionEntity.paramMap.put("dclientid", listChat.getSclientid());
                        //别人id
                        presenter.actionEntity.paramMap.put("toid", listChat.getToid());
                        //消息类型  0文本  1图片 2语音
                        presenter.actionEntity.paramMap.put("msgtype", listChat.getMessagetype());
                        //内容
                        presenter.actionEntity.paramMap.put("content", listChat.getContent());

                        PresenterManager.getInstance(). onAction(presenter, new IActionChange() {
                                    @Override
                                    public void onAction(StautsCode code, Object result) {
                                        // On a SUCCEED status the result is read as a map, and its
                                        // integer code decides. Code 0 records msgid and sets
                                        // state 0, which hides both indicators on redraw. Any
                                        // other code sets state 2, so the resend button stays.
                                        // Non-success statuses leave the state as it was.
                                        if (code == StautsCode.SUCCEED) {
                                            Map map = (Map) result;
                                            int code1 = (Integer) map.get("code");
                                            if (code1 == 0) {
                                                String msgid = String.valueOf(map.get("msgid"));
                                                sentIds.put(listChat, msgid);
                                                send(listChat, 0);
                                            } else {
                                                send(listChat, 2);
                                            }
                                        }
                                    }
                                });
                    }
                });
            } else {
                // Both indicators are cleared here so a recycled row does not keep them from a
                // previous message.
                tag.proRight.setVisibility(View.GONE);
                tag.ibRight.setVisibility(View.GONE);
            }

        } else {
            tag.ll_left.setVisibility(View.VISIBLE);
            tag.ll_right.setVisibility(View.GONE);

            //头像
            ImageLoader.getInstance().displayImage(listChat.getPhoto(), tag.headLeft, ImageSetting.setRoundImage());
            // Tapping a received message's avatar opens the sender's info screen with the sender's
            // name and id.
            tag.headLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActInfoSimple.start(context,listChat.getSendname(),listChat.getSendid());
                }
            });

            //时间
            if (TextUtils.isEmpty(listChat.getStime())) {
                tag.tvTimeLeft.setVisibility(View.INVISIBLE);
            } else {
                tag.tvTimeLeft.setVisibility(View.VISIBLE);
            }
            tag.tvTimeLeft.setText(listChat.getStime());
            //语音左
            tag.voiceLeft.setVisibility(View.GONE);
            //图片左
            tag.imageLeft.setVisibility(View.GONE);
            //文本左
            tag.tvTextLeft.setVisibility(View.GONE);
            // Same type switch as the right side. Received messages never touch the send
            // indicators.
            switch (listChat.getMessagetype()) {
                case 0:
                    //文本
                    tag.tvTextLeft.setVisibility(View.VISIBLE);
                    tag.tvTextLeft.setText(Emjio.parseFaceByText(context, listChat.getContent()));
                    Stump.setText(tag.tvTextLeft, context);
                    //复制
                    PopupList.getInstance(). initPopupList(context, tag.tvTextLeft, popupMenuItemList, new PopupListAdapter.OnPopupListClickListener() {
                                @Override
                                public void onPopupListItemClick(View anchorView, int alternation, View contentView, int itemPosition) {
                                    TextNum.copy(((TextView) anchorView).getText().toString(), context);
                                }
                            });
                    break;
                case 1:
                    //图片uri
                    tag.imageLeft.setVisibility(View.VISIBLE);
                    tag.imageLeft.setImgUrl(listChat.getContent());
                    tag.imageLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<String> paths = new ArrayList<String>();
                            paths.add(listChat.getContent());
                            ImagePagerActivity.scanePicter(context, paths, paths, 0);
                        }
                    });
                    break;
                case 2:
                    //语音url
                    tag.voiceLeft.setVisibility(View.VISIBLE);
                    tag.voiceLeft.setOnPlayClike(new PlayVoiceView.onPlayClike() {
                        @Override
                        public void onPlayClike(boolean isPlay) {
                            mediaPlayers.onMPCallBack = tag.voiceLeft;
                            mediaPlayers.reInitView();
                            mediaPlayers.downPlayVoice(listChat.getContent());
                        }
                    });
                    break;
            }
        }
        return view;
    }

    /**
     * Caches the view lookups for both halves of the row, because a recycled row can show either
     * side.
     */
    private class ViewHolder {
        ImageView headLeft, headRight;
        TextView headNameLeft, headNameRight;
        TextView tvTimeLeft, tvTimeRight;
        TextView tvTextLeft, tvTextRight;
        ChatItemImageView imageLeft, imageRight;
        PlayVoiceView voiceLeft, voiceRight;
        RelativeLayout ll_left, ll_right;
        ProgressBar proLeft, proRight;
        ImageButton ibLeft, ibRight;

        public ViewHolder(View v) {
            ll_left = (RelativeLayout) v.findViewById(R.id.ll_chat_left);
            ll_right = (RelativeLayout) v.findViewById(R.id.ll_chat_right);
            tvTimeLeft = (TextView) v.findViewById(R.id.tex_msgitem_time_left);
            tvTimeRight = (TextView) v.findViewById(R.id.tex_msgitem_time_right);
            headNameLeft = (TextView) v.findViewById(R.id.tex_msgitem_name_left);
            headNameRight = (TextView) v.findViewById(R.id.tex_msgitem_name_right);
            tvTextLeft = (TextView) v.findViewById(R.id.tex_msgitem_text_left);
            tvTextRight = (TextView) v.findViewById(R.id.tex_msgitem_text_right);
            headLeft = (ImageView) v.findViewById(R.id.img_msgitem_photo_left);
            headRight = (ImageView) v.findViewById(R.id.img_msgitem_photo_right);
            imageLeft = (ChatItemImageView) v.findViewById(R.id.img_msgitem_image_left);
            imageRight = (ChatItemImageView) v.findViewById(R.id.img_msgitem_image_right);
            voiceLeft = (PlayVoiceView) v.findViewById(R.id.mplaybubble_left);
            voiceRight = (PlayVoiceView) v.findViewById(R.id.mplaybubble_right);
            proLeft = (ProgressBar) v.findViewById(R.id.progress_left);
            proRight = (ProgressBar) v.findViewById(R.id.progress_right);
            ibLeft = (ImageButton) v.findViewById(R.id.btn_msgitem_resend_left);
            ibRight = (ImageButton) v.findViewById(R.id.btn_msgitem_resend_right);
        }
    }
}
