/*
 * Holds the app's local storage layout and the server addresses it calls, mostly as static strings
 * built once when the class loads. The storage folders sit under a "ruziniu" folder on external
 * storage: init creates them, and clean, cleanLibs and the other clean methods empty them. Server
 * addresses start from a base URL read from a system property at class load. Most API endpoints
 * are made by putting an action name into one "/rzn/mobileAp/%s.do?" template, and a few helpers
 * append a user id or payment fields to a page address.
 */
package com.qx.fchj150301.willingox.tools;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class UrlPath {
/**
 * Every other storage path is built from this one at class load, so reassigning it later does not
 * move voicePath, imagePath or the rest.
 */
public static String urlPath=Environment.getExternalStorageDirectory().getPath()+"/ruziniu/";
public static String voicePath =urlPath+"voice/";
public static String videoPath =urlPath+"video/";
public static String imagePath =urlPath+"image/";
public static String imageCashe =imagePath+"cache/";
/**
 * CrashLog is urlPath + "cache/", a different folder from imageCashe, which is imagePath +
 * "cache/".
 */
public static String CrashLog =urlPath+"cache/";
public static String FilePath = urlPath+"files/";
public static String DownloadPath = urlPath+"download/";
public static boolean isUp =true;

public static final String BC_ACTION_VIDEO_REMOVED = "BC_ACTION_VIDEO_REMOVED";
public static final String BC_ACTION_ATTENTION = "BC_ACTION_ATTENTION";


/**
 * Creates each storage folder if it is missing and leaves existing ones alone; mkdirs also builds
 * missing parents, so the order does not affect success. Call it again after clean, since clean
 * can remove the image cache folder itself.
 */
public static void init(Context mContext)  {
    exist(urlPath);
exist(voicePath);
exist(imagePath);
exist(imageCashe);
exist(CrashLog);
    exist(FilePath);
    exist(videoPath);
    exist(DownloadPath);
}

/**
 * Builds the databases path from the package name under /data/data, then deletes the entries
 * directly inside it; subfolders that still hold files, and the folder itself, remain.
 */
public static void cleanDatabases(Context mContext) {
	deleteFilesByDirectory(new File("/data/data/"+ mContext.getPackageName() +"/databases"));
}

/**
 * Empties the app's internal cache folder from Context.getCacheDir, one level deep.
 */
public static void cleanInternalCache(Context mContext) {
	deleteFilesByDirectory(mContext.getCacheDir());
}
/**
 * Removes the top-level entries of a libs folder at the root of external storage, then runs clean
 * for the app's own folders.
 */
public static void cleanLibs() {
    deleteFilesByDirectory(new File(Environment.getExternalStorageDirectory().getPath()+"/libs/"));
    clean();
}
/**
 * imageCashe is emptied before imagePath because File.delete only removes empty folders: once the
 * cache folder is empty, clearing imagePath deletes the cache folder itself as one of its entries.
 * With the order swapped, the cache folder would still hold files and would stay. DownloadPath is
 * not touched here.
 */
public static void clean() {
    deleteFilesByDirectory(new File(voicePath));
    deleteFilesByDirectory(new File(imageCashe));
    deleteFilesByDirectory(new File(imagePath));
    deleteFilesByDirectory(new File(CrashLog));
    deleteFilesByDirectory(new File(FilePath));
    deleteFilesByDirectory(new File(videoPath));
}

/**
 * Deletes only the direct entries of the folder, never the folder itself; File.delete fails on a
 * folder that still has contents and its result is ignored, so nested files survive. A null,
 * missing or non-folder argument does nothing, as does a null from listFiles, which the platform
 * returns on an I/O error.
 */
public static void deleteFilesByDirectory(File directory) {
	if (directory != null && directory.exists() && directory.isDirectory()) {
		File[] filer = directory.listFiles();
		if (filer != null){
			for (File item : filer) {
				item.delete();
			}
		}
	}


}
/**
 * The boolean from mkdirs is ignored, so a folder that cannot be created goes unreported here.
 */
public static void exist(String path) {
    File ps=new File(path);
    if (!ps.exists()) new File(path).mkdirs();
}

    /**
     * Static fields are set top to bottom, so this must stay above every field that calls
     * getBaseUrl; placed below them, getBaseUrl would return null and those URLs would begin with
     * "null". The property is read once at class load, and reassigning this field later does not
     * change URLs already built.
     */
    public static String inOutUrlPath =System.getProperty("willingox.baseUrl", "https://www.edu-app.example");
    /**
     * Returns the stored base without reading the property again.
     */
    private static String getBaseUrl(){
        int sdk= Build.VERSION.SDK_INT;
        return inOutUrlPath;
    }
    /**
     * Reads the property on each call, but it is only called while the static fields are set, so
     * its value is fixed at class load.
     */
    private static String getFileUrl(){
        return System.getProperty("willingox.fileUrl", "https://file.edu-app.example");
    }
    /**
     * Mixes request parameter names, whose value equals the name, with page addresses ending in
     * "=" so a caller appends a value such as a user id. songLiping instead carries two %s slots,
     * filled with String.format in the order userid then toid.
     */
    public static String mobile ="mobile",pwd ="pwd",clientid="clientid",userid ="userid",type="type"
            ,classid="classid",sPage="sPage",ids ="ids",content="content"
            ,msgid="msgid",finish="finish",fileCode="fileCode",files="files",fileId="fileId",jzwjtc=getBaseUrl()+"/rzn/include/webapp/questionnaire/questionnaire_list_stu.jsp?userid=",jswjtc=getBaseUrl()+"/rzn/include/webapp/questionnaire/questionnaire_list_teacher.jsp?userid=",jfGZ=getBaseUrl()+"/rzn/include/mobile/jfgz.html?usertype=",readjfGZ=getBaseUrl()+"/rzn/include/mobile/jfgz_read.html?usertype=",nbGZ= getBaseUrl()+"/rzn/include/mobile/helpnb.html",tk=getBaseUrl()+"/rzn/include/mobile/helpprivate.html",sc=getBaseUrl()+"/rzn/include/webapp/mall/mall_index.jsp?userid=",
            shareImg=getBaseUrl()+"/rzn/include/webapp/images/rzn.jpg",zxShare=getBaseUrl()+"/rzn/include/webapp/cms/headline-share.jsp?newsid=",nqShare=getBaseUrl()+"/rzn/include/webapp/cms/zone-share.jsp?zoneid=",nbShare=getBaseUrl()+"/rzn/include/webapp/cms/helpzone-share.jsp?zoneid=",
            songLiping=getBaseUrl()+"/rzn/include/webapp/gift/giving-gift-nb.jsp?userid=%s&toid=%s"
            ,wodeLiping = getBaseUrl()+"/rzn/include/webapp/gift/my-gift-nb.jsp?userid=",wodeDingdan = getBaseUrl()+"/rzn/include/webapp/rznwebapp_index.html#/mall/order_list?srctype=app&userid=",xtxx = getBaseUrl() + "/rzn/include/webapp/rznwebapp_index.html#/message/message?mobile=";
    /**
     * Ends in "?" so callers append the query string directly.
     */
    public static String appToken = getBaseUrl() + "/rzn/appAuth/getAppToken.do?";//应用服务用户Token
    /**
     * The two URLs on the file host do not follow inOutUrlPath; the setting willingox.fileUrl
     * points them at another host.
     */
    public static String deleteItemUrilPath = getBaseUrl() + "/rznupload/commonUploadOrDownload/delUpload.do"
            , uploadUriPath = getFileUrl() + "/rznupload/commonUploadOrDownload/uploadBackJson.do"
            , getUploadVidoUriPath = getBaseUrl() + "/rznupload/commonUploadOrDownload/uploadBackJsonForVideo.do" //视频上传地址
            ,uploadVidoUriPath=getFileUrl() + "/rznupload/commonUploadOrDownload/uploadBackJsonForVideo.do";

    public static String homeSchoolResource=getBaseUrl()+"/rzn/include/webapp/mall/mall_index.html#/Resources?userid=";//家校公共资源平台

    /**
     * Each endpoint below fills the %s with a server action name; for example
     * String.format(uriPath, "login") gives the base plus "/rzn/mobileAp/login.do?", ready for a
     * query string.
     */
    private final static String uriPath = getBaseUrl() + "/rzn/mobileAp/%s.do?";//请求提交地址
    /**
     * Field names do not always match the action: delStudentLeaveStatusUriPath calls
     * delStudentLeave and getHomeNav calls getHomeNav2. These fields are not final, so any code
     * can reassign them, unlike the block that follows.
     */
    public static String getStartBackgroundUriPath = String.format(uriPath, "getStartBackground"),
            loginUriPath = String.format(uriPath, "login"), bindAppPushUriPath = String.format(uriPath, "bindAppPush"), loginOutUriPath = String.format(uriPath, "loginOut"),
            forgetUriPath = String.format(uriPath, "forgotPassword"), editPwdUriPath = String.format(uriPath, "editPwd"),
            editMyPhotoUriPath = String.format(uriPath, "editMyPhoto"), getMyInfoUriPath = String.format(uriPath, "getMyInfo"),
            signInUriPath = String.format(uriPath, "signIn"), homeNewsUriPath = String.format(uriPath, "getHomeNews"),
            getHomeNewsAdvUriPath = String.format(uriPath, "getHomeNewsAdv"),
            coopAppUriPath = String.format(uriPath, "getCoopApp"), addCoopAppLogUriPath = String.format(uriPath, "addCoopAppLog"),
            getActivityUriPath = String.format(uriPath,"getActivityList"),getActivityKind= String.format(uriPath,"getActivityKind"),
    getHomeNewsKind= String.format(uriPath,"getHomeNewsKind"), getActivity= String.format(uriPath,"getActivity"),enrollActivityUriPath=String.format(uriPath,"enrollActivity")
    ,getMyActivityUriPath=String.format(uriPath,"getMyActivity"),getTecherClassStudentParentListUriPath=String.format(uriPath,"getTecherClassStudentParentList"),searchRecvNetMessageListUriPath =String.format(uriPath, "searchRecvNetMessage"),
            searchSendedNetMessageUriPath =String.format(uriPath, "searchSendedNetMessage"),sendIdeaMsgUriPath =String.format(uriPath, "sendIdeaMsg"),
            getCourseTableUriPath =String.format(uriPath, "getCourseTable"),queryStudentLeaveUriPath =String.format(uriPath, "queryStudentLeave"),
            updateStudentLeaveStatusUriPath =String.format(uriPath, "updateStudentLeaveStatus"),delStudentLeaveStatusUriPath = String.format(uriPath, "delStudentLeave"),addStudentLeaveUriPath=String.format(uriPath, "addStudentLeave"),
            getTeacherUriPath =String.format(uriPath, "getTeacher"),getTecherClassListUriPath =String.format(uriPath, "getTecherClassList"),
            sendUserMessageUriPath =String.format(uriPath, "sendUserMessage"),getZoneLogListUriPath =String.format(uriPath, "getZoneLogList"),
            addZoneLogUriPath =String.format(uriPath, "addZoneLog"),delZoneLogUriPath =String.format(uriPath, "delZoneLog"),
            addZoneLogReplyUriPath =String.format(uriPath, "addZoneLogReply"),delZoneLogReplyUriPath =String.format(uriPath, "delZoneLogReply"),
            addZoneLogLikeUriPath =String.format(uriPath, "addZoneLogLike"),searchMsgUriPath =String.format(uriPath, "searchMsg"),
            searchSendedCommentUriPath =String.format(uriPath, "searchSendedComment"),sendUserCommentUriPath =String.format(uriPath, "sendUserComment"),
            readOrFinishNetMessageUriPath =String.format(uriPath, "readOrFinishNetMessage"),searchUserCardLogUriPath =String.format(uriPath, "searchUserCardLog"),
            searchClassCardLogUriPath =String.format(uriPath, "searchClassCardLog"),addUserCardLogUriPath =String.format(uriPath, "addUserCardLog"),
            getIntegralUriPath =String.format(uriPath, "getIntegral"),getReadIntegralLogUriPath =String.format(uriPath, "getReadIntegralLog"),
            getCashUriPath =String.format(uriPath, "getCash"),
            sendChatMessageUriPath =String.format(uriPath, "sendChatMessage"),
            getChatMessageUriPath =String.format(uriPath, "getChatMessage"),
            getUserClientidUriPath =String.format(uriPath, "getUserClientid"),
            sendAppErrorMessageUriPath =String.format(uriPath, "sendAppErrorMessage"),
            getVersionUriPath =String.format(uriPath, "getVersion"),collectUriPath =String.format(uriPath, "collect"),
            cancelCollectUriPath =String.format(uriPath, "cancelCollect"),getCollectUriPath =String.format(uriPath, "getCollect"),shareUriPath =String.format(uriPath, "share"),getUserAddressUriPath =String.format(uriPath, "getUserAddress"),
            addUserAddressUriPath =String.format(uriPath, "addUserAddress"),
            editUserAddressUriPath =String.format(uriPath, "editUserAddress"),delUserAddressUriPath =String.format(uriPath, "delUserAddress"),
            addArticleUriPath =String.format(uriPath, "addArticle"),getArticleUriPath =String.format(uriPath, "getArticle"),
            delArticleUriPath =String.format(uriPath, "delArticle"),
    regPublicUserUriPath =String.format(uriPath, "regPublicUser"),getMyHelpInvationUriPath =String.format(uriPath, "getMyHelpInvation"),
            getUserInfoUriPath =String.format(uriPath, "getUserInfo"),setUserFriendUriPath =String.format(uriPath, "setUserFriend"),
            getUserFriendUriPath =String.format(uriPath, "getUserFriend"),getUserByFriendUriPath =String.format(uriPath, "getUserByFriend"),
            findUserRelatedUriPath=String.format(uriPath, "findUserRelated"),editUserInfoUriPath =String.format(uriPath, "editUserInfo"),
            getKfPhoneUriPath =String.format(uriPath, "getKfPhone"),getSchoolNewsUriPath =String.format(uriPath, "getSchoolNews"),
            getCashDetailUriPath =String.format(uriPath, "getCashDetail"),getGiftsUriPath =String.format(uriPath,"getGifts"),
            sendGiftUriPath =String.format(uriPath, "sendGift"),queryUserGiftsUriPath =String.format(uriPath, "queryUserGifts"),
            transferGiftNbUriPath =String.format(uriPath, "transferGiftNb"),getHomeNav = String.format(uriPath, "getHomeNav2"),
            sendChatTip =String.format(uriPath,"sendChatTip");
    /**
     * Built from the same template as the block above, but final, so these stay fixed after class
     * load.
     */
    public static final String lockIntegral = String.format(uriPath, "lockIntegral"),
            unlockIntegral = String.format(uriPath, "unlockIntegral"),addCashFlow = String.format(uriPath, "addCashFlow")
            ,getChargeRules = String.format(uriPath, "getChargeRules"),addXftItem = String.format(uriPath, "addXftItem"),getXftItemList = String.format(uriPath, "getXftItemList")
    ,getXftItemUser = String.format(uriPath, "getXftItemUser"),delXftItem = String.format(uriPath, "delXftItem"),rushXftUser = String.format(uriPath, "rushXftUser")
    ,refundXftOrder = String.format(uriPath, "refundXftOrder"),addCourseTable=String.format(uriPath, "addCourseTable"),delCourseTable=String.format(uriPath, "delCourseTable")
    ,getMallHomeUriPath=String.format(uriPath, "getMallHome"),validationPayPwdUriPath=String.format(uriPath, "validationPayPwd")
    ,configPayPwdPwdUriPath =String.format(uriPath, "configPayPwd"),getUserMembersStatus=String.format(uriPath, "getUserMembersStatus");
    //积分兑换
    public static final String jifenduihuan=getBaseUrl() + "/rzn/include/webapp/rznwebapp_index.html#/mall/Integral?userid=";
    //我的校园动态
    public static final String wodexiaoyuandongtai=getBaseUrl() + "/rzn/include/webapp/rznwebapp_index.html#/SchoolNewsDynamic/SchoolNewsDynamic?userid=";
    //我的领取
    public static final String wodelingqu=getBaseUrl() + "/rzn/include/webapp/rznwebapp_index.html#/mall/Daily_list?userid=";
/**
 * Appends userid as given, without URL encoding; a null userid yields the text "null", as in
 * "...Daily_list?userid=null".
 */
public static String getWodelingqu(String userid){
    return wodelingqu+userid;
}
    //微课堂分类列表
    public static final String getWeiKeKind=String.format(uriPath,"getWeiKeKind");
    //微课程列表
    public static final String getWeiKeList=String.format(uriPath,"getWeiKeList");
    //微课程明细
    public static final String getWeiKe=String.format(uriPath,"getWeiKe");
    //删除评论
    public static final String delComment=String.format(uriPath,"delComment");
    //删除私信
    public static final String delNetMessage=String.format(uriPath,"delNetMessage");
//获取模板消息
    public static final String getInfoTemplateMsg=String.format(uriPath,"getInfoTemplateMsg");
    public static final String getClientidPushMsg=String.format(uriPath,"getClientidPushMsg");
    //健康打卡列表
    public static final String getUserHealthInfo=String.format(uriPath,"getUserHealthInfo");
    //添加健康打卡
    public static final String addHealthInfo=String.format(uriPath,"addHealthInfo");
    //删除健康打卡
    public static final String delHealthInfo=String.format(uriPath,"delHealthInfo");
    //班级健康台账
    public static final String getTecherClassHealthInfo=String.format(uriPath,"getTecherClassHealthInfo");
    //获取作业学生列表
    public static final String getHomeWorkStudentList=String.format(uriPath,"getHomeWorkStudentList");
    //提交作业
    public static final String addUserHomeWork=String.format(uriPath,"addUserHomeWork");
    //作业明细
    public static final String getHomeWorkDetail=String.format(uriPath,"getHomeWorkDetail");
    //作业评论
    public static final String addUserHomeWorkComment=String.format(uriPath,"addUserHomeWorkComment");
    //删除作业评论
    public static final String delUserHomeWorkComment=String.format(uriPath,"delUserHomeWorkComment");
    //打回作业
    public static final String rejectHomeWork=String.format(uriPath,"rejectHomeWork");
    //牛市
    public static final String niushi=getBaseUrl() + "/rzn/include/webapp/rznwebapp_index.html#/mall/ShoppingMall?userid=";
    /**
     * Values repeat: zy and dx are both 1, and czlc and cj are both 3, so a value alone does not
     * tell which constant was meant. They are not final and can be reassigned.
     */
    public static   int tg=0,//同事
            zy=1,//作业
            czlc=3,//充值流程
            oatg=10,//oa同事
            dx=1,//大学
            py=2,//培训
            cj=3,//城建
            xft=13;//学富通
    /**
     * Six %s slots, filled in the order userid, orderid, orderno, ordername, usetype, orderprice.
     */
    public static String payOrCharge=getBaseUrl() + "/rzn/include/pay/web_h5_pay.jsp?userid=%s&orderid=%s&orderno=%s&ordername=%s&usetype=%s&orderprice=%s";
    /**
     * Shares its name with the template field, which Java allows because fields and methods have
     * separate namespaces. String.format inserts each value as given, with no URL encoding, and a
     * null userid becomes the text "null". Example: userid 5 and orderid "a" give
     * "...userid=5&orderid=a&...".
     */
    public static String payOrCharge(Long userid,String orderid,String orderno,String ordername, String usetype,String orderprice){
       return String.format(payOrCharge,userid,orderid,orderno,ordername,usetype,orderprice);
    }
}
