/*
 * A cached response: row id, the request url and params, and the returned data string.
 */
package com.qx.fchj150301.willingox.entity;

public class DataCache {
	public int id;
	public String url;
	public String params;
	public String datastr;
}
