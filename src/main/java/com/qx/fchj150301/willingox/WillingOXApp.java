package com.qx.fchj150301.willingox;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.qx.fchj150301.willingox.act.BaseActivity;
import com.qx.fchj150301.willingox.act.login.WActLogIn;
import com.qx.fchj150301.willingox.entity.ContactsData;
import com.qx.fchj150301.willingox.entity.DataCache;
import com.qx.fchj150301.willingox.entity.MsgData;
import com.qx.fchj150301.willingox.entity.UserData;
import com.qx.fchj150301.willingox.network.NetsHelper;
import com.qx.fchj150301.willingox.tools.ImageSetting;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.emojo.Emjio;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application of both generations. The program (views/) uses only getContext() and getIMEI();
 * the older screens (act/) keep their session here: the current user, the server URL, folders,
 * preferences and the local database.
 */
public class WillingOXApp extends Application {
    /** Base of the older ".shtml" API, ends with '/'. */
    public static String URL;

    public static String sd_Path;
    /** Folder of the app's files, without a trailing '/'. */
    public static String appFiles;
    public static String appFilesPhoto;
    public static String appFilesVoice;
    public static String appSDFiles;

    /** Push client id, as stored by the push receiver. */
    public static String clientID;
    public static boolean isLogIn;
    /** Faces per page of the chat face panel (7 x 3 cells, the last one deletes). */
    public static int NUM = 20;
    /** Wait before a new SMS code can be asked for, in milliseconds. */
    public static long VOCODETIME = 60 * 1000;
    public static float dip;
    public static int width;
    public static int height;
    public static int flag_chat;

    public static UserData userData = new UserData();
    public static SharedPreferences spf;
    public static NotificationManager mNotificationManager;
    public static DisplayImageOptions options;
    /** Face name such as "[微笑]" to drawable id, in panel order. */
    public static Map<String, Integer> mFaceMap = new LinkedHashMap<String, Integer>();
    public static DBHelper dbHelpser;

    private static Context context;

    /** Contact and message handed from a list screen to its detail screen. */
    public ContactsData contacts;
    public MsgData gmsgData;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        URL = System.getProperty("willingox.url", "https://www.edu-app.example/");

        // Each FCrashHandler hands a crash on to the handler that was the default when its class
        // loaded. The older version's one is installed first and the program's one over it, so a
        // crash is reported by the program, then by the older version, then reaches the system.
        com.qx.fchj150301.willingox.crashinfo.FCrashHandler.getInstance().init(
                new com.qx.fchj150301.willingox.crashinfo.WXCrashHttpToServer(this));
        Thread.setDefaultUncaughtExceptionHandler(
                com.qx.fchj150301.willingox.crashinfo.FCrashHandler.getInstance());
        com.qx.fchj150301.willingox.utils.crashinfo.FCrashHandler.getInstance().init(
                new com.qx.fchj150301.willingox.utils.crashinfo.WXCrashHttpToServer(this));
        Thread.setDefaultUncaughtExceptionHandler(
                com.qx.fchj150301.willingox.utils.crashinfo.FCrashHandler.getInstance());

        spf = getSharedPreferences("willingox", MODE_PRIVATE);
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            // the channel that PushMsgReceiver and AppPushHandler post every notification to
            mNotificationManager.createNotificationChannel(new NotificationChannel("1", "消息", NotificationManager.IMPORTANCE_DEFAULT));
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
        dip = dm.density;

        UrlPath.init(this);
        sd_Path = Environment.getExternalStorageDirectory().getAbsolutePath();
        appFiles = new File(UrlPath.urlPath).getPath();
        appFilesPhoto = UrlPath.imagePath;
        appFilesVoice = UrlPath.voicePath;
        appSDFiles = UrlPath.FilePath;

        ImageSetting.init(this);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_def)
                .showImageForEmptyUri(R.drawable.img_def)
                .showImageOnFail(R.drawable.img_def)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // The faces without the panel's delete key, in page order (FaceAdapter, WActChat).
        mFaceMap.clear();
        for (String face : Emjio.mFaceText) {
            mFaceMap.put(face, Emjio.mFaceMap.get(face));
        }

        dbHelpser = new DBHelper(this);
        String user = spf.getString("userData", null);
        userData = user == null ? new UserData() : new Gson().fromJson(user, UserData.class);
        isLogIn = spf.getBoolean("isLogIn", false);
        clientID = getSharedPreferences("info", MODE_PRIVATE).getString("clientid", "");
    }

    public static Context getContext() {
        return context;
    }

    public static String getDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /**
     * The IMEI where the platform still hands it out; from Android 10 on it does not, and the
     * device's ANDROID_ID stands for it.
     */
    public static String getIMEI() {
        try {
            String imei = ((TelephonyManager) context.getSystemService(TELEPHONY_SERVICE)).getDeviceId();
            if (imei != null) {
                return imei;
            }
        } catch (SecurityException e) {
            // refused from Android 10 on
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The identities of the account, from the cached login reply; isnocur leaves out the current
     * one.
     */
    public static ArrayList<UserData> getUserList(boolean isnocur) {
        DataCache cache = dbHelpser.getDataCache(NetsHelper.LogIn);
        if (cache != null) {
            try {
                return new NetsHelper().jsonToGUserData(new JSONObject(cache.datastr).getJSONArray("list"), isnocur);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<UserData>();
    }

    /** Keeps the current user for the next start; null forgets it. */
    public static void savaCurrentUserData(UserData user) {
        if (user == null) {
            spf.edit().remove("userData").commit();
        } else {
            spf.edit().putString("userData", new Gson().toJson(user)).commit();
        }
    }

    /** Makes the account's identity with this userid the current user, if there is one. */
    public static void switchIdentities(String userid) {
        for (UserData user : getUserList(false)) {
            if (userid.equals(user.userid)) {
                user.rolesActivate = 1;
                userData = user;
                savaCurrentUserData(user);
                return;
            }
        }
    }

    public static void setIsLogIn() {
        spf.edit().putBoolean("isLogIn", isLogIn).commit();
    }

    /** Closes every screen of the older version (BaseActivity). */
    public static void allActivityColse(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(BaseActivity.FINISHED_ACTION));
    }

    /** Ends the session as logging out does and opens the login screen. */
    public static void reLogIn(Context context) {
        userData = new UserData();
        savaCurrentUserData(null);
        dbHelpser.delDataCahe(NetsHelper.LogIn);
        dbHelpser.delPushMsg();
        isLogIn = false;
        setIsLogIn();
        mNotificationManager.cancel(0);
        Intent intent = new Intent(context, WActLogIn.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Lets the media scanner add a photo the camera saved to the gallery. */
    public static void galleryAddPic(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }
}
