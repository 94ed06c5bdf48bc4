/*
 * Drives the app's home-school screens end to end under Robolectric, one test per job, as a
 * teacher or a parent. Each test logs in, opens a screen through tile() on the JXT grid, and waits
 * for the screen's adapter to fill. It then acts on rows drawn by row(), child() and group(), and
 * checks both the drawn text and the records left in server.state. Some dialogs are answered by
 * press(), which walks the view tree of the latest dialog, so a dialog must be showing before
 * press() is called. Other helpers send raw taps to the calendar view, turn the date-picker
 * wheels, and read back a web page's source.
 */
package com.qx.fchj150301.willingox.views.acts.jxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.priroria.datepicker.WheelView;
import com.qx.fchj150301.willingox.JobTest;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.ui.CalendarView;
import com.qx.fchj150301.willingox.views.MainAct;
import com.qx.fchj150301.willingox.views.WebAct;
import com.qx.fchj150301.willingox.views.acts.ActChat;
import com.qx.fchj150301.willingox.views.acts.ActFTZ;
import com.qx.fchj150301.willingox.views.acts.ActTXL;
import com.qx.fchj150301.willingox.views.acts.tw.ActStuTWList;
import com.qx.fchj150301.willingox.views.acts.tw.ActSumBitTW;
import com.qx.fchj150301.willingox.views.acts.tw.ActTeacherTWList;
import com.qx.fchj150301.willingox.views.fgmt.JXTFrag;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** Home-school jobs, each from its FragJXT tile after a real login. */
public class SchoolJobsTest extends JobTest {

