package com.qx.fchj150301.willingox;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.qx.fchj150301.willingox.entity.ChatEntity;
import com.qx.fchj150301.willingox.entity.ChatInfoEntity;
import com.qx.fchj150301.willingox.entity.FucationEntity;
import com.qx.fchj150301.willingox.entity.LoginEntity;
import com.qx.fchj150301.willingox.entity.PushMsgData;
import com.qx.fchj150301.willingox.entity.ShenFenEntity;
import com.qx.fchj150301.willingox.entity.TXLMapKey;
import com.qx.fchj150301.willingox.presenters.PresenterManager;
import com.qx.fchj150301.willingox.presenters.base.IActionChange;
import com.qx.fchj150301.willingox.presenters.presentrs.NetWorkPre;
import com.qx.fchj150301.willingox.providers.base.ParamsCode;
import com.qx.fchj150301.willingox.providers.base.StautsCode;
import com.qx.fchj150301.willingox.tools.LogShow;
import com.qx.fchj150301.willingox.tools.RedNum;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.ToaShow;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.code.NetworkResult;
import com.qx.fchj150301.willingox.tools.tool.code.RequestCode;
import com.qx.fchj150301.willingox.tools.tool.db.DbHelper;
import com.qx.fchj150301.willingox.tools.tool.net.NetUtils;
import com.qx.fchj150301.willingox.utils.crashinfo.AppManager;
import com.qx.fchj150301.willingox.views.ActLogIn;
import com.qx.fchj150301.willingox.views.MainAct;
import com.qx.fchj150301.willingox.views.WebAct;
import com.qx.fchj150301.willingox.views.acts.ActChat;
import com.qx.fchj150301.willingox.views.acts.ActMyGift;
import com.qx.fchj150301.willingox.views.acts.jxt.ActZFXX;
import com.qx.fchj150301.willingox.views.acts.wode.ActNiu;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 个推推送消息处理类
 */

public class AppPushHandler {

    private final static String TAG = "PushMsgReceiver";

    public static AppPushHandler appPushHandler;

    public static AppPushHandler getAppPushHandler() {

        // The instance is created on first call and reused afterwards.
        if (appPushHandler == null) {
            appPushHandler = new AppPushHandler();
        }

        return appPushHandler;
    }

    public static NotificationManager manager;

    public static NotificationManager getNotification(Context context) {
        // The manager is taken from the first context passed in and cached for all later calls.
        if (manager == null) {
            manager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        }
        return manager;
    }

    public int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            // This returns 0 when the package lookup fails.
            versionCode = context.getApplicationContext().getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    /**
     * 绑定设备clientid
     *
     * @param context
     * @param clientId
     */
    public void bindAppPush(final Context context, String clientId) {
        // The clientid is stored before the request, so it is kept even if binding fails.
        SharePre.getEditor().putString(SharePre.clientid, clientId).commit();
        // devicetype 1 is sent with the login mobile, the password and the installed version code.
        new NetUtils().setUrl(UrlPath.bindAppPushUriPath).put("mobile", SharePre.getString("mobile", "")).put("pwd", SharePre.getString("pwd", "")).put("clientid", clientId).put("devicetype", 1).put("version", getVersionCode(context)).getData(new NetworkResult() {
            @Override
            public void sucess(Object object) {
                LogShow.e("绑定app==sucess==" + object.toString());
            }

            @Override
            public void failed(Object stirng) {
                LogShow.e("绑定app==failed==" + stirng.toString());
            }
        }).show();
    }

