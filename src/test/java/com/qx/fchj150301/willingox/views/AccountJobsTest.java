/*
 * Exercises the account flows of the newer screens under Robolectric: the first-start guide and
 * splash, login with a role choice, registration and password recovery by SMS code, pay-password
 * setup, identity switching, stale-password and expired-token handling, the update download and
 * crash reporting. Each test drives activities through JobTest helpers, then checks the saved
 * session in SharePre together with the test server's tables and config. SMS codes are read from
 * SMSSDK.lastCode and passed to the server by smsCode, so a code screen must ask for its code
 * before the code is typed. withText searches a view tree for exact text and is used to find the
 * update dialog's buttons.
 */
package com.qx.fchj150301.willingox.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.qx.fchj150301.willingox.JobTest;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.tools.MD5;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.pay.PasswordView;
import com.qx.fchj150301.willingox.ui.custorviews.FaceViewPager;
import com.qx.fchj150301.willingox.views.acts.ActGift;
import com.qx.fchj150301.willingox.views.acts.wode.ActSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import cn.smssdk.SMSSDK;

public class AccountJobsTest extends JobTest {

    /** A first start shows the guide pages; the last one leads through the splash to login. */
    @Test
    public void firstStartShowsGuideThenLogin() {
        // ruziniu_isfirst is not yet set, and it reads as true by default, so the guide layer is
        // visible.
        ActWelcom welcome = Robolectric.buildActivity(ActWelcom.class).setup().get();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.ll_face).getVisibility());
        FaceViewPager pager = welcome.findViewById(R.id.face_pager);
        assertEquals(7, pager.getAdapter().getCount());
        // Page 6 is the seventh and last page. The pager's last attached child is taken as that
        // page's image, and clicking it closes the guide.
        pager.setCurrentItem(6);
        ImageView last = (ImageView) pager.getChildAt(pager.getChildCount() - 1);
        last.performClick();
        assertEquals(View.GONE, welcome.findViewById(R.id.ll_face).getVisibility());
        // Once the splash reply is in, the skip label reads 跳过 followed by a tab.
        waitFor("splash reply", () -> text(welcome, R.id.tv_stump).startsWith("跳过\t"));
        // After one more second, the welcome screen opens login without skip being clicked.
        later(1000);
        next(ActLogIn.class);
        // Finishing the guide has stored the first-start flag as false.
        assertTrue(!SharePre.getBoolean("ruziniu_isfirst", true));
    }

    /** Log in with a two-role account, pick the role and reach the home screen. */
    @Test
    public void loginPicksRoleAndReachesHome() {
        // Index 1 picks PARENT's second role, which is saved as user 201 with shenfen 1.
        MainAct main = login(PARENT, 1);
        assertEquals(201L, SharePre.getLong("userid", -1));
        assertEquals(1, SharePre.getInt("shenfen", -1));
        assertTrue(main.findViewById(R.id.rg_fucation).isShown());
    }

    /** A wrong password gives the code's message. */
    @Test
    public void wrongPasswordIsRefused() {
        ActLogIn login = Robolectric.buildActivity(ActLogIn.class).setup().get();
        type(login, R.id.login_et_zhanghu, PARENT);
        click(login, R.id.bt_login);
        // With only the account filled in, the login is refused with this toast.
        assertEquals("请输入密码", toast());
        type(login, R.id.login_et_pwd, "654321");
        click(login, R.id.bt_login);
        // The login moves on to the role screen first, and the server's refusal then shows there
        // as a toast.
        next(ActRoles.class);
        waitForToast("用户名或密码错误");
    }

    /** A later start shows the server's splash; skipping it takes a logged-in user home. */
    @Test
    public void laterStartShowsSplashThenHome() {
        login(PARENT, 1);
        // With the flag false, the welcome screen skips the guide and shows only the splash.
        SharePre.getEditor().putBoolean("ruziniu_isfirst", false).commit();
        ActWelcom welcome = Robolectric.buildActivity(ActWelcom.class).setup().get();
        assertEquals(View.GONE, welcome.findViewById(R.id.ll_face).getVisibility());
        // The splash link is stored as the background image's tag once the reply has arrived.
        waitFor("splash reply", () -> welcome.iv_backgroup.getTag() != null);
        JsonObject splash = server.state.cfg.getAsJsonObject("splash");
        assertEquals(splash.get("url").getAsString(), welcome.iv_backgroup.getTag());
        // The splash image URL is also saved under imagewelcome.
        assertEquals(splash.get("imageUrl").getAsString(), SharePre.getString("imagewelcome", ""));
        click(welcome, R.id.tv_stump);
        // Because a login is saved, skipping leads to MainAct rather than to login.
        next(MainAct.class);
    }

    /** Register a public account with the SMS code; a wrong code is refused first. */
    @Test
    public void registerWithSmsCode() {
        String phone = "13900000009";
        click(Robolectric.buildActivity(ActLogIn.class).setup().get(), R.id.tv_register);
        ActPwd pwd = next(ActPwd.class);
        type(pwd, R.id.et_phone, phone);
        click(pwd, R.id.bt);
        ActSmss sms = next(ActSmss.class);
        assertEquals("注册用户", text(sms, R.id.tv_title));
        String code = smsCode(sms, phone);
        // Appending a digit makes the code wrong. On this screen the name is typed into et_phone.
        type(sms, R.id.et_ma, code + "0");
        type(sms, R.id.et_phone, "赵六");
        type(sms, R.id.et_pwd, PWD);
        click(sms, R.id.send_btn_send);
        waitForToast("验证码错误");
        type(sms, R.id.et_ma, code);
        click(sms, R.id.send_btn_send);
        waitForToast("注册成功");
        next(ActLogIn.class);
        // The new account is logged in with index 0 and saved as shenfen 3.
        login(phone, 0);
        assertEquals("赵六", SharePre.getString("name", ""));
        assertEquals(3, SharePre.getInt("shenfen", -1));
    }

    /** Find password sets the new one on the server. */
    @Test
    public void findPasswordWithSmsCode() {
        click(Robolectric.buildActivity(ActLogIn.class).setup().get(), R.id.tv_forgetpwd);
        ActPwd pwd = next(ActPwd.class);
        type(pwd, R.id.et_phone, PARENT2);
        click(pwd, R.id.bt);
        ActSmss sms = next(ActSmss.class);
        // The recovery form hides the name row that registration shows.
        assertEquals(View.GONE, sms.findViewById(R.id.ll_name).getVisibility());
        type(sms, R.id.et_ma, smsCode(sms, PARENT2));
        type(sms, R.id.et_pwd, "654321");
        click(sms, R.id.send_btn_send);
        waitForToast("密码修改成功，请用新密码登陆");
        next(ActLogIn.class);
        // The server holds the new password exactly as typed, whereas the pay password below is
        // stored as a hash.
        assertEquals("654321", account(PARENT2).get("pwd").getAsString());
    }

    /** The pay-password popup's "forgot" link sets a new pay password with the SMS code. */
    @Test
    public void setPayPasswordFromPopup() {
        login(PARENT2, 0);
        // ActGift is started directly with the title, type and receiver extras. 201 is the user id
        // that PARENT's second role saves.
        ActGift gift = Robolectric.buildActivity(ActGift.class, new Intent().putExtra("title", "送张伟礼物")
                .putExtra("typeid", 0).putExtra("toid", 201L)).setup().get();
        ListView list = gift.pullListView;
        // This counts attached children rather than adapter items, so the wait ends once a row has
        // been laid out.
        waitFor("gifts", () -> list.getChildCount() > 0);
        ViewGroup grid = list.getChildAt(0).findViewById(R.id.customeGridView);
        grid.getChildAt(0).performClick();
        // Sending from the gift dialog brings up the pay-password popup, and its forgot link
        // starts the SMS screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_send).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((PasswordView) pop.getContentView().findViewById(R.id.pwd_view)).getFgPwd().performClick();
        ActSmss sms = next(ActSmss.class);
        assertEquals("设置支付密码", text(sms, R.id.tv_title));
        type(sms, R.id.et_ma, smsCode(sms, PARENT2));
        type(sms, R.id.et_befopwd, "135790");
        type(sms, R.id.et_pwdafter, "135790");
        click(sms, R.id.send_btn_send);
        waitForToast("修改成功");
        // The server keeps the MD5 of the digits rather than the digits themselves.
        assertEquals(MD5.md5("135790"), account(PARENT2).get("paypwd").getAsString());
    }

    /** Switch identity from the settings screen through the role list. */
    @Test
    public void switchIdentityFromSettings() {
        login(PARENT, 1);
        click(Robolectric.buildActivity(ActSet.class).setup().get(), R.id.ll_qhsf);
        ActRoles roles = next(ActRoles.class);
        ListView list = roles.pullListView;
        waitFor("roles", () -> list.getChildCount() == 2);
        // With role 1 active, that role's row (child 1) shows the check box, and the other row's
        // check box is invisible.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.grouptreeitem_cb).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.grouptreeitem_cb).getVisibility());
        // Picking row 0 switches the session to user 200 with shenfen 0.
        shadowOf(list).performItemClick(0);
        next(MainAct.class);
        assertEquals(200L, SharePre.getLong("userid", -1));
        assertEquals(0, SharePre.getInt("shenfen", -1));
    }

    /** Switch identity from the dialog of the home-school tab; the app restarts at home. */
    @Test
    public void switchIdentityFromHomeSchoolTab() {
        MainAct main = login(PARENT, 1);
        // The flag is cleared so that the restart through ActWelcom passes the guide and reaches
        // MainAct.
        SharePre.getEditor().putBoolean("ruziniu_isfirst", false).commit();
        click(main, R.id.rb_jxt);
        waitFor("identity button", () -> main.findViewById(R.id.tv_shenfen).isShown());
        click(main, R.id.tv_shenfen);
        // The identity dialog lists both of PARENT's roles in customeListView.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.customeListView);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        next(ActWelcom.class);
        next(MainAct.class);
        assertEquals(200L, SharePre.getLong("userid", -1));
    }

    /** A password changed elsewhere makes the saved identity stale: back to login. */
    @Test
    public void stalePasswordSendsBackToLogin() {
        login(PARENT, 1);
        // The password is changed on the server only, so the credentials saved at login no longer
        // match when the role list loads.
        account(PARENT).addProperty("pwd", "654321");
        click(Robolectric.buildActivity(ActSet.class).setup().get(), R.id.ll_qhsf);
        next(ActRoles.class);
        waitForToast("身份信息已过时，请重新登录");
        next(ActLogIn.class);
        // The saved userid is reset to -1. If the key had been removed, the default of 0 would be
        // returned instead.
        assertEquals(-1L, SharePre.getLong("userid", 0));
    }

    /** A token the server no longer takes is renewed; the next call goes through. */
    @Test
    public void expiredTokenIsRenewed() {
        login(PARENT, 1);
        String old = SharePre.getString("apptoken", "");
        // Every stored token is back-dated so that the next call meets an expired token.
        for (JsonObject t : server.state.t("tokens")) t.addProperty("time", "2000-01-01 00:00:00");
        ActSet set = Robolectric.buildActivity(ActSet.class).setup().get();
        click(set, R.id.ll_qhsf);
        next(ActRoles.class);
        // The first attempt fails with the expiry toast while a new token is saved. The second
        // attempt, from the same settings screen, then lists both roles.
        waitForToast("授权已过期，请重试");
        waitFor("new token", () -> !old.equals(SharePre.getString("apptoken", "")));
        click(set, R.id.ll_qhsf);
        ListView list = next(ActRoles.class).pullListView;
        waitFor("roles", () -> list.getAdapter().getCount() == 2);
    }

    /** A newer version on the server offers the update, which downloads and opens the installer. */
    @Test
    public void newerVersionOffersUpdate() {
        // Setting the server's androidversion to 2 makes the update dialog appear after login.
        server.state.cfg.getAsJsonObject("version").addProperty("androidversion", 2);
        login(TEACHER, 0);
        // withText scans the dialog's decor view for the labelled buttons.
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != null
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即更新") != null);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(withText(dialog, "稍后更新") != null);
        withText(dialog, "立即更新").performClick();
        UpDataActivity up = next(UpDataActivity.class);
        assertEquals("修复已知问题", text(up, R.id.tv_content));
        Intent[] install = new Intent[1];
        // The one-element array carries the captured intent out of the lambda, which can only
        // assign to array slots and not to local variables.
        waitFor("installer", () -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The downloaded package file under DownloadPath must be non-empty.
        assertTrue(new File(UrlPath.DownloadPath, "willingox.apk").length() > 0);
    }

    /** A crash is written to the crash log folder and sent to the server with the user. */
    @Test
    public void crashIsLoggedAndSent() {
        login(PARENT, 0);
        // makeCrash must throw a NullPointerException, which is then passed to the installed
        // default handler as an uncaught exception.
        NullPointerException crash = assertThrows(NullPointerException.class, CrashClass::makeCrash);
        try {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        } catch (NullPointerException noSystemHandler) {
            // the chain ends at the default handler from before the app's: the system's on a device, none here
        }
        // Crash reports are errors rows with type "1". User 200 is PARENT's role 0, the role this
        // test logged in with.
        waitFor("report", () -> !server.state.where("errors", e -> e.get("type").getAsString().equals("1")).isEmpty());
        JsonObject report = server.state.where("errors", e -> e.get("type").getAsString().equals("1")).get(0);
        assertEquals(200L, report.get("userid").getAsLong());
        assertTrue(report.get("errmsg").getAsString().contains("CrashClass.makeCrash"));
        // A crash log file must contain the crashing frame. listFiles returns null if the folder
        // is missing, and Arrays.stream then throws inside the wait.
        waitFor("crash log", () -> Arrays.stream(new File(UrlPath.CrashLog).listFiles()).anyMatch(f -> read(f).contains("CrashClass.makeCrash")));
    }

    /** Asks for the SMS code on the screen and, as the SMS service, tells the server which code it sent. */
    private static String smsCode(ActSmss sms, String phone) {
        // bt_time asks for a code. The last code SMSSDK holds for this phone is then recorded on
        // the server, so the server can match it against what the screen sends later.
        click(sms, R.id.bt_time);
        String code = SMSSDK.lastCode(phone);
        server.state.smsCode(phone, code);
        return code;
    }

    private static String read(File f) {
        try {
            // Reads the whole file as UTF-8. IOException is rethrown unchecked so that this can be
            // called inside the stream lambda above.
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static View withText(View v, String text) {
        // Depth-first search for the first view whose text equals the string exactly. It returns
        // null when no view in the tree matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
