/*
 * Holds a list of message records, each with sender and receiver ids and names, time strings, read
 * and work counters, and attached files. Apart from expanded, which has only a setter, every
 * private field is read-only, so values arrive by reflective filling. maps is a public mutable
 * list that lets per-item data be kept alongside the filled fields.
 */
package com.qx.fchj150301.willingox.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CZLCEntity {

    private List<InfoBean> list;

    public List<InfoBean> getList() {
        return list;
    }

    public static class InfoBean {

        /**
         * Two separate int identifiers; nothing in this class links msgid to id.
         */
        private int msgid;
        private int id;
        private String title;
        private String content;
        /**
         * Sender and receiver ids are longs, while msgid and id are ints.
         */
        private long sendid;
        private String sendname;
        private String photo;
        /**
         * Both times are kept as raw strings; no parsing or time-zone handling happens here.
         */
        private String stime;
        private String sendtime;
        private long receiveid;
        private String receivename;
        /**
         * Plain int counters with no bounds or defaults beyond 0.
         */
        private int readCount;
        private int workStatus;
        private int workCount;
        /**
         * Stays null unless filled, so it must be checked before iteration.
         */
        private List<FilesBean> filelist;
        private boolean expanded;
        /**
         * Starts as an empty ArrayList, so unlike filelist it is not null unless reassigned.
         */
        public List<Map<String, Object>> maps = new ArrayList<>();

        public int getMsgid() {
            return msgid;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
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

        public String getStime() {
            return stime;
        }

        public String getSendtime() {
            return sendtime;
        }

        public long getReceiveid() {
            return receiveid;
        }

        public String getReceivename() {
            return receivename;
        }

        public int getReadCount() {
            return readCount;
        }

        public int getWorkStatus() {
            return workStatus;
        }

        public int getWorkCount() {
            return workCount;
        }

        public List<FilesBean> getFilelist() {
            return filelist;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }

        public static class FilesBean {

            private int fileType;
            private String newFileName;
            private String fileName;
            /**
             * A long, so sizes above 2 GB fit; the unit is not stated here.
             */
            private long fileSize;

            public int getFileType() {
                return fileType;
            }

            public String getNewFileName() {
                return newFileName;
            }

            public String getFileName() {
                return fileName;
            }

            public long getFileSize() {
                return fileSize;
            }
        }
    }
}