    /**
     * 设置应用标签
     * 按当前手机号下各账号的 ecid 和 usertype 生成标签
     *
     * @param context
     */
    public void setTag(Context context) {

        List<LoginEntity.ListBean> lists = DbHelper.getInstance(context).query(LoginEntity.ListBean.class, "phone=?", new String[]{SharePre.getString("mobile", "")});
        List<Tag> tagList = new ArrayList<Tag>();

        LoginEntity.ListBean objBean = null;

        // A tag is added only when ecid or usertype differs from the previous row, so only
        // consecutive repeats are dropped. For example, ecids 5, 7, 5 give tag_ecid_5, tag_ecid_7,
        // tag_ecid_5. The first row always adds both kinds of tag. Any usertype other than 0
        // becomes tag_usertype_1. With no rows, an empty array is sent.
        for (int i = 0, n = lists.size(); i < n; i++) {

            LoginEntity.ListBean bean = lists.get(i);

            if (objBean != null) {

                if (objBean.getEcid() != bean.getEcid()) {

                    Tag tag = new Tag();
                    tag.setName("tag_ecid_" + bean.getEcid());

                    tagList.add(tag);
                }
                if (bean.getUsertype() != objBean.getUsertype()) {

                    if (bean.getUsertype() == 0) {

                        Tag tag = new Tag();
                        tag.setName("tag_usertype_0");

                        tagList.add(tag);
                    } else {

                        Tag tag = new Tag();
                        tag.setName("tag_usertype_1");

                        tagList.add(tag);
                    }
                }
            } else {

                Tag tag = new Tag();
                tag.setName("tag_ecid_" + bean.getEcid());

                tagList.add(tag);

                if (bean.getUsertype() == 0) {

                    Tag tag0 = new Tag();
                    tag0.setName("tag_usertype_0");

                    tagList.add(tag0);
                } else {

                    Tag tag1 = new Tag();
                    tag1.setName("tag_usertype_1");

                    tagList.add(tag1);
                }
            }

            objBean = bean;
        }

        Tag[] tags = new Tag[tagList.size()];
        tagList.toArray(tags);

        // Tags go through the current activity as context, so an activity must be open. The third
        // argument is a serial string built from the current time in milliseconds.
        int result = PushManager.getInstance().setTag(AppManager.getAppManager().currentActivity(), tags, System.currentTimeMillis() + "");
        LogShow.e("设置标签" + result);
    }


