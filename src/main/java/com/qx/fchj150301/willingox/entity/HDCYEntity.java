/*
 * Holds a response with an int code and a list of Listinfo records. Only getters exist, so every
 * value comes from something filling the private fields by reflection; otherwise each getter
 * returns 0 or null.
 */
package com.qx.fchj150301.willingox.entity;

import java.io.Serializable;
import java.util.List;

public class HDCYEntity {

    private int code;
    private List<Listinfo> list;

    public int getCode() {
        return code;
    }

    public List<Listinfo> getList() {
        return list;
    }

    /**
     * Listinfo is Serializable, so a whole record can be passed between components. Its dates are
     * strings here, unlike the long dates in HDEntity.Listinfo.
     */
    public static class Listinfo implements Serializable {

        private String title;
        private String sponsor;
        private String begindate;
        private String enddate;
        private int payb;
        private int status;
        private String imageurl;
        private String kfphone;
        private String url;

        public String getTitle() {
            return title;
        }

        public String getSponsor() {
            return sponsor;
        }

        public String getBegindate() {
            return begindate;
        }

        public String getEnddate() {
            return enddate;
        }

        public int getPayb() {
            return payb;
        }

        public int getStatus() {
            return status;
        }

        public String getImageurl() {
            return imageurl;
        }

        public String getKfphone() {
            return kfphone;
        }

        public String getUrl() {
            return url;
        }
    }
}
