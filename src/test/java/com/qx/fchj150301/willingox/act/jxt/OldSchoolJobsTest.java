/*
 * Robolectric tests of the older home-school screens, each starting from loginOld as a teacher or
 * a parent. The tests cover homework, comments, sends with attachments, chat, contacts,
 * attendance, scores, growth records and OA notices. The row and cell helpers switch home to tab 1
 * and tap a message row or a function cell, and next() then builds the screen that tap started.
 * Receiver, file and gallery picks are finished by hand: answer hands a child screen's result
 * back, and gallery feeds a content URI and a cursor. Touches, drags and pull-ups are built from
 * MotionEvents and sent straight to the views. Results are checked against the backend's state
 * rows, the lists' adapters and the toasts.
 */
package com.qx.fchj150301.willingox.act.jxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.qx.fchj150301.willingox.JobTest;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WillingOXApp;
import com.qx.fchj150301.willingox.act.ActFileManager;
import com.qx.fchj150301.willingox.act.WActHome;
import com.qx.fchj150301.willingox.act.jxt.dynamic.WActChat;
import com.qx.fchj150301.willingox.act.jxt.dynamic.WActChatImageBrowse;
import com.qx.fchj150301.willingox.act.jxt.dynamic.WActChatMsgList;
import com.qx.fchj150301.willingox.act.jxt.dynamic.WActMsgWorkList;
import com.qx.fchj150301.willingox.act.jxt.dynamic.WActTextMsgList;
import com.qx.fchj150301.willingox.act.jxt.navfun.WActChectScore;
import com.qx.fchj150301.willingox.act.jxt.navfun.WActContacts;
import com.qx.fchj150301.willingox.act.jxt.navfun.WActContactsDetail;
import com.qx.fchj150301.willingox.act.jxt.navfun.WActGrowthProcess;
import com.qx.fchj150301.willingox.act.jxt.navfun.WActSafetyDetail;
import com.qx.fchj150301.willingox.act.jxt.navfun.WActSalarySta2;
import com.qx.fchj150301.willingox.act.jxt.navfun.WActSalaryStatistic;
import com.qx.fchj150301.willingox.act.jxt.navfun.WActSendMsg;
import com.qx.fchj150301.willingox.act.jxt.navfun.WActTeaCherOA;
import com.qx.fchj150301.willingox.customview.CalendarView;
import com.qx.fchj150301.willingox.customview.PickerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class OldSchoolJobsTest extends JobTest {

    /** A parent opens the homework, sees who got it, finishes it and views its picture. */
    @Test
    public void homeworkIsReadAndFinished() {
        // Message row 2 of the home-school tab opens the homework list.
        WActMsgWorkList list = row(loginOld(PARENT), 2, WActMsgWorkList.class);
        ListView lv = list.findViewById(R.id.gmsg_listview);
        waitFor("homework", () -> lv.getAdapter().getCount() == 1);
        shadowOf(lv).performItemClick(0);
        WActCommonDetail detail = next(WActCommonDetail.class);
        assertEquals("完成练习册第5页。", text(detail, R.id.work_content));
        AdapterView<?> receivers = detail.findViewById(R.id.work_hv_receivelist);
        waitFor("receivers", () -> receivers.getAdapter().getCount() == 2);
        click(detail, R.id.title_btn_right);
        // The finish button hides itself once the backend has accepted completion, so its
        // visibility marks the end of the request.
        waitFor("finished", () -> detail.findViewById(R.id.title_btn_right).getVisibility() == View.INVISIBLE);
        JsonObject m = server.state.one("messages", "msgid", 1002);
        // The message's finished array must hold only user 200, as JSON text.
        assertEquals("[200]", m.get("finished").toString());
        assertEquals(1, server.state.one("works", "homeworkId", 1101).get("workStatus").getAsInt());
        shadowOf((AdapterView<?>) detail.findViewById(R.id.work_hv_imglist)).performItemClick(0);
        // With a single picture the browser's pager label reads one of one.
        assertEquals("1/1", text(next(WActImageBrowse.class), R.id.imgbrowse_tv_pager));
        // The seed has a single page of homework, so pulling past the end brings the end-of-list
        // toast.
        pullUp(list.findViewById(R.id.msg_pull_refresh_view));
        waitForToast("已经到底了~!");
    }

    /** The teacher picks two pupils, removes one, comments on the other, then finds it first among the sent comments. */
    @Test
    public void commentIsSentAndListed() {
        WActHome home = loginOld(TEACHER);
        // Function cell 5 opens the send screen in a mode where the title row is hidden.
        WActSendMsg send = cell(home, 5, WActSendMsg.class);
        assertEquals(View.GONE, send.findViewById(R.id.linearlayout_titile).getVisibility());
        WActContacts pick = pick(send);
        shadowOf((ListView) pick.findViewById(R.id.contact_listview)).performItemClick(0);
        shadowOf((ListView) pick.findViewById(R.id.contact_listview)).performItemClick(1);
        shadowOf((ListView) pick.findViewById(R.id.contact_listview)).performItemClick(2);
        click(pick, R.id.ok);
        // Robolectric does not pass the picker's result back by itself, so answer delivers it to
        // the send screen.
        answer(send, pick);
        GridView chips = send.findViewById(R.id.gridView_addreceiver);
        // Builds the first receiver chip fresh from the adapter; tapping its text removes that
        // receiver, leaving only the other pupil.
        View chip = chips.getAdapter().getView(0, null, chips);
        assertEquals("张小明", text(chip, R.id.tv_addreceive));
        chip.findViewById(R.id.tv_addreceive).performClick();
        type(send, R.id.send_et_content, "刘小刚进步很大。");
        click(send, R.id.send_btn_send);
        waitFor("sent", send::isFinishing);
        JsonObject c = last("comments");
        // Only pupil 301 remains after the removal, so the comment goes to that pupil alone.
        assertEquals(301, c.get("receiveid").getAsLong());
        // Message row 4 opens the list of sent comments.
        WActTextMsgList list = row(home, 4, WActTextMsgList.class);
        ListView lv = list.findViewById(R.id.gmsg_listview);
        // The list holds the seed comment plus the new one, with the new one first.
        waitFor("comments", () -> lv.getAdapter().getCount() == 2);
        View first = lv.getAdapter().getView(0, null, lv);
        assertEquals("刘小刚", text(first, R.id.gmsg_itemsender));
        assertEquals("刘小刚进步很大。", text(first, R.id.gmsg_item_content));
        pullUp(list.findViewById(R.id.msg_pull_refresh_view));
        waitForToast("已经到底了~!");
    }

    /**
     * Homework for a whole class with a picture, two files and a voice note; sending
     * without receivers and picking a third file give the code's messages.
     */
    @Test
    public void homeworkGoesToClassWithAttachments() throws Exception {
        WActSendMsg send = cell(loginOld(TEACHER), 4, WActSendMsg.class);
        click(send, R.id.send_btn_send);
        // With no receivers the send is refused on the device, so the toast is read at once.
        assertEquals("没有选择接收者!", toast());
        WActContacts pick = pick(send);
        ListView groups = pick.findViewById(R.id.contact_listview);
        // Ticking the first group row's check box selects the whole class, which later becomes the
        // two recipients 200 and 301.
        groups.getChildAt(0).findViewById(R.id.treeitem_cb).performClick();
        click(pick, R.id.ok);
        answer(send, pick);

        // Dialog item 1 of the add tile opens the gallery.
        addTile(send, 1);
        gallery(send, WillingOXApp.sd_Path + "/DCIM/homework.png");
        AdapterView<?> tiles = send.findViewById(R.id.send_hv_imglist);
        // Two tiles: the add tile and the new picture.
        waitFor("picture", () -> tiles.getAdapter().getCount() == 2);
        // Creates the three files on the external storage so that the file manager can list them.
        for (String f : new String[]{"a.txt", "b.doc", "c.pdf"}) Files.write(file(f).toPath(), f.getBytes());
        addTile(send, 3);
        ActFileManager files = next(ActFileManager.class);
        ListView fl = files.findViewById(R.id.gmsg_listview);
        for (String f : new String[]{"a.txt", "b.doc", "c.pdf"}) shadowOf(fl).performItemClick(index(fl, f));
        // The third pick is refused because only two attachments are allowed, so a and b stay
        // picked.
        assertEquals("最多只能上传两个附件!", toast());
        click(files, R.id.ok);
        answer(send, files);
        // Four tiles: add, the picture and the two files.
        assertEquals(4, tiles.getAdapter().getCount());

        View voice = send.findViewById(R.id.send_Btn_voice);
        touch(voice, MotionEvent.ACTION_DOWN);
        // The voice file is written while the button is held, so a file exists at the voice path
        // when the release is handled.
        Files.write(Paths.get(WillingOXApp.appFilesVoice + "voice.mp3"), new byte[]{1, 2, 3});
        touch(voice, MotionEvent.ACTION_UP);
        type(send, R.id.send_et_title, "周末作业");
        type(send, R.id.send_et_content, "背诵古诗两首。");
        click(send, R.id.send_btn_send);
        waitFor("sent", send::isFinishing);
        JsonObject m = last("messages");
        assertEquals(1, m.get("typeid").getAsInt());
        // The class pick resolves to both of the class's pupils.
        assertEquals("[200,301]", m.get("to").toString());
        assertEquals("背诵古诗两首。", m.get("content").getAsString());
        List<String> names = new ArrayList<>();
        // Attachments belong to the message through a shared fileCode.
        for (JsonObject f : server.state.where("files", f -> f.get("fileCode").equals(m.get("fileCode")))) names.add(f.get("fileName").getAsString());
        // Four stored files: the picture, the two documents and the voice note; the picture's name
        // is not checked.
        assertEquals(4, names.size());
        assertTrue(names.containsAll(List.of("voice.mp3", "a.txt", "b.doc")));
        // One work row is created for each of the two recipients.
        assertEquals(2, server.state.where("works", w -> w.get("msgid").equals(m.get("msgid"))).size());
    }

    /** A parent chats with the class teacher from the contacts: text with a face, a picture and a voice note. */
    @Test
    public void chatWithTeacher() throws Exception {
        WActHome home = loginOld(PARENT);
        WActContacts contacts = cell(home, 2, WActContacts.class);
        ListView cl = contacts.findViewById(R.id.contact_listview);
        waitFor("teachers and class", () -> cl.getAdapter().getCount() == 2);
        // Row 0 then row 1 of the contacts list opens the detail screen for the class teacher.
        shadowOf(cl).performItemClick(0);
        shadowOf(cl).performItemClick(1);
        WActContactsDetail detail = next(WActContactsDetail.class);
        click(detail, R.id.contacts_msg);
        WActChat chat = next(WActChat.class);
        ListView msgs = chat.findViewById(R.id.msg_listView);
        // The seed holds one earlier chat message with the teacher.
        waitFor("history", () -> msgs.getAdapter().getCount() == 1);
        assertEquals("您好，明天家长会请准时参加。", text(msgs.getAdapter().getView(0, null, msgs), R.id.tex_msgitem_text));

        click(chat, R.id.btn_msgsend_more2);
        click(chat, R.id.btn_tool_expression);
        ViewGroup pager = chat.findViewById(R.id.face_pager);
        waitFor("faces", () -> pager.getChildCount() > 0);
        ((GridView) pager.getChildAt(0)).performItemClick(null, 0, 0);
        ((TextView) chat.findViewById(R.id.edt_msgsend_text)).append("收到");
        String sent = text(chat, R.id.edt_msgsend_text);
        assertTrue(sent.startsWith("[") && sent.endsWith("]收到"));
        click(chat, R.id.btn_msgsend_send);
        // Two chat rows on the backend: the seed message and this text.
        waitFor("text", () -> server.state.t("chats").size() == 2);
        assertEquals(sent, last("chats").get("content").getAsString());
        // The send button is disabled again once the input has been cleared by the send.
        assertFalse(chat.findViewById(R.id.btn_msgsend_send).isEnabled());

        click(chat, R.id.btn_msgsend_more2);
        click(chat, R.id.btn_tool_image);
        gallery(chat, WillingOXApp.sd_Path + "/DCIM/chat.png");
        waitFor("picture", () -> server.state.t("chats").size() == 3);
        String url = last("chats").get("content").getAsString();
        // The backend stores a picture chat with messagetype 1; its content is the picture's URL.
        assertEquals(1, last("chats").get("messagetype").getAsInt());
        waitFor("picture row", () -> msgs.getAdapter().getCount() == 3);
        // Row 2 is the picture, after the history row and the text row; tapping it opens the
        // browser with the same URL.
        msgs.getAdapter().getView(2, null, msgs).findViewById(R.id.img_msgitem_image).performClick();
        WActChatImageBrowse full = next(WActChatImageBrowse.class);
        assertEquals(url, full.getIntent().getStringExtra("imgurl"));

        click(chat, R.id.btn_msgsend_govoice);
        View voice = chat.findViewById(R.id.btn_msgsend_voice);
        touch(voice, MotionEvent.ACTION_DOWN);
        Files.write(Paths.get(WillingOXApp.appFilesVoice + "voice.mp3"), new byte[]{1, 2, 3});
        touch(voice, MotionEvent.ACTION_UP);
        waitFor("voice", () -> server.state.t("chats").size() == 4);
        // The backend numbers a voice chat 2, while the local database checked next stores it as
        // msgtype 3.
        assertEquals(2, last("chats").get("messagetype").getAsInt());
        waitFor("voice saved", () -> WillingOXApp.dbHelpser.getNoLookChatMsgList(WillingOXApp.userData.userid).get(0).msgtype == 3);

        // Message row 1 opens the chat conversation list.
        WActChatMsgList list = row(home, 1, WActChatMsgList.class);
        ListView ll = list.findViewById(R.id.gmsg_listview);
        waitFor("conversations", () -> ll.getAdapter().getCount() == 1);
        View conv = ll.getAdapter().getView(0, null, ll);
        assertEquals("李明", text(conv, R.id.gmsg_item_title));
        // The conversation shows the voice summary because the voice note was the last message.
        assertEquals("语音消息", text(conv, R.id.gmsg_item_content));
        shadowOf(ll).performItemClick(0);
        // Reopening the conversation targets user 100, the teacher.
        assertEquals("100", next(WActChat.class).getIntent().getStringExtra("toUserID"));
    }

    /** Two texts that the server refused stay unsent; resend on the first sends the first. */
    @Test
    public void chatResendsTheTappedMessage() {
        WActContacts contacts = cell(loginOld(PARENT), 2, WActContacts.class);
        ListView cl = contacts.findViewById(R.id.contact_listview);
        waitFor("teachers and class", () -> cl.getAdapter().getCount() == 2);
        shadowOf(cl).performItemClick(0);
        shadowOf(cl).performItemClick(1);
        click(next(WActContactsDetail.class), R.id.contacts_msg);
        WActChat chat = next(WActChat.class);
        ListView msgs = chat.findViewById(R.id.msg_listView);
        waitFor("history", () -> msgs.getAdapter().getCount() == 1);
        // Removing the teacher from the backend's users makes each send be refused; the object is
        // kept so that it can be added back.
        JsonObject teacher = server.state.user(100);
        server.state.t("users").remove(teacher);
        for (String text : new String[]{"第一条", "第二条"}) {
            ((TextView) chat.findViewById(R.id.edt_msgsend_text)).append(text);
            click(chat, R.id.btn_msgsend_send);
        }
        // One toast for each refused text.
        waitFor("refused", () -> ShadowToast.shownToastCount() == 2);
        server.state.t("users").add(teacher);
        // Row 0 is the history, so row 1 is the first unsent text; only that one is resent.
        msgs.getAdapter().getView(1, null, msgs).findViewById(R.id.btn_msgitem_resend).performClick();
        // Two chat rows: the seed message plus the resent text, so the second text stays unsent.
        waitFor("resent", () -> server.state.t("chats").size() == 2);
        assertEquals("第一条", last("chats").get("content").getAsString());
    }

    /** A parent whose class has no teacher keeps one class group however often the contacts refresh. */
    @Test
    public void contactsWithoutTeacherDoNotGrow() {
        // Drops the first class from teacher 100, so the parent's class has no teacher and the
        // contacts show only the class group.
        server.state.user(100).getAsJsonArray("classes").remove(0);
        WActContacts contacts = cell(loginOld(PARENT), 2, WActContacts.class);
        ListView cl = contacts.findViewById(R.id.contact_listview);
        waitFor("class", () -> cl.getAdapter().getCount() == 1);
        // Pulling down by 800 pixels starts a refresh.
        drag(contacts.findViewById(R.id.contact_pull_refresh_view), 800);
        // The header text returns to its idle label once the refresh has ended.
        waitFor("refreshed", () -> text(contacts, R.id.pull_to_refresh_text).equals("下拉刷新"));
        assertEquals(1, cl.getAdapter().getCount());
    }

    /** The teacher's contacts show a pupil's family; a pupil without the app cannot be chatted with. */
    @Test
    public void contactsShowFamilyAndRefuseOfflineChat() {
        WActContacts contacts = cell(loginOld(TEACHER), 2, WActContacts.class);
        ListView cl = contacts.findViewById(R.id.contact_listview);
        waitFor("classes", () -> cl.getAdapter().getCount() == 2);
        shadowOf(cl).performItemClick(0);
        shadowOf(cl).performItemClick(1);
        WActContactsDetail detail = next(WActContactsDetail.class);
        assertEquals("姓名 : 张小明", text(detail, R.id.contacts_name));
        ListView family = detail.findViewById(R.id.relation_listview);
        View father = family.getAdapter().getView(0, null, family);
        assertEquals("父亲", text(father, R.id.contact_relation_item_name));
        assertEquals(PARENT, text(father, R.id.contact_relation_item_phone));
        // Row 2 is the other pupil, who has no app account, so the message button gives a toast
        // instead of opening a chat.
        shadowOf(cl).performItemClick(2);
        WActContactsDetail other = next(WActContactsDetail.class);
        assertEquals("姓名 : 刘小刚", text(other, R.id.contacts_name));
        click(other, R.id.contacts_msg);
        assertEquals(" 对方不在线,或未安装应用!", toast());
    }

    /** A parent's calendar lists the day's card swipes; a month without any gives the code's message. */
    @Test
    public void parentSeesCardSwipesOfTheDay() {
        WActSafetyDetail safety = cell(loginOld(PARENT), 0, WActSafetyDetail.class);
        assertEquals("张小明的考勤", text(safety, R.id.title_tv_text));
        CalendarView cal = safety.findViewById(R.id.safety_gCalendarView);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The calendar marks dates with swipes; the seed has one swipe for today.
        waitFor("marks", () -> cal.markDateList.contains(today));
        tapDay(cal, new Date());
        ListView lv = safety.findViewById(R.id.safety_list_listview);
        waitFor("swipes", () -> lv.getAdapter().getCount() == 1);
        View swipe = lv.getAdapter().getView(0, null, lv);
        assertEquals(" 到校", text(swipe, R.id.list_item_tv_xqtitle));
        assertEquals(today + " 07:45:00", text(swipe, R.id.list_item_tv_xqdate));
        // A touch just inside the top-right corner leads, as the awaited toast shows, to a month
        // with no data.
        touchAt(cal, cal.getWidth() - 2, 2);
        waitForToast("没有数据");
    }

    /** The teacher signs in an absent pupil from the class attendance; the day's absentees drop; a month with none shows no rows. */
    @Test
    public void teacherSignsInAbsentPupil() {
        WActSalarySta2 sta = cell(loginOld(TEACHER), 0, WActSalarySta2.class);
        ListView lv = sta.findViewById(R.id.safety_list_listview);
        waitFor("attendance", () -> lv.getAdapter().getCount() == 2);
        assertEquals("班级名称：一年级(1)班", text(sta, R.id.safe_tv_classname));
        // The seed gives three absentees over the morning and afternoon rows.
        assertEquals(3, absent(lv));
        click(sta, R.id.title_btn_right);
        WActContacts pick = next(WActContacts.class);
        ListView cl = pick.findViewById(R.id.contact_listview);
        waitFor("classes", () -> cl.getAdapter().getCount() == 2);
        click(pick, R.id.title_btn_right);
        ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();
        shadowOf(cl).performItemClick(0);
        // Tapping the class expands it; four laid-out rows are needed before a pupil's check box
        // can be tapped.
        waitFor("pupils", () -> cl.getChildCount() == 4);
        // Child 2 is the absent pupil 301, whom the backend then logs with card type 1.
        cl.getChildAt(2).findViewById(R.id.treeitem_cb).performClick();
        click(pick, R.id.ok);
        waitForToast("成功");
        JsonObject log = last("cardlogs");
        assertEquals(301, log.get("userid").getAsLong());
        assertEquals(1, log.get("cardtype").getAsInt());
        // Tapping today again reloads the day's attendance, so the absentee count can drop to two.
        tapDay(sta.findViewById(R.id.safety_gCalendarView), new Date());
        waitFor("fewer absentees", () -> absent(lv) == 2);
        View cal = sta.findViewById(R.id.safety_gCalendarView);
        touchAt(cal, cal.getWidth() - 2, 2);
        waitForToast("没有数据");
        // The month without data also clears the list's rows.
        assertEquals(0, lv.getAdapter().getCount());
    }

    /** The older day statistics (nothing starts it now) count the class for the date picked. */
    @Test
    public void dayStatisticsForPickedDate() {
        // The login only sets up the user; the statistics screen is built directly, with the title
        // extra it reads.
        loginOld(TEACHER);
        WActSalaryStatistic st = Robolectric.buildActivity(WActSalaryStatistic.class,
                new Intent().putExtra("title", "考勤统计")).setup().get();
        waitFor("counts", () -> text(st, R.id.tv_classname).equals("一年级(1)班"));
        assertEquals("2", text(st, R.id.tv_totalnum));
        assertEquals("1", text(st, R.id.tv_amarrivenum));
        click(st, R.id.btn_date);
        PickerView year = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pickyear);
        // The drag distance called item, scaled by the display's text density.
        float item = 22 * st.getResources().getDisplayMetrics().scaledDensity * 1.8f;
        // Down, move and up by that distance upward on the year picker; the test then expects the
        // date one year back.
        year.onTouchEvent(event(MotionEvent.ACTION_DOWN, 0, 200));
        year.onTouchEvent(event(MotionEvent.ACTION_MOVE, 0, 200 - item));
        year.onTouchEvent(event(MotionEvent.ACTION_UP, 0, 200 - item));
        ShadowDialog.getLatestDialog().findViewById(R.id.selecttimeconform).performClick();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -1);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()), text(st, R.id.tv_date));
        // Last year's counts load after the pick, and the morning arrival count drops to zero.
        waitFor("last year", () -> text(st, R.id.tv_amarrivenum).equals("0"));
    }

    /** A parent sees the child's exam scores by subject. */
    @Test
    public void parentSeesScores() {
        WActChectScore scores = cell(loginOld(PARENT), 3, WActChectScore.class);
        assertEquals("张小明的成绩", text(scores, R.id.title_tv_text));
        ListView lv = scores.findViewById(R.id.gmsg_listview);
        waitFor("exams", () -> lv.getAdapter().getCount() == 1);
        View exam = lv.getAdapter().getView(0, null, lv);
        assertTrue(text(exam, R.id.score_item_title).startsWith("期中考试"));
        ListView subjects = exam.findViewById(R.id.score_listview);
        // Each exam row holds its own subject list; the first subject in it is checked.
        View chinese = subjects.getAdapter().getView(0, null, subjects);
        assertEquals("语文", text(chinese, R.id.score_item_km));
        assertEquals("95", text(chinese, R.id.score_item_chj));
        pullUp(scores.findViewById(R.id.msg_pull_refresh_view));
        waitForToast("已经到底了~!");
    }

    /** The teacher records a growth event for a pupil, who then has two; one opens in detail. */
    @Test
    public void teacherRecordsGrowth() {
        WActContacts pick = cell(loginOld(TEACHER), 1, WActContacts.class);
        ListView cl = pick.findViewById(R.id.contact_listview);
        waitFor("classes", () -> cl.getAdapter().getCount() == 2);
        shadowOf(cl).performItemClick(0);
        shadowOf(cl).performItemClick(1);
        WActGrowthProcess growth = next(WActGrowthProcess.class);
        assertEquals("张小明的成长", text(growth, R.id.title_tv_text));
        ListView lv = growth.findViewById(R.id.growth_listview);
        waitFor("growth", () -> lv.getAdapter().getCount() == 1);
        click(growth, R.id.title_btn_right);
        WActSendMsg send = next(WActSendMsg.class);
        type(send, R.id.send_et_title, "学会游泳");
        type(send, R.id.send_et_content, "张小明今天学会了游泳。");
        click(send, R.id.send_btn_send);
        waitFor("sent", send::isFinishing);
        JsonObject m = last("messages");
        // A growth record is sent as message type 3 to the pupil, user 200.
        assertEquals(3, m.get("typeid").getAsInt());
        assertEquals("[200]", m.get("to").toString());
        // Pulling the growth list down reloads it with the new record first.
        drag(growth.findViewById(R.id.growth_pull_refresh_view), 800);
        waitFor("two events", () -> lv.getAdapter().getCount() == 2);
        assertTrue(text(lv.getAdapter().getView(0, null, lv), R.id.growth_item_text).endsWith("学会游泳"));
        shadowOf(lv).performItemClick(0);
        assertEquals("张小明今天学会了游泳。", text(next(WActCommonDetail.class), R.id.work_content));
        pullUp(growth.findViewById(R.id.growth_pull_refresh_view));
        waitForToast("已经到底了~!");
    }

    /** The teacher sends an OA notice to a colleague and finds it among the sent records. */
    @Test
    public void teacherSendsOaNotice() {
        WActTeaCherOA oa = cell(loginOld(TEACHER), 7, WActTeaCherOA.class);
        GridView grid = oa.findViewById(R.id.oa_gridview);
        // Grid item 0 writes a notice and item 1 lists the sent records.
        shadowOf(grid).performItemClick(0);
        WActSendMsg send = next(WActSendMsg.class);
        WActContacts pick = pick(send);
        ListView cl = pick.findViewById(R.id.contact_listview);
        // The picker shows two top-level rows; the taps at rows 1 and 2 pick colleague 201.
        assertEquals(2, cl.getAdapter().getCount());
        shadowOf(cl).performItemClick(1);
        shadowOf(cl).performItemClick(2);
        click(pick, R.id.ok);
        answer(send, pick);
        type(send, R.id.send_et_title, "期末安排");
        type(send, R.id.send_et_content, "下周一开始期末考试。");
        click(send, R.id.send_btn_send);
        waitFor("sent", send::isFinishing);
        JsonObject m = last("messages");
        assertEquals(10, m.get("typeid").getAsInt());
        assertEquals("[201]", m.get("to").toString());
        shadowOf(grid).performItemClick(1);
        WActMsgWorkList sent = next(WActMsgWorkList.class);
        ListView lv = sent.findViewById(R.id.gmsg_listview);
        // Two sent records: one from the seed plus the new notice, shown first.
        waitFor("sent records", () -> lv.getAdapter().getCount() == 2);
        assertEquals("期末安排", text(lv.getAdapter().getView(0, null, lv), R.id.gmsg_item_title));
    }

    /** Opens the home-school tab and taps the message row, giving the screen it opens. */
    private static <T extends Activity> T row(WActHome home, int i, Class<T> screen) {
        tab(home);
        // Scoped to the WFgmtJxt fragment, because the news tab's list has the same view id.
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof WFgmtJxt) shadowOf((ListView) f.getView().findViewById(R.id.findex_listview)).performItemClick(i);
        return next(screen);
    }

    /** Opens the home-school tab and taps the function cell, giving the screen it opens. */
    private static <T extends Activity> T cell(WActHome home, int i, Class<T> screen) {
        tab(home);
        // The home-school function grid; its positions are listed in the tests above.
        shadowOf((GridView) home.findViewById(R.id.findex_gridview)).performItemClick(i);
        return next(screen);
    }

    private static void tab(WActHome home) {
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the receiver picker of the send screen, with its list loaded. */
    private static WActContacts pick(WActSendMsg send) {
        click(send, R.id.sent_btn_name);
        WActContacts pick = next(WActContacts.class);
        ListView cl = pick.findViewById(R.id.contact_listview);
        // Waits for laid-out rows as well as adapter items, because callers tap row views and
        // their check boxes.
        waitFor("contacts", () -> cl.getAdapter().getCount() > 0 && cl.getChildCount() > 0);
        return pick;
    }

    /** Taps the "add" tile of the send screen and the picker dialog's item. */
    private static void addTile(WActSendMsg send, int item) {
        // Position 0 of the tile list is the add tile, which opens the picker dialog.
        shadowOf((AdapterView<?>) send.findViewById(R.id.send_hv_imglist)).performItemClick(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // clickOnItem takes the dialog's item index, for example 1 for the gallery and 3 for
        // files.
        shadowOf(dialog).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the picture at this path in the gallery the screen just opened. */
    private static void gallery(Activity screen, String path) throws Exception {
        new File(path).getParentFile().mkdirs();
        // Copies a picture from a path relative to the working directory to the path the app will
        // read.
        Files.copy(Paths.get("stubs/server/data/files/pic.png"), Paths.get(path));
        // The URI comes from the path's hash code, so different paths get different URIs; the app
        // only resolves it through the cursor set below.
        Uri uri = Uri.parse("content://gallery/images/" + path.hashCode());
        RoboCursor c = new RoboCursor();
        c.setColumnNames(List.of(MediaStore.Images.Media.DATA));
        // One row whose DATA column is the file path, which is what the app reads back from this
        // URI.
        c.setResults(new Object[][]{{path}});
        shadowOf(screen.getContentResolver()).setCursor(uri, c);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        // Answers the request the screen started for a result, with the URI as the picked item.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static File file(String name) {
        // Places the file directly under the external storage root, where the test expects the
        // file manager to list it.
        File f = new File(WillingOXApp.sd_Path, name);
        f.getParentFile().mkdirs();
        return f;
    }

    /** The row of the file list showing this name. */
    private static int index(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (text(list.getAdapter().getView(i, null, list), R.id.group_name).equals(name)) return i;
        // Fails with the name when no row shows it.
        throw new AssertionError(name);
    }

    /** Absentees over the morning and afternoon rows of the class attendance. */
    private static int absent(ListView lv) {
        int n = 0;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            String s = text(lv.getAdapter().getView(i, null, lv), R.id.list_item_tv_xqstatues);
            // Strips the two-character absence prefix and one trailing character before reading
            // the count; for example the prefix, then 3, then one character adds 3.
            if (s.startsWith("缺勤")) n += Integer.parseInt(s.substring(2, s.length() - 1));
        }
        return n;
    }

    /** Taps the day's cell of the month shown, by the calendar's own geometry. */
    private static void tapDay(CalendarView cal, Date day) {
        Calendar c = Calendar.getInstance();
        c.setTime(day);
        int dom = c.get(Calendar.DAY_OF_MONTH);
        c.set(Calendar.DAY_OF_MONTH, 1);
        // Makes Monday column 0, because Calendar numbers Sunday 1, so (1 + 5) % 7 = 6 and (2 + 5)
        // % 7 = 0; a month starting on Wednesday (4) with day 10 gives 2 + 9 = 11, that is row 1,
        // column 4.
        int index = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + dom - 1;
        // w is a row height taken from the calendar's measured height.
        float w = (cal.getHeight() - 80) / 8.32f;
        // x is the center of column index % 7 of seven equal columns; y is the middle of row index
        // / 7, below a top band 2.32 rows of w tall.
        touchAt(cal, (index % 7 + 0.5f) * cal.getWidth() / 7f, 2.32f * w + (index / 7 + 0.5f) * w);
    }

    /**
     * A down and an up at the same point make a tap.
     */
    private static void touchAt(View v, float x, float y) {
        v.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
        v.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View v, int action) {
        // Sent at a fixed point inside the view; only the action matters to the callers.
        v.dispatchTouchEvent(event(action, 5, 5));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MotionEvent event(int action, float x, float y) {
        // The same time serves as both the down time and the event time.
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, x, y, 0);
    }

    /** Pulls the list up past its end, as for the next page. */
    private static void pullUp(View ptr) {
        // A negative distance moves the touch upward.
        drag(ptr, -800);
    }

    private static void drag(View ptr, float dy) {
        // the view's scroll back from an earlier pull ends while it draws, which it does not here
        later(400);
        // Ends the scroll that the view would otherwise finish while drawing.
        ptr.computeScroll();
        // The touch goes down at y 1000 and then moves in two steps, a quarter of dy and then all
        // of it; for dy 800 that is 1000, 1200 and 1800.
        ptr.onTouchEvent(event(MotionEvent.ACTION_DOWN, 5, 1000));
        ptr.onTouchEvent(event(MotionEvent.ACTION_MOVE, 5, 1000 + dy / 4));
        ptr.onTouchEvent(event(MotionEvent.ACTION_MOVE, 5, 1000 + dy));
        ptr.onTouchEvent(event(MotionEvent.ACTION_UP, 5, 1000 + dy));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