    /**
     * 解析返回消息
     *
     * @param context
     * @param maps
     */
    public void jsonToMsg(Context context, Map<String, Object> maps) {
        Log.d("jsonToMsg", "+++++++++===jsonToMsg====111=" + maps);
        PushMsgData pushMsgData = new PushMsgData();


        SharedPreferences sharedPreferences = context.getSharedPreferences("info", 0);
        // The long is turned into text, which is never empty. The check below therefore always
        // passes, even when no userid is stored and the value reads "0".
        String ssuserid = String.valueOf(sharedPreferences.getLong("userid", 0));

        if (ssuserid != null && !"".equals(ssuserid.trim())) {

            pushMsgData.action = "com.f150301d.willingox.act.MESSAGE_ACTION";//消息动作
            Integer toId = (Integer) maps.get("toid");
            Integer msgType = ((Integer) maps.get("msgtype"));
            Integer toType = ((Integer) maps.get("totype"));

            // The switch unboxes msgtype, so every message must carry an Integer "msgtype". A
            // missing key throws here. toid and totype are also unboxed when passed to
            // showNotification.
            switch (msgType) {
                //系统消息
                case 100:
                    showSystem(context, "您有新的系统消息");
                    break;
                // Every notification case passes id 99 plus its own function id. The function id
                // keys the red-dot counter for that function. Case 25 uses 1024 and case 26 uses
                // 26.
                case 1:
                    showNotification(context, toId, (String) maps.get("title"), "通知", 99, 7, toType);
                    break;
                case 5:
                    showNotification(context, toId, (String) maps.get("title"), "成长历程", 99, 2, toType);
                    break;
                case 2:
                    showNotification(context, toId, (String) maps.get("title"), "评语", 99, 6, toType);
                    break;
                case 6:
                    showNotification(context, toId, (String) maps.get("title"), "考勤", 99, 1, toType);
                    break;
                case 7:
                    showNotification(context, toId, (String) maps.get("title"), "OA", 99, 11, toType);
                    break;
                case 8:
                    showNotification(context, toId, (String) maps.get("title"), "成绩", 99, 4, toType);
                    break;
                case 9:
                    showNotification(context, toId, (String) maps.get("title"), "圈子", 99, 9, toType);
                    break;
                case 3:
                    showNotification(context, toId, (String) maps.get("title"), "作业", 99, 5, toType);
                    break;
                case 11:
                    // This case goes through String.valueOf, so a non-String title becomes text
                    // and a null title becomes "null". The other cases cast the title to String.
                    showNotification(context, toId, String.valueOf(maps.get("title")), "请假", 99, 8, toType);
                    break;
                case 23:
                    showNotification(context, toId, (String) maps.get("title"), "问圈调查", 99, 12, toType);
                    break;

                // Logout is skipped while isOutsideActivity is true. The callback ignores
                // stautsCode, so the local logout below runs whether or not the server call
                // succeeds.
                case 12:
                    //密码修改，退出登录
                    if (!AppManager.getAppManager().isOutsideActivity()) {
                        NetWorkPre resetLogin = new NetWorkPre();
                        resetLogin.actionEntity.paramsCode = ParamsCode.POST;
                        resetLogin.actionEntity.urlPath = UrlPath.loginOutUriPath;
                        resetLogin.actionEntity.paramMap.put(UrlPath.mobile, sharedPreferences.getString(UrlPath.mobile, ""));
                        resetLogin.actionEntity.paramMap.put(UrlPath.pwd, sharedPreferences.getString(UrlPath.pwd, ""));
                        resetLogin.actionEntity.paramMap.put("clientid", sharedPreferences.getString("clientid", ""));


                        PresenterManager.getInstance().onAction(resetLogin, new IActionChange() {
                            @Override
                            public void onAction(StautsCode stautsCode, Object object) {
                                ToaShow.popupToast(AppManager.getAppManager().currentActivity(), "您的密码已被更改，请重新登录");

                                Intent intent = new Intent(AppManager.getAppManager().currentActivity(), ActLogIn.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                AppManager.getAppManager().currentActivity().startActivity(intent);

                                // The userid is set to -1, not removed, so later getLong("userid",
                                // 0) reads -1. The password is cleared before notifications are
                                // cancelled and the app exits.
                                AppManager.getAppManager().currentActivity().getSharedPreferences("info", 0).edit().putLong(UrlPath.userid, -1).commit();
                                AppManager.getAppManager().currentActivity().getSharedPreferences("info", 0).edit().putString(UrlPath.pwd, "").commit();

                                getNotification(AppManager.getAppManager().currentActivity()).cancelAll();
                                AppManager.getAppManager().AppExit(AppManager.getAppManager().currentActivity());
                            }
                        });
                    }
                    break;

                case 13://更改头像
                    changeHead(context, toId, String.valueOf(maps.get("title")));
                    break;

                case 14://IM消息内容

                    // For msgtype 14 the "title" field carries the chat message id as an Integer.
                    getData(context, (Integer) maps.get("title"), ssuserid, String.valueOf(toId), maps);
                    break;

                case 19:
                    // toid goes through String.valueOf before Long.valueOf, so both Integer and
                    // Long values parse. A missing toid becomes "null" and throws
                    // NumberFormatException.
                    showComment(context, Long.valueOf(String.valueOf(maps.get("toid"))), false, "", "", "", 19);
                    break;

                case 20://消息中心礼物表标记
                    LogShow.i("==========礼物");
                    showComment(context, Long.valueOf(String.valueOf(maps.get("toid"))), false, "lw", "礼物", "您有新的礼物", 20);
                    break;

                case 21://消息中心关注表标记
                    LogShow.i("==========关注");
                    showComment(context, Long.valueOf(String.valueOf(maps.get("toid"))), false, "gz", "关注", "您有新的粉丝", 21);

                    break;

                case 22://消费
                    showComment(context, Long.valueOf(String.valueOf(maps.get("toid"))), false, "zf", "消费", "您有新的消费", 22);
                    break;

                case 24://我的订单
                    showComment(context, Long.valueOf(String.valueOf(maps.get("toid"))), false, "dd", "我的订单", "您有新的订单", 24);
                    break;

                case 25:

                    Log.e("PushMsgReceiver", "另一帐号收到IM消息");

                    showNotification(context, toId, (String) maps.get("title"), "通知", 99, 1024, toType);
                    break;
                case 26:

                    Log.e("PushMsgReceiver", "校付通通知");

                    showNotification(context, toId, (String) maps.get("title"), "校付通", 99, 26, toType);

                    break;
                default:
                    break;
            }

            // The refresh broadcast goes out after every message type, including unknown ones that
            // fall to default.
            Intent intent = new Intent("com.f150301d.willingox.act.MESSAGE_ACTION");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }


    /**
     * 消息中心计数（身份红点和按 flage 区分的消息个数）
     *
     * @param context
     * @param user_id
     * @param viewVisibility
     * @param flage
     * @param title
     * @param name
     * @param cid
     */
    public void showComment(Context context, long user_id, boolean viewVisibility, String flage, String title, String name, int cid) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("info", 0);

        // The identity counter is stored only when the message targets an account other than the
        // logged-in one. Each such row is written with num 1.
        if (SharePre.getLong("userid", 0) != user_id) {
            // 统计消息
            ShenFenEntity shenFen = new ShenFenEntity();
            shenFen.setNum(1);
            shenFen.setUserid(user_id);

            DbHelper.getInstance(context).insert(shenFen, "userid=?", new String[]{String.valueOf(user_id)});
            RedNum.getShenFen();
        }

        // 需要显示的个数
        int i = sharedPreferences.getInt(user_id + flage, 0);
        i++;
        sharedPreferences.edit().putInt(user_id + flage, i).commit();
        RedNum.getXTXX();
        RedNum.getRedNum();

        if (cid == 20) {//礼物
            Intent intent = new Intent(context, ActMyGift.class);
            intent.putExtra("nameidd", user_id);
            LogShow.i("礼物===" + user_id);
        } else if (cid == 21) {//关注

            Intent intent = new Intent(context, ActNiu.class);

            intent.putExtra("toidd", user_id);

        } else if (cid == 22) {//消费

            Intent intent = new Intent(context, ActZFXX.class);

        } else if (cid == 24) {//我的订单

            Intent intent = new Intent(context, WebAct.class);
            intent.putExtra("url_text", UrlPath.wodeDingdan + user_id);
            intent.putExtra("title_text", title);

            intent.putExtra("toidd", user_id);

        }

    }

    /**
     * 系统消息
     *
     * @param context
     * @param name
     */
    public void showSystem(Context context, String name) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("info", 0);


        Intent intent = new Intent(context, WebAct.class);
        intent.putExtra("title_text", "系统消息");
        intent.putExtra("url_text", UrlPath.xtxx + context.getSharedPreferences("info", 0).getString(UrlPath.mobile, ""));


        // 需要显示的个数
        int i = sharedPreferences.getInt("xtxxnum", 0);
        i++;
        // 添加消息
        sharedPreferences.edit().putInt("xtxxnum", i).commit();
        RedNum.getXTXX();

        RedNum.getChatNum();


    }

