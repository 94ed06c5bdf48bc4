package com.qx.fchj150301.willingox.tools;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.entity.ChatInfoEntity;
import com.qx.fchj150301.willingox.entity.LoginEntity;
import com.qx.fchj150301.willingox.tools.tool.db.DbHelper;
import com.qx.fchj150301.willingox.views.base.FBaseAct;

import java.util.ArrayList;
import java.util.List;

/**
 * Unread counters of the current user, recomputed from the "info" preferences and the database
 * and handed to the screen that registered for them.
 * Message centre: "xtxxnum" (system), userid+"zf" (spending), userid+"" (circle); chats: the num
 * of the ChatInfoEntity rows of the user.
 */
public class RedNum {
    private static ChatInfoListen chatInfoListen;
    private static ChatInfoXiaoXiListen chatInfoXiaoXiListen;
    private static ChatNumListen chatNumListen;
    private static ChatNumListen1 chatNumListen1;
    private static ShenFenListerent shenFenListerent;

    public static void setChatInfo(ChatInfoListen listen) {
        chatInfoListen = listen;
    }

    public static void setChatInfoXiaoxi(ChatInfoXiaoXiListen listen) {
        chatInfoXiaoXiListen = listen;
    }

    public static void setChatNum(ChatNumListen listen) {
        chatNumListen = listen;
    }

    public static void setChatNum1(ChatNumListen1 listen) {
        chatNumListen1 = listen;
    }

    public static void setShenFenListtent(ShenFenListerent listen) {
        shenFenListerent = listen;
    }

    /**
     * Message-centre counters: system, spending, circle, customer service (the customer-service
     * SDK stand-in keeps no unread count, so 0).
     */
    private static int[] xiaoxi() {
        long userid = SharePre.getLong("userid", 0);
        return new int[]{SharePre.getInt("xtxxnum", 0), SharePre.getInt(userid + "zf", 0),
                SharePre.getInt(userid + "", 0), 0};
    }

    private static int chatNum() {
        int num = 0;
        for (int n : xiaoxi()) {
            num += n;
        }
        Context context = WillingOXApp.getContext();
        List<ChatInfoEntity> chats = DbHelper.getInstance(context).query(ChatInfoEntity.class, "userid=?",
                new String[]{String.valueOf(SharePre.getLong("userid", 0))});
        if (chats != null) {
            for (ChatInfoEntity chat : chats) {
                num += chat.getNum();
            }
        }
        return num;
    }

    public static void getXTXX() {
        if (chatInfoXiaoXiListen != null) {
            int[] n = xiaoxi();
            chatInfoXiaoXiListen.setXiaoxi(n[0], n[1], n[2], n[3]);
        }
    }

    /**
     * Total of messages and chats, for the chat icons of the home tabs.
     */
    public static void getChatNum() {
        int num = chatNum();
        if (chatNumListen != null) {
            chatNumListen.chatnum(num);
        }
        if (chatNumListen1 != null) {
            chatNumListen1.chatnum(num);
        }
        if (chatInfoListen != null) {
            chatInfoListen.chatInfo();
        }
    }

    /**
     * The function-tile counts live in the database; screens showing them reload on this
     * broadcast.
     */
    public static void getRedNum() {
        LocalBroadcastManager.getInstance(WillingOXApp.getContext()).sendBroadcast(new Intent(FBaseAct.MESSAGE_ACTION));
    }

    /**
     * The identities of the logged-in phone number.
     */
    public static void getShenFen() {
        if (shenFenListerent != null) {
            List<LoginEntity.ListBean> list = DbHelper.getInstance(WillingOXApp.getContext()).query(LoginEntity.ListBean.class,
                    "phone=?", new String[]{SharePre.getString("mobile", "")});
            shenFenListerent.setOnclick(list == null ? new ArrayList<LoginEntity.ListBean>() : list);
        }
    }

    /**
     * Puts the unread total on the launcher icon (launchers that take the badge broadcast).
     */
    public static void setDesktopNum() {
        Context context = WillingOXApp.getContext();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", chatNum());
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        context.sendBroadcast(intent);
    }

    public interface ChatInfoListen {
        void chatInfo();
    }

    public interface ChatInfoXiaoXiListen {
        void setXiaoxi(int xtxx, int zfxx, int qzxx, int kefuUnreadMessage);
    }

    public interface ChatNumListen {
        void chatnum(int num);
    }

    public interface ChatNumListen1 {
        void chatnum(int num);
    }

    public interface ShenFenListerent {
        void setOnclick(List<LoginEntity.ListBean> dataBeanList);
    }
}