    /** Opens the home-school tab and taps the tile with this label. */
    static void tile(MainAct main, String label) {
        // The tab is clicked first so that the JXT fragment is in place; the fragment is then
        // looked up by the tab's id turned into a string tag.
        click(main, R.id.rb_jxt);
        JXTFrag tab = (JXTFrag) main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.rb_jxt));
        GridView grid = tab.fragJXT.getView().findViewById(R.id.gv_fucation);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each grid item is a Map, and its "menuText" value is compared with the label, so the
            // first matching tile is the one clicked; a null label would throw here instead of
            // failing.
            if (label.equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("menuText"))) {
                shadowOf(grid).performItemClick(i);
                return;
            }
        }
        // Reached only when no item matched, so the failure message names the missing label.
        fail("no tile " + label);
    }

    /** Row i of a list as its adapter draws it. */
    static View row(AdapterView<?> list, int i) {
        // No recycled view is passed, so every call asks the adapter for a new view from its
        // current data; a row fetched before the data changes keeps its old contents, which is why
        // tests call row() again after an action.
        return list.getAdapter().getView(i, null, list);
    }

    /** Taps the text of the dialog shown last. */
    static void press(String label) {
        // Only the dialog shown most recently is searched, so the action that opens the dialog
        // must come just before this call.
        TextView v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        if (v == null) fail("no " + label + " in the dialog");
        v.performClick();
        later(100);
    }

    /**
     * Searches depth first and returns the first TextView, or subclass such as a Button, whose
     * whole text equals the label; if none matches it returns null.
     */
    static TextView find(View v, String label) {
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), label);
                if (t != null) return t;
            }
        }
        return null;
    }

    static View child(ExpandableListView list, int group, int child) {
        // Asks the adapter directly, as a non-last child with no recycled view, so the group does
        // not need to be expanded in the list.
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    static String group(ExpandableListView list, int group) {
        // The group item is a Map read at "names"; String.valueOf turns a missing key into the
        // text "null" instead of throwing.
        return String.valueOf(((Map<?, ?>) list.getExpandableListAdapter().getGroup(group)).get("names"));
    }

    static String day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // %tF gives year-month-day; Calendar.add carries into the month, so on the first of a
        // month day(-1) gives the last day of the month before.
        return String.format("%tF", c);
    }

    /** The teacher's contacts list the classes with their students; call and chat from a row. */
    @Test
    public void teacherContactsCallAndChat() {
        tile(login(TEACHER, 0), "通讯录");
        ActTXL txl = waitForNext(ActTXL.class);
        ExpandableListView list = txl.findViewById(R.id.pullExpandListView);
        // The adapter fills after the server replies, so the test polls until both class groups
        // are there.
        waitFor("contacts", () -> list.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("一年级(1)班", group(list, 0));
        View zhang = child(list, 0, 0);
        assertEquals("张小明", text(zhang, R.id.contact_list_item_name));
        assertEquals("[在线]", text(zhang, R.id.tv_zaixian));
        zhang.findViewById(R.id.iv_call).performClick();
        // The dial intent is taken from the application's queue of started activities, because the
        // call button starts it outside the contacts screen.
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("tel:13800000002", dial.getDataString());
        zhang.findViewById(R.id.iv_duanxin).performClick();
        assertEquals("张小明", next(ActChat.class).getIntent().getStringExtra("title"));
        // The second student's message button is expected to show a toast rather than open a chat.
        child(list, 0, 1).findViewById(R.id.iv_duanxin).performClick();
        assertEquals("该用户未在线", toast());
    }

    /** A parent sees the child's teachers by role before the class; a teacher's row opens his circle. */
    @Test
    public void parentContactsShowTeachersThenClass() {
        tile(login(PARENT, 0), "通讯录");
        ActTXL txl = waitForNext(ActTXL.class);
        ExpandableListView list = txl.findViewById(R.id.pullExpandListView);
        waitFor("contacts", () -> list.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("班主任", group(list, 0));
        assertEquals("一年级(1)班", group(list, 1));
        // In the parent's view, student rows of the class keep their call button but hidden.
        assertEquals(View.INVISIBLE, child(list, 1, 0).findViewById(R.id.iv_call).getVisibility());
        // After group 0 is expanded, flat position 0 is its header and position 1 is its first
        // child, the teacher whose circle opens.
        list.expandGroup(0);
        shadowOf(list).performItemClick(1);
        Intent circle = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActQZ.class.getName(), circle.getComponent().getClassName());
        assertEquals("李明的圈子", circle.getStringExtra("title"));
    }

    /** The teacher picks a student in the class grid and sees the exam scores. */
    @Test
    public void teacherOpensStudentScores() {
        tile(login(TEACHER, 0), "成绩");
        ActCZLC classes = waitForNext(ActCZLC.class);
        // Two class rows are expected; each row holds its own grid of students.
        waitFor("classes", () -> classes.adapter.getCount() == 2);
        // The student grid is taken from class row 0's drawn view, and its first cell's tap target
        // is clicked.
        GridView students = row(classes.findViewById(R.id.pullListView), 0).findViewById(R.id.customeGridView);
        row(students, 0).findViewById(R.id.rl).performClick();
        ActCj scores = next(ActCj.class);
        waitFor("scores", () -> scores.adapter.getCount() == 1);
        View exam = row(scores.pullListView, 0);
        assertEquals("期中考试", text(exam, R.id.tv_item_title));
        AdapterView<?> result = exam.findViewById(R.id.customeListView);
        assertEquals(3, result.getAdapter().getCount());
        // The exam row's nested list has three subjects, and row 1 is the one expected to read 95.
        assertEquals("95", text(row(result, 1), R.id.tv_score));
    }

    /** For a parent the scores tile goes straight to the child's own scores. */
    @Test
    public void parentScoresSkipTheClassList() {
        tile(login(PARENT, 0), "成绩");
        // ActCZLC forwards and finishes in onCreate, so it only gets created
        Robolectric.buildActivity(ActCZLC.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create();
        // The scores screen is expected to be started next by the forwarding class-list screen
        // built just above.
        ActCj scores = next(ActCj.class);
        assertEquals("张小明的成绩", text(scores, R.id.tv_title));
        waitFor("scores", () -> scores.adapter.getCount() == 1);
    }

    /** A parent sees today's card log, then picks yesterday on the calendar. */
    @Test
    public void parentAttendanceByCalendarDay() {
        tile(login(PARENT, 0), "考勤");
        ActKQ kq = waitForNext(ActKQ.class);
        waitFor("today", () -> kq.adapter.getCount() == 1);
        // Row 0 is today's card-log entry; the tab and the time come from the drawn text, while
        // the date is built by day(0).
        assertEquals("[设备]\t您的孩子在" + day(0) + " 07:45:00到达学校东校门", text(row(kq.findViewById(R.id.listView), 0), R.id.tv_content));
        // Tapping yesterday on the calendar reloads the log for that day, which has two entries.
        tapDay(kq.findViewById(R.id.calendarview), -1);
        waitFor("yesterday", () -> kq.adapter.getCount() == 2);
        assertEquals("[设备]\t您的孩子在" + day(-1) + " 16:30:00离开学校东校门", text(row(kq.findViewById(R.id.listView), 1), R.id.tv_content));
    }

    /** Taps the day that many days from today on the calendar, going back a month first if needed. */
    static void tapDay(CalendarView cv, int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        // When the target day falls in another month than today, a tap near the top-left corner
        // comes first to move the calendar back a month.
        if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) touch(cv, 1, 1);
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // (DAY_OF_WEEK + 5) % 7 maps Monday to 0 and Sunday to 6, so weeks start on Monday. For
        // example, if the 1st is a Wednesday (4), the offset is 2, and the 10th gets index 2 + 9 =
        // 11, which is row 1, column 4.
        int index = (first.get(Calendar.DAY_OF_WEEK) + 5) % 7 + day.get(Calendar.DAY_OF_MONTH) - 1;
        // the view draws in its height less the 90 px it adds when measuring: the title and week take 2.32 cells, then six rows
        float cell = (cv.getHeight() - 90) / 8.32f;
        // Continuing the example with a height of 922: the cell is (922 - 90) / 8.32 = 100 px, so
        // y = 232 + 1.5 * 100 = 382 and x = 4.5 * width / 7.
        touch(cv, (index % 7 + 0.5f) * cv.getWidth() / 7f, 2.32f * cell + (index / 7 + 0.5f) * cell);
    }

    static void touch(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // The down and up events share a timestamp and a point, so the view receives a tap with no
        // movement; both go through dispatchTouchEvent, as a real touch would.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The teacher signs a class in; the parents' card log gets the entry and the details show it. */
    @Test
    public void teacherSignsClassIn() {
        tile(login(TEACHER, 0), "考勤");
        ActKQ kq = waitForNext(ActKQ.class);
        ListView list = kq.findViewById(R.id.listView);
        waitFor("classes", () -> kq.adapter.getCount() == 2);
        // Row 1 is the class that gets signed in; its sign-in button changes label on the first
        // tap.
        View cls = row(list, 1);
        cls.findViewById(R.id.tv_qiandao).performClick();
        assertEquals("确定", text(cls, R.id.tv_qiandao));
        // A second tap opens a confirmation dialog; cancelling it must show a toast and send
        // nothing, so the sign-in is tried again before it is confirmed.
        cls.findViewById(R.id.tv_qiandao).performClick();
        press("取消");
        assertEquals("您已取消发送考勤信息", toast());
        cls.findViewById(R.id.tv_qiandao).performClick();
        cls.findViewById(R.id.tv_qiandao).performClick();
        press("确定");
        waitForToast("操作成功");
        // The card log for user 300 is read from the server's state; get(0) assumes the sign-in
        // stored at least one entry.
        List<JsonObject> logs = server.state.where("cardlogs", o -> o.get("userid").getAsLong() == 300);
        assertEquals(1, logs.get(0).get("cardtype").getAsInt());
        // The class row is drawn again so that the student cell reflects the sign-in, shown by
        // this text colour.
        GridView students = row(list, 1).findViewById(R.id.customeGridView);
        TextView wang = (TextView) row(students, 0).findViewById(R.id.textView);
        assertEquals(0xff55c485, wang.getCurrentTextColor());
        ((View) wang.getParent()).performClick();
        ActKQDatils details = next(ActKQDatils.class);
        waitFor("details", () -> details.adapter.getCount() == 1);
        // The expected details text uses the time stored on the server, not a time computed by the
        // test.
        assertEquals("[手动]\t王小红在" + logs.get(0).get("cardtime").getAsString() + "到达学校",
                text(row(details.pullListView, 0), R.id.tv_content));
    }

    /** Scrolls a wheel of the date picker down by rows and lets it settle. */
    static void spin(WheelView wheel, int rows) {
        // The row height is read from the first child of the wheel's first child, and the wheel is
        // scrolled by whole rows of that height.
        int row = ((ViewGroup) wheel.getChildAt(0)).getChildAt(0).getHeight();
        wheel.scrollTo(0, wheel.getScrollY() + rows * row);
        long t = SystemClock.uptimeMillis();
        // A bare ACTION_UP is sent straight to onTouchEvent so that the wheel handles the end of a
        // drag and settles on a row; the pause lets that settle finish.
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        later(300);
    }

    /** Picks next year's date with the hour moved by hours on the picker that field opens. */
    static void pickNextYear(ActFQJ form, int field, int hours) {
        // Clicking the field opens its picker, which then becomes the latest dialog.
        click(form, field);
        Dialog picker = ShadowDialog.getLatestDialog();
        // One row down on the year wheel gives next year, which the leave test checks against the
        // current year plus one.
        spin(picker.findViewById(R.id.wheel_view_year), 1);
        // With hours 0 the hour wheel is left alone. The stored start is 08:00 and the end, moved
        // by 9, is 17:00, so the picker starts at 8 and 8 + 9 = 17.
        if (hours > 0) spin(picker.findViewById(R.id.wheel_view_hour), hours);
        picker.findViewById(R.id.confirm).performClick();
    }

    /** A parent asks for leave, finds it in the records and deletes it. */
    @Test
    public void parentAsksLeaveThenDeletesIt() {
        MainAct main = login(PARENT, 0);
        tile(main, "请假");
        ActFQJ form = waitForNext(ActFQJ.class);
        // Sending an empty form must be refused with the start-time message before any field is
        // filled.
        click(form, R.id.send_btn_send);
        assertEquals("请输入起始时间", toast());
        pickNextYear(form, R.id.et_startTime, 0);
        pickNextYear(form, R.id.et_endTime, 9);
        pickNextYear(form, R.id.et_out, 1);
        type(form, R.id.et_content, "家中有事");
        click(form, R.id.send_btn_send);
        waitForToast("发送成功");
        // The newest stored leave is the one just sent; its start is stored exactly as the form's
        // field shows it.
        JsonObject leave = server.state.newest("leaves", o -> true).get(0);
        assertEquals("家中有事", leave.get("content").getAsString());
        assertEquals(text(form, R.id.et_startTime), leave.get("bdate").getAsString());
        assertTrue(leave.get("bdate").getAsString().matches((Calendar.getInstance().get(Calendar.YEAR) + 1) + "-.* 08:00"));
        assertTrue(leave.get("edate").getAsString().endsWith(" 17:00"));

        // The same main screen is reused; the add icon on the leave form leads to the records
        // list.
        tile(main, "请假");
        click(waitForNext(ActFQJ.class), R.id.iv_add);
        ActQJ records = next(ActQJ.class);
        // The records hold the new leave plus one already there, with the new one drawn first.
        waitFor("records", () -> records.adapter.getCount() == 2);
        View mine = row(records.pullListView, 0);
        assertEquals("请假原因：家中有事", text(mine, R.id.tv_why));
        assertEquals("删除", text(mine, R.id.bt));
        mine.findViewById(R.id.bt).performClick();
        waitForToast("您经删除了的本条请假信息");
        assertEquals(1, records.adapter.getCount());
        // After the delete, both the list and the server are back to a single leave.
        assertEquals(1, server.state.t("leaves").size());
    }

    /** The teacher approves a pending leave of the class. */
    @Test
    public void teacherApprovesLeave() {
        // For a teacher the tile opens the records list directly, not the leave form.
        tile(login(TEACHER, 0), "请假");
        ActQJ records = waitForNext(ActQJ.class);
        waitFor("records", () -> records.adapter.getCount() == 1);
        View leave = row(records.pullListView, 0);
        assertEquals("一年级(1)班--张小明", text(leave, R.id.tv_name));
        assertEquals("待审批", text(leave, R.id.tv_result));
        leave.findViewById(R.id.bt).performClick();
        waitForToast("您已经批准了一年级(1)班--张小明的请假");
        // The stored leave 1301 must now have status 1 and the approving teacher's id 100.
        JsonObject stored = server.state.one("leaves", "msgid", 1301);
        assertEquals(1, stored.get("status").getAsInt());
        assertEquals(100, stored.get("teacherid").getAsInt());
        assertEquals("已审批", text(row(records.pullListView, 0), R.id.tv_result));
    }

    /** A parent sees the class's lessons by weekday and period; a lesson shows its detail. */
    @Test
    public void parentSeesCourseTable() {
        tile(login(PARENT, 0), "课程表");
        ActKCBs table = waitForNext(ActKCBs.class);
        GridView grid = table.findViewById(R.id.gridview);
        // 56 cells are 8 periods by 7 weekdays, matching the 8-row period list beside the grid.
        // Cells run by weekday across a row: cell 1 is stored as weekday 2, so cell 9 is the
        // second period on weekday 3.
        waitFor("table", () -> grid.getAdapter().getCount() == 56);
        assertEquals(8, ((ListView) table.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals("语文", ((Map<?, ?>) grid.getAdapter().getItem(9)).get("kmname"));
        // An empty cell has a null item, and it is such a cell that the teacher test fills.
        assertNull(grid.getAdapter().getItem(1));
        shadowOf(grid).performItemClick(9);
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "语文") != null);
    }

    /** The teacher adds a lesson to an empty cell and deletes another (no tile leads a teacher here). */
    @Test
    public void teacherAddsAndDeletesLesson() {
        login(TEACHER, 0);
        // The teacher reaches this screen by building the activity directly; setup() takes it
        // through create, start and resume.
        ActKCBs table = Robolectric.buildActivity(ActKCBs.class).setup().get();
        GridView grid = table.findViewById(R.id.gridview);
        waitFor("table", () -> grid.getAdapter().getCount() == 56);
        assertEquals("语文", ((Map<?, ?>) grid.getAdapter().getItem(0)).get("kmname"));
        shadowOf(grid).performItemClick(1);
        Dialog course = ShadowDialog.getLatestDialog();
        ((TextView) course.findViewById(R.id.et_km)).setText("数");
        course.findViewById(R.id.bt_queren).performClick();
        assertEquals("所教科目不能为空或少于2个字，请输入所教科目", toast());
        // The first entry of the dialog's list is chosen before the full subject name is entered.
        shadowOf((ListView) course.findViewById(R.id.customeListView)).performItemClick(0);
        ((TextView) course.findViewById(R.id.et_km)).setText("数学");
        course.findViewById(R.id.bt_queren).performClick();
        waitFor("lesson", () -> grid.getAdapter().getItem(1) != null);
        assertEquals("数学", ((Map<?, ?>) grid.getAdapter().getItem(1)).get("kmname"));
        JsonObject added = server.state.newest("courses", o -> true).get(0);
        // The new lesson must be stored for class 11 on weekday 2, the weekday of cell 1.
        assertEquals(11, added.get("classid").getAsInt());
        assertEquals(2, added.get("weekday").getAsInt());

        // Deleting cell 0 takes two dialogs, a delete choice and then a confirmation, and must
        // remove course 1401 on the server.
        shadowOf(grid).performItemClick(0);
        press("删除");
        press("确定");
        waitFor("deleted", () -> grid.getAdapter().getItem(0) == null);
        assertNull(server.state.one("courses", "id", 1401));
    }

    /** Teacher OA holds three tools; its contacts show the staff by role and its notice form checks the receivers. */
    @Test
    public void teacherOAContactsAndNotice() {
        tile(login(TEACHER, 0), "教师OA");
        ActOA oa = waitForNext(ActOA.class);
        // The OA grid holds three tools; item 2 opens the staff contacts and item 0 opens the
        // notice form.
        assertEquals(3, oa.adapter.getCount());
        shadowOf(oa.gridView).performItemClick(2);
        ActTXL txl = next(ActTXL.class);
        ExpandableListView list = txl.findViewById(R.id.pullExpandListView);
        waitFor("staff", () -> list.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("任课教师", group(list, 1));
        assertEquals("张伟", text(child(list, 1, 0), R.id.contact_list_item_name));
        shadowOf(oa.gridView).performItemClick(0);
        ActFTZ notice = next(ActFTZ.class);
        type(notice, R.id.et_content, "明天开会");
        click(notice, R.id.send_btn_send);
        // The notice form checks that receivers were chosen before it sends, even when the content
        // is filled.
        assertEquals("接收对象不能为空", toast());
    }

    /** The questionnaire tile opens the list page for the user's side: parents' for a parent, teachers' for a teacher. */
    @Test
    public void questionnaireOpensPageOfTheSide() throws Exception {
        tile(login(PARENT, 0), "问卷调查");
        assertTrue(page(waitForNext(WebAct.class)).contains("家长满意度调查"));
        // Logging in a second time within the same test switches to the teacher's side, so that
        // tile's page must hold only the teachers' survey.
        tile(login(TEACHER, 0), "问卷调查");
        String page = page(waitForNext(WebAct.class));
        assertTrue(page.contains("教师工作量调查"));
        assertFalse(page.contains("家长满意度调查"));
    }

    /** The page the web view of this screen loads, fetched from the stand-in's plain port. */
    static String page(WebAct web) throws Exception {
        // The URL is the last one the screen's web view loaded, as recorded by Robolectric's
        // shadow.
        String url = shadowOf((WebView) web.findViewById(R.id.pullWebView)).getLastLoadedUrl();
        // The base-URL prefix is swapped for the file URL so that the page can be read over a
        // plain connection; both system properties must be set, or replace throws.
        url = url.replace(System.getProperty("willingox.baseUrl"), System.getProperty("willingox.fileUrl"));
        try (InputStream in = new URL(url).openStream()) {
            // The whole response is read and decoded as UTF-8 so that the Chinese titles compare
            // correctly.
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** A parent reports a temperature, sees it listed and deletes it. */
    @Test
    public void parentReportsTemperature() {
        tile(login(PARENT, 0), "体温监测");
        ActStuTWList list = waitForNext(ActStuTWList.class);
        waitFor("records", () -> list.adapter.getCount() == 1);
        click(list, R.id.iv_add);
        ActSumBitTW form = next(ActSumBitTW.class);
        // Sending without a temperature must be refused first.
        click(form, R.id.send_btn_send);
        assertEquals("请选择体温", toast());
        click(form, R.id.tv_sumbit_tw);
        // Item 15 of the temperature list is the one stored as "37.5".
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(15);
        click(form, R.id.rbt_jch);
        type(form, R.id.et_sumbit_jkzk, "咳嗽");
        click(form, R.id.send_btn_send);
        waitForToast("上报成功");
        JsonObject stored = server.state.newest("health", o -> true).get(0);
        assertEquals("37.5", stored.get("temperature").getAsString());
        assertEquals("咳嗽", stored.get("memo").getAsString());
        // The list only shows the new report after a refresh, which then gives two records with
        // the newest in row 0.
        list.pullLayout.autoRefresh();
        waitFor("new record", () -> list.adapter.getCount() == 2);
        View row = row(list.pullListView, 0);
        assertEquals("体温 : 37.5℃", text(row, R.id.tv_stu_tw));
        row.findViewById(R.id.img_del).performClick();
        press("删除");
        waitForToast("删除成功!");
        assertEquals(1, list.adapter.getCount());
        // Deleting the new report leaves one record both in the list and on the server.
        assertEquals(1, server.state.t("health").size());
    }

    /** The teacher picks a day and sees each class counted and each student's temperature. */
    @Test
    public void teacherSeesClassTemperatures() {
        tile(login(TEACHER, 0), "体温监测");
        ActTeacherTWList tw = waitForNext(ActTeacherTWList.class);
        ExpandableListView list = tw.findViewById(R.id.pullExpandListView);
        waitFor("classes", () -> list.getExpandableListAdapter().getGroupCount() == 2);
        click(tw, R.id.tv_select_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar y = Calendar.getInstance();
        y.add(Calendar.DAY_OF_MONTH, -1);
        // The picker is moved to yesterday, and its positive button applies the date to the
        // screen.
        picker.updateDate(y.get(Calendar.YEAR), y.get(Calendar.MONTH), y.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        later(100);
        assertEquals(day(-1), text(tw, R.id.tv_select_date));
        // The list reloads after the server replies, so the test polls the first student's
        // temperature rather than reading it once.
        waitFor("yesterday", () -> "36.5".equals(text(child(list, 0, 0), R.id.item_class_sub_tw)));
        View cls = list.getExpandableListAdapter().getGroupView(0, true, null, list);
        // The group view is asked for directly to check the per-class counts for the chosen day.
        assertEquals("体温 : 正常1人  异常0人  未上报1人", text(cls, R.id.item_tw_stu_num));
        shadowOf(list).performItemClick(1);
        ActStuTWList student = next(ActStuTWList.class);
        waitFor("student's records", () -> student.adapter.getCount() == 1);
        assertEquals("体温 : 36.5℃", text(row(student.pullListView, 0), R.id.tv_stu_tw));
    }
}
