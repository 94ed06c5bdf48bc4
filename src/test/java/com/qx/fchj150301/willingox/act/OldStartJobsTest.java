/*
 * Robolectric tests of the older start flow and home screen: welcome pages, login, registration,
 * password recovery, the home tabs, news and collections, partner apps and event sign-ups. Each
 * test builds a screen with Robolectric and drives it through the JobTest helpers. The started
 * screens are taken from the application's queue of started activities. Each test then checks the
 * backend's state rows, the shared preferences or the toast. The counts the tests expect, such as
 * eight news items or two banners, come from the backend's seed data, which JobTest resets before
 * each test. The private helpers switch home tabs, find a fragment's view, check the screen a tap
 * opens, and read what a web view loaded.
 */
package com.qx.fchj150301.willingox.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;

import com.google.gson.JsonObject;
import com.qx.fchj150301.willingox.JobTest;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.hd.WActBm;
import com.qx.fchj150301.willingox.act.jxt.WFgmtJxt;
import com.qx.fchj150301.willingox.act.jxt.dynamic.WActChatMsgList;
import com.qx.fchj150301.willingox.act.jxt.dynamic.WActMsgWorkList;
import com.qx.fchj150301.willingox.act.jxt.dynamic.WActTextMsgList;
import com.qx.fchj150301.willingox.act.jxt.dynamic.space.BanjiKjAc;
import com.qx.fchj150301.willingox.act.jxt.navfun.WActChectScore;
import com.qx.fchj150301.willingox.act.jxt.navfun.WActContacts;
import com.qx.fchj150301.willingox.act.jxt.navfun.WActGrowthProcess;
import com.qx.fchj150301.willingox.act.jxt.navfun.WActSafetyDetail;
import com.qx.fchj150301.willingox.act.jxt.navfun.WActSalarySta2;
import com.qx.fchj150301.willingox.act.jxt.navfun.WActSendMsg;
import com.qx.fchj150301.willingox.act.jxt.navfun.WActTeaCherOA;
import com.qx.fchj150301.willingox.act.login.WActFindPw;
import com.qx.fchj150301.willingox.act.login.WActLogIn;
import com.qx.fchj150301.willingox.act.login.WActRegister;
import com.qx.fchj150301.willingox.act.login.WActWelcome;
import com.qx.fchj150301.willingox.act.my.MyBmActivity;
import com.qx.fchj150301.willingox.act.my.WAcMyCollect;
import com.qx.fchj150301.willingox.customview.CustomBanner;
import com.qx.fchj150301.willingox.network.NetsHelper;
import com.qx.fchj150301.willingox.tools.PreUtils;
import com.qx.fchj150301.willingox.tools.SharePre;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class OldStartJobsTest extends JobTest {
    /**
     * Read when the class loads; AppTestRunner has already set this property to the backend's
     * HTTPS base, so expected page URLs can be built from it.
     */
    private static final String WEB = System.getProperty("willingox.baseUrl");

    /** A first start shows the four guide pages; the button on the last one leads to login. */
    @Test
    public void firstStartShowsGuideThenLogin() {
        WActWelcome welcome = Robolectric.buildActivity(WActWelcome.class).setup().get();
        ViewPager pager = welcome.findViewById(R.id.wel_view_pager);
        // The adapter index is zero-based, so item 3 is the last of the four guide pages, the only
        // one where the button is expected to show.
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.usenowbtn).getVisibility());
        click(welcome, R.id.usenowbtn);
        next(WActLogIn.class);
        // The default of true is passed, so the assertion fails if the flag was never written; a
        // false value proves the welcome screen recorded that the guide was seen.
        assertFalse(WillingOXApp.spf.getBoolean("isFirst", true));
    }

    /** A later start waits a second, then goes to login, or home once a user is kept. */
    @Test
    public void laterStartWaitsThenLoginOrHome() {
        // Marks the guide as seen, so the welcome screen takes its delayed path instead of the
        // guide pages.
        WillingOXApp.spf.edit().putBoolean("isFirst", false).commit();
        long start = System.currentTimeMillis();
        Robolectric.buildActivity(WActWelcome.class).setup();
        waitForNext(WActLogIn.class);
        // Measured in wall-clock time around the whole wait, so the one-second delay has to pass
        // in real time, not only on the looper's clock.
        assertTrue(System.currentTimeMillis() - start >= 1000);
        loginOld(PARENT);
        // After loginOld a user is kept, so the same welcome screen now leads home instead of to
        // login.
        Robolectric.buildActivity(WActWelcome.class).setup();
        waitForNext(WActHome.class);
    }

    /** Login keeps the account's identities in the database cache and the first one as the user. */
    @Test
    public void loginCachesRolesAndKeepsUser() {
        loginOld(PARENT);
        assertEquals("200", WillingOXApp.userData.userid);
        assertEquals("张小明", WillingOXApp.userData.realname);
        assertEquals(PARENT, WillingOXApp.userData.userAcc);
        // The identity list read back through getUserList has a different first userid from the
        // kept user, and both come from the cached login reply.
        assertEquals("201", WillingOXApp.getUserList(true).get(0).userid);
        assertTrue(WillingOXApp.dbHelpser.getDataCache(NetsHelper.LogIn).datastr.contains("张伟"));
        // The kept user is stored as JSON text in the preferences, so a substring check on the
        // userid field is enough.
        assertTrue(WillingOXApp.spf.getString("userData", "").contains("\"userid\":\"200\""));
    }

    /** A wrong password gives the code's message and stays on login. */
    @Test
    public void wrongPasswordIsRefused() {
        WActLogIn login = Robolectric.buildActivity(WActLogIn.class).setup().get();
        type(login, R.id.login_et_zhanghu, PARENT);
        type(login, R.id.login_et_pwd, "654321");
        click(login, R.id.bt_login);
        waitForToast("用户名或密码错误");
        // A refused login must leave no user id set on the app's user data.
        assertNull(WillingOXApp.userData.userid);
    }

    /** Register with the code the server sent; a wrong code first; the new account has no role yet. */
    @Test
    public void registerWithCheckCode() {
        String phone = "13900000009";
        click(Robolectric.buildActivity(WActLogIn.class).setup().get(), R.id.tv_register);
        WActRegister reg = next(WActRegister.class);
        type(reg, R.id.register_et_tel, phone);
        click(reg, R.id.btn_getcode);
        waitForToast("正在发送");
        // Reads the code the backend generated for this phone, as the user would read it from the
        // SMS.
        String code = server.state.where("smsCodes", c -> c.get("mobile").getAsString().equals(phone)).get(0).get("code").getAsString();
        // Prefixing "x" gives a value that never equals the real code, so the first submit must be
        // refused.
        type(reg, R.id.register_putcode, "x" + code);
        type(reg, R.id.register_setpwd, PWD);
        type(reg, R.id.register_comfirmpwd, PWD);
        click(reg, R.id.register_btn_enter);
        waitForToast("验证码错误");
        type(reg, R.id.register_putcode, code);
        click(reg, R.id.register_btn_enter);
        // A successful registration goes back to login, with the new phone number already filled
        // in, as checked below.
        WActLogIn login = waitForNext(WActLogIn.class);
        assertEquals(PWD, account(phone).get("pwd").getAsString());
        assertEquals(phone, text(login, R.id.login_et_zhanghu));
        click(login, R.id.bt_login);
        // The new account has no identity yet, so logging in stops at this message instead of
        // going home.
        waitForToast("去添加角色");
    }

    /** Find password sends the password to the phone; a short number is refused first. */
    @Test
    public void findPasswordSendsIt() {
        click(Robolectric.buildActivity(WActLogIn.class).setup().get(), R.id.tv_forgetpwd);
        WActFindPw find = next(WActFindPw.class);
        // Ten digits, one short of the eleven-digit seed numbers; the toast is read at once,
        // without waiting, so the refusal has to happen before any request.
        type(find, R.id.send_et_title, "1380000000");
        click(find, R.id.send_btn_send);
        assertEquals("账号必须为手机号或手机号位数不正确!", toast());
        type(find, R.id.send_et_title, PARENT2);
        click(find, R.id.send_btn_send);
        waitForToast("您的密码将已短信形式发送到手机，请注意查收");
        assertTrue(find.isFinishing());
        // The backend is reset before each test, so the first sent SMS is the one from this
        // request.
        JsonObject sms = server.state.t("smsSent").get(0);
        assertEquals(PARENT2, sms.get("mobile").getAsString());
        assertEquals(PWD, sms.get("content").getAsString());
    }

    /** Home keeps the backgrounds and the push id, opens the left menu and offers a newer version. */
    @Test
    public void homeSetsUpAndOffersUpdate() {
        // Raises the version the backend reports, so the home screen's version check shows the
        // update dialog checked below.
        server.state.cfg.getAsJsonObject("version").addProperty("androidversion", 2);
        WActHome home = loginOld(TEACHER);
        assertEquals(4, ((ViewPager) home.findViewById(R.id.realtabcontent)).getAdapter().getCount());
        assertEquals("资讯", text(home, R.id.title_tv_text));
        // The backgrounds arrive through an asynchronous request, so the test waits for the
        // preference key before reading either stored value.
        waitFor("backgrounds", () -> WillingOXApp.spf.contains(PreUtils.BackgroundImg_KAOQIN));
        assertTrue(WillingOXApp.spf.getString(PreUtils.BackgroundImg_INTEGER, "").endsWith("/pic.png"));
        assertTrue(WillingOXApp.spf.getString(PreUtils.BackgroundImg_KAOQIN, "").endsWith("/demo.jpg"));
        // The push client id kept by the push library's own preferences must have been copied into
        // the app's SharePre.
        String cid = home.getSharedPreferences("igexin_push", 0).getString("clientid", null);
        assertEquals(cid, SharePre.getString(SharePre.clientid, ""));
        View menu = home.findViewById(R.id.main_left_menu);
        assertEquals(View.INVISIBLE, menu.getVisibility());
        click(home, R.id.title_rimg);
        assertEquals(View.VISIBLE, menu.getVisibility());
        waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("修复已知问题", shadowOf(dialog).getMessage().toString());
        assertEquals("稍后更新", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // A single back press only warns with a toast, and the screen must not start finishing.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", toast());
        assertFalse(home.isFinishing());
    }

    /** A single background is kept and home stays up. */
    @Test
    public void homeKeepsASingleBackground() {
        // Drops the second seed background, so the home screen gets a list with one entry.
        server.state.t("backgrounds").remove(1);
        WActHome home = loginOld(TEACHER);
        waitFor("background", () -> WillingOXApp.spf.contains(PreUtils.BackgroundImg_INTEGER));
        assertTrue(WillingOXApp.spf.getString(PreUtils.BackgroundImg_INTEGER, "").endsWith("/pic.png"));
        assertFalse(home.isFinishing());
    }

    /** The news tab lists the user's news under the banners; an item opens and is collected once. */
    @Test
    public void newsOpensAndIsCollected() {
        WActHome home = loginOld(PARENT);
        ListView list = home.findViewById(R.id.findex_listview);
        waitFor("news", () -> list.getAdapter().getCount() == 8);
        // bAdp is the banner's adapter; the seed gives two banners.
        assertEquals(2, ((CustomBanner) home.findViewById(R.id.findex_banner)).bAdp.getCount());
        shadowOf(list).performItemClick(1);
        ActWebView web = next(ActWebView.class);
        assertEquals("校运动会通知", text(web, R.id.title_tv_text));
        // The web screen loads the backend's headline page for the tapped item, with newsid 9 and
        // the preview flag.
        assertEquals(WEB + "/rzn/include/webapp/cms/headline.jsp?newsid=9&preview=1", loaded(web));
        // Menu item 3 is the fourth child of the popup's content view, the collect action in this
        // flow.
        menu(web, 3);
        waitForToast("收藏成功");
        // The row count is checked before the second tap; that second tap must answer "already
        // collected" through the toast instead of adding a row.
        assertEquals(1, server.state.where("collects", c -> c.get("userid").getAsLong() == 200 && c.get("id").getAsLong() == 9).size());
        menu(web, 3);
        waitForToast("已收藏");
    }

    /** A collected page opened from my collections is uncollected and the screen closes. */
    @Test
    public void collectedPageIsCancelled() {
        WActHome home = loginOld(PARENT);
        click(home, R.id.left_wodeshoucang);
        ListView list = next(WAcMyCollect.class).findViewById(R.id.listView_mycollect);
        // The seed gives this parent exactly one collected item.
        waitFor("collections", () -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        ActWebView web = next(ActWebView.class);
        menu(web, 3);
        waitForToast("取消收藏成功");
        // The web screen sets respCode as its result, so the collections list can tell that an
        // item was removed.
        assertEquals(ActWebView.respCode, shadowOf(web).getResultCode());
        // Uncollecting removes every collect row of user 200, because the seed had only this one.
        assertTrue(server.state.where("collects", c -> c.get("userid").getAsLong() == 200).isEmpty());
    }

    /** The home-school tab offers the teacher's eight functions and five message rows, each opening its screen. */
    @Test
    public void homeSchoolTabOpensEachFunction() {
        WActHome home = loginOld(TEACHER);
        // Tab 1 is the home-school tab.
        tab(home, 1);
        AdapterView<?> grid = home.findViewById(R.id.findex_gridview);
        assertEquals(8, grid.getAdapter().getCount());
        // Positions matter: the three contacts cells and the three send cells open the same screen
        // classes, so only the target class is checked for each one.
        Class<?>[] cells = {WActSalarySta2.class, WActContacts.class, WActContacts.class, WActContacts.class,
                WActSendMsg.class, WActSendMsg.class, WActSendMsg.class, WActTeaCherOA.class};
        for (int i = 0; i < cells.length; i++) opens(grid, i, cells[i]);
        // The news tab's list uses the same view id, findex_listview, so the lookup is scoped to
        // the WFgmtJxt fragment's view instead of the whole activity.
        AdapterView<?> rows = page(home, WFgmtJxt.class).findViewById(R.id.findex_listview);
        // Rows 0 and 2 both open WActMsgWorkList.
        Class<?>[] screens = {WActMsgWorkList.class, WActChatMsgList.class, WActMsgWorkList.class, BanjiKjAc.class, WActTextMsgList.class};
        for (int i = 0; i < screens.length; i++) opens(rows, i, screens[i]);
    }

    /** A parent gets the four common functions, opening the parent's own screens. */
    @Test
    public void homeSchoolTabForParent() {
        WActHome home = loginOld(PARENT);
        tab(home, 1);
        AdapterView<?> grid = home.findViewById(R.id.findex_gridview);
        // The same grid shows four cells for a parent, against eight for a teacher.
        assertEquals(4, grid.getAdapter().getCount());
        Class<?>[] cells = {WActSafetyDetail.class, WActGrowthProcess.class, WActContacts.class, WActChectScore.class};
        for (int i = 0; i < cells.length; i++) opens(grid, i, cells[i]);
    }

    /** The resources tab lists partner apps; one opens after the disclaimer. */
    @Test
    public void resourceOpensAfterDisclaimer() {
        WActHome home = loginOld(PARENT);
        tab(home, 2);
        AdapterView<?> grid = home.findViewById(R.id.fgres_gridview);
        waitFor("apps", () -> grid.getAdapter().getCount() == 1);
        shadowOf(grid).performItemClick(0);
        // Tapping a partner app shows the disclaimer dialog first; the web screen is only started
        // after its button.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("学习科技有限公司"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Running the looper for zero milliseconds runs the work the dialog button posted, which
        // starts the web screen.
        later(0);
        ActWebView web = next(ActWebView.class);
        assertEquals("作业帮手", text(web, R.id.title_tv_text));
        assertEquals(WEB + "/rzn/include/webapp/coop/app.jsp?appid=1", loaded(web));
    }

    /** Sign up for an activity from the events tab; it then shows among my sign-ups. */
    @Test
    public void signUpShowsInMySignUps() {
        WActHome home = loginOld(PARENT);
        tab(home, 3);
        // On the events tab the title's right button takes that tab's own text.
        assertEquals("自我展示", text(home, R.id.title_btn_right));
        ListView list = home.findViewById(R.id.fhd_listview);
        // Uses laid-out child rows, not the adapter count, because the sign-up button is reached
        // through a row's view.
        waitFor("activities", () -> list.getChildCount() == 2);
        // The order of the two activities is not fixed, so the row is picked by its title.
        int row = text(list.getChildAt(0), R.id.item_hd_title).equals("春季亲子运动会") ? 0 : 1;
        list.getChildAt(row).findViewById(R.id.item_hd_baoming).performClick();
        WActBm bm = next(WActBm.class);
        assertEquals("张小明", text(bm, R.id.et_name));
        type(bm, R.id.et_name, "");
        click(bm, R.id.send_btn_send);
        // An empty name is refused on the device, so the toast is read at once.
        assertEquals("姓名不能为空!", toast());
        type(bm, R.id.et_name, "张爸爸");
        click(bm, R.id.send_btn_send);
        waitForToast("报名成功");
        // Exactly one enrollment for activity 1 is expected after this sign-up, holding the user
        // and the edited name.
        JsonObject e = server.state.where("enrollments", x -> x.get("actid").getAsLong() == 1).get(0);
        assertEquals(200, e.get("userid").getAsLong());
        assertEquals("张爸爸", e.get("name").getAsString());
        click(home, R.id.left_canyuhuodong);
        ListView mine = next(MyBmActivity.class).findViewById(R.id.wodehuodong_listview);
        // My sign-ups counts two, this new one plus one from the seed.
        waitFor("my sign-ups", () -> mine.getAdapter().getCount() == 2);
    }

    private static void tab(WActHome home, int i) {
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(i);
        // A condition that is already true makes waitFor skip its loop and only idle the main
        // looper once, so this just runs the work that the tab switch posted.
        waitFor("tab " + i, () -> true);
    }

    /** The view of the home tab showing this fragment. */
    private static View page(WActHome home, Class<?> fragment) {
        // Throws with the fragment's name when no attached fragment is of that class.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (fragment.isInstance(f)) return f.getView();
        throw new AssertionError(fragment.getSimpleName());
    }

    /** Taps the item and checks the screen it opens (what that screen does is its own job). */
    private static void opens(AdapterView<?> view, int i, Class<?> screen) {
        shadowOf(view).performItemClick(i);
        // getNextStartedActivity removes the intent from the queue, so each call checks only its
        // own tap; the screen itself is never built.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** Taps the web view's menu button and the menu item at this index. */
    private static void menu(ActWebView web, int item) {
        // Opens the title's popup menu; the popup is then taken from the application's shadow.
        click(web, R.id.title_btn_right);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) pop.getContentView()).getChildAt(item).performClick();
    }

    private static String loaded(ActWebView web) {
        // Reads the last URL the shadow WebView was asked to load; nothing is fetched.
        return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
    }
}
