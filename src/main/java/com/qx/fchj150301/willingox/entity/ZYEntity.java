/*
 * Holds a list of ListBean entries, each an int appid with name, url and icon strings, all
 * read-only through getters.
 */
package com.qx.fchj150301.willingox.entity;

import java.util.List;

public class ZYEntity {

    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private int appid;
        private String appname;
        private String appurl;
        private String appicon;

        public int getAppid() {
            return appid;
        }

        public String getAppname() {
            return appname;
        }

        public String getAppurl() {
            return appurl;
        }

        public String getAppicon() {
            return appicon;
        }
    }
}
