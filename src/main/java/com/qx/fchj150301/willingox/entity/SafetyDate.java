/*
 * A dated record with a flag, a resource id and a student id.
 */
package com.qx.fchj150301.willingox.entity;

public class SafetyDate {

	/** 年，月*/
	public String date;
	public int flag;
	/** 数据id*/
	public String resid;
	public String stuID;
}