    /**
     * 哪个功能有红点
     *
     * @param userid 用户Id
     * @param imgNum 功能Id
     */
    public void fucationNumId(long userid, int imgNum) {
        int num = 0;// 获取功能Id原来的个数

        // The database is opened through the current activity, so an activity must be open. If
        // several rows match, only the first row's count is used.
        List<FucationEntity> lists = DbHelper.getInstance(AppManager.getAppManager().currentActivity()).query(FucationEntity.class, "fucationId=? and userid=?", new String[]{String.valueOf(imgNum), String.valueOf(userid)});

        if (lists.size() > 0) {
            num = lists.get(0).getNum();
        }

        FucationEntity fucationEntity = new FucationEntity();
        fucationEntity.setUserid(userid);
        fucationEntity.setFucationId(imgNum);
        // With no stored row the count becomes 1. Otherwise it is the old count plus 1, for
        // example 3 becomes 4.
        fucationEntity.setNum(num + 1);
        DbHelper.getInstance(AppManager.getAppManager().currentActivity()).insert(fucationEntity, "fucationId=? and userid=?", new String[]{String.valueOf(imgNum), String.valueOf(userid)});

        RedNum.getRedNum();
    }

    /**
     * 状态栏通知消息
     *
     * @param context
     * @param to_id      接受者Id
     * @param title      标题
     * @param body       内容
     * @param notifiId   通知Id
     * @param fucationId 功能Id
     * @param scope      消息范围 1 单个用户 2 按班级 3 当前手机号下全部账号
     */
    public void showNotification(Context context, long to_id, String title, String body, int notifiId, int fucationId, int scope) {

        // scope 2 treats to_id as a class id. scope 3 ignores to_id and reaches every account
        // under the stored mobile. Any other scope does nothing.
        if (scope == 1) {
            notification(context, to_id, title, body, notifiId, fucationId);
        } else if (scope == 2) {

            List<LoginEntity.ListBean> lists = DbHelper.getInstance(context).query(LoginEntity.ListBean.class, "classid=? and phone=?", new String[]{String.valueOf(to_id), SharePre.getString("mobile", "")});
            LogShow.i("lists" + lists.size());
            for (int i = 0; i < lists.size(); i++) {
                LoginEntity.ListBean bean = lists.get(i);

                notification(context, bean.getUserid(), title, body, notifiId, fucationId);

            }
        } else if (scope == 3) {

            List<LoginEntity.ListBean> lists = DbHelper.getInstance(context).query(LoginEntity.ListBean.class, "phone=?", new String[]{SharePre.getString("mobile", "")});

            for (int i = 0; i < lists.size(); i++) {
                LoginEntity.ListBean bean = lists.get(i);

                notification(context, bean.getUserid(), title, body, notifiId, fucationId);

            }
        }
    }

