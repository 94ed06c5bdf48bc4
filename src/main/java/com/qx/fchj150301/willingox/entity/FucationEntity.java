package com.qx.fchj150301.willingox.entity;

/** DB row (DbHelper): unread count of one function tile for one user. */
public class FucationEntity {

    private long userid;
    private int fucationId;
    private int num;

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public int getFucationId() {
        return fucationId;
    }

    public void setFucationId(int fucationId) {
        this.fucationId = fucationId;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
