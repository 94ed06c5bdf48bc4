/*
 * Holds a list of ListBean rows, each with an int id, a long userid, two names, an int pay_status
 * and a pay_time string.
 */
package com.qx.fchj150301.willingox.entity;

import java.util.List;

public class XFTDetailResp {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private int id;
        private long userid;
        private String uname;
        private String cname;
        /**
         * pay_status is a raw int whose values this class does not interpret, and pay_time stays
         * text.
         */
        private int pay_status;
        private String pay_time;

        public int getId() {
            return id;
        }

        public long getUserid() {
            return userid;
        }

        public String getUname() {
            return uname;
        }

        public String getCname() {
            return cname;
        }

        public int getPay_status() {
            return pay_status;
        }

        public String getPay_time() {
            return pay_time;
        }
    }
}
