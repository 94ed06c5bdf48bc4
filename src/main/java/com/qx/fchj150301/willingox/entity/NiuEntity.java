/*
 * Holds a list of ListBean entries. Each entry has a log id, text content, a time string, an int
 * state, contact and bank details and a list of FilelistBean attachments. Every class is read-only
 * from code, so values come only from reflective filling of the private fields.
 */
package com.qx.fchj150301.willingox.entity;

import java.io.Serializable;
import java.util.List;

public class NiuEntity {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    /**
     * ListBean and FilelistBean are both Serializable, so a whole entry, file list included, can
     * be serialized in one piece; a non-serializable element in filelist would make that fail.
     */
    public static class ListBean implements Serializable {

        private long logid;
        private String content;
        private String stime;
        private int state;
        private String contact_name;
        private String contact_address;
        private String mobile;
        private String bank_name;
        private String bank_account;
        private String bank_realname;
        /**
         * getFilelist returns null when no list was filled.
         */
        private List<FilelistBean> filelist;

        public long getLogid() {
            return logid;
        }

        public String getContent() {
            return content;
        }

        public String getStime() {
            return stime;
        }

        public int getState() {
            return state;
        }

        public String getContact_name() {
            return contact_name;
        }

        public String getContact_address() {
            return contact_address;
        }

        public String getMobile() {
            return mobile;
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

        public List<FilelistBean> getFilelist() {
            return filelist;
        }

        public static class FilelistBean implements Serializable {

            private int fileType;
            private String newFileName;

            public int getFileType() {
                return fileType;
            }

            public String getNewFileName() {
                return newFileName;
            }
        }
    }
}
