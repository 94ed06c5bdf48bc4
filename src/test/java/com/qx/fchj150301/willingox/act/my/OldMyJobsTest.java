/*
 * Robolectric tests that drive the older "my" screens end to end: each test logs in through the
 * older login helper with one of the test accounts, walks through the home, left-menu, settings
 * and child activities, and checks both the views and the records in the test server's state.
 * Moving between screens is followed by taking the next started activity. Asynchronous results are
 * awaited by polling a condition before asserting. The app's static user data, login data cache
 * and shared preferences are read directly to confirm uploads, role switches and logouts. The
 * static helpers at the end host a fragment, filter intents started for a result, write a blank
 * PNG, read a list row's text and pick from a popup drop-down.
 */
package com.qx.fchj150301.willingox.act.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.qx.fchj150301.willingox.JobTest;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.ActWebView;
import com.qx.fchj150301.willingox.act.WActHome;
import com.qx.fchj150301.willingox.act.login.WActLogIn;
import com.qx.fchj150301.willingox.imgcrop.CropImageActivity;
import com.qx.fchj150301.willingox.network.NetsHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.function.Predicate;

/**
 * Login, clicking, typing, waiting, toast reading and the server state all come from the JobTest
 * base class.
 */
public class OldMyJobsTest extends JobTest {

