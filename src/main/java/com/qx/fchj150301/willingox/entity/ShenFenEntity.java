package com.qx.fchj150301.willingox.entity;

/** DB row (DbHelper): pending-message count of an identity other than the current one. */
public class ShenFenEntity {

    private long userid;
    private int num;

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
