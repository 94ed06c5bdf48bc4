package com.qx.fchj150301.willingox.tools.tool.json;

/**
 * Same parser as tools.Json; the static getMap/isJSon are inherited.
 */
public class Json extends com.qx.fchj150301.willingox.tools.Json {
}
