/*
 * A message that can carry text, voice, video, images, attachments and comments, along with like,
 * read, received and completion counters and a read flag. It implements Serializable with a fixed
 * serialVersionUID, and its image, attachment and comment lists start empty. toString is the only
 * behavior; everything else is plain public fields.
 */
package com.qx.fchj150301.willingox.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class MsgData implements Serializable
{
	private static final long serialVersionUID = 1L;
	public String msgID;
	public int msgType;
	public String msgTitle;
	public String msgContent;
	public String userAvatar;
	public int like;
	public ArrayList<ImageData> imgListUrl = new ArrayList<ImageData>();
	public String voiceUrl;
	public String voiceTime;
	public int readNum;
	public int recvCount;
	public int completeNum;
	public String sender;
	public String senderID;
	public String toname;
	public ArrayList<FuJianData> fuJianList = new ArrayList<FuJianData>();
	public String Date;
	public String videoUrl;
	public ArrayList<CommentsData> commentList = new ArrayList<CommentsData>();
	public int readFlag;

	/**
	 * Builds a one-line dump of all fields for logging; the three lists are printed through
	 * ArrayList.toString, so each element shows as that element's own toString.
	 */
	@Override
	public String toString()
	{
		return "MsgData [msgID=" + msgID + ", msgType=" + msgType + ", msgTitle=" + msgTitle + ", msgContent="
				+ msgContent + ", userAvatar=" + userAvatar + ", like=" + like + ", imgListUrl=" + imgListUrl
				+ ", voiceUrl=" + voiceUrl + ", voiceTime=" + voiceTime + ", readNum=" + readNum + ", recvCount="
				+ recvCount + ", completeNum=" + completeNum + ", sender=" + sender + ", senderID=" + senderID
				+ ", fuJianList=" + fuJianList + ", Date=" + Date + ", videoUrl=" + videoUrl + ", commentList="
				+ commentList + ", readFlag=" + readFlag + ", toname=" + toname + "]";
	}

}
