/*
 * Robolectric tests that drive the profile, settings, address, feedback, about, customer-service,
 * collection, post and article screens, checking both the views shown and the records kept in
 * server.state, which some tests seed first. Each test calls login from JobTest, then builds an
 * activity or follows the one the previous click started, and often checks SharePre values
 * afterwards. The two private tap helpers find a view in the latest dialog, by its text or by its
 * id, click it and idle the main looper, so work posted by the click runs before the next
 * assertion. find is the depth-first text search that the text-based tap relies on.
 */
package com.qx.fchj150301.willingox.views.acts.wode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qx.fchj150301.willingox.JobTest;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.easemob.ChatActivity;
import com.qx.fchj150301.willingox.entity.AddressEntity;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.views.ActLogIn;
import com.qx.fchj150301.willingox.views.ActRoles;
import com.qx.fchj150301.willingox.views.MainAct;
import com.qx.fchj150301.willingox.views.UpDataActivity;
import com.qx.fchj150301.willingox.views.WebAct;
import com.qx.fchj150301.willingox.views.acts.ActFB;
import com.qx.fchj150301.willingox.views.acts.wode.set.ActAddAdress;
import com.qx.fchj150301.willingox.views.acts.wode.set.ActGYWM;
import com.qx.fchj150301.willingox.views.acts.wode.set.ActQuestion;
import com.qx.fchj150301.willingox.views.acts.wode.set.ActXGMM;
import com.qx.fchj150301.willingox.views.acts.wode.set.ActXXSZ;
import com.qx.fchj150301.willingox.views.acts.wode.set.ActYJFK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class MyJobsTest extends JobTest {

    /** The profile shows the teacher's details; picking a sex and a new photo is stored by the server. */
    @Test
    public void infoShowsProfileAndChangesSexAndPhoto() throws Exception {
        login(TEACHER, 0);
        ActInfo info = Robolectric.buildActivity(ActInfo.class).setup().get();
        // The profile arrives asynchronously, so the name field is polled before any other field
        // is read; reading the subject field earlier could see an empty view.
        waitFor("profile", () -> text(info, R.id.tv_name).equals("李明"));
        assertEquals("语文", text(info, R.id.tv_teach));
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_km).getVisibility());
        // Clicking the sex row opens a dialog, and tap then picks an option in it by its exact
        // text.
        click(info, R.id.ll_sex);
        tap("女");
        waitForToast("性别选择成功");
        assertEquals("女", text(info, R.id.tv_sex));
        // The server-side user with id 100 is the record this login edits, so the stored sex
        // changes there to the code of the option picked.
        assertEquals(1, server.state.user(100).get("sex").getAsInt());

        // the camera gets head.png through the FileProvider; the gallery then hands the shot back for the crop
        click(info, R.id.ll_touxiang);
        while (shadowOf(info).getNextStartedActivityForResult() != null) ;
        tap(R.id.Public_Maintain_Dialog_Camera);
        // EXTRA_OUTPUT is where the camera app would write its picture, and the asserted content
        // URI shows it goes through the FileProvider.
        Uri out = (Uri) shadowOf(info).getNextStartedActivityForResult().intent.getExtras().get(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.qx.fchj150301.willingox/ruziniu/image/head.png", out.toString());
        // Writes a real 40x40 PNG where the camera would have stored its shot, so the album step
        // has an existing file to hand back.
        File head = new File(UrlPath.imagePath, "head.png");
        Bitmap shot = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        shot.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(head));
        click(info, R.id.ll_touxiang);
        tap(R.id.Public_Maintain_Dialog_Album);
        // Answers the album intent with the file's URI, and the activity then starts a crop intent
        // carrying that same URI, checked next.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(head)));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Uri.fromFile(head), crop.getData());
        // The crop result carries the bitmap under the "data" extra; receiving it starts the
        // upload that the toast then confirms.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        waitForToast("头像上传成功");
        String photo = server.state.user(100).get("photo").getAsString();
        // Any port and any numeric file name are accepted, since the test server assigns both;
        // only the host, path shape and .jpg suffix are fixed.
        assertTrue(photo, photo.matches("http://127\\.0\\.0\\.1:\\d+/files/f\\d+\\.jpg"));
        // The uploaded URL is also kept locally under "photo", so other screens can read it
        // without asking the server.
        assertEquals(photo, SharePre.getString("photo", ""));
    }

    /** Refusing storage access when tapping the avatar gives the code's message. */
    @Test
    public void infoAvatarWithoutStorageAccessIsRefused() {
        login(TEACHER, 0);
        ActInfo info = Robolectric.buildActivity(ActInfo.class).setup().get();
        // With the permission denied, the avatar click asks for it instead of opening the picture
        // dialog.
        shadowOf(info.getApplication()).denyPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        click(info, R.id.ll_touxiang);
        // Request code 1 is the code onRequestPermissionsResult must be given below for the denial
        // branch to run.
        assertEquals(1, shadowOf(info).getLastRequestedPermission().requestCode);
        // Robolectric does not answer a permission request on its own, so the test calls the
        // callback with the denial itself.
        info.onRequestPermissionsResult(1, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The toast is read at once without waiting, so the message is shown synchronously inside
        // the callback.
        assertEquals("请打开文件存储的权限", toast());
    }

    /** A wrong old password is refused; the right one changes it and leads back to login. */
    @Test
    public void settingsChangePassword() {
        login(PARENT2, 0);
        ActSet set = Robolectric.buildActivity(ActSet.class).setup().get();
        click(set, R.id.ll_xgmm);
        ActXGMM x = next(ActXGMM.class);
        // A wrong old password with a valid new one reaches the server, which answers with the
        // wrong-credentials message.
        type(x, R.id.et_beforepwd, "000000");
        type(x, R.id.et_agipwd, "654321");
        click(x, R.id.bt);
        waitForToast("用户名或密码错误");
        // Only the old password is retyped; the new one stays in its field from the first attempt.
        type(x, R.id.et_beforepwd, PWD);
        click(x, R.id.bt);
        // Confirming the success dialog is what sends the user back to the login screen.
        tap("确定");
        next(ActLogIn.class);
        assertEquals("654321", account(PARENT2).get("pwd").getAsString());
        // The default is -1, so reading 0 shows the user id was overwritten with 0, not removed.
        assertEquals(0, SharePre.getLong("userid", -1));
    }

    /** Switching role from the settings lists the account's roles and enters the other one. */
    @Test
    public void settingsSwitchRole() {
        login(PARENT, 0);
        // This account logs in as user 200 with role index 0.
        assertEquals(200, SharePre.getLong("userid", -1));
        ActSet set = Robolectric.buildActivity(ActSet.class).setup().get();
        click(set, R.id.ll_qhsf);
        ActRoles roles = next(ActRoles.class);
        // The role list loads asynchronously; this account has exactly two roles.
        waitFor("roles", () -> roles.pullListView.getAdapter().getCount() == 2);
        // Position 1 is the second role, which becomes user 201 with role value 1.
        shadowOf(roles.pullListView).performItemClick(1);
        waitForNext(MainAct.class);
        assertEquals(201, SharePre.getLong("userid", -1));
        assertEquals(1, SharePre.getInt("shenfen", -1));
    }

    /** After the password changed elsewhere, switching role sends the user back to login. */
    @Test
    public void settingsSwitchRoleWithStalePassword() {
        login(PARENT, 0);
        // Changing the password on the server only leaves the locally stored one stale, so the
        // role lookup made by ActRoles fails.
        account(PARENT).addProperty("pwd", "999999");
        click(Robolectric.buildActivity(ActSet.class).setup().get(), R.id.ll_qhsf);
        next(ActRoles.class);
        waitForToast("身份信息已过时，请重新登录");
        next(ActLogIn.class);
        // The default here is 0, so -1 means the logout stored -1 explicitly.
        assertEquals(-1, SharePre.getLong("userid", 0));
    }

    /** Logging out unbinds the push id on the server and forgets the account. */
    @Test
    public void settingsLogOut() {
        login(TEACHER, 0);
        // Waits until a push client id exists and the server holds the same one; without this, the
        // empty id checked after logout could already be empty before logout.
        waitFor("push bound", () -> !SharePre.getString("clientid", "").isEmpty()
                && account(TEACHER).get("clientid").getAsString().equals(SharePre.getString("clientid", "")));
        ActSet set = Robolectric.buildActivity(ActSet.class).setup().get();
        click(set, R.id.bt);
        tap("注销");
        waitForNext(ActLogIn.class);
        // Logging out clears the client id stored on the server.
        assertEquals("", account(TEACHER).get("clientid").getAsString());
        assertEquals(-1, SharePre.getLong("userid", 0));
        // The default "x" proves the password was stored as an empty string rather than left
        // missing.
        assertEquals("", SharePre.getString("pwd", "x"));
    }

    /** A new default address goes first and takes the mark from the old one. */
    @Test
    public void settingsAddAddress() {
        login(PARENT, 0);
        click(Robolectric.buildActivity(ActSet.class).setup().get(), R.id.ll_dizhi);
        ActAddress list = next(ActAddress.class);
        ListView lv = list.findViewById(R.id.listView);
        // This account starts with one address.
        waitFor("addresses", () -> lv.getAdapter().getCount() == 1);
        click(list, R.id.tv_add);
        ActAddAdress add = next(ActAddAdress.class);
        type(add, R.id.et_name, "李芳");
        type(add, R.id.et_phone, "13900000009");
        type(add, R.id.et_address, "学院路8号");
        // The 4-character postcode is refused before any request; the toast is read without
        // waiting, so the check is synchronous.
        type(add, R.id.et_you, "3100");
        click(add, R.id.send_btn_send);
        assertEquals("邮编长度为6位,请确认", toast());
        type(add, R.id.et_you, "310012");
        ((CheckBox) add.findViewById(R.id.cb_address)).setChecked(true);
        click(add, R.id.send_btn_send);
        waitFor("saved", add::isFinishing);
        List<JsonObject> stored = server.state.t("addresses");
        // The stored list keeps insertion order: the old address at index 0 loses its default mark
        // (0), and the new one, appended at index 1, has it (1).
        assertEquals(0, stored.get(0).get("address_default").getAsInt());
        assertEquals("学院路8号", stored.get(1).get("address").getAsString());
        assertEquals(1, stored.get(1).get("address_default").getAsInt());
        // Resuming the list activity makes it load again, which is how the count rises from 1 to
        // 2.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        waitFor("reload", () -> lv.getAdapter().getCount() == 2);
        // The new default is shown first although it is stored second, so the list puts the
        // default address at the top.
        assertEquals("李芳", ((AddressEntity.DataBean) lv.getAdapter().getItem(0)).getContact());
    }

    /** From the list an address is edited, made the default and deleted. */
    @Test
    public void settingsEditDefaultDeleteAddress() {
        login(PARENT, 0);
        server.state.t("addresses").add(JsonParser.parseString("{id: 2002, userid: 200, address: '西湖路1号', contact: '张伟',"
                + " contact_mobile: '13800000002', postcode: '310001', address_default: 0}").getAsJsonObject());
        ActAddress list = Robolectric.buildActivity(ActAddress.class).setup().get();
        ListView lv = list.findViewById(R.id.listView);
        waitFor("addresses", () -> lv.getAdapter().getCount() == 2);
        // Position 1 is the seeded address, and tapping it opens the edit form filled with its
        // fields.
        shadowOf(lv).performItemClick(1);
        ActAddAdress edit = next(ActAddAdress.class);
        assertEquals("西湖路1号", text(edit, R.id.et_address));
        type(edit, R.id.et_address, "西湖路2号");
        click(edit, R.id.send_btn_send);
        // Saving the edit updates record 2002 in place instead of adding a new record.
        waitFor("edited", () -> server.state.one("addresses", "id", 2002).get("address").getAsString().equals("西湖路2号"));

        // getView builds a fresh, unattached row for position 1 (still address 2002), and its
        // default button carries the adapter's click listener.
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_moren).performClick();
        // Once 2002 is the default it moves to position 0, so the old default 2001 is now at
        // position 1.
        waitFor("default", () -> ((AddressEntity.DataBean) lv.getAdapter().getItem(0)).getId() == 2002);
        assertEquals(0, server.state.one("addresses", "id", 2001).get("address_default").getAsInt());

        // The long press hits position 1, which after the reorder is address 2001, so 2001 is the
        // one removed.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
        tap("删除");
        waitFor("deleted", () -> lv.getAdapter().getCount() == 1);
        assertEquals(null, server.state.one("addresses", "id", 2001));
    }

    /** A message switch is kept and shown again on the next visit. */
    @Test
    public void settingsMessageSwitches() {
        login(PARENT2, 0);
        click(Robolectric.buildActivity(ActSet.class).setup().get(), R.id.ll_xxsz);
        ActXXSZ x = next(ActXXSZ.class);
        // The switch is saved immediately on click, with no save button.
        click(x, R.id.cb_voice);
        assertFalse(SharePre.getBoolean("voice", true));
        // A new instance reads the switches back from SharePre: voice stays off, and the untouched
        // cb_zd switch is still on.
        ActXXSZ again = Robolectric.buildActivity(ActXXSZ.class).setup().get();
        assertFalse(((CheckBox) again.findViewById(R.id.cb_voice)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.cb_zd)).isChecked());
    }

    /** Empty feedback is refused; a text is stored with the user's mobile. */
    @Test
    public void settingsFeedback() {
        login(PARENT2, 0);
        click(Robolectric.buildActivity(ActSet.class).setup().get(), R.id.ll_yjfk);
        ActYJFK f = next(ActYJFK.class);
        // Empty text is refused synchronously, before any request.
        click(f, R.id.bt);
        assertEquals("意见反馈不能为空", toast());
        type(f, R.id.et_msg, "希望增加夜间模式");
        click(f, R.id.bt);
        waitForToast("反馈成功");
        JsonObject idea = server.state.t("ideas").get(0);
        assertEquals("希望增加夜间模式", idea.get("content").getAsString());
        // The feedback record is stored with the login mobile, not with a field typed by the user.
        assertEquals(PARENT2, idea.get("mobile").getAsString());
    }

    /** About shows the version; it is current until the server offers a newer one, then the update opens. */
    @Test
    public void settingsAboutAndUpdate() {
        login(PARENT2, 0);
        click(Robolectric.buildActivity(ActSet.class).setup().get(), R.id.ll_gywm);
        ActGYWM about = next(ActGYWM.class);
        assertEquals("V1.0", text(about, R.id.tv_bbh));
        // With the server's version not above the app's, tapping the version row only reports that
        // the app is up to date.
        click(about, R.id.rl_bbh);
        waitForToast("已经是最新版本了");
        // Raising the server's Android version to 2 makes an app at V1.0 out of date; only a newly
        // built activity sees it, since the check runs when the activity starts.
        server.state.cfg.getAsJsonObject("version").addProperty("androidversion", 2);
        ActGYWM again = Robolectric.buildActivity(ActGYWM.class).setup().get();
        waitFor("update mark", () -> again.findViewById(R.id.iv_upd).getVisibility() == View.VISIBLE);
        click(again, R.id.rl_bbh);
        // UpDataActivity is started through the application context, so the intent is read from
        // the application's shadow, not the activity's.
        Intent up = shadowOf(again.getApplication()).getNextStartedActivity();
        assertEquals(UpDataActivity.class.getName(), up.getComponent().getClassName());
        assertEquals("修复已知问题", up.getStringExtra("update"));
        assertTrue(up.getStringExtra("url").endsWith("/rzn/include/download/app.apk"));
    }

    /** The service lists the phones, dials one, opens the common questions and chats with the service. */
    @Test
    public void customerService() {
        login(PARENT2, 0);
        ActKF kf = Robolectric.buildActivity(ActKF.class).setup().get();
        ListView lv = kf.findViewById(R.id.listView);
        // Two phone entries load from the server.
        waitFor("phones", () -> lv.getAdapter().getCount() == 2);
        TextView row = lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_phonenum);
        // Each row joins the label and the number with a tab.
        assertEquals("校园客服\t057188880001", row.getText().toString());
        shadowOf(lv).performItemClick(1);
        Intent dial = shadowOf(kf).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Tapping a row opens the dialer with a tel: URI and does not call directly.
        assertEquals("tel:057188880001", dial.getDataString());

        click(kf, R.id.ll_question);
        ActQuestion q = next(ActQuestion.class);
        waitFor("questions", () -> q.listView.getAdapter().getCount() == 1);
        shadowOf(q.listView).performItemClick(0);
        Intent web = shadowOf(q).getNextStartedActivity();
        // A question opens WebAct on the news preview page with that question's news id.
        assertTrue(web.getStringExtra(WebAct.URL_TEXT).endsWith("headline.jsp?newsid=6&preview=1"));

        click(kf, R.id.ll_online);
        ChatActivity chat = waitForNext(ChatActivity.class);
        type(chat, R.id.et_msg, "怎么查成绩？");
        click(chat, R.id.bt_send);
        ListView rows = chat.findViewById(R.id.lv_chat);
        // The chat list shows the user's stored name, a colon and the message.
        assertEquals(SharePre.getString("name", "") + ": 怎么查成绩？", rows.getAdapter().getItem(0));
    }

    /** The collections list opens an item and cancels it on the server. */
    @Test
    public void collectionsListAndCancel() {
        login(PARENT, 0);
        ActCollectFirst c = Robolectric.buildActivity(ActCollectFirst.class,
                new Intent().putExtra("title", "我的收藏")).setup().get();
        // The list view is looked up on each poll because it may not exist yet when polling
        // starts.
        waitFor("collects", () -> c.findViewById(R.id.pullListView) != null
                && ((ListView) c.findViewById(R.id.pullListView)).getAdapter().getCount() == 1);
        ListView lv = c.findViewById(R.id.pullListView);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("春季开学安全提示", ((TextView) row.findViewById(R.id.textView)).getText().toString());
        shadowOf(lv).performItemClick(0);
        // Tapping the collected item opens its news page, and the URL carries its news id.
        assertTrue(shadowOf(c).getNextStartedActivity().getStringExtra(WebAct.URL_TEXT).contains("newsid=1"));
        // The delete button on a row built by getView still reaches the adapter's listener, so
        // cancelling works without the row being attached.
        row.findViewById(R.id.iv_delete).performClick();
        waitForToast("删除收藏成功");
        // The count is read right after the toast, so the adapter removes the item locally as well
        // as on the server.
        assertEquals(0, lv.getAdapter().getCount());
        assertTrue(server.state.t("collects").isEmpty());
    }

    /** My posts lists the own circle post; a like and a comment reach the server and show. */
    @Test
    public void myPostsLikeAndComment() {
        login(PARENT, 0);
        ActWDFB w = Robolectric.buildActivity(ActWDFB.class).setup().get();
        // The first fragment hosted by ActWDFB is the circle-post tab.
        View frag = w.getSupportFragmentManager().getFragments().get(0).getView();
        ListView lv = frag.findViewById(R.id.listViewPlus);
        int h = lv.getHeaderViewsCount();
        // Header and footer views are subtracted to count only the posts; this user has exactly
        // one.
        waitFor("posts", () -> lv.getAdapter().getCount() - h - lv.getFooterViewsCount() == 1);
        View row = lv.getAdapter().getView(h, null, lv);
        assertEquals("孩子今天学会了骑自行车。", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        row.findViewById(R.id.cb_zan).performClick();
        // The server record is fetched once and then polled, since its likes and replies arrays
        // change in place.
        JsonObject post = server.state.one("zone", "logid", 1703);
        waitFor("like", () -> post.getAsJsonArray("likes").size() == 1);
        assertEquals(200, post.getAsJsonArray("likes").get(0).getAsJsonObject().get("userid").getAsInt());

        row.findViewById(R.id.iv_comment).performClick();
        // Sending with an empty field is refused synchronously.
        frag.findViewById(R.id.bt_send).performClick();
        assertEquals("评论不能发送空数据", toast());
        ((EditText) frag.findViewById(R.id.et_content)).setText("加油！");
        frag.findViewById(R.id.bt_send).performClick();
        waitFor("comment", () -> post.getAsJsonArray("replies").size() == 1);
        assertEquals("加油！", post.getAsJsonArray("replies").get(0).getAsJsonObject().get("content").getAsString());
        // A fresh row is built from the adapter each poll, because the row built earlier does not
        // refresh its counts.
        waitFor("shown", () -> "共有1人评论".equals(((TextView) lv.getAdapter().getView(h, null, lv)
                .findViewById(R.id.tv_comment_num)).getText().toString()));
        assertEquals("共有1人赞", ((TextView) lv.getAdapter().getView(h, null, lv).findViewById(R.id.tv_zan_num)).getText().toString());
    }

    /** The help tab lists own help posts, opens details, keeps approved ones and deletes pending ones. */
    @Test
    public void myHelpPostsDetailsAndDelete() {
        login(PARENT, 0);
        // Seeds a pending help post (state 0, type 4) sent by user 200 with empty bank fields,
        // next to the account's existing help post.
        server.state.t("zone").add(JsonParser.parseString("{logid: 1799, type: 4, sendid: 200, classids: [], title: '',"
                + " content: '求助：借一本字典。', stime: '2024-05-01 08:00:00', fileCode: '', contact_name: '张伟',"
                + " mobile: '13800000002', contact_address: '一年级(1)班', bank_name: '', bank_account: '', bank_realname: '',"
                + " state: 0, likes: [], replies: []}").getAsJsonObject());
        ActWDFB w = Robolectric.buildActivity(ActWDFB.class).setup().get();
        ((RadioButton) w.findViewById(R.id.rb_sc)).setChecked(true);
        View frag = w.getSupportFragmentManager().getFragments().get(1).getView();
        ListView lv = frag.findViewById(R.id.pullListView);
        waitFor("help posts", () -> lv.getAdapter().getCount() == 2);
        shadowOf(lv).performItemClick(1);
        ActNiuDatils d = next(ActNiuDatils.class);
        assertEquals("联  系  人：张伟", text(d, R.id.tv_name));
        // The bank row is hidden for this post.
        assertEquals(View.GONE, d.findViewById(R.id.tv_bank).getVisibility());

        // Position 1 is an approved post: the long press shows a dialog refusing deletion, and
        // nothing is removed.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "审核通过的不能被删除"));
        // Position 0 is the seeded pending post, which may be deleted after confirmation.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        tap("删除");
        waitFor("deleted", () -> lv.getAdapter().getCount() == 1);
        assertEquals(null, server.state.one("zone", "logid", 1799));
    }

    /** An article is written, listed as pending and deleted; an approved one is kept. */
    @Test
    public void writeListAndDeleteArticle() {
        MainAct main = login(PARENT, 0);
        // Opens the writing screen with category label and type 4, which the stored article keeps
        // as its type.
        ActFB.start(main, "儒家", 4);
        ActFB fb = next(ActFB.class);
        // A three-character title is below the five-character minimum, so sending is refused
        // without a request.
        type(fb, R.id.et_title, "读孟子");
        click(fb, R.id.send_btn_send);
        assertEquals("标题的字数不能少于5个字", toast());
        // The new title has seven characters, enough to pass the minimum.
        type(fb, R.id.et_title, "读《孟子》有感");
        String body = "得道者多助，失道者寡助。读到这里，我明白了做人要讲道理、守信用，这样才会有更多的朋友愿意帮助我们，大家一起进步。";
        type(fb, R.id.et_content, body);
        click(fb, R.id.send_btn_send);
        // The server held one article before, so two means this one was stored.
        waitFor("sent", () -> server.state.t("articles").size() == 2);
        // Acknowledging the notice dialog finishes the writing screen.
        tap("知道了");
        assertTrue(fb.isFinishing());
        JsonObject art = server.state.t("articles").get(1);
        assertEquals(4, art.get("type").getAsInt());
        assertEquals(body, art.get("content").getAsString());

        ActArticle list = Robolectric.buildActivity(ActArticle.class).setup().get();
        ListView lv = list.pullListView;
        waitFor("articles", () -> lv.getAdapter().getCount() == 2);
        // Position 0 is the newly written article, shown as pending with its category label.
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("读《孟子》有感", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("正在审核", ((TextView) row.findViewById(R.id.tv_result)).getText().toString());
        assertEquals("儒家", ((TextView) row.findViewById(R.id.tv_type)).getText().toString());
        // Position 1 is the approved article; the long press only shows a refusal toast.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 1, 1);
        assertEquals("审核已通过，不能删除", toast());
        // Position 0 is deleted after confirming, leaving only the approved article 2101 on the
        // server.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
        tap("确定");
        waitFor("deleted", () -> lv.getAdapter().getCount() == 1);
        assertEquals(1, server.state.t("articles").size());
        assertEquals(2101, server.state.t("articles").get(0).get("artId").getAsInt());
    }

    /** Waits for the view with this text in the dialog shown last and taps it. */
    private static void tap(String label) {
        // The dialog may not exist or be filled in yet when this runs, so both its presence and
        // the label are polled; label also names the wait.
        waitFor(label, () -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label) != null);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label).performClick();
        // Idling lets the click's posted work finish before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Unlike the text version this does not wait, so the dialog must already be showing, or
     * getLatestDialog returns null and the call throws.
     */
    private static void tap(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for the first TextView, buttons included since they extend TextView,
     * whose whole text equals label; it returns null when nothing matches.
     */
    private static View find(View v, String label) {
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), label);
                if (f != null) return f;
            }
        return null;
    }
}
