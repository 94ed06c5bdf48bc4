/*
 * Data holder for an activity response: a status code, a list of activity entries and a list of
 * kind entries, each nested type being plain getter and setter pairs. The only logic is in
 * ActlistBean.getSales, which creates an empty list on first read so callers never get null from
 * it. ActlistBean and SalesEntity implement Serializable, so an activity entry with its sales list
 * can go through Java serialization, while KindlistBean and the outer class do not.
 */
package com.qx.fchj150301.willingox.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The outer getters return the stored lists as they are, so getActlist and getKindlist give null
 * until a setter has run.
 */
public class ActivityResp {

    private int code;
    private List<ActlistBean> actlist;
    private List<KindlistBean> kindlist;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<ActlistBean> getActlist() {
        return actlist;
    }

    public void setActlist(List<ActlistBean> actlist) {
        this.actlist = actlist;
    }

    public List<KindlistBean> getKindlist() {
        return kindlist;
    }

    public void setKindlist(List<KindlistBean> kindlist) {
        this.kindlist = kindlist;
    }

    /**
     * One activity entry; dates are kept as the strings received and are never parsed here, and
     * status, astate and payb are bare ints with no values checked.
     */
    public static class ActlistBean  implements Serializable{

        private int payb;
        private int actid;
        private String begindate;
        private String enddate;
        private String title;
        private int nb;
        private int integral;
        private int status;
        private String imageurl;
        private String kfphone;
        private String url;
        /**
         * Stays null until getSales or setSales runs; the serialized form keeps whichever it
         * holds.
         */
        private List<SalesEntity> sales;

        /**
         * Stores the list it creates, so items a caller adds to the returned list stay on the
         * bean; after setSales(null) the next call makes a fresh empty list again.
         */
        public List<SalesEntity> getSales() {
            if(sales==null){
                sales = new ArrayList<>();
            }
            return sales;
        }

        public void setSales(List<SalesEntity> sales) {
            this.sales = sales;
        }

        private int astate;
        public int getAstate() {
            return astate;
        }

        public void setAstate(int astate) {
            this.astate = astate;
        }

        public String getSponsor() {
            return sponsor;
        }

        public void setSponsor(String sponsor) {
            this.sponsor = sponsor;
        }

        private String sponsor;
        public String getBegindate() {
            return begindate;
        }

        public void setBegindate(String begindate) {
            this.begindate = begindate;
        }
        public int getActid() {
            return actid;
        }

        public void setActid(int actid) {
            this.actid = actid;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
        public int getPayb() {
            return payb;
        }

        public void setPayb(int payb) {
            this.payb = payb;
        }
        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getEnddate() {
            return enddate;
        }

        public void setEnddate(String enddate) {
            this.enddate = enddate;
        }

        public int getNb() {
            return nb;
        }

        public void setNb(int nb) {
            this.nb = nb;
        }

        public int getIntegral() {
            return integral;
        }

        public void setIntegral(int integral) {
            this.integral = integral;
        }

        public String getImageurl() {
            return imageurl;
        }

        public void setImageurl(String imageurl) {
            this.imageurl = imageurl;
        }

        public String getKfphone() {
            return kfphone;
        }

        public void setKfphone(String kfphone) {
            this.kfphone = kfphone;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }

    /**
     * One kind entry with an id, a name and an icon string; unlike the other two nested types it
     * is not Serializable.
     */
    public static class KindlistBean {

        private String kind_name;
        private int id;
        private String kind_icon;

        public String getKind_name() {
            return kind_name;
        }

        public void setKind_name(String kind_name) {
            this.kind_name = kind_name;
        }

        public String getKind_icon() {
            return kind_icon;
        }

        public void setKind_icon(String kind_icon) {
            this.kind_icon = kind_icon;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }
    }

    /**
     * Serializable because ActlistBean holds a list of these and serializing that entry needs each
     * element to be serializable too.
     */
    public static class SalesEntity  implements Serializable{

        private int pay_amount;
        private String sale_name;

        public int getPay_amount() {
            return pay_amount;
        }

        public void setPay_amount(int pay_amount) {
            this.pay_amount = pay_amount;
        }

        public String getSale_name() {
            return sale_name;
        }

        public void setSale_name(String sale_name) {
            this.sale_name = sale_name;
        }
    }
}
