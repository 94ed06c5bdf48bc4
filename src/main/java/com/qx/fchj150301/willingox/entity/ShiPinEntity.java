/*
 * Holds a response code and a list of ListBean posts, each with sender fields, a title, a time,
 * like and isZan ints, a focused int, FilelistBean files with width and height, and ReplylistBean
 * replies. Gson's SerializedName maps the JSON keys sendid, sendname, photo, content and stime
 * onto the X-suffixed reply fields. like, isZan and focused have setters, so a post can be changed
 * after loading.
 */
package com.qx.fchj150301.willingox.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShiPinEntity {

    private int code;
    private List<ListBean> list;

    public int getCode() {
        return code;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        /**
         * logid and sendid are longs, while a reply's sendidX is an int, so putting a post's
         * sender id into a reply needs a narrowing cast.
         */
        private long logid;
        private long sendid;
        private String sendname;
        private String photo;
        private String title;
        private String stime;
        /**
         * like and isZan are independent ints; setting one does not update the other.
         */
        private int like;
        private int isZan;
        private int focused;
        private List<FilelistBean> filelist;
        private List<ReplylistBean> replylist;

        public long getLogid() {
            return logid;
        }

        public long getSendid() {
            return sendid;
        }

        public String getSendname() {
            return sendname;
        }

        public String getPhoto() {
            return photo;
        }

        public String getTitle() {
            return title;
        }

        public String getStime() {
            return stime;
        }

        public int getLike() {
            return like;
        }

        public void setLike(int like) {
            this.like = like;
        }

        public int getIsZan() {
            return isZan;
        }

        public void setIsZan(int isZan) {
            this.isZan = isZan;
        }

        public int getFocused() {
            return focused;
        }

        public void setFocused(int focused) {
            this.focused = focused;
        }

        public List<FilelistBean> getFilelist() {
            return filelist;
        }

        public List<ReplylistBean> getReplylist() {
            return replylist;
        }

        public static class FilelistBean {

            private String newFileName;
            /**
             * Gson matches a field without SerializedName by its own name, so renaming fileWdith
             * would stop the width from being filled.
             */
            private int fileWdith;
            private int fileHeight;

            public String getNewFileName() {
                return newFileName;
            }

            public int getFileWdith() {
                return fileWdith;
            }

            public int getFileHeight() {
                return fileHeight;
            }
        }

        public static class ReplylistBean {

            private int replyid;
            /**
             * Without these annotations Gson would look for keys such as sendidX and leave the
             * fields at 0 or null. The annotations let the Java names differ from the JSON keys.
             */
            @SerializedName("sendid")
            private int sendidX;
            @SerializedName("sendname")
            private String sendnameX;
            @SerializedName("photo")
            private String photoX;
            @SerializedName("content")
            private String contentX;
            @SerializedName("stime")
            private String stimeX;

            public int getReplyid() {
                return replyid;
            }

            public void setReplyid(int replyid) {
                this.replyid = replyid;
            }

            public void setSendidX(int sendidX) {
                this.sendidX = sendidX;
            }

            public String getSendnameX() {
                return sendnameX;
            }

            public void setSendnameX(String sendnameX) {
                this.sendnameX = sendnameX;
            }

            public String getPhotoX() {
                return photoX;
            }

            public void setPhotoX(String photoX) {
                this.photoX = photoX;
            }

            public String getContentX() {
                return contentX;
            }

            public void setContentX(String contentX) {
                this.contentX = contentX;
            }

            public String getStimeX() {
                return stimeX;
            }

            public void setStimeX(String stimeX) {
                this.stimeX = stimeX;
            }
        }
    }
}
