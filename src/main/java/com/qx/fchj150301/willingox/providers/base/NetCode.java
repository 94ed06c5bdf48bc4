/*
 * Integer values for Message.what that mark a request's success or failure.
 */
package com.qx.fchj150301.willingox.providers.base;

/**
 * 网络是否访问成功
 */
public class NetCode {

    public static final int SUCESS = 0;

    public static final int FAILE = 1;
}
