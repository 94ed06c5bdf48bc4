/*
 * Data holder for a gift list response: a status code and a list of gift records. getList creates
 * and stores an empty list when none is set, so callers can iterate without a null check. Each
 * record is plain fields with getters and setters and no computed values.
 */
package com.qx.fchj150301.willingox.entity;

import java.util.ArrayList;
import java.util.List;

public class MyGiftEntity {

    private int code;
    private List<ListBean> list;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * The new list is kept in the field, so adding to the returned list changes this object;
     * setList(null) makes the next call create a fresh list.
     */
    public List<ListBean> getList() {
        if(list == null){
            list = new ArrayList<>();
        }
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One gift record; the giver's id and name are separate fields and nothing here keeps them
     * consistent.
     */
    public static class ListBean {

        private int id;
        private String gift_name;
        private int give_type;
        /**
         * A long, unlike the string ctime in ClassItem, so it can be compared numerically.
         */
        private long ctime;
        private String icon;
        private int price;
        private String give_username;
        private int give_userid;
        /**
         * amount and gcount are independent ints; neither is derived from the other or from price.
         */
        private int amount;
        private int gcount;

        public int getGcount() {
            return gcount;
        }

        public void setGcount(int gcount) {
            this.gcount = gcount;
        }

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }
        public String getGive_username() {
            return give_username;
        }

        public void setGive_username(String give_username) {
            this.give_username = give_username;
        }

        public int getGive_userid() {
            return give_userid;
        }

        public void setGive_userid(int give_userid) {
            this.give_userid = give_userid;
        }
        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }
        public int getGive_type() {
            return give_type;
        }

        public void setGive_type(int give_type) {
            this.give_type = give_type;
        }
        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public long getCtime() {
            return ctime;
        }

        public void setCtime(long ctime) {
            this.ctime = ctime;
        }

        public String getGift_name() {
            return gift_name;
        }

        public void setGift_name(String gift_name) {
            this.gift_name = gift_name;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }
}
