/*
 * One comment: id, date, text, sender id, display name and photo.
 */
package com.qx.fchj150301.willingox.entity;

public class CommentsData {
	public String id;
	public String date;
	public String content;
	public String sendid;
	public String name;
	public String photo;
}
