/*
 * One contact with id, name, phone, class, latest message, unread count and selection flag, plus a
 * family list that starts empty.
 */
package com.qx.fchj150301.willingox.entity;

import java.util.ArrayList;

public class ContactsData {
	public String ID;
	public String name;
	public String date;
	public String avatarUr;
	public String newMsg;
	public String mobilephone;
	public String clientID;
	public String groupID;
	public String classAndGrade;
	public boolean isSelect;
	public int newMsgNum;
	public ArrayList<FamilysData> familys = new ArrayList<FamilysData>();
}
