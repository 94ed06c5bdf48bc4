/*
 * A public id and name pair, with getters returning the fields unchanged.
 */
package com.qx.fchj150301.willingox.entity;

public class MySchoolBean {

    public String id;
    public String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
