/*
 * Mutable message record with public fields; count starts at 0, isCurUser at true, and cls and
 * action come preset.
 */
package com.qx.fchj150301.willingox.entity;

import com.qx.fchj150301.willingox.views.MainAct;

public class PushMsgData {
    public int msgType;
    public int id;
    public String msg;
    public String msgTitle;
    public String userid;
    public String toId;
    public String toUserName;
    public int msgid; // 消息ID;
    public String date;
    public int count = 0;
    public boolean isCurUser = true;

    /**
     * Defaults to MainAct and a fixed action string; callers can overwrite both per message.
     */
    public Class<?> cls = MainAct.class;
    public String  action = "com.f150301d.willingox.act.MESSAGE_ACTION";
}
