/*
 * Data holder for a class detail response: a status code, a list of content entries and a list of
 * sale entries. Every member is a getter or setter that stores or returns a value unchanged, with
 * no defaults, so both lists read as null until set. The content entries and sale entries are
 * independent lists; nothing here links a DataBean to a SalelistBean.
 */
package com.qx.fchj150301.willingox.entity;

import java.util.List;

/**
 * The code field is stored as given; this class gives no meaning to any of its values.
 */
public class ClassDetail {

    private int code;
    private List<DataBean> data;
    private List<SalelistBean> salelist;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public List<SalelistBean> getSalelist() {
        return salelist;
    }

    public void setSalelist(List<SalelistBean> salelist) {
        this.salelist = salelist;
    }

    /**
     * Content entry; sponsor is declared above the other fields but behaves like them, and
     * wk_content is held as a single string with no length limit here.
     */
    public static class DataBean {

        private String sponsor;

        public String getSponsor() {
            return sponsor;
        }

        public void setSponsor(String sponsor) {
            this.sponsor = sponsor;
        }

        private String author;
        private String wk_img;
        private String wk_title;
        private String wk_content;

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

        public String getWk_title() {
            return wk_title;
        }

        public void setWk_title(String wk_title) {
            this.wk_title = wk_title;
        }

        public String getWk_content() {
            return wk_content;
        }

        public void setWk_content(String wk_content) {
            this.wk_content = wk_content;
        }
    }

    /**
     * One purchasable item; price and price_members are two separate ints and nothing in this
     * class chooses between them.
     */
    public static class SalelistBean {

        private String view_url;
        private int id;
        private String sales_name;
        /**
         * An int, not a boolean, so any value may be stored; this class does not restrict it to
         * zero or one.
         */
        private int payed;
        /**
         * view_type and view_url are plain strings; nothing here checks them against each other.
         */
        private String view_type;
        private int price;
        private int price_members;

        public int getPrice_members() {
            return price_members;
        }

        public void setPrice_members(int price_members) {
            this.price_members = price_members;
        }

        public String getSales_name() {
            return sales_name;
        }

        public void setSales_name(String sales_name) {
            this.sales_name = sales_name;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public String getView_url() {
            return view_url;
        }

        public void setView_url(String view_url) {
            this.view_url = view_url;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getPayed() {
            return payed;
        }

        public void setPayed(int payed) {
            this.payed = payed;
        }

        public String getView_type() {
            return view_type;
        }

        public void setView_type(String view_type) {
            this.view_type = view_type;
        }
    }
}
