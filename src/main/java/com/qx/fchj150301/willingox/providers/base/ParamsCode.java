package com.qx.fchj150301.willingox.providers.base;

/**
 * 描述：
 * <p>指令代号</p>
 */
public enum ParamsCode {
    /**
     * 增
     */
    INSERT,
    /**
     * 删
     */
    DELETE,
    /**
     * 改
     */
    UPDATE,
    /**
     * 查
     */
    QUQERY,
    /**
     * 单纯的表单提交
     */
    POST,
    /**
     * 文件提交
     * */
    UPFILE,
    /**
     * 下载
     * */
    DOWNLOAD,

    /**
     * 静默登录
     */
    HEAD
}
