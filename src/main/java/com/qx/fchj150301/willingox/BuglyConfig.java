package com.qx.fchj150301.willingox;

/**
 * isDebug is fixed at compile time; the other two flags can change at runtime.
 */
public class BuglyConfig {


    //测试版/正式版
    public static final boolean isDebug = true;

    //测试设备/正式设备
    public static boolean isDevelopmentDevice = true;//true是测试设备、false 是正式设备

    //是否初始化Bugly
    public static boolean needBuglyInit = false;//true开启监控，  false关闭监控
}
