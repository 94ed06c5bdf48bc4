/*
 * The signed-in user's account, login state, role, school or organization, and profile fields, all
 * public and filled by other code. WillingOXApp.userData holds an instance of this, and
 * ChatMsgData compares message sender ids against its userid. corptype tells school and
 * organization apart, and usertype gives the user type.
 */
package com.qx.fchj150301.willingox.entity;

public class UserData {
	public String userAcc;
	public String userPwd;
	public int loginFlag;// 登录状态
	public int rolesActivate;// 角色激活状态
	public String logInDate;// 上次登录时间
	public String realname;// 用户的真实姓名
	public String classid;// 所属班级
	public String ecid;
	public String corpname;
	public int corptype;// 用来区分学校和机构
	public String userid;
	public int usertype;// 用户类型
	public int userlevel;
	public String photo;
	public int msgNum;
	public long integral;
	public String userRelative;
	public int isread;
	public String grade;

	public String userbh;

	/**
	 * Builds a one-line dump of the fields in declaration order, leaving out only isread.
	 */
	@Override
	public String toString() {
		return "UserData [userAcc=" + userAcc + ", userPwd=" + userPwd + ", loginFlag=" + loginFlag
				+ ", rolesActivate=" + rolesActivate + ", logInDate=" + logInDate + ", realname=" + realname
				+ ", classid=" + classid + ", ecid=" + ecid + ", corpname=" + corpname + ", corptype=" + corptype
				+ ", userid=" + userid + ", usertype=" + usertype + ", userlevel=" + userlevel + ", photo=" + photo
				+ ", msgNum=" + msgNum + ", integral=" + integral + ", userRelative=" + userRelative + ", grade="
				+ grade + ", userbh=" + userbh + "]";
	}
}
