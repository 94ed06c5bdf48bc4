/*
 * Mutable request description that callers fill in before a provider runs: target url, form
 * parameters, operation kind and extra fields. paramMap starts as an empty map.
 */
package com.qx.fchj150301.willingox.providers.base;

import java.util.HashMap;

/*
 * 数据请求实体
 */
public class ParamsEntity {
    /**
     * 请求的地址
     */
    public String url;
    public HashMap<String, Object> paramMap;
    /**
     * 数据结构
     */
    public Class aClass;
    /**
     * 符合的数据类型
     */
    public Object object;
    public ParamsCode paramCode;
    /**
     * sql语句
     */
    public String sql;


    public ParamsEntity() {
        this.paramMap = new HashMap<String, Object>();
    }
}
