/*
 * Drives the app's publishing screens end to end under Robolectric. Each test logs in as a teacher
 * or a parent, opens a 家校通 tile by its menu id, walks through the screens the app starts, and
 * checks both the widgets and the rows the test server keeps in server.state. Tests that involve
 * both roles publish as the teacher first, then log in again as the parent and read the same
 * server rows back. The static helpers at the bottom carry the shared gestures. Clicks, touches
 * and dialog taps idle the main looper afterwards so that posted work runs before the next
 * assertion. Pictures and videos are first written to public storage and then chosen through the
 * real gallery screen.
 */
package com.qx.fchj150301.willingox.views.acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelectorActivity;
import com.qx.fchj150301.willingox.JobTest;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.chosephoto.scane.ImagePagerActivity;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.views.MainAct;
import com.qx.fchj150301.willingox.views.WebAct;
import com.qx.fchj150301.willingox.views.acts.jxt.ActCZLC;
import com.qx.fchj150301.willingox.views.acts.jxt.ActCZLCDatils;
import com.qx.fchj150301.willingox.views.acts.jxt.ActClass;
import com.qx.fchj150301.willingox.views.acts.jxt.ActQZ;
import com.qx.fchj150301.willingox.views.acts.jxt.ActStuPY;
import com.qx.fchj150301.willingox.views.acts.jxt.ActTemplateMSG;
import com.qx.fchj150301.willingox.views.acts.jxt.homework.ActHomeWorkDetail;
import com.qx.fchj150301.willingox.views.acts.jxt.homework.ActHomeWorkStuList;
import com.qx.fchj150301.willingox.views.acts.jxt.homework.ActImgTuYa;
import com.qx.fchj150301.willingox.views.acts.jxt.homework.ActSumbitHomeWork;
import com.qx.fchj150301.willingox.views.fgmt.JXTFrag;
import com.qx.fchj150301.willingox.views.recode.WidthMatchVideo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Publishing from the 家校通 tiles, the lists of what was sent and received, homework, comments, the class circle and video. */
public class PublishJobsTest extends JobTest {

