/*
 * Converts JSON returned by the app's mobileAp endpoints into the app's entity objects, and
 * answers two quick questions about the device's current network. Each converter walks its array
 * in order and builds one entity per element. Nested arrays, such as file, reply, student or photo
 * lists, are read into the entity's own lists. Most converters stop at the first element that
 * lacks a required key and return only the elements built before it. An empty array yields an
 * empty result, and a null one throws, because length is called on it directly. The class keeps no
 * state of its own, but the user converter reads, and may replace, the global current user in
 * WillingOXApp and reads a per-user message count from its database helper.
 */
package com.qx.fchj150301.willingox.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.entity.BackgroundImg;
import com.qx.fchj150301.willingox.entity.BannerEntity;
import com.qx.fchj150301.willingox.entity.ChatMsgData;
import com.qx.fchj150301.willingox.entity.CommentsData;
import com.qx.fchj150301.willingox.entity.ContactGroupData;
import com.qx.fchj150301.willingox.entity.ContactsData;
import com.qx.fchj150301.willingox.entity.EduResEntity;
import com.qx.fchj150301.willingox.entity.FamilysData;
import com.qx.fchj150301.willingox.entity.FuJianData;
import com.qx.fchj150301.willingox.entity.GradeData;
import com.qx.fchj150301.willingox.entity.HdEntity;
import com.qx.fchj150301.willingox.entity.ImageData;
import com.qx.fchj150301.willingox.entity.ImageEntity;
import com.qx.fchj150301.willingox.entity.IndexEntity;
import com.qx.fchj150301.willingox.entity.JiFenBean;
import com.qx.fchj150301.willingox.entity.KeChengData;
import com.qx.fchj150301.willingox.entity.MsgData;
import com.qx.fchj150301.willingox.entity.MyCollectBean;
import com.qx.fchj150301.willingox.entity.MySchoolBean;
import com.qx.fchj150301.willingox.entity.PhotoAlbumData;
import com.qx.fchj150301.willingox.entity.ScoreDetailData;
import com.qx.fchj150301.willingox.entity.ScoreListData;
import com.qx.fchj150301.willingox.entity.UserData;
import com.qx.fchj150301.willingox.entity.VideoData;
import com.qx.fchj150301.willingox.tools.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static members can be used without an instance: the path constants, the two network checks and
 * the index, resource and activity converters. The other converters are instance methods, but the
 * class declares no instance fields, so any instance behaves the same.
 */
