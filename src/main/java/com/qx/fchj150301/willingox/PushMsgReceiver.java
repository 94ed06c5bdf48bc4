package com.qx.fchj150301.willingox;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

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
import com.qx.fchj150301.willingox.tools.Json;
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

import org.json.JSONException;

public class PushMsgReceiver extends BroadcastReceiver {
    private final static String TAG = "PushMsgReceiver";
    public static NotificationManager manager;

    public static NotificationManager getNotification(Context context) {
        if (null == manager) {
            manager = (NotificationManager) context.getSystemService (Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }
    /**
     *
     * 该方法在消息到来时触发
     * 处理个推消息， 不支持对UI操作
     *
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        manager = getNotification(context);
        Bundle bundle = intent.getExtras();
        if (bundle != null){
            Log.e(TAG, "onReceive: ");
            switch (bundle.getInt ("action")){
                case 10001:
                    //获取透传数据
                    byte[] payload = bundle.getByteArray ("payload");
                    String taskid = bundle.getString ("taskid");
                    String messageid = bundle.getString ("messageid");
                    PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
                    if (payload != null){
                        String data = new String(payload);
                        jsonToMsg (context, data);
                        Log.e (TAG, "GET_MSG_DATA" + ":" + data);
                    }
                    break;

                case 10002:
                    //获取cid
                    String cid = bundle.getString ("clientid");
                    Log.e (TAG, "GET_CLIENTID" + ":" + cid);
                    setTag(context);
                    bindAppPush(context,cid);
                    break;

                case 10009:
                    Log.e (TAG, "SET_TAG_RESULT");
                    String sn = bundle.getString ("sn"); // 操作的序列号
                    String code = bundle.getString ("code"); // 返回码
                    LogShow.e ("sn："+sn+",code："+code);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 获取程序的versionCode
     */
    public int getVersionCode(Context mContext) {
        int versionCode = 0;
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = mContext.getApplicationContext().getPackageManager().getPackageInfo(
                    mContext.getApplicationContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    //绑定app的推送消息限制发送
    private void bindAppPush(Context context, String clientid) {
        SharePre.getEditor().putString(SharePre.clientid,clientid).commit();
        new NetUtils().setUrl(UrlPath.bindAppPushUriPath)
                .put("mobile", SharePre.getString("mobile", ""))
                .put("pwd",SharePre.getString("pwd",""))
                .put("clientid",clientid)
                .put("devicetype",1)
                .put("version",getVersionCode(context))
                .getData(new NetworkResult() {
                    @Override
                    public void sucess(Object str) {
                        LogShow.e("绑定app"+str.toString());

                    }

                    @Override
                    public void failed(Object str) {
                        LogShow.e("绑定app"+str.toString());

                    }
                }).show();
    }

    //替换登录用户的tag
    private void setTag(Context context) {
        List<LoginEntity.ListBean> beanList = DbHelper.getInstance(context).query(LoginEntity.ListBean.class, "phone=?", new String[]{SharePre.getString("mobile", "")});
        ArrayList<Tag> tagArray = new ArrayList<>();
        int size = beanList.size();
        LoginEntity.ListBean old = null;
        for (int i = 0; i < size; i++) {
            LoginEntity.ListBean listBean = beanList.get(i);
            if (old != null) {
                //学校不同时
                if (old.getEcid() != listBean.getEcid()) {
                    Tag tempTag = new Tag();
                    tempTag.setName("tag_ecid_" + listBean.getEcid());
                    tagArray.add(tempTag);
                }
                //身份不同时
                if (listBean.getUsertype() != old.getUsertype()) {
                    if (listBean.getUsertype() == 0) {
                        Tag tempTag = new Tag();
                        tempTag.setName("tag_usertype_" + 0);
                        tagArray.add(tempTag);
                    } else {
                        Tag tempTag = new Tag();
                        tempTag.setName("tag_usertype_" + 1);
                        tagArray.add(tempTag);
                    }
                }
                old = listBean;
            } else {
                Tag tempTag = new Tag();
                tempTag.setName("tag_ecid_" + listBean.getEcid());
                tagArray.add(tempTag);
                if (listBean.getUsertype() == 0) {
                    Tag tempTag2 = new Tag();
                    tempTag2.setName("tag_usertype_" + 0);
                    tagArray.add(tempTag2);
                } else {
                    Tag tempTag2 = new Tag();
                    tempTag2.setName("tag_usertype_" + 1);
                    tagArray.add(tempTag2);
                }
                old = listBean;
            }
        }
        Tag[] tagParam = new Tag[tagArray.size()];
        tagArray.toArray(tagParam);
        int i = PushManager.getInstance().setTag(AppManager.getAppManager().currentActivity(), tagParam, System.currentTimeMillis()+"");
        LogShow.e("设置标签"+i);
    }

    private void jsonToMsg(Context context, String json) {
        SharedPreferences info = context.getSharedPreferences("info", Context.MODE_PRIVATE);
        String userid = String.valueOf(info.getLong("userid", 0l));
        if(userid==null||"".equals(userid.trim())){
            return;
        }

        PushMsgData gpmd = new PushMsgData();
        gpmd.action = "com.f150301d.willingox.act.MESSAGE_ACTION";
        try {
            Map<String, Object> map = Json.getMap(json);
            long toid = Long.valueOf((Integer) map.get("toid"));
            Integer msgtype=(Integer)map.get("msgtype");
            Integer totype=(Integer)map.get("totype");

            switch (msgtype) {
                case 1:
                    showNotification(context,toid,(String)map.get("title"),"通知",99,7,totype);
                    break;
                case 2:
                    showNotification(context,toid,(String)map.get("title"),"评语",99,6,totype);

                    break;
                case 3:
                    showNotification(context,toid,(String)map.get("title"),"作业",99,5,totype);

                    break;
                case 5:
                    showNotification(context,toid,(String)map.get("title"),"成长历程",99,2,totype);

                    break;
                case 6:
                    showNotification(context,toid,(String)map.get("title"),"考勤",99,1,totype);

                    break;
                case 7:
                    showNotification(context,toid,(String)map.get("title"),"OA",99,11,totype);

                    break;
                case 8://成绩
                    showNotification(context,toid,(String)map.get("title"),"成绩",99,4,totype);

                    break;
                case 9://圈子
                    showNotification(context,toid,(String)map.get("title"),"圈子",99,9,totype);

                    break;
                case 11://请假
                    showNotification(context,toid,String.valueOf(map.get("title")),"请假",99,8,totype);
                    break;

                case 12:
                    if(!AppManager.getAppManager().isOutsideActivity()){
                        //不能在退出去执行这个操作

                        NetWorkPre pre = new NetWorkPre();
                        pre.actionEntity.paramsCode= ParamsCode.POST;
                        pre.actionEntity.urlPath= UrlPath.loginOutUriPath;
                        pre.actionEntity.paramMap.put(UrlPath.mobile,info.getString(UrlPath.mobile,""));
                        pre.actionEntity.paramMap.put(UrlPath.pwd,info.getString(UrlPath.pwd,""));
                        pre.actionEntity.paramMap.put("clientid",info.getString("clientid",""));
                        PresenterManager.getInstance().onAction(pre, new IActionChange() {
                            @Override
                            public void onAction(StautsCode stauts, Object data) {
                                ToaShow.popupToast(AppManager.getAppManager().currentActivity(),"您的密码已被更改，请重新登录");
                                Intent intent = new Intent(AppManager.getAppManager().currentActivity(), ActLogIn.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                AppManager.getAppManager().currentActivity().startActivity(intent);
                                AppManager.getAppManager().currentActivity().getSharedPreferences("info", Context.MODE_PRIVATE).edit().putLong(UrlPath.userid, -1l).commit();
                                AppManager.getAppManager().currentActivity().getSharedPreferences("info", Context.MODE_PRIVATE).edit().putString(UrlPath.pwd, "").commit();
                                getNotification(AppManager.getAppManager().currentActivity()).cancelAll();
                                AppManager.getAppManager().AppExit(AppManager.getAppManager().currentActivity());
                            }
                        });


                    }

                    break;

                case 13://改头像
                    changeHead(context,toid,String.valueOf(map.get("title")));
                    break;

                case 14:
                    getData(context, (Integer) map.get("title"), userid, String.valueOf(toid), map);
                    break;
                case 19:
                    showComment(context, Long.valueOf(String.valueOf(map.get("toid"))), false, "", "", "", 19);
                    break;
                case 20://礼物
                    LogShow.i("==========礼物");
                    showComment(context, Long.valueOf(String.valueOf(map.get("toid"))), false, "lw", "礼物", "您有新的礼物", 20);
                    break;
                case 21://关注
                    LogShow.i("==========关注");
                    showComment(context, Long.valueOf(String.valueOf(map.get("toid"))), false, "gz", "关注", "您有新的粉丝", 21);
                    break;
                case 22://消费
                    showComment(context,Long.valueOf(String.valueOf(map.get("toid"))),false,"zf","消费","您有新的消费",22);
                    break;
                case 23://问圈调查
                    showNotification(context,toid,(String)map.get("title"),"问圈调查",99,12,totype);

                    break;
                case 24://订单
                    showComment(context,Long.valueOf(String.valueOf(map.get("toid"))),false,"dd","我的订单","您有新的订单",24);
                    break;
                case 25://im消息
                    Log.e (TAG, "另一帐号收到IM消息");
                    showNotification(context,toid,(String)map.get("title"),"通知",99,1024,totype);
                    break;
                case 26://校付通消息
                    Log.e (TAG, "校付通通知");
                    showNotification(context,toid,(String)map.get("title"),"校付通",99,26,totype);
                    break;
                case 100://系统通知
                    LogShow.i("系统消息："+json);
                    showSystem(context,"您有新的系统消息");
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void showComment(Context context, long toid, boolean isshen, String ss, String title, String content, int typeid) {
        SharedPreferences preferences = context.getSharedPreferences("info", Context.MODE_PRIVATE);
        long id = SharePre.getLong("userid", 0l);
        if (id != toid) {
            ShenFenEntity entity1 = new ShenFenEntity();
            entity1.setNum(1);
            entity1.setUserid(toid);
            DbHelper.getInstance(context).insert(entity1, "userid=?", new String[]{String.valueOf(toid)});
            RedNum.getShenFen();
        }

        int anInt = preferences.getInt(String.valueOf(toid) + ss, 0)+1;
        preferences.edit().putInt(String.valueOf(toid) + ss, anInt).commit();
        RedNum.getXTXX();
        RedNum.getRedNum();
        Intent intent;
        if (typeid == 20) {//礼物
            intent = new Intent(context, ActMyGift.class);
            intent.putExtra("nameidd", toid);
            LogShow.i("礼物" + "===" + toid);
            managerNotify(context, typeid, intent, title, content);
        } else if (typeid == 21) {//关注
            intent = new Intent(context, ActNiu.class);
            intent.putExtra("toidd", toid);
            managerNotify(context, typeid, intent, title, content);
        } else if (typeid == 22) {//消费
            intent = new Intent(context, ActZFXX.class);
            managerNotify(context, typeid, intent, title, content);
        } else if (typeid == 24) {//订单
            intent = new Intent(context, WebAct.class);
            intent.putExtra("url_text", UrlPath.wodeDingdan + toid);
            intent.putExtra("title_text", title);
            intent.putExtra("toidd", toid);
            managerNotify(context, typeid, intent, title, content);
        }
    }

    private void showSystem(Context context,String content){
        SharedPreferences info = context.getSharedPreferences("info", Context.MODE_PRIVATE);
        info.edit().putInt("xtxxnum",info.getInt("xtxxnum",0)+1).commit();
        RedNum.getXTXX();
        RedNum.getChatNum();
        Intent intent = new Intent(context, WebAct.class);
        intent.putExtra("title_text","系统消息");
        intent.putExtra("url_text",UrlPath.xtxx+context.getSharedPreferences("info",Context.MODE_PRIVATE).getString(UrlPath.mobile,""));
        managerNotify(context,100,intent,"系统消息",content);
    }

    private void fucationNumId(long userid, int funcationId) {

        List<FucationEntity> entityList = DbHelper.getInstance(AppManager.getAppManager().currentActivity()).query(FucationEntity.class, "fucationId=? and userid=?", new String[]{String.valueOf(funcationId), String.valueOf(userid)});
        int i=0;
        if (entityList.size()>0) {
            i=entityList.get(0).getNum();
        }

        FucationEntity entity2=new FucationEntity();
        entity2.setUserid(userid);
        entity2.setFucationId(funcationId);
        entity2.setNum(i+1);
        DbHelper.getInstance(AppManager.getAppManager().currentActivity()).insert(entity2,"fucationId=? and userid=?", new String[]{String.valueOf(funcationId), String.valueOf(userid)});
        RedNum.getRedNum();

    }

    private void showNotification(Context context, long userid, String contents, String title, int typeid, int fucationId,int totype) {
        if(totype==1){
            notification(context, userid, contents, title, typeid, fucationId);

        }else if(totype==2){
            List<LoginEntity.ListBean> list = DbHelper.getInstance(context).query(LoginEntity.ListBean.class, "classid=? and phone=?", new String[]{String.valueOf(userid), SharePre.getString("mobile", "")});
            LogShow.i("lists"+list.size());
            for (int i = 0; i < list.size(); i++) {
                LoginEntity.ListBean bean = list.get(i);
                notification(context, bean.getUserid(), contents, title, typeid, fucationId);
            }

        }else if(totype==3){
            List<LoginEntity.ListBean> list = DbHelper.getInstance(context).query(LoginEntity.ListBean.class, "phone=?",  new String[]{SharePre.getString("mobile", "")});
            for (int i = 0; i < list.size(); i++) {
                LoginEntity.ListBean bean = list.get(i);
                notification(context, bean.getUserid(), contents, title, typeid, fucationId);
            }

        }
    }

    private void notification(Context context, long userid, String contents, String title, int typeid, int fucationId) {
        fucationNumId(userid, fucationId);
        ShenFenEntity entity = new ShenFenEntity();
        entity.setNum(1);
        entity.setUserid(userid);
        DbHelper.getInstance(context).insert(entity, "userid=?", new String[]{String.valueOf(userid)});
        RedNum.getShenFen();
        String content;
        long id = SharePre.getLong("userid", 0l);
        if (id != userid) {
            content="您有不同的身份收到了" + contents;

        }else {
            content = contents;

        }
        Intent intent = new Intent();
        intent.setClass(context, MainAct.class);
        managerNotify(context, typeid, intent, title, content);
    }

    private void changeHead(Context context, long toid, String imgurl) {
        SharePre.getEditor().putString("photo",imgurl).commit();
        List<LoginEntity.ListBean> beanList = DbHelper.getInstance(context).query(LoginEntity.ListBean.class, "userid=?", new String[]{String.valueOf(toid)});
        if(beanList.size() > 0){
            LoginEntity.ListBean listBean = beanList.get(0);
            listBean.setPhoto(imgurl);
            DbHelper.getInstance(context).insert(listBean,"userid=?",new String[]{String.valueOf(listBean.getUserid())});
        }
    }

    private void setChat(Context context, ChatEntity.ListChat entity) {
        Intent intent = new Intent();
        intent.setClass(context, ActChat.class);
        intent.putExtra(TXLMapKey.clientid,entity.getSclientid());
        intent.putExtra("title",entity.getSendname());
        intent.putExtra("userid",(long)entity.getSendid());
        intent.putExtra("photo",entity.getPhoto());
        intent.putExtra("toid",entity.getToid());
        //设置标题
        String title=entity.getSendname();
        //通知内容
        String text=entity.getContent();
        switch (entity.getMessagetype()) {
            case 0:
                text=entity.getContent ();
                break;
            case 1:
                text="[图片]";
                break;
            case 2:
                text="[语音]";
                break;
        }
        managerNotify(context,(int)entity.getSendid(),intent,title,text);
    }

    private void managerNotify(Context context,int mesgid,Intent intent,String title,String content){
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        SharedPreferences info = context.getSharedPreferences("info", Context.MODE_PRIVATE);
        boolean voice = info.getBoolean("voice", true);
        boolean zhendong = info.getBoolean("zhendong", true);
        android.util.Log.e(TAG, "managerNotify: voice:"+voice+"-zhendong:"+zhendong );
        NotificationCompat.Builder mBuilder;// 实例化Builder
        if (Build.VERSION.SDK_INT >= 26) {
            mBuilder = new NotificationCompat.Builder(context, "1");
        } else {
            mBuilder = new NotificationCompat.Builder(context);
        }

        PendingIntent pendingIntent = PendingIntent.getActivity(context,mesgid,intent,PendingIntent.FLAG_UPDATE_CURRENT);

        //设置当点击了通知以后 将通知从通知栏中移除
        mBuilder.setContentTitle(title)
                .setContentText ( content )
                .setTicker(content)//收到消息在顶部展示的信息文字
                        .setContentIntent(pendingIntent)
                        .setWhen(System.currentTimeMillis())
                        .setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setOngoing(false)
                .setSmallIcon(R.drawable.ic_launcher)
                .setVibrate(new long[]{0, 300, 500, 700})
                .setLights(Color.BLUE, 300, 0);
        if(voice&&zhendong){
            mBuilder.setDefaults(Notification.DEFAULT_ALL);
        }else if(voice|zhendong){
            if(voice){
                mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
            }

            if(zhendong){
                mBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
            }
        }else{
            mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
        }
        Notification notification = mBuilder.build();
        notification.flags=Notification.FLAG_AUTO_CANCEL;//点击后自动取消
        manager.notify(mesgid, notification);
    }

    private void getData(final Context context, int msgid, String userid, String toid, final Map<String, Object> map) {
        new NetUtils().setUrl(UrlPath.getChatMessageUriPath)
                .put("userid",userid)
                .put("msgid",msgid)
                .put("sendid",toid)
                .setRequestCode(RequestCode.POST)
                .setAclass(ChatEntity.class)
                .getData(new NetworkResult() {
            @Override
            public void sucess(Object data) {
                ChatEntity entity= (ChatEntity) data;
                List<ChatEntity.ListChat> list = entity.getList();
                if(list.size()>0){
                    ChatEntity.ListChat chats = list.get(0);

                    if(AppManager.getAppManager().currentActivity() instanceof ActChat){
                        if(((ActChat)AppManager.getAppManager().currentActivity()).isShow(chats.getToid(),chats)){
                            upDataInfo(chats,0);
                            return;
                        }
                    }
                    List<ChatInfoEntity> entityList =  DbHelper.getInstance(context).query(ChatInfoEntity.class, "sendId=? and userid=?", new String[]{String.valueOf(chats.getSendid()), String.valueOf(chats.getToid())},"num desc");
                    int i=1;
                    if(entityList.size()>0){
                        i=entityList.get(0).getNum()+1;
                    }
                    upDataInfo(chats,i);//插聊天息
                    setChat(context,chats);
                }
            }

            @Override
            public void failed(Object str) {
                List<ChatInfoEntity> entityList =  DbHelper.getInstance(context).query(ChatInfoEntity.class, "sendId=? and userid=?", new String[]{String.valueOf(map.get("sendid")), String.valueOf(map.get("toid"))},"num desc");
                int i=1;
                if(entityList.size()>0){
                    i=entityList.get(0).getNum()+1;
                }
                upDataInfo(map,i);//插首页
            }
        });
    }

    private void upDataInfo(Map<String, Object> map, int i) {
        ChatInfoEntity entity = new ChatInfoEntity();
        entity.setClientid(String.valueOf(map.get("sclientid")));
        entity.setSendId(Long.valueOf(String.valueOf(map.get("sendid"))));
        entity.setSendName(String.valueOf(map.get("sendname")));
        entity.setUserid(Long.valueOf(String.valueOf(map.get("toid"))));
        entity.setPhoto(String.valueOf(map.get("photo")));
        entity.setContent("");
        entity.setNum(i);
        saveDb(entity);
    }

    private void upDataInfo(ChatEntity.ListChat chats, int num) {
        ChatInfoEntity entity = new ChatInfoEntity();
        entity.setClientid(chats.getSclientid());
        entity.setSendId(chats.getSendid());
        entity.setSendName(chats.getSendname());
        entity.setPhoto(chats.getPhoto());
        entity.setUserid(chats.getToid());
        entity.setMsgid(chats.getMessagetype());
        entity.setContent(chats.getContent());
        entity.setData(chats.getStime());
        entity.setNum(num);
        saveDb(entity);
    }

    private void saveDb(ChatInfoEntity item) {
            DbHelper.getInstance(AppManager.getAppManager().currentActivity()).insert(item,"sendId=? and userid=?", new String[]{String.valueOf(item.getSendId()), String.valueOf(item.getUserid())});
            RedNum.getChatNum();


    }
}
