/*
 * Holds a response code plus Listinfo records, each with an id, long begin and end values and a
 * nested list of SalesEntity entries. There are no setters or constructors, so fields stay 0 or
 * null unless filled reflectively, and getList or getSales return null when nothing was filled.
 */
package com.qx.fchj150301.willingox.entity;

import java.io.Serializable;
import java.util.List;

public class HDEntity {

    private int code;
    private List<Listinfo> list;

    public int getCode() {
        return code;
    }

    public List<Listinfo> getList() {
        return list;
    }

    public static class Listinfo implements Serializable {

        private int actid;
        private String title;
        private String sponsor;
        /**
         * begindate and enddate are longs here, whereas HDCYEntity.Listinfo keeps them as strings,
         * so moving between the two needs an explicit conversion.
         */
        private long begindate;
        private long enddate;
        private int status;
        private int payb;
        private String imageurl;
        private String url;
        private String kfphone;
        private List<SalesEntity> sales;

        public int getActid() {
            return actid;
        }

        public String getTitle() {
            return title;
        }

        public String getSponsor() {
            return sponsor;
        }

        public long getBegindate() {
            return begindate;
        }

        public long getEnddate() {
            return enddate;
        }

        public int getStatus() {
            return status;
        }

        public int getPayb() {
            return payb;
        }

        public String getImageurl() {
            return imageurl;
        }

        public String getUrl() {
            return url;
        }

        public String getKfphone() {
            return kfphone;
        }

        public List<SalesEntity> getSales() {
            return sales;
        }

        /**
         * SalesEntity must stay Serializable, because serializing a Listinfo also writes every
         * element of its sales list.
         */
        public static class SalesEntity implements Serializable {

            private int pay_amount;
            private String sale_name;

            public int getPay_amount() {
                return pay_amount;
            }

            public String getSale_name() {
                return sale_name;
            }
        }
    }
}
