/*
 * A video post: ids, title, class, text, sender, date, avatar and video url.
 */
package com.qx.fchj150301.willingox.entity;

public class VideoData
{
	public String msgID;
	public String msgTitle;
	public String className;
	public String msgContent;
	public String sendId;
	public String sender;
	public String Date;
	public String userAvatar;
	public String videoUrl;
}
