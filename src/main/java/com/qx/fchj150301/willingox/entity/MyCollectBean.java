/*
 * Holds a collected item's id, name, int type and url as public fields, readable directly or
 * through the getters.
 */
package com.qx.fchj150301.willingox.entity;

public class MyCollectBean {

    public String id;
    public String name;
    public int type;
    public String url;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}