    /** The avatar picked from the album is cropped, uploaded and the account logged in again. */
    @Test
    public void leftMenuUploadsCroppedAvatar() throws IOException {
        WActHome home = loginOld(PARENT);
        // A 600 by 400 source makes the later 400 by 400 check meaningful, because the uploaded
        // picture must differ in width from the picked one.
        File img = image(600, 400);
        click(home, R.id.my_headimg);
        // Item 1 of the avatar dialog is the choice that starts an ACTION_PICK intent, which the
        // next step looks for.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = forResult(home, i -> Intent.ACTION_PICK.equals(i.getAction()));
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
        // The crop screen is the first later intent with an explicit component. Its intent is
        // reused to build CropImageActivity, so the crop sees what home passed to it.
        Intent toCrop = forResult(home, i -> i.getComponent() != null);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, toCrop).setup().get();
        click(crop, R.id.bt_queren);
        // Handing the crop's result code and intent back to home is what starts the upload;
        // without it the photo keeps its value ending in "/pic.png".
        shadowOf(home).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        waitFor("avatar", () -> !WillingOXApp.userData.photo.endsWith("/pic.png"));
        // User 200 on the server is the PARENT account, so its stored photo URL must equal the
        // app's current photo.
        String photo = server.state.user(200).get("photo").getAsString();
        assertEquals(photo, WillingOXApp.userData.photo);
        Bitmap sent;
        // Downloads the stored picture to check the size that was actually sent, not the size that
        // was picked.
        try (InputStream in = new URL(photo).openStream()) {
            sent = BitmapFactory.decodeStream(in);
        }
        assertEquals(400, sent.getWidth());
        assertEquals(400, sent.getHeight());
        // The cached login data must contain the new URL, which shows the account logged in again
        // after the upload.
        waitFor("login again", () -> WillingOXApp.dbHelpser.getDataCache(NetsHelper.LogIn).datastr.contains(photo));
        // Appending ".gone" names a file that doesn't exist, so the crop screen must finish during
        // setup and show its not-found toast.
        Intent missing = new Intent(home, CropImageActivity.class).putExtra("path", img.getPath() + ".gone");
        assertTrue(Robolectric.buildActivity(CropImageActivity.class, missing).setup().get().isFinishing());
        assertEquals("图片没找到", toast());
    }

    /** The older "my" page shows the integral from the server and logs out. */
    @Test
    public void oldMyPageShowsIntegralAndLogsOut() {
        loginOld(PARENT);
        // WFgmtMy is a fragment, so it runs inside a bare host instead of home's pager.
        FragmentActivity host = host(new WFgmtMy());
        // The label fills in from the server after the page is shown, so it is polled rather than
        // read once.
        waitFor("integral", () -> text(host, R.id.my_tv_jf).equals("积分 : 15"));
        assertEquals("阳光实验小学", text(host, R.id.my_tv_grade));
        click(host, R.id.my_btn_exit);
        waitForNext(WActLogIn.class);
        // Logging out must clear both the user id and the cached login, and finish the hosting
        // activity.
        assertNull(WillingOXApp.userData.userid);
        assertNull(WillingOXApp.dbHelpser.getDataCache(NetsHelper.LogIn));
        assertTrue(host.isFinishing());
    }

    /** My info shows the parent's rows and keeps email, QQ (from the add screen) and blog on the server. */
    @Test
    public void myInfoIsShownAndSaved() {
        WActHome home = loginOld(PARENT);
        click(home, R.id.my_tv_name);
        WActMyInfo info = next(WActMyInfo.class);
        assertEquals("张小明", text(info, R.id.tv_nickname));
        assertEquals("家长", text(info, R.id.tv_identity));
        assertEquals("父亲", text(info, R.id.tv_relation));
        // The class-number row is hidden for this parent identity.
        assertEquals(View.GONE, info.findViewById(R.id.linearLayout_classno).getVisibility());
        // The add screen is built directly with the "qq" extra instead of being opened from info,
        // and its email row must then be hidden.
        WActMyInfoEmailQQBlog add = Robolectric.buildActivity(WActMyInfoEmailQQBlog.class,
                new Intent().putExtra("Myinfo2Addemailqqblog", "qq")).setup().get();
        assertEquals(View.GONE, add.findViewById(R.id.linearlayout_email).getVisibility());
        type(add, R.id.et_qq, "123456789");
        click(add, R.id.btn_add_qq_myinfo);
        // The add screen was not started from info, so its result is passed to onActivityResult by
        // hand with request code 0.
        info.onActivityResult(0, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        assertEquals("123456789", text(info, R.id.tv_qq));
        type(info, R.id.tv_email, "zhang@example.cn");
        click(info, R.id.title_btn_right);
        // Waits until email, qq and blog are all on the server record; only email and qq are then
        // compared by value.
        waitFor("saved", () -> server.state.user(200).has("email") && server.state.user(200).has("qq") && server.state.user(200).has("blog"));
        JsonObject me = server.state.user(200);
        assertEquals("zhang@example.cn", me.get("email").getAsString());
        assertEquals("123456789", me.get("qq").getAsString());
        waitForToast("修改我的资料成功");
    }

    /** An added teacher identity is kept on the server, listed and taken on. */
    @Test
    public void addedIdentityIsListedAndChosen() {
        WActHome home = loginOld(PARENT2);
        click(home, R.id.my_tv_name);
        click(next(WActMyInfo.class), R.id.linearlayout_addidentify);
        WActAddIdentify add = next(WActAddIdentify.class);
        // Saving with no nickname is refused with a toast, and the screen stays open.
        click(add, R.id.title_btn_right);
        assertEquals("请填写昵称", toast());
        type(add, R.id.et_nickname, "王老师");
        // pick waits for each choice list to load; row 1 of the identity list must yield usertype
        // 1 on the server.
        pick(add, R.id.et_school, 0);
        pick(add, R.id.et_identify, 1);
        type(add, R.id.et_classno, "12");
        type(add, R.id.et_studentid, "T01");
        click(add, R.id.title_btn_right);
        WActRolesList roles = waitForNext(WActRolesList.class);
        // The new record is found by real name. It must be tied to PARENT2's mobile and hold
        // usertype 1, class id 12 as a number and the typed number as userbh.
        JsonObject u = server.state.where("users", x -> x.get("realname").getAsString().equals("王老师")).get(0);
        assertEquals(PARENT2, u.get("mobile").getAsString());
        assertEquals(1, u.get("usertype").getAsInt());
        assertEquals(12, u.get("classid").getAsLong());
        assertEquals("T01", u.get("userbh").getAsString());
        ListView list = roles.findViewById(R.id.gmsg_listview);
        // The two rows are the existing identity and the added one; clicking row 1 returns to home
        // with the added identity as the current user.
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        next(WActHome.class);
        assertEquals("王老师", WillingOXApp.userData.realname);
        assertEquals(1, WillingOXApp.userData.usertype);
    }

    /** Switching role from the left menu makes the account's other identity the user. */
    @Test
    public void leftMenuSwitchesRole() {
        WActHome home = loginOld(PARENT);
        click(home, R.id.left_qiehuanshenfen);
        WActRolesList roles = next(WActRolesList.class);
        ListView list = roles.findViewById(R.id.gmsg_listview);
        // Each row joins name and identity on the first line and the school on the second.
        assertEquals("张小明 - 家长\n阳光实验小学", rowText(list, 0, R.id.group_name));
        assertEquals("张伟 - 教师\n阳光实验小学", rowText(list, 1, R.id.group_name));
        shadowOf(list).performItemClick(1);
        assertTrue(roles.isFinishing());
        // Choosing row 1 makes user 201 current and also saves it as JSON under "userData" in
        // shared preferences.
        assertEquals("201", WillingOXApp.userData.userid);
        assertTrue(WillingOXApp.spf.getString("userData", "").contains("\"userid\":\"201\""));
    }

    /** The password is changed on the server after a wrong old one is refused; login follows. */
    @Test
    public void passwordIsChanged() {
        WActHome home = loginOld(PARENT);
        click(home, R.id.left_setting);
        click(next(WActSettingAc.class), R.id.setting_changepsw);
        WActChangePwd pwd = next(WActChangePwd.class);
        // A wrong old password is checked first and refused with a toast, and the page stays open.
        type(pwd, R.id.input_userpw, "000000");
        click(pwd, R.id.changePw_bt);
        assertEquals("原密码不正确,请重新输入!", toast());
        type(pwd, R.id.input_userpw, PWD);
        type(pwd, R.id.input_usernewpw, "654321");
        type(pwd, R.id.input_usernewpw_confirm, "654321");
        click(pwd, R.id.changePw_bt);
        // After success the login screen opens with jumpCode 2, the server account holds the new
        // password and the local user id is cleared.
        assertEquals(2, waitForNext(WActLogIn.class).getIntent().getIntExtra("jumpCode", 0));
        assertEquals("密码修改成功", toast());
        assertEquals("654321", server.state.where("accounts", a -> a.get("mobile").getAsString().equals(PARENT)).get(0).get("pwd").getAsString());
        assertNull(WillingOXApp.userData.userid);
    }

    /** The teacher's course table puts each lesson under its weekday and row. */
    @Test
    public void courseTableShowsLessons() {
        WActHome home = loginOld(TEACHER);
        click(home, R.id.left_kechenbiao);
        ListView list = next(WActCurriculum.class).findViewById(R.id.gmsg_listview);
        // Lessons load asynchronously, so the adapter is polled until it has 8 rows. Row 0 has a
        // Monday lesson and row 1 a Wednesday one, while row 1's Monday cell is empty text.
        waitFor("courses", () -> list.getAdapter().getCount() == 8);
        assertEquals("语文", rowText(list, 0, R.id.kch_item_monday));
        assertEquals("语文", rowText(list, 1, R.id.kch_item_Wednesday));
        assertEquals("", rowText(list, 1, R.id.kch_item_monday));
    }

    /** My integral shows the total and the monthly sums, newest month first. */
    @Test
    public void integralShowsTotalAndMonths() {
        // Two January 2020 records worth 7 and 3 are added for user 200 before login, so that
        // month must sum to 10 and the total must reach 25.
        server.state.t("integral").add(json("{userid:200,kind:'integral',name:'签到',cdate:'2020-01-05 08:00:00',value:7}"));
        server.state.t("integral").add(json("{userid:200,kind:'integral',name:'签到',cdate:'2020-01-20 08:00:00',value:3}"));
        WActHome home = loginOld(PARENT);
        click(home, R.id.left_wodejifen);
        WAcMyIntegral jf = next(WAcMyIntegral.class);
        waitFor("integral", () -> text(jf, R.id.tv_totalintegeral).equals("总积分：25"));
        ListView list = jf.findViewById(R.id.listView_integral);
        // Months run newest first, so the oldest month, January 2020, is the last row.
        int last = list.getAdapter().getCount() - 1;
        assertEquals("2020年", rowText(list, last, R.id.tv_signdate));
        assertEquals("01月", rowText(list, last, R.id.tv_signtime));
        assertEquals("10积分", rowText(list, last, R.id.tv_signscore));
    }

    /** Collections list news and partner apps; an app opens its page as kind B. */
    @Test
    public void collectionsOpenByKind() {
        // One type-1 collection with id 1 is added for user 200, and the list is then expected to
        // reach two rows with an app entry at row 0.
        server.state.t("collects").add(json("{userid:200,type:1,id:1}"));
        WActHome home = loginOld(PARENT);
        click(home, R.id.left_wodeshoucang);
        WAcMyCollect mine = next(WAcMyCollect.class);
        ListView list = mine.findViewById(R.id.listView_mycollect);
        waitFor("collections", () -> list.getAdapter().getCount() == 2);
        assertEquals("作业帮手", rowText(list, 0, R.id.tv_name));
        shadowOf(list).performItemClick(0);
        // The app entry opens ActWebView for a result, with kindcode "B" and the entry's name as
        // title.
        ShadowActivity.IntentForResult web = shadowOf(mine).getNextStartedActivityForResult();
        assertEquals(ActWebView.class.getName(), web.intent.getComponent().getClassName());
        assertEquals("B", web.intent.getStringExtra("kindcode"));
        assertEquals("作业帮手", web.intent.getStringExtra("title"));
    }

    /** Settings clear the cache and log out to the login screen; about opens from its entry. */
    @Test
    public void settingsLogOut() {
        WActHome home = loginOld(PARENT);
        click(home, R.id.left_setting);
        WActSettingAc set = next(WActSettingAc.class);
        // Clearing the cache reports that it finished through a toast.
        click(set, R.id.setting_clearcacher);
        assertEquals("清理完成...", toast());
        click(set, R.id.setting_logoutbtn);
        waitForNext(WActLogIn.class);
        assertTrue(set.isFinishing());
        assertNull(WillingOXApp.userData.userid);
        assertEquals("", WillingOXApp.spf.getString("userData", ""));
        // Reading with a default of true means a missing isLogIn key also fails the check, so
        // logout must store false explicitly.
        assertFalse(WillingOXApp.spf.getBoolean("isLogIn", true));
        // WActAbout is built directly, and the back key alone must finish it.
        WActAbout about = Robolectric.buildActivity(WActAbout.class).setup().get();
        about.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(about.isFinishing());
    }

    /** Feedback from the left menu reaches the server; an empty one is refused first. */
    @Test
    public void feedbackIsSent() {
        WActHome home = loginOld(PARENT);
        click(home, R.id.left_feedback);
        WActYJFK fk = next(WActYJFK.class);
        // An empty message is refused by a toast before anything is sent.
        click(fk, R.id.bt);
        assertEquals("意见反馈不能为空", toast());
        type(fk, R.id.et_msg, "希望增加课表提醒");
        click(fk, R.id.bt);
        waitForToast("反馈成功");
        // The typed text must be the content of the first record in the server's ideas table.
        assertEquals("希望增加课表提醒", server.state.t("ideas").get(0).get("content").getAsString());
    }

    /** A crash goes through the older handler to sendAppErrorMessage.shtml with the older user before it is handed on. */
    @Test
    public void crashIsReportedByOlderHandler() {
        loginOld(PARENT);
        IllegalStateException crash = new IllegalStateException("older crash");
        try {
            // Calls the process-wide default handler directly, as an uncaught crash would.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        } catch (NullPointerException noSystemHandler) {
            // the chain ends at the default handler from before the app's: none here
        }
        // Reports from the older handler are told apart by an empty type field, and exactly one
        // must exist.
        Predicate<JsonObject> older = e -> e.get("type").getAsString().isEmpty();
        assertEquals(1, server.state.where("errors", older::test).size());
        JsonObject report = server.state.where("errors", older::test).get(0);
        // The report must carry user 200, the crash message and a title that starts with the app's
        // package name.
        assertEquals(200L, report.get("userid").getAsLong());
        assertTrue(report.get("errmsg").getAsString().contains("older crash"));
        assertTrue(report.get("title").getAsString().startsWith(RuntimeEnvironment.getApplication().getPackageName()));
    }

    /** A fragment whose host is absent, in a bare activity, shown as the host's pager would show it. */
    static FragmentActivity host(Fragment f) {
        // The visible hint is set before the fragment is added, and commitNow adds it
        // synchronously, so the fragment's views exist when this method returns.
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        f.setUserVisibleHint(true);
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return a;
    }

    /** The next intent the activity started for a result that matches, skipping others. */
    static Intent forResult(Activity a, Predicate<Intent> match) {
        // Each call takes intents off the shadow's queue, so intents that don't match are dropped
        // and can't be read again. Running out of intents fails the test.
        ShadowActivity.IntentForResult i;
        while ((i = shadowOf(a).getNextStartedActivityForResult()) != null) if (match.test(i.intent)) return i.intent;
        throw new AssertionError("no matching activity started for a result");
    }

    /** A picture file of this size in the app's files. */
    static File image(int w, int h) throws IOException {
        // The file name carries the size, so calls with the same size overwrite one file in the
        // app's files directory.
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pick" + w + "x" + h + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /**
     * Asks the adapter for a new view of the row, with no recycled view, and returns the text of
     * the view with this id. It fails with a cast error if that view isn't a TextView.
     */
    static String rowText(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** Opens the drop-down of this field once its choices have arrived and picks the row. */
    private static void pick(Activity a, int field, int row) {
        // A one-element array lets the polling lambda hand the found list back out.
        ListView[] list = new ListView[1];
        waitFor("choices", () -> {
            // Each attempt clicks the field to open its popup. If the list is still shorter than
            // the wanted row, the popup is dismissed so the next click opens a new one with later
            // data.
            click(a, field);
            PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            list[0] = pop.getContentView().findViewById(R.id.listView_statue);
            if (list[0].getAdapter().getCount() > row) return true;
            pop.dismiss();
            return false;
        });
        shadowOf(list[0]).performItemClick(row);
    }
}
