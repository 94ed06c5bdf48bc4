/*
 * Holds a response code and a DataBean with the work text, an int status and two lists: attached
 * files and comments. DataBean and each CommentListBean both reuse CZLCEntity.InfoBean.FilesBean
 * for file entries, so a change to that type affects both lists. DataBean is read-only, while
 * CommentListBean has setters so a comment can be built or edited locally.
 */
package com.qx.fchj150301.willingox.entity;

import java.util.List;

public class HomeWorkEntity {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String workContent;
        private int workStatus;
        private List<CZLCEntity.InfoBean.FilesBean> filelist;
        private List<CommentListBean> commentList;

        public String getWorkContent() {
            return workContent;
        }

        public int getWorkStatus() {
            return workStatus;
        }

        public List<CZLCEntity.InfoBean.FilesBean> getFilelist() {
            return filelist;
        }

        public List<CommentListBean> getCommentList() {
            return commentList;
        }
    }

    /**
     * CommentListBean is declared at the top level of HomeWorkEntity, not inside DataBean,
     * although DataBean's commentList is its only user here.
     */
    public static class CommentListBean {

        private int commentId;
        private String ctime;
        private String workContent;
        private int workStatus;
        private String fileCode;
        private List<CZLCEntity.InfoBean.FilesBean> filelist;

        public int getCommentId() {
            return commentId;
        }

        public void setCommentId(int commentId) {
            this.commentId = commentId;
        }

        public String getCtime() {
            return ctime;
        }

        public void setCtime(String ctime) {
            this.ctime = ctime;
        }

        public String getWorkContent() {
            return workContent;
        }

        public void setWorkContent(String workContent) {
            this.workContent = workContent;
        }

        public void setWorkStatus(int workStatus) {
            this.workStatus = workStatus;
        }

        public String getFileCode() {
            return fileCode;
        }

        public List<CZLCEntity.InfoBean.FilesBean> getFilelist() {
            return filelist;
        }

        /**
         * setFilelist stores the given list itself, so later changes to that list show through
         * getFilelist.
         */
        public void setFilelist(List<CZLCEntity.InfoBean.FilesBean> filelist) {
            this.filelist = filelist;
        }
    }
}
