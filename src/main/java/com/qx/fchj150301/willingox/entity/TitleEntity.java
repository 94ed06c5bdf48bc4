/*
 * Holds a response code and a list of ListBean id and kindName pairs, read only through getters;
 * getList returns null when the list is absent.
 */
package com.qx.fchj150301.willingox.entity;

import java.util.List;

public class TitleEntity {

    private int code;
    private List<ListBean> list;

    public int getCode() {
        return code;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private int id;
        private String kindName;

        public int getId() {
            return id;
        }

        public String getKindName() {
            return kindName;
        }
    }
}