    public void notification(Context context, long userid, String title, String body, int notifiId, int fucationId) {

        // Every receiving account gets its own function red dot and identity count, so a
        // class-wide message bumps one counter per matching account.
        fucationNumId(userid, fucationId);// 设置红点
        // 统计消息
        ShenFenEntity shenFen = new ShenFenEntity();
        shenFen.setNum(1);
        shenFen.setUserid(userid);

        DbHelper.getInstance(context).insert(shenFen, "userid=?", new String[]{String.valueOf(userid)});
        RedNum.getShenFen();

        final long ssuserid = SharePre.getLong("userid", 0);

        // value follows Long.compare, -1, 0 or 1, comparing the logged-in userid with the
        // receiver.
        int value = 0;// 当前用户与接收者的比较结果
        if (ssuserid < userid) {
            value = -1;
        } else if (ssuserid == userid) {
            value = 0;
        } else if (ssuserid > userid) {
            value = 1;
        }


        //消息跳转
        Intent intent = new Intent().setClass(context, MainAct.class);
    }

    public void changeHead(Context context, long userid, String photo) {

        // The photo is saved to preferences whatever userid is given. The database row is updated
        // only when a row for that userid exists.
        SharePre.getEditor().putString("photo", photo).commit();

        List<LoginEntity.ListBean> lists = DbHelper.getInstance(context).query(LoginEntity.ListBean.class, "userid=?", new String[]{String.valueOf(userid)});

        if (lists.size() > 0) {
            LoginEntity.ListBean bean = lists.get(0);
            bean.setPhoto(photo);
            DbHelper.getInstance(context).insert(bean, "userid=?", new String[]{String.valueOf(bean.getUserid())});
        }
    }