    /** The teacher sends an urgent notice from a template, with a picture and a voice note, to a class; the parent reads it. */
    @Test
    public void teacherSendsNoticeParentReadsIt() throws Exception {
        tile(login(TEACHER, 0), 7);
        ActFTZ ftz = next(ActFTZ.class);
        // Sending before any receiver is picked must stop at the toast, before anything reaches
        // the server.
        click(ftz, R.id.send_btn_send);
        assertEquals("接收对象不能为空", toast());
        type(ftz, R.id.et_title, "安全通知");
        click(ftz, R.id.mergency);
        click(ftz, R.id.tv_moban);
        ActTemplateMSG tmp = next(ActTemplateMSG.class);
        // The template list loads asynchronously, so the test waits for both entries before
        // clicking. Position 1 is passed as both the position and the id, and the chosen text
        // shows up in the content field once answer hands the template screen's result back.
        waitFor("templates", () -> tmp.adapter.getCount() == 2);
        tmp.pullListView.performItemClick(null, 1, 1);
        answer(ftz, tmp);
        assertEquals("明天学校组织体检，请按时到校。", text(ftz, R.id.et_content));

        click(ftz, R.id.add_btn_name);
        ActClass cls = next(ActClass.class);
        ExpandableListView groups = cls.findViewById(R.id.pullExpandListView);
        waitFor("classes", () -> groups.getChildCount() == 2);
        // Ticking the checkbox on a group row picks the whole first class without expanding it.
        groups.getChildAt(0).findViewById(R.id.grouptreeitem_cb).performClick();
        click(cls, R.id.iv_add);
        answer(ftz, cls);

        pickPictures(ftz, "a.png");
        // One picked picture gives a grid count of 2: the picture plus one more cell, the cell at
        // position 0 that pickPictures taps to add pictures.
        assertEquals(2, ((GridView) ftz.findViewById(R.id.gv_picter)).getAdapter().getCount());
        View voice = ftz.findViewById(R.id.send_Btn_voice);
        // Pressing down starts the recording. The file is written before the release so that a
        // recording exists at UrlPath.voicePath when the button comes up.
        touch(voice, MotionEvent.ACTION_DOWN);
        Files.write(new File(UrlPath.voicePath + "void.mp3").toPath(), new byte[]{1, 2, 3});
        touch(voice, MotionEvent.ACTION_UP);
        // The voice note is uploaded on release, before the send button is pressed. Four rows in
        // the files table show that this upload has finished.
        waitFor("voice upload", () -> server.state.t("files").size() == 4);
        click(ftz, R.id.send_btn_send);
        waitForToast("发布成功");
        List<JsonObject> msgs = server.state.t("messages");
        JsonObject m = msgs.get(msgs.size() - 1);
        // The newest message row carries the receiver ids, the emergency flag set by the mergency
        // tap, and a file code. Its files list the voice note (4) before the picture (3), in the
        // order their rows were stored.
        assertEquals("[200,301]", m.get("to").toString());
        assertEquals("1", m.get("emergency").getAsString());
        assertEquals("[4,3]", types(m.get("fileCode").getAsString()));

        // Logging in again as the parent reads the same server state, so the list now holds the
        // new notice as well. The new notice is expected first.
        tile(login(PARENT, 0), 7);
        ActCZLCDatils list = next(ActCZLCDatils.class);
        waitFor("notices", () -> list.adapter.getCount() == 2);
        View row = row(list.pullListView, 0);
        assertEquals("安全通知", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // The parent's row shows one picture cell and a visible voice player for the voice note.
        assertEquals(1, ((GridView) row.findViewById(R.id.customeGridView)).getAdapter().getCount());
        assertEquals(View.VISIBLE, row.findViewById(R.id.playVoiceView).getVisibility());
    }

    /** Homework goes to a whole class picked by its box and to one student ticked in another; a fully ticked class is sent as the class. */
    @Test
    public void homeworkGoesToPickedClassAndStudent() {
        // Tile 5 starts the same ActFTZ screen, here for homework. The message it sends is later
        // checked to have typeid 1.
        tile(login(TEACHER, 0), 5);
        ActFTZ ftz = next(ActFTZ.class);
        type(ftz, R.id.et_content, "背诵第一课");
        click(ftz, R.id.add_btn_name);
        ActClass cls = next(ActClass.class);
        ExpandableListView groups = cls.findViewById(R.id.pullExpandListView);
        waitFor("classes", () -> groups.getChildCount() == 2);
        // Clicking group 0 expands it. The list then holds 4 children: class 0, its two students
        // and class 1.
        groups.performItemClick(groups.getChildAt(0), 0, 0);
        waitFor("students", () -> groups.getChildCount() == 4);
        // Child 1 is the first student of the expanded class. Clicking the row ticks that student.
        groups.getChildAt(1).performClick();
        // The child count must stay at 4 after the tick, which means the tick did not collapse the
        // group.
        waitFor("ticked", () -> groups.getChildCount() == 4);
        // Child 3 is the header of the second class. Its checkbox picks that whole class.
        click(groups.getChildAt(3), R.id.grouptreeitem_cb);
        click(cls, R.id.iv_add);
        answer(ftz, cls);
        // The name adapter lists the student first and the class second, and the "to" ids follow
        // the same order.
        assertEquals("张小明", ftz.nameAdapter.getItem(0));
        assertEquals("一年级(2)班", ftz.nameAdapter.getItem(1));
        click(ftz, R.id.send_btn_send);
        waitForToast("发布成功");
        JsonObject m = server.state.newest("messages", o -> true).get(0);
        assertEquals(1, m.get("typeid").getAsInt());
        assertEquals("[300,200]", m.get("to").toString());
        // The message's msgid links two works rows, so each pick here yields one homework record.
        assertEquals(2, server.state.where("works", w -> w.get("msgid").getAsLong() == m.get("msgid").getAsLong()).size());
    }

    /** The teacher's sent notices show who has read them; the sender deletes one. */
    @Test
    public void sentNoticesShowReadersAndDelete() {
        tile(login(TEACHER, 0), 7);
        // On the publishing screen, iv_add opens the list of notices this teacher has sent.
        click(next(ActFTZ.class), R.id.iv_add);
        ActCZLCDatils sent = next(ActCZLCDatils.class);
        View row = row(sent.pullListView, 0);
        // This read count comes from the seeded notice, because this test publishes nothing.
        assertEquals("[已阅读1]", ((TextView) row.findViewById(R.id.tv_read)).getText().toString());
        // Tapping the receiver label loads the reader names into the row's flow layout
        // asynchronously. That is why the test waits for two children.
        row.findViewById(R.id.tv_receiver).performClick();
        ViewGroup readers = row.findViewById(R.id.flowLayout);
        waitFor("receivers", () -> readers.getChildCount() == 2);
        assertEquals("张小明", ((TextView) readers.getChildAt(0)).getText().toString());
        row.findViewById(R.id.iv_delete).performClick();
        dialogTap("删除");
        waitFor("deleted", () -> sent.adapter.getCount() == 0);
        // Message 1001 is the seeded notice. After the delete confirmed in the dialog, the server
        // no longer has that row.
        assertNull(server.state.one("messages", "msgid", 1001));
    }

    /** The teacher writes a student's growth record with a picture; the parent sees it and opens the picture. */
    @Test
    public void growthRecordReachesParentWithPicture() throws Exception {
        // Tile 2 opens a list of classes. Each class row holds a grid of its students, which loads
        // after the row itself.
        tile(login(TEACHER, 0), 2);
        ActCZLC classes = next(ActCZLC.class);
        View cls = row(classes.findViewById(R.id.pullListView), 0);
        GridView students = cls.findViewById(R.id.customeGridView);
        waitFor("students", () -> students.getChildCount() == 2);
        // Tapping the first student's cell opens that student's records, and one record is seeded.
        students.getChildAt(0).findViewById(R.id.rl).performClick();
        ActCZLCDatils records = next(ActCZLCDatils.class);
        waitFor("records", () -> records.adapter.getCount() == 1);
        click(records, R.id.iv_add);
        ActFTZ ftz = next(ActFTZ.class);
        // A single character with no picture breaks the minimum-content rule, so nothing is sent.
        type(ftz, R.id.et_content, "好");
        click(ftz, R.id.send_btn_send);
        assertEquals("内容不得少于2个字或者至少有一张图片", toast());
        // This content is long enough on its own. The picture is added as well so that the parent
        // side can open it later.
        type(ftz, R.id.et_content, "主动帮助同学");
        pickPictures(ftz, "b.png");
        click(ftz, R.id.send_btn_send);
        waitForToast("发布成功");

        tile(login(PARENT, 0), 2);
        // For the parent, tile 2 starts ActCZLC. The test builds that activity from the started
        // intent and only creates it, and the records screen is expected as the next activity
        // started.
        Robolectric.buildActivity(ActCZLC.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).create();
        ActCZLCDatils mine = next(ActCZLCDatils.class);
        waitFor("records", () -> mine.adapter.getCount() == 2);
        GridView pics = row(mine.pullListView, 0).findViewById(R.id.customeGridView);
        // Tapping the first picture starts the image pager. Its first url ends with the name of
        // the newest files row, which is the picture uploaded above.
        pics.performItemClick(null, 0, 0);
        Intent open = shadowOf(mine).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), open.getComponent().getClassName());
        List<JsonObject> files = server.state.t("files");
        assertTrue(open.getStringArrayListExtra("urls").get(0).endsWith("/files/" + files.get(files.size() - 1).get("name").getAsString()));
    }

    /** The parent submits homework with a picture; the list then says it waits for marking. */
    @Test
    public void parentSubmitsHomework() throws Exception {
        tile(login(PARENT, 0), 5);
        ActCZLCDatils list = next(ActCZLCDatils.class);
        // The same TextView is kept and read again after the refresh at the end of the test, so
        // the list must rebind this row view in place.
        TextView finish = row(list.pullListView, 0).findViewById(R.id.tv_finishwork);
        assertEquals("提交作业", finish.getText().toString());
        finish.performClick();
        ActSumbitHomeWork submit = next(ActSumbitHomeWork.class);
        click(submit, R.id.send_btn_send);
        // An empty submission is refused with the same content rule that ActFTZ applies.
        assertEquals("内容不得少于2个字或者至少有一张图片", toast());
        type(submit, R.id.et_content, "做完了");
        pickPictures(submit, "c.png");
        click(submit, R.id.send_btn_send);
        waitForToast("提交成功");
        // Homework 1101 is the seeded task of row 0. Status 1 marks it as handed in, and its files
        // hold one picture.
        JsonObject work = server.state.one("works", "homeworkId", 1101);
        assertEquals(1, work.get("workStatus").getAsInt());
        assertEquals("[3]", types(work.get("fileCode").getAsString()));
        // autoRefresh reloads the list from the server. The button text then changes from submit
        // to awaiting marking.
        list.pullLayout.autoRefresh();
        waitFor("state", () -> "等待批改".equals(finish.getText().toString()));
    }

    /** The teacher opens a submitted work, marks up its picture and sends the marked copy as a comment. */
    @Test
    public void teacherMarksUpAndCommentsHomework() {
        ActHomeWorkStuList students = studentList();
        // The two tabs count the seeded works: one handed in and one not.
        assertEquals("已提交(1)", text(students, R.id.rb_left));
        assertEquals("未提交(1)", text(students, R.id.rb_right));
        RecyclerView rows = students.findViewById(R.id.rcy_list);
        rows.getChildAt(0).performClick();
        ActHomeWorkDetail detail = next(ActHomeWorkDetail.class);
        View work = row(detail.pullListView, 0);
        assertEquals("已完成练习册第5页。", ((TextView) work.findViewById(R.id.tv_content)).getText().toString());
        ((GridView) work.findViewById(R.id.customeGridView)).performItemClick(null, 0, 0);
        // Tapping a picture in the submitted work opens the doodle screen on that picture.
        ActImgTuYa doodle = next(ActImgTuYa.class);
        View picture = doodle.findViewById(R.id.iv_picter);
        // tv_send only gets a click listener once the picture has loaded. Touching the image
        // before that would draw on nothing.
        waitFor("picture", () -> doodle.findViewById(R.id.tv_send).hasOnClickListeners());
        // A down event followed by a move draws a short stroke at point (5, 5).
        touch(picture, MotionEvent.ACTION_DOWN);
        touch(picture, MotionEvent.ACTION_MOVE);
        click(doodle, R.id.tv_send);
        // The doodle screen returns the path of the marked copy, a file whose name contains
        // "/tuya_". answer then passes that path back to the detail screen.
        assertTrue(shadowOf(doodle).getResultIntent().getStringExtra("key_image_path").contains("/tuya_"));
        answer(detail, doodle);
        click(row(detail.pullListView, 0), R.id.tv_pigai);
        ActSumbitHomeWork comment = next(ActSumbitHomeWork.class);
        type(comment, R.id.et_content, "第3题再检查一下");
        click(comment, R.id.send_btn_send);
        waitForToast("提交成功");
        // Homework 1102 moves to status 2 once commented. The comment's files hold one picture,
        // which is the marked copy.
        JsonObject w = server.state.one("works", "homeworkId", 1102);
        assertEquals(2, w.get("workStatus").getAsInt());
        JsonObject c = w.getAsJsonArray("comments").get(0).getAsJsonObject();
        assertEquals("第3题再检查一下", c.get("workContent").getAsString());
        assertEquals("[3]", types(c.get("fileCode").getAsString()));

        // Reopening the detail screen shows the comment as row 1. On that row, tv_pigai deletes
        // the comment instead of adding one.
        rows.getChildAt(0).performClick();
        ActHomeWorkDetail again = next(ActHomeWorkDetail.class);
        click(row(again.pullListView, 1), R.id.tv_pigai);
        waitForToast("删除成功");
        // w is the server row fetched earlier, and the delete empties its comments array.
        assertEquals(0, w.getAsJsonArray("comments").size());
    }

    /** The teacher rejects a work; the parent sees it sent back and submits it again. */
    @Test
    public void rejectedHomeworkIsSubmittedAgain() {
        server.state.one("works", "homeworkId", 1101).addProperty("workStatus", 1); // as if handed in before
        ActHomeWorkStuList students = studentList();
        ((RecyclerView) students.findViewById(R.id.rcy_list)).getChildAt(0).performClick();
        ActHomeWorkDetail detail = next(ActHomeWorkDetail.class);
        // tv_bohui rejects the work at once. The server then stores status 3 for homework 1101.
        click(row(detail.pullListView, 0), R.id.tv_bohui);
        waitForToast("提交成功");
        assertEquals(3, server.state.one("works", "homeworkId", 1101).get("workStatus").getAsInt());

        tile(login(PARENT, 0), 5);
        ActCZLCDatils list = next(ActCZLCDatils.class);
        TextView finish = row(list.pullListView, 0).findViewById(R.id.tv_finishwork);
        // For a rejected work, the parent's button opens the detail screen rather than the submit
        // screen. tv_pigai on that screen leads on to submitting again.
        assertEquals("驳回重作", finish.getText().toString());
        finish.performClick();
        ActHomeWorkDetail mine = next(ActHomeWorkDetail.class);
        click(row(mine.pullListView, 0), R.id.tv_pigai);
        ActSumbitHomeWork submit = next(ActSumbitHomeWork.class);
        type(submit, R.id.et_content, "改好了");
        click(submit, R.id.send_btn_send);
        // Resubmitting sets the status back to 1, the handed-in value checked in
        // parentSubmitsHomework.
        waitFor("resubmitted", () -> server.state.one("works", "homeworkId", 1101).get("workStatus").getAsInt() == 1);
    }

    /** The teacher picks one student and sends a comment; the parent reads it. */
    @Test
    public void teacherCommentsStudentParentReadsIt() {
        // Tile 6 sends comments about students. Here the teacher ticks only the first student of
        // the expanded class and does not tick a whole class.
        tile(login(TEACHER, 0), 6);
        ActFTZ ftz = next(ActFTZ.class);
        type(ftz, R.id.et_content, "上课认真听讲");
        click(ftz, R.id.send_btn_send);
        assertEquals("接收对象不能为空", toast());
        click(ftz, R.id.add_btn_name);
        ActClass cls = next(ActClass.class);
        ExpandableListView groups = cls.findViewById(R.id.pullExpandListView);
        waitFor("classes", () -> groups.getChildCount() == 2);
        groups.performItemClick(groups.getChildAt(0), 0, 0);
        waitFor("students", () -> groups.getChildCount() == 4);
        groups.getChildAt(1).performClick();
        click(cls, R.id.iv_add);
        answer(ftz, cls);
        click(ftz, R.id.send_btn_send);
        waitForToast("发布成功");

        tile(login(PARENT, 0), 6);
        ActStuPY comments = next(ActStuPY.class);
        waitFor("comments", () -> comments.adapter.getCount() == 2);
        View row = row(comments.pullListView, 0);
        assertEquals("上课认真听讲", ((TextView) row.findViewById(R.id.tv_detail_content)).getText().toString());
        // On the parent's side the name field shows a different name from the student name the
        // teacher's sent list shows.
        assertEquals("李明", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
    }

    /** The teacher's sent comments show to whom they went; the teacher deletes one. */
    @Test
    public void teacherDeletesSentComment() {
        tile(login(TEACHER, 0), 6);
        // On the comment screen, iv_add opens the teacher's sent comments.
        click(next(ActFTZ.class), R.id.iv_add);
        ActStuPY sent = next(ActStuPY.class);
        View row = row(sent.pullListView, 0);
        assertEquals("张小明", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        click(row, R.id.iv_delete);
        dialogTap("删除");
        waitFor("deleted", () -> sent.adapter.getCount() == 0);
        // The comments table is empty after the delete, which means the deleted comment was its
        // single row.
        assertEquals(0, server.state.t("comments").size());
    }

    /** The teacher posts a picture to one class circle; a parent there likes it (twice: a toggle) and replies. */
    @Test
    public void classCirclePostLikedAndRepliedByParent() throws Exception {
        // Tile 9 opens the class circle, which has one seeded post.
        tile(login(TEACHER, 0), 9);
        ActQZ circle = next(ActQZ.class);
        waitFor("posts", () -> circle.adapter.getCount() == 1);
        click(circle, R.id.iv_add);
        ActFTZ ftz = next(ActFTZ.class);
        type(ftz, R.id.et_content, "春游照片");
        click(ftz, R.id.send_btn_send);
        // The circle's publish path uses a different toast for a missing receiver than notices and
        // comments use.
        assertEquals("请选择接收人", toast());
        click(ftz, R.id.add_btn_name);
        ActClass cls = next(ActClass.class);
        // For the circle, classes come as a flat ListView, and a whole class is picked by its
        // checkbox.
        ListView classes = cls.findViewById(R.id.listView);
        click(row(classes, 0), R.id.grouptreeitem_cb);
        click(cls, R.id.iv_add);
        answer(ftz, cls);
        pickPictures(ftz, "d.png");
        click(ftz, R.id.send_btn_send);
        waitForToast("发布成功");

        tile(login(PARENT, 0), 9);
        ActQZ seen = next(ActQZ.class);
        waitFor("posts", () -> seen.adapter.getCount() == 2);
        View post = row(seen.pullListView, 0);
        assertEquals("春游照片", ((TextView) post.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(1, ((GridView) post.findViewById(R.id.customeGridView)).getAdapter().getCount());
        // The newest zone row is fetched once. The waits that follow read its likes and replies
        // arrays as the server updates that same object.
        JsonObject z = server.state.newest("zone", o -> true).get(0);
        // Each tap on cb_zan toggles the like. The first tap adds one entry to likes and the
        // second tap removes it.
        click(post, R.id.cb_zan);
        waitFor("liked", () -> z.getAsJsonArray("likes").size() == 1);
        // The row is looked up again inside the wait because the list may rebind or replace row
        // views after the server reply.
        waitFor("count", () -> "共有1人赞".equals(((TextView) row(seen.pullListView, 0).findViewById(R.id.tv_zan_num)).getText().toString()));
        click(row(seen.pullListView, 0), R.id.cb_zan);
        waitFor("unliked", () -> z.getAsJsonArray("likes").size() == 0);

        // iv_comment opens the reply input on the circle screen itself. Sending it empty is
        // refused with a toast.
        click(row(seen.pullListView, 0), R.id.iv_comment);
        click(seen, R.id.bt_send);
        assertEquals("评论不能发送空数据", toast());
        type(seen, R.id.et_content, "孩子们玩得真开心");
        click(seen, R.id.bt_send);
        waitFor("reply", () -> "共有1人评论".equals(((TextView) row(seen.pullListView, 0).findViewById(R.id.tv_comment_num)).getText().toString()));
        assertEquals("孩子们玩得真开心", z.getAsJsonArray("replies").get(0).getAsJsonObject().get("content").getAsString());
    }

    /** A post opens its share page; its sender deletes it. */
    @Test
    public void classCirclePostSharedAndDeleted() {
        tile(login(TEACHER, 0), 9);
        ActQZ circle = next(ActQZ.class);
        waitFor("posts", () -> circle.adapter.getCount() == 1);
        // Tapping a post opens a web page whose url carries the post's logid 1701 and a preview
        // flag. That same id is the row checked after the delete.
        circle.pullListView.performItemClick(row(circle.pullListView, 0), 0, 0);
        WebAct page = next(WebAct.class);
        assertTrue(page.getIntent().getStringExtra("url_text"), page.getIntent().getStringExtra("url_text").endsWith("zone-share.jsp?zoneid=1701&preview=1"));
        click(row(circle.pullListView, 0), R.id.iv_delete);
        dialogTap("删除");
        waitFor("deleted", () -> circle.adapter.getCount() == 0);
        assertNull(server.state.one("zone", "logid", 1701));
    }

    /** The parent hands in a video as homework; it is remuxed, uploaded with its cover, and plays for the teacher. */
    @Test
    public void homeworkVideoIsUploadedAndPlays() throws Exception {
        tile(login(PARENT, 0), 5);
        ActCZLCDatils list = next(ActCZLCDatils.class);
        click(row(list.pullListView, 0), R.id.tv_finishwork);
        ActSumbitHomeWork submit = next(ActSumbitHomeWork.class);
        // Picking the video uploads it together with a cover picture, so the file code holds a
        // picture (3) followed by a video (5).
        pickVideo(submit, "clip.mp4");
        click(submit, R.id.send_btn_send);
        waitForToast("提交成功");
        String code = server.state.one("works", "homeworkId", 1101).get("fileCode").getAsString();
        assertEquals("[3,5]", types(code));

        ActHomeWorkStuList students = studentList();
        ((RecyclerView) students.findViewById(R.id.rcy_list)).getChildAt(0).performClick();
        ActHomeWorkDetail detail = next(ActHomeWorkDetail.class);
        GridView shown = row(detail.pullListView, 0).findViewById(R.id.customeGridView);
        // The teacher's detail row shows one cell for the video. That cell carries the cover with
        // a visible play icon.
        waitFor("cover", () -> shown.getChildCount() == 1);
        assertEquals(View.VISIBLE, shown.getChildAt(0).findViewById(R.id.play).getVisibility());
        shown.performItemClick(shown.getChildAt(0), 0, 0);
        WidthMatchVideo player = next(WidthMatchVideo.class);
        // The VideoView plays the uploaded file straight from the local server's files path, under
        // a v<digits>.mp4 name.
        String url = shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoPath();
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/files/v\\d+\\.mp4"));
    }

    /** A class circle post with a 3gp video: the grid keeps just the video, which is uploaded as mp4 with its cover and plays from the circle. */
    @Test
    public void circleVideoPostPlays() throws Exception {
        tile(login(TEACHER, 0), 9);
        ActQZ circle = next(ActQZ.class);
        click(circle, R.id.iv_add);
        ActFTZ ftz = next(ActFTZ.class);
        click(ftz, R.id.add_btn_name);
        ActClass cls = next(ActClass.class);
        click(row(cls.findViewById(R.id.listView), 0), R.id.grouptreeitem_cb);
        click(cls, R.id.iv_add);
        answer(ftz, cls);
        // After a video is picked the grid keeps one cell. The video takes the place of the add
        // cell that a picture pick would leave.
        pickVideo(ftz, "clip.3gp");
        assertEquals(1, ((GridView) ftz.findViewById(R.id.gv_picter)).getAdapter().getCount());
        click(ftz, R.id.send_btn_send);
        waitForToast("发布成功");
        // The circle screen does not reload by itself after a publish, so a refresh is needed
        // before the new post can be counted.
        circle.pullLayout.autoRefresh();
        waitFor("posts", () -> circle.adapter.getCount() == 2);
        GridView shown = row(circle.pullListView, 0).findViewById(R.id.customeGridView);
        waitFor("cover", () -> shown.getChildCount() == 1);
        assertEquals(View.VISIBLE, shown.getChildAt(0).findViewById(R.id.play).getVisibility());
        shown.performItemClick(shown.getChildAt(0), 0, 0);
        Intent play = shadowOf(circle).getNextStartedActivity();
        assertEquals(WidthMatchVideo.class.getName(), play.getComponent().getClassName());
        // The source clip is a .3gp file, yet the url that plays ends in .mp4. This shows the
        // upload was converted.
        assertTrue(play.getStringExtra("videoPath").matches("http://127\\.0\\.0\\.1:\\d+/files/v\\d+\\.mp4"));
    }

    /** Refusing the camera when choosing to record gives the code's message. */
    @Test
    public void videoWithoutCameraIsRefused() {
        tile(login(PARENT, 0), 5);
        ActCZLCDatils list = next(ActCZLCDatils.class);
        click(row(list.pullListView, 0), R.id.tv_finishwork);
        ActSumbitHomeWork submit = next(ActSumbitHomeWork.class);
        // The camera permission is denied before the camera option is chosen, so the screen has to
        // ask for it.
        shadowOf(submit.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ((GridView) submit.findViewById(R.id.gv_picter)).performItemClick(null, 0, 0);
        dialogClick(R.id.Public_Maintain_Dialog_Camera);
        // The camera option requests permissions with code 878. The test then delivers the denial
        // itself, using the same code.
        assertEquals(878, shadowOf(submit).getLastRequestedPermission().requestCode);
        submit.onRequestPermissionsResult(878, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请确认您已打开摄像头，麦克风及存储权限", toast());
    }

    /** The teacher's list of the students of the seeded homework, from the 作业 tile. */
    static ActHomeWorkStuList studentList() {
        // From the homework tile, the teacher opens the sent list and then its first entry's
        // student list through iv_fj.
        tile(login(TEACHER, 0), 5);
        click(next(ActFTZ.class), R.id.iv_add);
        ActCZLCDatils sent = next(ActCZLCDatils.class);
        click(row(sent.pullListView, 0), R.id.iv_fj);
        ActHomeWorkStuList students = next(ActHomeWorkStuList.class);
        RecyclerView rows = students.findViewById(R.id.rcy_list);
        // The RecyclerView lays out its rows after the data arrives, so callers get a list that
        // has at least one row view.
        waitFor("students", () -> rows.getChildCount() > 0);
        return students;
    }

    /**
     * Clicks the view with this id under parent and then idles the main looper. Handlers and
     * callbacks posted by the click therefore run before the caller asserts.
     */
    static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The types of the files the server keeps under a file code, in upload order (3 picture, 4 voice, 5 video). */
    static String types(String fileCode) {
        // Scans every files row and keeps those whose fileCode matches. For example, rows of types
        // 4 and then 3 under the code give "[4,3]", and a code with no rows gives "[]".
        StringBuilder b = new StringBuilder();
        for (JsonObject f : server.state.t("files")) {
            // The comma goes before each value except the first, so the output has no leading or
            // trailing separator.
            if (f.get("fileCode").getAsString().equals(fileCode)) b.append(b.length() == 0 ? "" : ",").append(f.get("fileType").getAsInt());
        }
        return "[" + b + "]";
    }

    static void touch(View v, int action) {
        // Sends one event of the given action at point (5, 5), with down time and event time both
        // 0, then idles the looper so the view's handlers finish.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row view the list shows at this position. */
    static View row(ListView list, int position) {
        // The position indexes the laid-out children, not the adapter. It matches the adapter
        // position only while the list sits at its top.
        waitFor("row " + position, () -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    /** Opens the 家校通 tab and taps the tile with this menu id. */
    static void tile(MainAct main, long menuId) {
        // Checking the tab adds the fragment. The looper has to idle before findFragmentByTag can
        // find it under the tab id's string.
        main.rgFucation.check(R.id.rb_jxt);
        shadowOf(Looper.getMainLooper()).idle();
        JXTFrag jxt = (JXTFrag) main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.rb_jxt));
        GridView gv = jxt.fragJXT.getView().findViewById(R.id.gv_fucation);
        // Every grid item whose adapter id equals menuId is clicked, with a null view. If no id
        // matches, nothing is started.
        for (int i = 0; i < gv.getAdapter().getCount(); i++) {
            if (gv.getAdapter().getItemId(i) == menuId) gv.performItemClick(null, i, menuId);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a video (one the test makes under this name, with one frame and one track) through the grid's first cell and the video gallery. */
    static void pickVideo(Activity screen, String name) throws Exception {
        // Writes a four-byte file under Movies. The Robolectric shadows then report one avc track
        // of 480x640 and a frame at time 1 for that path, so code that reads tracks or takes a
        // cover finds them.
        File clip = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), name);
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24});
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(clip.getPath()), MediaFormat.createVideoFormat("video/avc", 480, 640), new byte[64]);
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 1, Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888));
        GridView grid = screen.findViewById(R.id.gv_picter);
        grid.performItemClick(null, 0, 0);
        // On the grid's first cell, the dialog's camera option leads to the gallery screen, where
        // the video is chosen.
        dialogClick(R.id.Public_Maintain_Dialog_Camera);
        PictureSelectorActivity gallery = next(PictureSelectorActivity.class);
        ((GridView) ((ViewGroup) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0)).performItemClick(null, 0, 0);
        answer(screen, gallery);
        // Grid item 0 stays null until the video's cover is ready, so callers wait for it before
        // sending.
        waitFor("cover", () -> grid.getAdapter().getItem(0) != null);
    }

    /** Picks new pictures through the grid's "+" cell and the gallery, as the user does. */
    static void pickPictures(Activity screen, String... names) throws Exception {
        // The files are written first so that the gallery lists them when it opens.
        for (String name : names) picture(name);
        ((GridView) screen.findViewById(R.id.gv_picter)).performItemClick(null, 0, 0);
        dialogClick(R.id.Public_Maintain_Dialog_Album);
        PictureSelectorActivity gallery = next(PictureSelectorActivity.class);
        ViewGroup root = (ViewGroup) ((ViewGroup) gallery.findViewById(android.R.id.content)).getChildAt(0);
        // Under the content root, child 1 is the file grid and child 0 is the view clicked to
        // confirm. The first names.length cells are selected, so the new files are expected to
        // come first.
        GridView files = (GridView) root.getChildAt(1);
        for (int i = 0; i < names.length; i++) files.performItemClick(null, i, i);
        root.getChildAt(0).performClick();
        answer(screen, gallery);
    }

    /** Taps the view with this text in the dialog shown last. */
    static void dialogTap(String label) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches part of the text without regard to case. The loop therefore
        // clicks only views whose whole text equals the label, and it clicks every such view.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (((TextView) v).getText().toString().equals(label)) v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void dialogClick(int id) {
        // Clicks the view with this id in the most recent dialog, then idles the looper.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A picture in the device's Pictures folder, where the gallery finds it. */
    static void picture(String name) throws Exception {
        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
        f.getParentFile().mkdirs();
        // A 40x30 ARGB bitmap is saved as PNG at full quality, giving the gallery a file it can
        // decode.
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
