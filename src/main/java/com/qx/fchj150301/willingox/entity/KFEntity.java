/*
 * Holds a list of ListBean name and mobile pairs; getList never returns null.
 */
package com.qx.fchj150301.willingox.entity;

import java.util.ArrayList;
import java.util.List;

public class KFEntity {

    private List<ListBean> list;

    public List<ListBean> getList() {
        // The first call on a missing list creates and stores an empty ArrayList, so anything a
        // caller adds to the returned list is kept.
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    public static class ListBean {

        private String name;
        private String mobile;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }
    }
}
