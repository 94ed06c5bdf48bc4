/*
 * Data holder for a list response: a status code and a list of entries, each with an id, author,
 * image, creation time, title and sponsor. Getters return what setters stored, so the list is null
 * until set.
 */
package com.qx.fchj150301.willingox.entity;

import java.util.List;

public class ClassItem {

    private int code;
    private List<ListBean> list;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * Entry fields are all strings except id.
     */
    public static class ListBean {

        private int id;
        private String author;
        private String wk_img;
        /**
         * Held as a string, unlike the long ctime in MyGiftEntity, so the two cannot be compared
         * without conversion.
         */
        private String ctime;
        private String wk_title;
        private String sponsor;

        public String getSponsor() {
            return sponsor;
        }

        public void setSponsor(String sponsor) {
            this.sponsor = sponsor;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public String getWk_img() {
            return wk_img;
        }

        public void setWk_img(String wk_img) {
            this.wk_img = wk_img;
        }

        public String getCtime() {
            return ctime;
        }

        public void setCtime(String ctime) {
            this.ctime = ctime;
        }

        public String getWk_title() {
            return wk_title;
        }

        public void setWk_title(String wk_title) {
            this.wk_title = wk_title;
        }
    }
}
