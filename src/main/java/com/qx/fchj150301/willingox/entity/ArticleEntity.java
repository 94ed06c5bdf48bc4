/*
 * Holds a list of articles, each with an id, a title, a creation-time string, int type and state
 * codes, and a url. There are no setters, so values arrive only by reflective filling of the
 * private fields; otherwise the ints stay 0 and the strings null.
 */
package com.qx.fchj150301.willingox.entity;

import java.util.List;

public class ArticleEntity {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private int artId;
        private String title;
        private String ctime;
        private int type;
        private int state;
        private String url;

        public int getArtId() {
            return artId;
        }

        public String getTitle() {
            return title;
        }

        public String getCtime() {
            return ctime;
        }

        public int getType() {
            return type;
        }

        public int getState() {
            return state;
        }

        public String getUrl() {
            return url;
        }
    }
}
