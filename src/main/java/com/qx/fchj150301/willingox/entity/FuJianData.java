/*
 * An attachment: id, name, download url and size kept as text.
 */
package com.qx.fchj150301.willingox.entity;

public class FuJianData {
	public String id;
	public String name;
	public String url;
	public String size;
}
