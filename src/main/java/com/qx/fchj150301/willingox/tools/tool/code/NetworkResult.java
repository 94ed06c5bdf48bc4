/*
 * Callback pair through which NetUtils.getData reports a delivered result or a failure message.
 */
package com.qx.fchj150301.willingox.tools.tool.code;

public interface NetworkResult {
    public void sucess(Object o);

    public  void failed(Object o);
}
