// Stand-in for the Getui push SDK: a tag the device subscribes to.
package com.igexin.sdk;

public class Tag {
    private String name;

    public void setName(String name) {
        this.name = name;
    }
}
