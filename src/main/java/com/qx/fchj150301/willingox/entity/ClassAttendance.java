/*
 * Serializable attendance entry holding a numeric id and a person's name.
 */
package com.qx.fchj150301.willingox.entity;

import java.io.Serializable;

public class ClassAttendance implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	public String uname;// 姓名
}
