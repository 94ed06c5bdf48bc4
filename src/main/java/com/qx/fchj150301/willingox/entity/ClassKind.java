/*
 * Holds a status code and a list of kinds, each an int id with a kind_name label; there are no
 * setters, and list stays null unless filled.
 */
package com.qx.fchj150301.willingox.entity;

import java.util.List;

public class ClassKind {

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
        private String kind_name;

        public int getId() {
            return id;
        }

        public String getKind_name() {
            return kind_name;
        }
    }
}
