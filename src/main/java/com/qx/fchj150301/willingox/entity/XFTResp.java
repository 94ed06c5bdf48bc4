/*
 * Holds a list of ListBean items. Each has an id, name and content, begin and end dates as
 * strings, an int amount, a pay_status and two counts, payedCount and allCount.
 */
package com.qx.fchj150301.willingox.entity;

import java.util.List;

public class XFTResp {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private int id;
        private String item_name;
        private String item_content;
        private String begindate;
        private String enddate;
        private int amount;
        private int pay_status;
        /**
         * payedCount and allCount are stored separately. Dividing them as ints truncates, so 3 / 4
         * gives 0, and an allCount of 0 must be checked first.
         */
        private int payedCount;
        private int allCount;

        public int getId() {
            return id;
        }

        public String getItem_name() {
            return item_name;
        }

        public String getItem_content() {
            return item_content;
        }

        public String getBegindate() {
            return begindate;
        }

        public String getEnddate() {
            return enddate;
        }

        public int getAmount() {
            return amount;
        }

        public int getPay_status() {
            return pay_status;
        }

        public int getPayedCount() {
            return payedCount;
        }

        public int getAllCount() {
            return allCount;
        }
    }
}
