/*
 * Holds a status code and a list of items, each with text fields, a read counter, two image
 * strings and a nested file list reduced to stored names. Nothing has a setter, so every value
 * arrives through reflective filling, and unfilled lists stay null.
 */
package com.qx.fchj150301.willingox.entity;

import java.util.List;

public class FirstEntity {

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
         * newsid is a long, while readCount is an int.
         */
        private long newsid;
        private String title;
        private String content;
        private String url;
        private String ctime;
        private String srcName;
        private int readCount;
        /**
         * photo and imageurl are separate strings; this class does not choose between them.
         */
        private String photo;
        private String imageurl;
        private List<FilelistBean> filelist;

        public long getNewsid() {
            return newsid;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getUrl() {
            return url;
        }

        public String getCtime() {
            return ctime;
        }

        public String getSrcName() {
            return srcName;
        }

        public int getReadCount() {
            return readCount;
        }

        public String getPhoto() {
            return photo;
        }

        public String getImageurl() {
            return imageurl;
        }

        public List<FilelistBean> getFilelist() {
            return filelist;
        }

        /**
         * Each file keeps only newFileName, unlike CZLCEntity.FilesBean, which also has a type, a
         * name and a size.
         */
        public static class FilelistBean {

            private String newFileName;

            public String getNewFileName() {
                return newFileName;
            }
        }
    }
}
