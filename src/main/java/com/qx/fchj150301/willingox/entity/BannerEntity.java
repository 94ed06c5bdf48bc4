/*
 * Holds one banner entry: title, image address and size, id and jump target.
 */
package com.qx.fchj150301.willingox.entity;

public class BannerEntity
{
	public String title;
	public String imgaddr = "";
	public int widht = 0;
	public int height = 0;
	public long id;
	public String jumpUrl;
	public int jumCode;
}
