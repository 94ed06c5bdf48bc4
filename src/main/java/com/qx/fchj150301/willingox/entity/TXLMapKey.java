/*
 * Process-wide static state: a shared list of maps, two maps that start null, and string key
 * constants. All fields are static and non-final, so any code can reassign them.
 */
package com.qx.fchj150301.willingox.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TXLMapKey {
    public static List<Map<String,Object>> lists = new ArrayList<>();
    public static String ids = "ids";
    public static Map<String,Object> maps;
    public static Map<String,Object> infoMaps;

    public static String names = "names";
    public static String clientid = "clientid";
    public static String mobile = "mobile";
    /**
     * The field is named photos, but the key string it holds is "photo".
     */
    public static String photos = "photo";
    public static String mstate = "mstate";
    public static String collec = "collec";
}
