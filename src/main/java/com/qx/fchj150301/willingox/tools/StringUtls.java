package com.qx.fchj150301.willingox.tools;

public class StringUtls {
    /** Broadcast actions of the self-show list: reload it, close it. */
    public static final String DYNAMIC_MYSHOW = "com.qx.fchj150301.willingox.DYNAMIC_MYSHOW";
    public static final String DYNAMIC_CLOSE = "com.qx.fchj150301.willingox.DYNAMIC_CLOSE";

    /**
     * Extra key of the jump code. WActZwzs reads the same key with getBoolean("jumpCode") for its
     * public/own mode, so notSHOW is the boolean put under it from the home screen.
     */
    public static final String JUMPCODE = "jumpCode";
    public static final boolean notSHOW = true;
    public static final int JAMPCODE_BANJIKJ_NO_DEL = 1;
    public static final int JAMPCODE_ZWZS_NO_DEL = 2;
}
