/*
 * Holds a list of ListInfoBean posts. Each post carries sender details, content, a time string, a
 * like count, an isZan int, contact and bank details, and three lists: PhotoBean files, ReplyBean
 * replies and LikeListBean likes. Two booleans, zanShowing and commentShowing, start false and
 * change only through their setters. Setters exist only for like, isZan, replylist and those two
 * flags, the fields code can change after loading.
 */
package com.qx.fchj150301.willingox.entity;

import java.io.Serializable;
import java.util.List;

public class QuZiEntity {

    private List<ListInfoBean> list;

    public List<ListInfoBean> getList() {
        return list;
    }

    public static class ListInfoBean implements Serializable {

        private long logid;
        private int type;
        private long sendid;
        private String sendname;
        private String photo;
        private String content;
        private String stime;
        /**
         * like and isZan are separate ints with separate setters, so changing one leaves the other
         * as it was; keeping them in step is up to the caller.
         */
        private int like;
        private int isZan;
        private String contact_name;
        private String mobile;
        private String contact_address;
        private String bank_name;
        private String bank_account;
        private String bank_realname;
        private List<PhotoBean> filelist;
        private List<ReplyBean> replylist;
        private List<LikeListBean> likelist;
        /**
         * These flags are not transient, so when a Serializable post is written, their current
         * values go with it.
         */
        private boolean zanShowing;
        private boolean commentShowing;

        public long getLogid() {
            return logid;
        }

        public int getType() {
            return type;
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

        public String getContent() {
            return content;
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

        public String getContact_name() {
            return contact_name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getContact_address() {
            return contact_address;
        }

        public String getBank_name() {
            return bank_name;
        }

        public String getBank_account() {
            return bank_account;
        }

        public String getBank_realname() {
            return bank_realname;
        }

        public List<PhotoBean> getFilelist() {
            return filelist;
        }

        public List<ReplyBean> getReplylist() {
            return replylist;
        }

        /**
         * setReplylist replaces the whole list reference, and the post no longer holds the
         * previous list object.
         */
        public void setReplylist(List<ReplyBean> replylist) {
            this.replylist = replylist;
        }

        public List<LikeListBean> getLikelist() {
            return likelist;
        }

        public boolean isZanShowing() {
            return zanShowing;
        }

        public void setZanShowing(boolean zanShowing) {
            this.zanShowing = zanShowing;
        }

        public boolean isCommentShowing() {
            return commentShowing;
        }

        public void setCommentShowing(boolean commentShowing) {
            this.commentShowing = commentShowing;
        }

        /**
         * PhotoBean has the same two fields as NiuEntity's FilelistBean but is a separate type, so
         * one cannot be assigned to the other.
         */
        public static class PhotoBean implements Serializable {

            private int fileType;
            private String newFileName;

            public int getFileType() {
                return fileType;
            }

            public String getNewFileName() {
                return newFileName;
            }
        }

        /**
         * ReplyBean can be built field by field through its setters, so a new reply can be made
         * locally before it is added to any list.
         */
        public static class ReplyBean implements Serializable {

            private int replyid;
            /**
             * sendid is an int here but a long in ListInfoBean, so copying a post's sendid into a
             * reply needs a narrowing cast.
             */
            private int sendid;
            private String sendname;
            private String photo;
            private String content;
            private String stime;

            public void setReplyid(int replyid) {
                this.replyid = replyid;
            }

            public int getSendid() {
                return sendid;
            }

            public void setSendid(int sendid) {
                this.sendid = sendid;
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

        /**
         * LikeListBean has setters only for userId and userName; photo and stime stay as filled,
         * or null.
         */
        public static class LikeListBean implements Serializable {

            /**
             * userId is an int, unlike the long sendid of a post.
             */
            private int userId;
            private String userName;
            private String photo;
            private String stime;

            public int getUserId() {
                return userId;
            }

            public void setUserId(int userId) {
                this.userId = userId;
            }

            public String getUserName() {
                return userName;
            }

            public void setUserName(String userName) {
                this.userName = userName;
            }

            public String getPhoto() {
                return photo;
            }

            public String getStime() {
                return stime;
            }
        }
    }
}
