package com.qx.fchj150301.willingox.providers.base;

/**
 * 描述：
 * <p>动作的状态</p>
 */
public enum StautsCode {
    /**
     * 成功
     */
    SUCCEED,
    /**
     * 失败
     */
    FAILURE
}
