/*
 * Mutable holder of one request's URL, parameters, request kind and optional Gson target class,
 * filled by NetUtils setters.
 */
package com.qx.fchj150301.willingox.tools.tool.code;

import java.util.HashMap;
import java.util.Map;

public class RequestAction {
    public String netUrl;
    public Map<String, Object> requestMap = new HashMap<>();
    public RequestCode requestCode;
    public Object object;
    public Class aClass;
}
