/*
 * A message list row: count, title, content, date, type, image and resource id.
 */
package com.qx.fchj150301.willingox.entity;

public class MsgListData
{
	public int num;
	public String title;
	public String content;
	public String date;
	public int msgType;
	public String imgUrl;
	public int resID;
}
