/*
 * A media reference: flag, media id and url.
 */
package com.qx.fchj150301.willingox.entity;

public class MediaData
{
	public String flag;
	public String mediaId;
	public String url;
}
