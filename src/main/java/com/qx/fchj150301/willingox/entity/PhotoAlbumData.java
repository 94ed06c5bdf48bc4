/*
 * An album post with sender details, class name, an optional video url and an image list that
 * starts empty.
 */
package com.qx.fchj150301.willingox.entity;

import java.util.ArrayList;

public class PhotoAlbumData
{
	public String msgID;
	public String msgTitle;
	public String className;
	public String sender;
	public String userAvatar;
	public String Date;
	public String sendId;
	public ArrayList<ImageData> imgListUrl = new ArrayList<ImageData>();
	public String videoUrl;
}
