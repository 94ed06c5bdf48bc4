package com.qx.fchj150301.willingox.providers.base;

/**
 * 网络访问回调
 * 来自Provider。
 */
public interface IRespond {
    /**
     * 回调
     */
    void onRespond(StautsCode staute, Object object);
}