public class NetsHelper {
    /**
     * Each path is relative: it starts with the mobileAp segment, ends in .shtml, and has no
     * scheme, host or leading slash.
     */
    public static final String SendChatMessage = "mobileAp/sendChatMessage.shtml";
    public static final String GetCourseTable = "mobileAp/getCourseTable.shtml";
    public static final String SendStudentComment = "mobileAp/sendStudentComment.shtml";//发送课程点评信息
    public static final String GetHomeNews = "mobileAp/getHomeNews.shtml";//获取首页新闻
    public static final String GetTecherClassList = "mobileAp/getTecherClassList.shtml";//获取任课班级、科目(教师)
    public static final String GetTecherClassStudentParentList = "mobileAp/getTecherClassStudentParentList.shtml";
    public static final String GetEcAttendance = "mobileAp/getEcAttendance.shtml";//获取学生考勤记录
    public static final String GetTeacher = "mobileAp/getTeacher.shtml";//获取教师课程点评列表
    public static final String GetCoopApp = "mobileAp/getCoopApp.shtml";//获取资源地址
    public static final String GetActivity = "mobileAp/getActivity.shtml";//获取活动
    /**
     * Holds exactly the same path as GetActivity, so both names reach one endpoint.
     */
    public static final String GetsActivity = "mobileAp/getActivity.shtml";//获取活动
    public static final String EnrollActivity = "mobileAp/enrollActivity.shtml";//参报名参加活动
    public static final String GetChatMessage = "mobileAp/getChatMessage.shtml";//获取消息
    public static final String BindAppPush = "mobileAp/bindAppPush.shtml";//绑定消息推送
    public static final String GETINTEGRAL = "mobileAp/getIntegral.shtml";      // 获取积分详情
    public static final String GetAlbumList = "mobileAp/getAlbumList.shtml";   //获取相册列表
    public static final String SendIdeaMsg = "mobileAp/sendIdeaMsg.shtml";    //提交建议
    public static final String GetVersion = "mobileAp/getVersion.shtml";    //获取最新版本
    public static final String ForgotPassword = "mobileAp/forgotPassword.shtml";  //忘记密码
    public static final String delAlbum = "mobileAp/delAlbum.shtml";
    public static final String AddAlbum = "mobileAp/addAlbum.shtml";
    public static final String AddAlbumPhoto = "mobileAp/addAlbumPhoto.shtml";
    public static final String delAlbumPhoto = "mobileAp/delAlbumPhoto.shtml";
    public static final String EditPwd = "mobileAp/editPwd.shtml";
    public static final String GETECLIST = "mobileAp/getEcList.shtml";  //通过学生ID和孩子关系获取学校和班级ID
    public static final String EDITINFO = "mobileAp/editInfo.shtml";  //编辑个人信息
    public static final String GETCHECKCODE = "mobileAp/getCheckCode.shtml";
    public static final String DelMyLog = "mobileAp/delMyLog.shtml";//个人空间删除发布
    public static final String DelZoneLog = "mobileAp/delZoneLog.shtml";//班级空间删除发布
    public static final String GetMyLogList = "mobileAp/getMyLogList.shtml";//获取个人空间动态列表（管理者）
    public static final String GETBACKGROUNDLIST = "mobileAp/getBackgroundList.shtml";
    /*
    *   通知
    * */
    public static final String NETMESSAGEDETAILS = "mobileAp/netMessageDetails.shtml";//网络通知消息明细
    public static final String SearchSendNetMessage = "mobileAp/searchSendNetMessage.shtml";//查询已发网络通知消息
    public static final String QUERYSENDOVERMSG = "mobileAp/querySendOverMsg.shtml";//查询已发网络通知接受人明细
    public static final String SendUserMessage = "mobileAp/sendUserMessage.shtml";//发送网络通知消息
    public static final String SearchRecvNetMessage = "mobileAp/searchRecvNetMessage.shtml";// 查询收到的网络通知
    public static final String UploadFile = "mobileAp/uploadFile.shtml";// 上传文件 （实例：上传语音）
    public static final String ADDMYLOG = "mobileAp/addMyLog.shtml";//添加动态
    public static final String SendAppErrorMessage = "mobileAp/sendAppErrorMessage.shtml";//上传FC后的日志
    public static final String GetMyActivityList = "mobileAp/getMyActivityList.shtml";//我参与的活动列表
    public static final String UploadMyPhoto = "mobileAp/uploadMyPhoto.shtml";//上传头像
    public static final String GetZoneLogList = "mobileAp/getZoneLogList.shtml";//获取班级空间动态列表
    public static final String AddUserCardLog = "mobileAp/addUserCardLog.shtml";//推荐个人名片-通讯录
    public static final String SearchMsg = "mobileAp/searchMsg.shtml";//空间搜索
    public static final String GETOPENMYLOGLIST = "mobileAp/getOpenMyLogList.shtml";//查询家庭空问、班级空间动态列表
    public static final String ADDOPENLOGLIKE = "mobileAp/addOpenLogLike.shtml";//班级空间发布动态点赞
    public static final String ADDOPENLOGREPLY = "mobileAp/addOpenLogReply.shtml";//添加班级空间发布动态回复
    public static final String AddZoneLogLike = "mobileAp/addZoneLogLike.shtml";//班级空间发布动态点赞
    public static final String AddZoneLogReply = "mobileAp/addZoneLogReply.shtml";//添加班级空间发布动态回复
    public static final String SearchUserCardLog = "mobileAp/searchUserCardLog.shtml";//查询推荐个人名片信息
    public static final String AddZoneLog = "mobileAp/addZoneLog.shtml";
    /**
     * Same path as GETINTEGRAL above, so the two constants are interchangeable.
     */
    public static final String GetIntegral = "mobileAp/getIntegral.shtml";//积分详情
    public static final String ReadOrFinishNetMessage = "mobileAp/readOrFinishNetMessage.shtml";
    public static final String GETCOLLECT = "mobileAp/getCollect.shtml";//获取收藏列表
    public static final String CancelCollect = "mobileAp/cancelCollect.shtml";//取消收藏接口
    public static final String Collect = "mobileAp/collect.shtml";//收藏接口
    public static final String REGISTER = "mobileAp/register.shtml";//注册提交参数
    /**
     * Differs from REGISTER only in its final segment, registeruser instead of register, so the
     * two name separate endpoints.
     */
    public static final String REGISTERUSER = "mobileAp/registeruser.shtml";//注册提交参数
    public static final String LogIn = "mobileAp/login.shtml";//登录接口

    public static final String LogOut = "mobileAp/loginOut.shtml";//登出接口
    public static final String GETCLASSATTENDANCE= "mobileAp/getClassAttendance.shtml";//班级考勤情况

    /**
     * Returns true only when the system reports an active network and that network says it is
     * available. With no active network at all, it returns false instead of dereferencing a null
     * NetworkInfo.
     */
    public static boolean checkConnection(Context context){
        boolean connected = false;
        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if(info != null)
            connected = info.isAvailable();
        return connected;
    }

