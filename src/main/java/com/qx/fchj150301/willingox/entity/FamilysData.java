/*
 * A family member's relationship label and mobile phone number.
 */
package com.qx.fchj150301.willingox.entity;

public class FamilysData {
	public String relationship;
	public String mobliePhone;
}
