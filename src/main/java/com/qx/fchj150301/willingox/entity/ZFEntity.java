/*
 * Holds a list of ListBean payment rows with content, a time string, an int pay_type and an int
 * pay_amount_real. Amounts are whole ints, and their unit is not stated here.
 */
package com.qx.fchj150301.willingox.entity;

import java.util.List;

public class ZFEntity {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private String pay_content;
        private String pay_time;
        private int pay_type;
        private int pay_amount_real;

        public String getPay_content() {
            return pay_content;
        }

        public String getPay_time() {
            return pay_time;
        }

        public int getPay_type() {
            return pay_type;
        }

        public int getPay_amount_real() {
            return pay_amount_real;
        }
    }
}
