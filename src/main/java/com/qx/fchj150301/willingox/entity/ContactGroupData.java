/*
 * A contact group keyed by role, with total and selected counts, a selection flag and its
 * contacts, whose list starts empty.
 */
package com.qx.fchj150301.willingox.entity;

import java.util.ArrayList;

public class ContactGroupData {
	public String roleid;
	public String rolename; 
	public int tolNum;
	public int selectedNum;
	public boolean isSelect;
	public ArrayList<ContactsData> contactList = new ArrayList<ContactsData>();
}