    /**
     * 聊天
     */
    public void setChat(Context context, ChatEntity.ListChat listChat) {
        Intent intent1 = new Intent();
        intent1.setClass(context, ActChat.class);
        intent1.putExtra(TXLMapKey.clientid, listChat.getSclientid());
        intent1.putExtra("title", listChat.getSendname());
        intent1.putExtra("userid", Long.valueOf(listChat.getSendid()));
        intent1.putExtra("photo", listChat.getPhoto());
        intent1.putExtra("toid", listChat.getToid());
        listChat.getSendname();
        listChat.getContent();
        if (listChat.getMessagetype() == 0) {
            listChat.getContent();
        }
    }

    public void managerNotify(Context context, int id, Intent intent, String contentTitle, String contentText) {
        long when = System.currentTimeMillis();
        String newContentText = contentText;

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SharedPreferences sharedPreferences = context.getSharedPreferences("info", 0);

        boolean voice = sharedPreferences.getBoolean("voice", true);//声音
        boolean zhendong = sharedPreferences.getBoolean("zhendong", true);//震动

        Log.e("PushMsgReceiver", "managerNotify: voice:" + voice + "-zhendong:" + zhendong);
        NotificationCompat.Builder builder = null;
        // On API 26 and above the builder is tied to channel "1".
        if (Build.VERSION.SDK_INT >= 26) {
            // 8.0 以上需要指定通道ID
            builder = new NotificationCompat.Builder(context, "1");
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        // The request code is the notification id. With FLAG_UPDATE_CURRENT, a later notification
        // with the same id replaces the earlier intent's extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentTitle(contentTitle)
                .setContentText(newContentText)
                .setTicker(contentText)
                .setContentIntent(pendingIntent)
                .setWhen(when)//通知产生的时间，会在通知信息里显示
                .setPriority(Notification.PRIORITY_DEFAULT)//设置该通知优先级
                .setAutoCancel(true)//用户点击通知后自动消失
                .setOngoing(false)
                .setSmallIcon(R.drawable.ic_launcher)
                .setVibrate(new long[]{0, 300, 500, 700})
                .setLights(Color.BLUE, 300, 0);

        // Sound and vibration both default to on when never set. DEFAULT_LIGHTS is included in
        // every branch.
        if (voice && zhendong) {
            builder.setDefaults(Notification.DEFAULT_ALL);
        } else if (voice) {
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        } else if (zhendong) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        } else if (!voice && !zhendong) {
            builder.setDefaults(Notification.DEFAULT_LIGHTS);
        }
        Notification notification = builder.build();

        // 点击此通知后自动清除
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // This uses the cached static manager directly, so getNotification must have run first.
        manager.notify(id, notification);
    }


    /**
     * 拉取IM消息内容
     *
     * @param chatType 消息Id
     * @param myid     接收方用户Id
     * @param toId     发送方Id
     */
    public void getData(final Context context, int chatType, final String myid, final String toId, final Map<String, Object> map) {

        new NetUtils().setUrl(UrlPath.getChatMessageUriPath).put("userid", myid).put("msgid", chatType).put("sendid", toId).setRequestCode(RequestCode.POST).setAclass(ChatEntity.class).getData(new NetworkResult() {
            @Override
            public void sucess(Object object) {
                ChatEntity entity = (ChatEntity) object;

                List<ChatEntity.ListChat> lists = entity.getList();


                if (lists.size() > 0) {
                    ChatEntity.ListChat listChat = lists.get(0);
                    // 当前界面是否显示
                    if (AppManager.getAppManager().currentActivity() instanceof ActChat && ((ActChat) AppManager.getAppManager().currentActivity()).isShow(Long.valueOf(listChat.getToid()), listChat)) {

                        upDataInfo(listChat, 0);
                    } else {

                        List<ChatInfoEntity> lists1 = DbHelper.getInstance(context).query(ChatInfoEntity.class, "sendId=? and userid=?", new String[]{String.valueOf(listChat.getSendid()), String.valueOf(listChat.getToid())}, "num desc");
                        int i = 1;
                        if (lists1.size() > 0) {
                            // One row per conversation: its unread count plus 1. With no row, i
                            // stays 1.
                            i = 1 + (lists1.get(lists1.size() - 1)).getNum();
                        }
                        upDataInfo(listChat, i);

                        setChat(context, listChat);
                    }
                }
            }

            @Override
            public void failed(Object object) {

                List<ChatInfoEntity> lists1 = DbHelper.getInstance(context).query(ChatInfoEntity.class, "sendId=? and userid=?", new String[]{String.valueOf(map.get("sendid")), String.valueOf(map.get("toid"))}, "num desc");

                int i = 1;
                if (lists1.size() > 0) {
                    i = 1 + (lists1.get(lists1.size() - 1)).getNum();
                }
                // When the fetch fails, the entry is saved from the push fields alone, with empty
                // content.
                upDataInfo(map, i);
            }
        });

    }

