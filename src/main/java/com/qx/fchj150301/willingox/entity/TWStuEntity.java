/*
 * Holds a list of TWBean records, each with an int id, a time string, a temperature string and a
 * memo. Nothing is parsed here, so ctime and temperature stay as text.
 */
package com.qx.fchj150301.willingox.entity;

import java.util.List;

public class TWStuEntity {

    private List<TWBean> list;

    public List<TWBean> getList() {
        return list;
    }

    public static class TWBean {

        private int id;
        private String ctime;
        private String temperature;
        private String memo;

        public int getId() {
            return id;
        }

        public String getCtime() {
            return ctime;
        }

        public String getTemperature() {
            return temperature;
        }

        public String getMemo() {
            return memo;
        }
    }
}
