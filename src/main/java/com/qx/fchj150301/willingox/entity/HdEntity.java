/*
 * An activity item with image, name, signup and detail links, date range and phone.
 */
package com.qx.fchj150301.willingox.entity;

public class HdEntity
{
	public long hdID;
	public String hdImgUrl;
	public String hdName;
	public String hdBMUrl;//报名接口
	public String hdUrl;//活动详情
	public String hdStartDate;
	public String hdEndDate;
	public String hdZhBF;
	public String phoneNum;
}
