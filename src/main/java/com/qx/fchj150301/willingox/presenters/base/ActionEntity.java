/*
 * Request description: path, target, method name, parameter code and a parameter map that starts
 * empty.
 */
package com.qx.fchj150301.willingox.presenters.base;

import com.qx.fchj150301.willingox.providers.base.ParamsCode;
import com.qx.fchj150301.willingox.tools.LogShow;

import java.util.HashMap;

public class ActionEntity {

    public String urlPath;
    public Object object;
    public Class aClass;
    public String methodName;
    public ParamsCode paramsCode;
    public HashMap<String,Object> paramMap = new HashMap<>();

    /**
     * Logs the path joined to the map text, e.g. "list{id=3}"; a null urlPath prints as "null".
     */
    public void show(){
        LogShow.i(urlPath+paramMap.toString());
    }
}