    /**
     * 拉取消息失败时按推送内容保存
     */
    public void upDataInfo(Map<String, Object> map, int num) {
        ChatInfoEntity listChat = new ChatInfoEntity();
        listChat.setClientid(String.valueOf(map.get("sclientid")));
        // "sendid" and "toid" must hold numeric values. A missing key turns into "null" and throws
        // NumberFormatException.
        listChat.setSendId(Long.valueOf(String.valueOf(map.get("sendid"))));
        listChat.setSendName(String.valueOf(map.get("sendname")));
        listChat.setUserid(Long.valueOf(String.valueOf(map.get("toid"))));
        listChat.setPhoto(String.valueOf(map.get("photo")));
        listChat.setContent("");
        listChat.setNum(num);

        saveDb(listChat);
    }


    public void upDataInfo(ChatEntity.ListChat listChat, int num) {
        ChatInfoEntity listChat1 = new ChatInfoEntity();
        listChat1.setClientid(listChat.getSclientid());
        listChat1.setSendId(listChat.getSendid());
        listChat1.setSendName(listChat.getSendname());
        listChat1.setPhoto(listChat.getPhoto());
        listChat1.setUserid(listChat.getToid());
        listChat1.setMsgid(listChat.getMessagetype());
        listChat1.setContent(listChat.getContent());
        listChat1.setData(listChat.getStime());
        listChat1.setNum(num);

        saveDb(listChat1);
    }

    /**
     * 存储数据库
     *
     * @param listChat1 聊天信息
     */
    public void saveDb(ChatInfoEntity listChat1) {
        // Rows are matched on the sender and receiver pair, so each conversation keeps one row.
        DbHelper.getInstance(AppManager.getAppManager().currentActivity()).insert(listChat1, "sendId=? and userid=?", new String[]{String.valueOf(listChat1.getSendId()), String.valueOf(listChat1.getUserid())});
        RedNum.getChatNum();
    }

    /**
     * 拉取当前clientid的推送消息并逐条解析
     *
     * @param context
     */
    public void getNotificMSG(final Context context) {
        new NetUtils().setUrl(UrlPath.getClientidPushMsg).setRequestCode(RequestCode.POST).put("userid", "" + SharePre.getLong("userid", 0)).put("clientid", SharePre.getString(SharePre.clientid, "")).getData(new NetworkResult() {
            @Override
            public void sucess(Object object) {
                Map map = (Map) object;
                // Messages are processed only when code is 0. Each entry goes through jsonToMsg
                // exactly like a live push, and failures are ignored.
                if (((Integer) map.get("code")).intValue() == 0) {
                    ArrayList list = (ArrayList) map.get("list");
                    if (list != null) {
                        for (Map<String, Object> msg : (ArrayList<Map<String, Object>>) list) {
                            jsonToMsg(context, msg);
                        }
                    }
                }
            }

            @Override
            public void failed(Object object) {
            }
        });
    }
}
