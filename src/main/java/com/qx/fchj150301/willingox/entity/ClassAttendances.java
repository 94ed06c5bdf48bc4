/*
 * Attendance result: the list of entries plus a result flag and time text.
 */
package com.qx.fchj150301.willingox.entity;

import java.util.ArrayList;

public class ClassAttendances {
	public ArrayList<ClassAttendance> classAttendanceList;
	public int resultcwa;// 成功标识
	public String resulttime;
}
