/*
 * A mutable row with a setter for every field, so a row can be filled one column at a time.
 * sendName has a setter but no getter here, so it can be written through this class but not read
 * back.
 */
package com.qx.fchj150301.willingox.entity;

/** DB row (DbHelper): one summary per conversation, keyed by sendId (partner) and userid (owner). */
public class ChatInfoEntity {

    private String clientid;
    /**
     * sendId and userid are longs, the same width as the user ids in the other entities.
     */
    private long sendId;
    private String sendName;
    private long userid;
    private String photo;
    private String content;
    private int msgid;
    /**
     * A String whose format this class does not fix.
     */
    private String data;
    /**
     * An int with no bounds checked; changing it means reading getNum and then writing setNum,
     * with no atomic increment.
     */
    private int num;

    public String getClientid() {
        return clientid;
    }

    public void setClientid(String clientid) {
        this.clientid = clientid;
    }

    public long getSendId() {
        return sendId;
    }

    public void setSendId(long sendId) {
        this.sendId = sendId;
    }

    public void setSendName(String sendName) {
        this.sendName = sendName;
    }

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMsgid() {
        return msgid;
    }

    public void setMsgid(int msgid) {
        this.msgid = msgid;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
