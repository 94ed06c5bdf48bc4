/*
 * A selectable role entry with id and name, unselected by default.
 */
package com.qx.fchj150301.willingox.entity;

public class GradeData {
	public String roleid;
	public String rolename;
	public boolean isSelect = false;
}
