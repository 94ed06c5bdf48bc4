/*
 * One chat message record; msgtype holds one of the TYPE_ constants, and comeFromSelf is computed
 * by isFromSelf rather than filled from data.
 */
package com.qx.fchj150301.willingox.entity;

import com.qx.fchj150301.willingox.WillingOXApp;

public class ChatMsgData {

	public static final int TYPE_TEXT = 1;
	public static final int TYPE_IMAGE = 2;
	public static final int TYPE_VOICE = 3;

	public boolean comeFromSelf = false;
	public String newmsg;
	public String clientID;
	public String msgid;
	public String receiveId;
	public String sendTime;
	public long count;
	public String photo;
	public String sendUserid;
	public String sendName;
	public boolean isSending = false;
	public int msgtype; // 1 text 2 image 3 voice

	public int sendCoder = 1;

	public String voiceTime;
	public boolean isLook = false;//用于阅读状态
	
	public String fileName = "";

	/**
	 * Sets comeFromSelf by comparing sendUserid with the logged-in user's id in
	 * WillingOXApp.userData, so both sendUserid and that shared user must be set before calling.
	 */
	public void isFromSelf() {
		if (sendUserid.equals(WillingOXApp.userData.userid)) {
			comeFromSelf = true;
		} else {
			comeFromSelf = false;
		}
	}
}