    /**
     * Returns true only when the active network's type name is exactly the string WIFI. The
     * comparison is case-sensitive, and a missing active network gives false.
     */
    public static boolean isWifi(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null&& activeNetInfo.getTypeName().equals("WIFI")) {
            return true;
        }
        return false;
    }

    /**
     * Builds a UserData for each account element and returns them in array order. When isnocur is
     * true, the element whose userid equals the current user's id is left out. Elements stay in
     * the list even when some of their fields fail to parse, because those reads sit in their own
     * catch-all block.
     */
    public ArrayList<UserData> jsonToGUserData(JSONArray jsonArray,boolean isnocur){
        ArrayList<UserData> userlist = new ArrayList<>();

        UserData guser;
        int len = jsonArray.length();
        Log.e("NetsHelper", "len == " + len);
        for(int i=0;i<len;++i) {
            try {
                JSONObject json = jsonArray.getJSONObject(i);
                guser = new UserData();
                // Every returned entry carries the current global user's account name and password
                // instead of values from the JSON, so WillingOXApp.userData must already be set
                // before this call.
                guser.userAcc = WillingOXApp.userData.userAcc;
                guser.userPwd = WillingOXApp.userData.userPwd;

                // Any failure in this block, such as a missing key or a wrong type, is caught and
                // printed. The entry keeps the fields set before the failing read, and the
                // remaining fields keep their defaults.
                try {
                    guser.userid = json.getString("userid");

                    // skip the current user when asked to
                    if(isnocur){
                        // The continue skips the rest of this iteration. An excluded element
                        // therefore never gets a login date, login flag or role mark, and is never
                        // considered as the new global user.
                        if(guser.userid.equals(WillingOXApp.userData.userid))
                            continue;
                    }

                    // The unread count comes from the local database, keyed by this userid, not
                    // from the JSON, and is cast to int.
                    guser.msgNum = (int)WillingOXApp.dbHelpser.getUserMsgNum(guser.userid);
                    guser.usertype = json.getInt("usertype");
                    guser.realname = json.getString("realname");
                    guser.classid = json.getString("classid");
                    guser.corpname = json.getString("corpname");
                    guser.ecid = json.getString("ecid");
                    guser.corpname = json.getString("corpname");
                    guser.userlevel = json.getInt("userlevel");
                    guser.photo = json.getString("photo");
                    guser.userRelative = json.getString("userRelative");
                    guser.grade = json.getString("grade");
                    guser.userbh = json.getString("userbh");
                }catch(Exception e){
                    e.printStackTrace();
                }

                // Every kept entry gets the current date from WillingOXApp.getDate and loginFlag
                // 1, whether or not its fields parsed fully.
                guser.logInDate = WillingOXApp.getDate();
                guser.loginFlag = 1;
                // When no current user id is known yet, the element at index 0 replaces the global
                // user object outright. Example: the global userid is empty and the array holds
                // users A then B. A becomes WillingOXApp.userData, the check below then marks A,
                // which is now the same object, as active, and B stays inactive.
                if((WillingOXApp.userData.userid == null || "".equals(WillingOXApp.userData.userid))&&i==0){
                    WillingOXApp.userData  =  guser;
                }
                // Marks the entry matching the current user's id with rolesActivate 1. Other
                // entries keep the default value.
                if(WillingOXApp.userData.userid!=null && (guser.userid.equals(WillingOXApp.userData.userid))){
                    guser.rolesActivate = 1;
                }
                userlist.add(guser);
            }catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }

        Log.e("NetsHelper", "userlist.size == "+userlist.size());
        return userlist;
    }

    /**
     * Reads role groups, each with a nested user array, into ContactGroupData objects whose
     * contactList holds one ContactsData per user. Every contact stores its group's roleid as
     * groupID. A missing key anywhere in a group or its users ends the whole loop: that group and
     * all later ones are dropped, while groups already added are returned.
     */
    public ArrayList<ContactGroupData> jsonToContactGroupData(JSONArray jsonArray){
        ArrayList<ContactGroupData> userlist = new ArrayList<>();

        ContactGroupData cgd;
        ContactsData gcd;
        int len = jsonArray.length();
        for(int i=0;i<len;++i) {
            try {
                JSONObject json = jsonArray.getJSONObject(i);
                cgd = new ContactGroupData();
                cgd.roleid = json.getString("roleid");

                cgd.rolename = json.getString("rolename");

                // The user key is required even for a role with no members. An empty array gives a
                // group with an empty contactList.
                JSONArray jsonary = json.getJSONArray("user");
                int sublen = jsonary.length();

                for(int j=0;j<sublen;++j) {
                    // Reusing json for the user element works only because every group field was
                    // read before this loop.
                    json = jsonary.getJSONObject(j);
                    gcd = new ContactsData();
                    gcd.avatarUr = json.getString("photo");
                    gcd.ID = json.getString("userid");
                    gcd.name = json.getString("realname");
                    gcd.mobilephone = json.getString("mobile");
                    gcd.clientID = json.getString("clientid");
                    gcd.groupID = cgd.roleid;
                    cgd.contactList.add(gcd);
                }
                userlist.add(cgd);
            }catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
        return userlist;
    }

    /**
     * Same grouping shape as jsonToContactGroupData, but for classes. classid and classname fill
     * the roleid and rolename slots, and each student becomes a contact keyed by studentid. Each
     * student's parent array becomes FamilysData entries, with relation and mobile, in that
     * contact's familys list.
     */
    public ArrayList<ContactGroupData> jsonToStuContactGroupData(JSONArray jsonArray){
        ArrayList<ContactGroupData> userlist = new ArrayList<>();

        ContactGroupData cgd;
        ContactsData gcd;
        int len = jsonArray.length();
        for(int i=0;i<len;++i) {
            try {
                JSONObject json = jsonArray.getJSONObject(i);
                cgd = new ContactGroupData();
                cgd.roleid = json.getString("classid");

                cgd.rolename = json.getString("classname");

                JSONArray jsonary = json.getJSONArray("student");
                int sublen = jsonary.length();

                for(int j=0;j<sublen;++j) {
                    // json now refers to the student, and in the inner loop to each parent in
                    // turn. Every student field must be read before the parent loop, because
                    // afterwards json points at the last parent.
                    json = jsonary.getJSONObject(j);
                    gcd = new ContactsData();
                    gcd.avatarUr = json.getString("photo");
                    gcd.ID = json.getString("studentid");
                    gcd.name = json.getString("studentname");
                    gcd.mobilephone = json.getString("mobile");
                    gcd.clientID = json.getString("clientid");
                    // The parent key is required. A student without it raises JSONException, which
                    // loses the whole class group and ends the loop.
                    JSONArray jsonaryp = json.getJSONArray("parent");
                    int plen = jsonaryp.length();
                    for(int k=0;k<plen;++k) {
                        json = jsonaryp.getJSONObject(k);
                        System.out.println(json.toString());
                        FamilysData fd = new FamilysData();
                        fd.relationship = json.getString("relation");
                        fd.mobliePhone = json.getString("mobile");
                        gcd.familys.add(fd);
                    }
                    gcd.groupID = cgd.roleid;
                    cgd.contactList.add(gcd);
                }
                userlist.add(cgd);
            }catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
        return userlist;
    }


    /**
     * Builds a timetable map keyed by the period number num. Each value lists one KeChengData per
     * weekday entry of that period, holding the weekday number and the subject name. Example: an
     * element with num 2 and weekdaykm entries for weekdays 1 and 3 becomes key 2 mapped to two
     * entries, both with num 2. If two elements share a num, put replaces the earlier list, so
     * only the later one survives.
     */
    public HashMap<Integer,ArrayList<KeChengData>> jsonToGKeChengData(JSONArray jsonArray){
        HashMap<Integer,ArrayList<KeChengData>> userlist =new HashMap<>();

        ArrayList<KeChengData> gklist = new ArrayList<>();

        int len = jsonArray.length();
        for(int i=0;i<len;++i) {
            try {
                JSONObject json = jsonArray.getJSONObject(i);
                int num = json.getInt("num");
                JSONArray jsonary = json.getJSONArray("weekdaykm");
                int sublen = jsonary.length();

                // Each period needs a fresh list. Reusing one list would make every key share a
                // single list that collects all periods' entries.
                gklist = new ArrayList<>();

                for(int j=0;j<sublen;++j) {
                    KeChengData cgd = new KeChengData();
                    cgd.num = num;
                    json = jsonary.getJSONObject(j);
                    cgd.weeknum = json.getInt("weekday");
                    cgd.keMu = json.getString("kmname");
                    gklist.add(cgd);
                }

                userlist.put(num,gklist);
            }catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }

        return userlist;
    }


    /**
     * Strict message parser: every key it reads must be present, including photo, toname and
     * filelist. Otherwise that message fails and the loop stops, returning only the messages
     * before it.
     */
    public ArrayList<MsgData> jsonToGMsgData1(JSONArray jsonArray, int flags){
        ArrayList<MsgData> userlist = new ArrayList<>();

        MsgData cgd;

        int len = jsonArray.length();
        for(int i=0;i<len;++i) {
            try {
                cgd = new MsgData();
                JSONObject json = jsonArray.getJSONObject(i);

                cgd.msgID = json.getString("msgid");
                cgd.sender = json.getString("sendname");
                cgd.senderID = json.getString("sendid");

                cgd.userAvatar = json.getString("photo");

                cgd.Date = json.getString("stime");
                cgd.msgTitle = json.getString("title");
                cgd.msgContent = json.getString("content");
                cgd.recvCount = json.getInt("recvCount");
                cgd.readNum =  json.getInt("readCount");
                cgd.toname =  json.getString("toname");

                // isread is read only when flags is 0. For any other value the key may be absent,
                // and readFlag keeps its default.
                if(flags == 0){
                    cgd.readFlag = json.getInt("isread");
                }

                cgd.msgType = json.getInt("type");

                JSONArray jsonary = json.getJSONArray("filelist");
                int sublen = jsonary.length();

                for(int j=0;j<sublen;++j) {
                    json = jsonary.getJSONObject(j);
                    // fileType selects the target. 0 adds an attachment with a readable size, 3
                    // adds an image, 4 sets the voice URL and 5 sets the video URL, and other
                    // types are skipped. With several type 4 or type 5 files, the last one wins,
                    // because each overwrites the field.
                    int flag = json.getInt("fileType");
                    if(flag == 0){
                        FuJianData gfjd = new FuJianData();
                        gfjd.name = json.getString("fileName");

                        Long filesize = json.getLong("fileSize");
                        // FileUtil.convertStorage turns the raw byte count into display text. The
                        // url stored is newFileName, not fileName.
                        gfjd.size = FileUtil.convertStorage(filesize);
                        gfjd.url = json.getString("newFileName");
                        cgd.fuJianList.add(gfjd);
                    }else if(flag == 3){
                        ImageData imgd = new ImageData();
                        imgd.imgaddr = json.getString("newFileName");
                        cgd.imgListUrl.add(imgd);
                    }else if(flag == 4){
                        cgd.voiceUrl = json.getString("newFileName");
                    }else if(flag == 5){
                        cgd.videoUrl = json.getString("newFileName");
                    }
                }
                userlist.add(cgd);
            }catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
        return userlist;
    }

    /**
     * Lenient variant of jsonToGMsgData1 for message lists: photo and filelist may be missing, and
     * toname is not read at all. The other keys are still required, and a failure on any of them
     * ends the loop with the messages parsed so far.
     */
    public ArrayList<MsgData> jsonToGMsgData(JSONArray jsonArray, int flags){
        ArrayList<MsgData> userlist = new ArrayList<>();

        MsgData cgd;

        int len = jsonArray.length();
        for(int i=0;i<len;++i) {
            try {
                cgd = new MsgData();
                JSONObject json = jsonArray.getJSONObject(i);

                cgd.msgID = json.getString("msgid");
                cgd.sender = json.getString("sendname");
                cgd.senderID = json.getString("sendid");

                // A missing photo only leaves userAvatar at its default, and the message is still
                // kept.
                try {
                    cgd.userAvatar = json.getString("photo");
                }catch (Exception e){
                    e.printStackTrace();
                }
                cgd.Date = json.getString("stime");
                cgd.msgTitle = json.getString("title");
                cgd.msgContent = json.getString("content");
                cgd.recvCount = json.getInt("recvCount");
                cgd.readNum =  json.getInt("readCount");
                if(flags == 0){
                    cgd.readFlag = json.getInt("isread");
                }

                cgd.msgType = json.getInt("type");

                JSONArray jsonary = null;

                // Without filelist, the message is kept with empty attachment and image lists. The
                // null check below relies on jsonary starting as null.
                try {
                    jsonary = json.getJSONArray("filelist");
                }catch(Exception e){
                    e.printStackTrace();
                }

                if(jsonary != null) {
                    int sublen = jsonary.length();
                    for (int j = 0; j < sublen; ++j) {
                        // A bad file element still throws JSONException to the outer handler,
                        // which drops the whole message and ends the loop.
                        json = jsonary.getJSONObject(j);
                        int flag = json.getInt("fileType");
                        if (flag == 0) {
                            FuJianData gfjd = new FuJianData();
                            gfjd.name = json.getString("fileName");

                            Long filesize = json.getLong("fileSize");
                            gfjd.size = FileUtil.convertStorage(filesize);
                            gfjd.url = json.getString("newFileName");
                            cgd.fuJianList.add(gfjd);
                        } else if (flag == 3) {
                            ImageData imgd = new ImageData();
                            imgd.imgaddr = json.getString("newFileName");
                            cgd.imgListUrl.add(imgd);
                        } else if (flag == 4) {
                            cgd.voiceUrl = json.getString("newFileName");
                        } else if (flag == 5) {
                            cgd.videoUrl = json.getString("newFileName");
                        }
                    }
                }else{
                    Log.e("NetsHelper", "jsonary is null");
                }
                Log.e("NetsHelper", "cgd.toString() = "+cgd.toString());
                userlist.add(cgd);
            }catch (JSONException e) {
                e.printStackTrace();
                Log.e("NetsHelper", "" + e.getMessage());
                break;
            }
        }
        return userlist;
    }

    /**
     * Single-object form of the message parser, with the strict key rules of jsonToGMsgData1
     * except toname. On JSONException the error is printed and the partly filled MsgData is
     * returned rather than null, so a null check does not reveal a parse failure. Fields after the
     * failing key keep their defaults.
     */
    public MsgData jsonToGMsgData(JSONObject json, int flags){
        MsgData cgd=null;
        try {
                cgd = new MsgData();

                cgd.msgID = json.getString("msgid");
                cgd.sender = json.getString("sendname");
                cgd.senderID = json.getString("sendid");
                cgd.userAvatar = json.getString("photo");
                cgd.Date = json.getString("stime");
                cgd.msgTitle = json.getString("title");
                cgd.msgContent = json.getString("content");
                cgd.recvCount = json.getInt("recvCount");
                cgd.readNum =  json.getInt("readCount");
                if(flags == 0){
                    cgd.readFlag = json.getInt("isread");
                }

                cgd.msgType = json.getInt("type");

                JSONArray jsonary = json.getJSONArray("filelist");
                int sublen = jsonary.length();

                for(int j=0;j<sublen;++j) {
                    // The separate jsonObject variable keeps json pointing at the message itself
                    // during the file loop.
                    JSONObject jsonObject = jsonary.getJSONObject(j);
                    int flag = jsonObject.getInt("fileType");
                    if(flag == 0){
                        FuJianData gfjd = new FuJianData();
                        gfjd.name = jsonObject.getString("fileName");

                        Long filesize = jsonObject.getLong("fileSize");
                        gfjd.size = FileUtil.convertStorage(filesize);
                        gfjd.url = jsonObject.getString("newFileName");
                        cgd.fuJianList.add(gfjd);
                    }else if(flag == 3){
                        ImageData imgd = new ImageData();
                        imgd.imgaddr = jsonObject.getString("newFileName");
                        cgd.imgListUrl.add(imgd);
                    }else if(flag == 4){
                        cgd.voiceUrl = jsonObject.getString("newFileName");
                    }else if(flag == 5){
                        cgd.videoUrl = jsonObject.getString("newFileName");
                    }
                }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        return cgd;
    }

    /**
     * Reads exam entries: ksname and kstime give each exam's name and date. The exam's result
     * array becomes ScoreDetailData pairs of subject name and score, with the score kept as text.
     * A missing key in any exam stops the loop.
     */
    public ArrayList<ScoreListData> jsonToGScoreListData(JSONArray jsonArray){
        ArrayList<ScoreListData> userlist = new ArrayList<>();

        ScoreListData gsld;

        int len = jsonArray.length();
        for(int i=0;i<len;++i) {
            try {
                gsld = new ScoreListData();
                JSONObject json = jsonArray.getJSONObject(i);

                gsld.name = json.getString("ksname");
                gsld.date = json.getString("kstime");
                JSONArray jsonary = json.getJSONArray("result");

                int sublen = jsonary.length();
                for(int j=0;j<sublen;++j) {
                    json = jsonary.getJSONObject(j);

                    ScoreDetailData gsdd = new ScoreDetailData();

                    gsdd.name = json.getString("kmname");
                    gsdd.score = json.getString("kmresult");

                    gsld.detailList.add(gsdd);
                }
                userlist.add(gsld);
            }catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }

        return userlist;
    }

    /**
     * Reads albums: albumid, albumname and cdate fill the msgID, msgTitle and Date slots. Each
     * photolist element becomes an ImageData whose imgaddr is the photolarge URL, and every photo
     * also carries its own sender id, name, avatar and date.
     */
    public ArrayList<PhotoAlbumData> jsonToGPhotoAlbumData(JSONArray jsonArray){
        ArrayList<PhotoAlbumData> userlist = new ArrayList<>();

        PhotoAlbumData gpad;
        int len = jsonArray.length();
        for(int i=0;i<len;++i) {
            try {
                gpad = new PhotoAlbumData();
                JSONObject json = jsonArray.getJSONObject(i);

                gpad.msgID = json.getString("albumid");
                gpad.msgTitle = json.getString("albumname");
                gpad.Date = json.getString("cdate");
                gpad.sendId = json.getString("sendid");
                gpad.sender = json.getString("sendname");
                gpad.userAvatar = json.getString("photo");
                gpad.className = json.getString("classname");

                // photolist is required, so an album reaches the result only if it sends this
                // array, even when the array is empty.
                JSONArray jsonary = json.getJSONArray("photolist");
                int sublen = jsonary.length();

                for(int j=0;j<sublen;++j) {
                    json = jsonary.getJSONObject(j);
                    ImageData imgd = new ImageData();
                    imgd.photoid = json.getString("photoid");
                    imgd.imgaddr = json.getString("photolarge");
                    imgd.userID = json.getString("sendid");
                    imgd.senderName = json.getString("sendname");
                    imgd.userAvatar = json.getString("photo");
                    imgd.date = json.getString("cdate");
                    gpad.imgListUrl.add(imgd);
                }
                userlist.add(gpad);
            }catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
        return userlist;
    }

    /**
     * Reads classes into GradeData items that all start unselected, so any selection must be
     * applied after the call.
     */
    public ArrayList<GradeData> jsonToGradeData(JSONArray jsonArray){
        ArrayList<GradeData> userlist = new ArrayList<>();

        GradeData gsld;

        int len = jsonArray.length();
        for(int i=0;i<len;++i) {
            try {
                gsld = new GradeData();
                JSONObject json = jsonArray.getJSONObject(i);

                gsld.roleid = json.getString("classid");
                gsld.rolename = json.getString("classname");
                gsld.isSelect = false;

                userlist.add(gsld);
            }catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
        return userlist;
    }

    /**
     * Reads posts whose only media of interest is video. From the file list only fileType 5 is
     * used, and the last such file sets videoUrl. A post with no video is still added, with
     * videoUrl left at its default.
     */
    public ArrayList<VideoData> jsonToGVideoData(JSONArray jsonArray){
        ArrayList<VideoData> userlist = new ArrayList<>();

        VideoData cgd;

        int len = jsonArray.length();
        for(int i=0;i<len;++i) {
            try {
                cgd = new VideoData();
                JSONObject json = jsonArray.getJSONObject(i);

                cgd.msgID = json.getString("logid");
                cgd.sender = json.getString("sendname");
                cgd.sendId = json.getString("sendid");
                cgd.userAvatar = json.getString("photo");

                cgd.Date = json.getString("stime");
                cgd.msgTitle = json.getString("title");
                cgd.msgContent = json.getString("content");
                cgd.className = json.getString("classname");

                // filelist is required here, so a post without it is dropped and the loop ends.
                JSONArray jsonary = json.getJSONArray("filelist");
                int sublen = jsonary.length();

                for(int j=0;j<sublen;++j) {
                    json = jsonary.getJSONObject(j);
                    int flag = json.getInt("fileType");
                    if (flag == 5) {
                        cgd.videoUrl = json.getString("newFileName");
                    }
                }
                userlist.add(cgd);
            }catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
        return userlist;
    }

    /**
     * Parses posts keyed by logid, including their file list and reply list. like, photo, filelist
     * and replylist are optional, and every other key is required, so a failure on one ends the
     * loop. Each reply becomes a CommentsData in commentList, read with the same keys as
     * jsonToDynGCommentsData.
     */
    public ArrayList<MsgData> jsonToDynGMsgData(JSONArray jsonArray){
        ArrayList<MsgData> userlist = new ArrayList<>();

        MsgData cgd;

        int len = jsonArray.length();
        for(int i=0;i<len;++i) {
            try {
                cgd = new MsgData();
                JSONObject json = jsonArray.getJSONObject(i);

                cgd.msgID = json.getString("logid");

                // A missing like count leaves like at its default instead of dropping the post.
                try {
                cgd.like = json.getInt("like");
                }catch (Exception e){
                    e.printStackTrace();
                }

                cgd.sender = json.getString("sendname");
                cgd.senderID = json.getString("sendid");

                try {
                    cgd.userAvatar = json.getString("photo");
                }catch (Exception e){
                    e.printStackTrace();
                }

                cgd.Date = json.getString("stime");
                cgd.msgTitle = json.getString("title");
                cgd.msgContent = json.getString("content");

                JSONArray jsonary = null;
                try {
                    jsonary = json.getJSONArray("filelist");
                }catch(Exception e){
                    e.printStackTrace();
                }
                int sublen;
                if(jsonary != null) {
                    sublen = jsonary.length();
                    for (int j = 0; j < sublen; ++j) {
                        // json1 keeps json referring to the post, because replylist is read from
                        // json after this loop. Reassigning json here would look the replies up on
                        // the last file element.
                        JSONObject json1 = jsonary.getJSONObject(j);
                        int flag = json1.getInt("fileType");
                        if (flag == 0) {
                            FuJianData gfjd = new FuJianData();
                            gfjd.name = json1.getString("fileName");

                            Long filesize = json1.getLong("fileSize");
                            gfjd.size = FileUtil.convertStorage(filesize);
                            gfjd.url = json1.getString("newFileName");
                            cgd.fuJianList.add(gfjd);
                        } else if (flag == 3) {
                            ImageData imgd = new ImageData();
                            imgd.imgaddr = json1.getString("newFileName");
                            cgd.imgListUrl.add(imgd);
                        } else if (flag == 4) {
                            cgd.voiceUrl = json1.getString("newFileName");
                        } else if (flag == 5) {
                            cgd.videoUrl = json1.getString("newFileName");
                        }
                    }
                }else{
                    Log.w("NetsHelper", "jsonary is null");
                }

                try {
                    jsonary = json.getJSONArray("replylist");
                }catch(Exception e){
                    e.printStackTrace();
                    // The reset is required because jsonary still holds the file list from above.
                    // Without it, a post with files but no replies would have its files parsed as
                    // replies, throw on the missing replyid and end the loop.
                    jsonary = null;
                }
                if(jsonary != null){
                    sublen = jsonary.length();
                    for(int j=0;j<sublen;++j) {
                        JSONObject json1 = jsonary.getJSONObject(j);
                        CommentsData gcd = new CommentsData();
                        gcd.id = json1.getString("replyid");
                        gcd.sendid = json1.getString("sendid");
                        gcd.name = json1.getString("sendname");
                        gcd.photo = json1.getString("photo");
                        gcd.content = json1.getString("content");
                        gcd.date = json1.getString("stime");
                        cgd.commentList.add(gcd);
                    }
                }


                Log.e("NetsHelper", "cgd == "+cgd.toString());
                userlist.add(cgd);
            }catch (JSONException e) {
                e.printStackTrace();
                Log.e("NetsHelper", ""+e.getMessage());
                break;
            }
        }
        return userlist;
    }

    /**
     * Reads a flat reply array with the same six required keys as the replies inside
     * jsonToDynGMsgData. The first bad element ends the loop.
     */
    public ArrayList<CommentsData> jsonToDynGCommentsData(JSONArray jsonArray){
        ArrayList<CommentsData> userlist = new ArrayList<>();

        CommentsData gcd;
        int  len = jsonArray.length();
        for(int i=0;i<len;++i) {
            try {
                JSONObject json = jsonArray.getJSONObject(i);

                gcd = new CommentsData();
                gcd.id = json.getString("replyid");
                gcd.sendid = json.getString("sendid");
                gcd.name = json.getString("sendname");
                gcd.photo = json.getString("photo");
                gcd.content = json.getString("content");
                gcd.date = json.getString("stime");

                userlist.add(gcd);
            }catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }

        return userlist;
    }

    /**
     * 将JSONArray转换为ChatMsgData并储存在ArrayList里返回
     */
    public ArrayList<ChatMsgData> jsonToChatMsgData(JSONArray jsonArray) {
        // The mapping is not one-to-one by name: sclientid fills clientID, toid fills receiveId
        // and the integer messagetype fills msgtype. All nine keys are required, and a missing one
        // stops the loop but keeps the earlier messages.
        ArrayList<ChatMsgData> chatmsgList = new ArrayList<>();

        int len = jsonArray.length();
        for (int i = 0; i < len; ++i) {
            try {
                JSONObject json = jsonArray.getJSONObject(i);

                ChatMsgData chatMsg = new ChatMsgData();

                chatMsg.msgid = json.getString("msgid");
                chatMsg.clientID = json.getString("sclientid");
                chatMsg.sendUserid = json.getString("sendid");
                chatMsg.photo = json.getString("photo");
                chatMsg.sendTime = json.getString("stime");
                chatMsg.isFromSelf();
                chatMsg.sendName = json.getString("sendname");
                chatMsg.msgtype = json.getInt("messagetype");
                chatMsg.newmsg = json.getString("content");
                chatMsg.receiveId = json.getString("toid");

                chatmsgList.add(chatMsg);
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }

        return chatmsgList;
    }

    /**
     * Splits home news by newstype. Type 0 items become BannerEntity objects appended to the
     * caller's bannerList, type 1 items become IndexEntity objects in the returned list, and any
     * other type is skipped. bannerList is an output parameter: it must be non-null and is
     * appended to, not cleared. If an element fails, the loop stops, but banners already appended
     * stay in bannerList.
     */
    public static ArrayList<IndexEntity> jsonToIndexData(JSONArray jsonArray,ArrayList<BannerEntity> bannerList){
        ArrayList<IndexEntity> indexlist = new ArrayList<>();

        IndexEntity indexdata;

        int len = jsonArray.length();
        for(int i=0;i<len;++i) {
            try {
                // An IndexEntity is created for every element, but only type 1 elements are added
                // to the result.
                indexdata = new IndexEntity();
                JSONObject json = jsonArray.getJSONObject(i);
                int flag = json.getInt("newstype");

                if(flag == 0){
                    BannerEntity bannerEntity = new BannerEntity();
                    bannerEntity.imgaddr = json.getString("imageurl");
                    bannerEntity.title = json.getString("title");
                    bannerEntity.jumpUrl = json.getString("url");
                    bannerEntity.id = json.getLong("newsid");
                    bannerList.add(bannerEntity);
                }else if(flag == 1){
                    indexdata.id = json.getLong("newsid");
                    indexdata.title = json.getString("title");
                    indexdata.jianJe = json.getString("content");
                    indexdata.jumpUrl = json.getString("url");
                    indexdata.sendDate = json.getString("ctime");

                    // Each file's newFileName becomes one image of the news item. filelist is
                    // required for type 1 items, while banners never read it.
                    JSONArray ja = json.getJSONArray("filelist");
                    for(int j=0;j<ja.length();j++){
                        JSONObject json1 = ja.getJSONObject(j);
                        ImageEntity img = new ImageEntity();
                        img.imgaddr = json1.getString("newFileName");
                        indexdata.imgList.add(img);
                    }

                    indexlist.add(indexdata);
                }
            }catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
        return indexlist;
    }

    /**
     * Reads resource apps. appid must be numeric, because getLong fails on non-numeric text, which
     * stops the loop.
     */
    public static ArrayList<EduResEntity> jsonToEduResEntity(JSONArray jsonArray){
        ArrayList<EduResEntity> indexlist = new ArrayList<>();

        EduResEntity indexdata;
        int len = jsonArray.length();
        for(int i=0;i<len;++i) {
            try {
                indexdata = new EduResEntity();
                JSONObject json = jsonArray.getJSONObject(i);
                indexdata.resID = json.getLong("appid");
                indexdata.resName = json.getString("appname");
                indexdata.resUrl = json.getString("appurl");
                indexdata.imgUrl = json.getString("appicon");
                indexdata.corpname = json.getString("corpname");

                indexlist.add(indexdata);
            }catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
        return indexlist;
    }

    /**
     * Reads activities. Every key except bmurl is required, and actid is read as a long.
     */
    public static ArrayList<HdEntity> jsonToHDEntity(JSONArray jsonArray){
        ArrayList<HdEntity> indexlist = new ArrayList<>();

        HdEntity indexdata;
        int len = jsonArray.length();
        for(int i=0;i<len;++i) {
            try {
                indexdata = new HdEntity();
                JSONObject json = jsonArray.getJSONObject(i);
                indexdata.hdID = json.getLong("actid");
                indexdata.hdName = json.getString("title");
                indexdata.hdZhBF = json.getString("sponsor");
                indexdata.hdImgUrl = json.getString("imageurl");
                // A missing bmurl leaves hdBMUrl at its default, and the activity is still listed.
                try {
                    indexdata.hdBMUrl = json.getString("bmurl");
                }catch (Exception e){
                    e.printStackTrace();
                }
                indexdata.hdUrl = json.getString("url");
                indexdata.hdStartDate = json.getString("begindate");
                indexdata.hdEndDate = json.getString("enddate");
                indexdata.phoneNum = json.getString("kfphone");

                indexlist.add(indexdata);

            }catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
        return indexlist;
    }

    /**
     * Reads monthly point records. year, month and integral are all read with getString, so values
     * sent as JSON numbers are stored as their text form.
     */
    public ArrayList<JiFenBean> jsonToSignData(JSONArray jsonArray) {
        ArrayList<JiFenBean> userlist = new ArrayList<>();
        JiFenBean cgd;
        int len = jsonArray.length();
        for (int i = 0; i < len; ++i) {
            try {
                cgd = new JiFenBean();
                JSONObject json = jsonArray.getJSONObject(i);

                cgd.year = json.getString("year");
                cgd.month = json.getString("month");
                cgd.integral = json.getString("integral");
                userlist.add(cgd);
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
        return userlist;
    }
    /**
     * Reads favourites: id, name and url as strings, and type as an int. A non-numeric type or any
     * missing key stops the loop.
     */
    public ArrayList<MyCollectBean> jsonToCollectionData(JSONArray jsonArray){
        ArrayList<MyCollectBean> collectlist = new ArrayList<>();
        MyCollectBean mcBean;
        int len = jsonArray.length();
        for(int i = 0; i < len; ++i){
            try {
                JSONObject json = jsonArray.getJSONObject(i);
                mcBean = new MyCollectBean();
                mcBean.id = json.getString("id");
                mcBean.name = json.getString("name");
                mcBean.type = json.getInt("type");
                mcBean.url = json.getString("url");
                collectlist.add(mcBean);
            } catch (JSONException e){
                e.printStackTrace();
                break;
            }
        }
        return collectlist;
    }
    /**
     * Reads schools as id and name pairs, in array order.
     */
    public ArrayList<MySchoolBean> jsonToSchoolData(JSONArray jsonArray){
        ArrayList<MySchoolBean> schoollist = new ArrayList<>();
        MySchoolBean msBean;
        int len = jsonArray.length();
        for(int i = 0; i < len; ++i){
            try {
                JSONObject json = jsonArray.getJSONObject(i);
                msBean = new MySchoolBean();
                msBean.id = json.getString("id");
                msBean.name = json.getString("name");
                schoollist.add(msBean);
            } catch (JSONException e){
                e.printStackTrace();
                break;
            }
        }
        return schoollist;
    }

    /**
     * Reads background images with their URL and integer fileType. Like the other converters, it
     * stops at the first bad element and keeps the earlier ones.
     */
    public ArrayList<BackgroundImg> jsonToBackgroundImg(JSONArray jsonArray){
        ArrayList<BackgroundImg> schoollist = new ArrayList<>();
        BackgroundImg msBean;
        int len = jsonArray.length();
        for(int i = 0; i < len; ++i){
            try {
                JSONObject json = jsonArray.getJSONObject(i);
                msBean = new BackgroundImg();
                msBean.imageurl = json.getString("imageurl");
                msBean.fileType = json.getInt("fileType");
                schoollist.add(msBean);
            } catch (JSONException e){
                e.printStackTrace();
                break;
            }
        }
        return schoollist;
    }


}
