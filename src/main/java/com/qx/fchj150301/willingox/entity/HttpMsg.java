/*
 * Holds one server reply; code, message and body default to empty strings, while headers may be
 * null.
 */
package com.qx.fchj150301.willingox.entity;

import org.apache.http.Header;

public class HttpMsg {
	public String response_code = "";// 服务器响应码
	public String response_msg = "";// 服务器响应信息
	public String content = "";// 服务器返回的内容
	public Header[] headers;// 服务器响应头信息
}
