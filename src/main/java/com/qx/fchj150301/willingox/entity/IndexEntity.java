/*
 * A home-page item: title, send date, summary, id and jump link, plus an image list that starts
 * empty.
 */
package com.qx.fchj150301.willingox.entity;

import java.util.ArrayList;

public class IndexEntity
{
	public ArrayList<ImageEntity> imgList = new ArrayList<ImageEntity>();
	public String title;
	public String sendDate; // 发送时间
	public String jianJe; // 简介

	public long id;
	public String jumpUrl;
}
