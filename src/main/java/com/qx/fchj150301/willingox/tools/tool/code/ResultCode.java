/*
 * Integer constants marking a success outcome as 0 and failure as 1.
 */
package com.qx.fchj150301.willingox.tools.tool.code;

public class ResultCode {
    public static final int SUCESS = 0;
    public static final int FAILE = 1;
}
