/*
 * Wraps a chat-history result: a code and msg pair plus a list of ListChat rows. Unlike the outer
 * class, ListChat has a setter for every field, so a row can be built or edited by hand as well as
 * filled from parsed data.
 */
package com.qx.fchj150301.willingox.entity;

import java.util.List;

public class ChatEntity {

    /**
     * Status code and message; this class defines no value that means success.
     */
    private int code;
    private String msg;
    /**
     * Stays null when the result carries no list.
     */
    private List<ListChat> list;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<ListChat> getList() {
        return list;
    }

    public static class ListChat {

        private int msgid;
        /**
         * sendid and toid are longs for the two ends of the message, while msgid is an int.
         */
        private long sendid;
        private long toid;
        private String sendname;
        private String photo;
        private String sclientid;
        /**
         * A raw int type code with no constants here; content is kept as a plain String whatever
         * the type.
         */
        private int messagetype;
        private String content;
        /**
         * The send time is kept as an unparsed string.
         */
        private String stime;

        public int getMsgid() {
            return msgid;
        }

        public void setMsgid(int msgid) {
            this.msgid = msgid;
        }

        public long getSendid() {
            return sendid;
        }

        public void setSendid(long sendid) {
            this.sendid = sendid;
        }

        public long getToid() {
            return toid;
        }

        public void setToid(long toid) {
            this.toid = toid;
        }

        public String getSendname() {
            return sendname;
        }

        public void setSendname(String sendname) {
            this.sendname = sendname;
        }

        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String photo) {
            this.photo = photo;
        }

        public String getSclientid() {
            return sclientid;
        }

        public void setSclientid(String sclientid) {
            this.sclientid = sclientid;
        }

        public int getMessagetype() {
            return messagetype;
        }

        public void setMessagetype(int messagetype) {
            this.messagetype = messagetype;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getStime() {
            return stime;
        }

        public void setStime(String stime) {
            this.stime = stime;
        }
    }
}
