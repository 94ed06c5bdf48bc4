/*
 * An education resource: id, name, link, image address and organization name.
 */
package com.qx.fchj150301.willingox.entity;

public class EduResEntity
{
	public long  resID;
	public String resName;
	public String resUrl;
	public String imgUrl;
	public String corpname;
}
