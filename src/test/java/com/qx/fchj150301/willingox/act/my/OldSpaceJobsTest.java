/*
 * Drives the older class-space and self-display screens end to end under Robolectric, then checks
 * both the rendered lists and the rows the test server keeps in server.state tables such as zone,
 * files and albums. Each test logs in through JobTest helpers and walks activities and fragments
 * by clicking views. Robolectric records a start for result but does not run the started activity,
 * so a test takes the intent with forResult, builds that activity from it by hand, and sends its
 * result back with receiveResult. That order (click, capture, build, reply) has to be kept. The
 * private helpers at the end open the class space, pick a class, answer a gallery URI query and
 * read list rows and zone records.
 */
package com.qx.fchj150301.willingox.act.my;

import static com.qx.fchj150301.willingox.act.my.OldMyJobsTest.forResult;
import static com.qx.fchj150301.willingox.act.my.OldMyJobsTest.host;
import static com.qx.fchj150301.willingox.act.my.OldMyJobsTest.image;
import static com.qx.fchj150301.willingox.act.my.OldMyJobsTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.google.gson.JsonObject;
import com.qx.fchj150301.willingox.JobTest;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.WActSendZwzs;
import com.qx.fchj150301.willingox.act.WActHome;
import com.qx.fchj150301.willingox.act.hd.WActZwzs;
import com.qx.fchj150301.willingox.act.jxt.WFgmtJxt;
import com.qx.fchj150301.willingox.act.jxt.dynamic.space.BanjiKjAc;
import com.qx.fchj150301.willingox.act.jxt.dynamic.space.BanjiKjDetailAc;
import com.qx.fchj150301.willingox.act.jxt.dynamic.space.WActGrageAndClass;
import com.qx.fchj150301.willingox.act.jxt.dynamic.space.WActImgDetail;
import com.qx.fchj150301.willingox.act.jxt.dynamic.space.WFgmtDynamic;
import com.qx.fchj150301.willingox.act.jxt.dynamic.space.WFgmtPhotoAlbum;
import com.qx.fchj150301.willingox.act.jxt.dynamic.space.WFgmtVideos;
import com.qx.fchj150301.willingox.act.jxt.navfun.WActSendMsg;
import com.qx.fchj150301.willingox.customview.HorizontalListView;
import com.qx.fchj150301.willingox.customview.PullToRefreshView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

/** The older version's class space and self-display. */
public class OldSpaceJobsTest extends JobTest {

    /** A teacher posts to a class, likes and replies to the post, likes another in its detail, deletes his own. */
    @Test
    public void classSpacePostsLikesRepliesDelete() {
        // openClassSpace goes through the home screen's tab 1. The seeded data holds one post, and
        // the later counts of 2 and then 1 build on that.
        BanjiKjAc space = openClassSpace(loginOld(TEACHER));
        ListView list = space.findViewById(R.id.banjikj_listview);
        waitFor("posts", () -> list.getAdapter().getCount() == 1);
        click(space, R.id.title_btn_right);
        // The filter accepts any intent, so this takes the intent the space last started for a
        // result. The send screen is then built from that intent.
        Intent toSend = forResult(space, i -> true);
        WActSendMsg send = Robolectric.buildActivity(WActSendMsg.class, toSend).setup().get();
        // Row 1 of the chooser becomes class id 12 in the stored post, as the assertion below
        // checks. Row 0 gives class 11 in the album test.
        chooseClass(send, 1);
        type(send, R.id.send_et_content, "明天带水彩笔");
        click(send, R.id.send_btn_send);
        waitFor("new post", () -> list.getAdapter().getCount() == 2);
        // The later waits read likes and replies on this same object rather than querying the
        // table again.
        JsonObject post = zone("明天带水彩笔");
        assertEquals(12, post.getAsJsonArray("classids").get(0).getAsLong());
        // Row 0 is taken as the new post and row 1 as the older seeded one that is opened below.
        View row = row(list, 0);
        row.findViewById(R.id.item_bjkj_zanbtn).performClick();
        waitFor("like", () -> post.getAsJsonArray("likes").size() == 1);
        // With the comment field still empty, the send is refused with a toast, so no reply
        // reaches the server yet.
        row.findViewById(R.id.item_bjkj_sendcommentbtn).performClick();
        assertEquals("评论不能为空", toast());
        ((EditText) row.findViewById(R.id.item_bjkj_commentinfo)).setText("收到");
        row.findViewById(R.id.item_bjkj_sendcommentbtn).performClick();
        waitForToast("评论成功！");
        assertEquals("收到", post.getAsJsonArray("replies").get(0).getAsJsonObject().get("content").getAsString());
        // The counters show with a leading space, so one reply and one like both read " 1".
        assertEquals(" 1", rowText(list, 0, R.id.item_bjkj_msgbtn));
        assertEquals(" 1", rowText(list, 0, R.id.item_bjkj_zanbtn));
        row(list, 1).performClick();
        // Clicking the older row started the detail screen for a result, so it is rebuilt from
        // that captured intent in the same way as the send screen.
        BanjiKjDetailAc detail = Robolectric.buildActivity(BanjiKjDetailAc.class, forResult(space, i -> true)).setup().get();
        assertEquals("今天的班会课，同学们积极发言。", text(detail, R.id.item_bjkj_content));
        click(detail, R.id.item_bjkj_zanbtn);
        // One click gives a count of 2, so the seeded post already carried one like. The server
        // check below agrees.
        waitFor("detail like", () -> text(detail, R.id.item_bjkj_zanbtn).equals(" 2"));
        assertEquals(2, zone("今天的班会课，同学们积极发言。").getAsJsonArray("likes").size());
        // Row 0 is the teacher's own post. Delete opens a confirmation, and confirm accepts the
        // newest dialog.
        row(list, 0).findViewById(R.id.item_bjkj_delbtn).performClick();
        confirm();
        waitFor("deleted", () -> list.getAdapter().getCount() == 1);
        assertTrue(server.state.where("zone", z -> z.get("content").getAsString().equals("明天带水彩笔")).isEmpty());
    }

    /** Class albums (a tab without host, started bare): an album is made, a photo added, shown, deleted, the album deleted. */
    @Test
    public void classAlbumPhotosAddedAndDeleted() throws IOException {
        // Only the login runs here, with no home screen. The album fragment is hosted bare, and
        // its first load, finding no albums, ends in the no-more-data toast.
        loginOld(TEACHER);
        FragmentActivity host = host(new WFgmtPhotoAlbum());
        waitForToast("没有数据了~!");
        click(host, R.id.title_btn_right);
        WActGrageAndClass create = next(WActGrageAndClass.class);
        ListView classes = create.findViewById(R.id.gmsg_listview);
        waitFor("classes", () -> classes.getAdapter().getCount() == 2);
        // Sending with no album name is refused first. The name and class row 0 are filled in
        // afterwards.
        click(create, R.id.send_btn_send);
        assertEquals("请输入相册名称!", toast());
        type(create, R.id.send_et_title, "春游");
        shadowOf(classes).performItemClick(0);
        click(create, R.id.send_btn_send);
        waitForToast("相册创建成功");
        // The empty first load showed no albums, so the first row of the albums table is the one
        // just created.
        JsonObject album = server.state.t("albums").get(0);
        assertEquals(11, album.get("classid").getAsLong());
        ListView list = host.findViewById(R.id.gmsg_listview);
        ((PullToRefreshView) host.findViewById(R.id.msg_pull_refresh_view)).headerRefreshing();
        waitFor("album", () -> list.getAdapter().getCount() == 1);
        // The row title is the album name followed by its class name in parentheses.
        assertEquals("春游(一年级(1)班)", rowText(list, 0, R.id.gmsg_item_title));
        row(list, 0).findViewById(R.id.photo_btn_add).performClick();
        // Item 1 of the add dialog is the choice whose intent uses ACTION_PICK, and that intent is
        // matched below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The picked image is 1600 by 1200. gallery gives a content URI whose cursor returns the
        // file's path.
        shadowOf(host).receiveResult(forResult(host, i -> Intent.ACTION_PICK.equals(i.getAction())), Activity.RESULT_OK,
                new Intent().setData(gallery(image(1600, 1200))));
        // Photos are stored under the fileCode "album" plus the album id. For example, album id 5
        // gives album5.
        String code = "album" + album.get("albumid").getAsLong();
        waitFor("photo kept", () -> !server.state.where("files", f -> f.get("fileCode").getAsString().equals(code)).isEmpty());
        // The strip sits inside the album row and has an adapter only once photos are loaded.
        // strip builds a new row on every call, so it is looked up again after the wait.
        waitFor("photo shown", () -> strip(list).getAdapter() != null);
        HorizontalListView strip = strip(list);
        shadowOf(strip).performItemClick(0);
        // The strip click starts the image viewer normally, and the next started activity's intent
        // is used to build it.
        ActivityController<WActImgDetail> shown = Robolectric.buildActivity(WActImgDetail.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        assertEquals(1, ((ViewPager) shown.get().findViewById(R.id.imgbrowse_pager)).getAdapter().getCount());
        assertEquals("李明", text(shown.get(), R.id.imgdetail_itemsender));
        shown.pause().stop().destroy(); // back to the albums (here the screen shares the list the albums change)
        // The long click goes straight to the listener with no item view. The delete button is
        // then taken from an item view built afterwards.
        strip.getOnItemLongClickListener().onItemLongClick(strip, null, 0, 0);
        strip.getAdapter().getView(0, null, strip).findViewById(R.id.imgItem_imgBtn_del).performClick();
        confirm();
        // The photo counts as deleted only when the files table no longer holds any row with the
        // album's fileCode.
        waitFor("photo deleted", () -> server.state.where("files", f -> f.get("fileCode").getAsString().equals(code)).isEmpty());
        row(list, 0).findViewById(R.id.photo_btn_del).performClick();
        confirm();
        waitFor("album deleted", () -> server.state.t("albums").isEmpty());
    }

    /** The class posts and videos tabs (without host, started bare) list their posts; a reply and a video delete reach the server. */
    @Test
    public void classPostsAndVideosTabs() {
        loginOld(TEACHER);
        // show hosts the fragment bare and returns its gmsg_listview. The posts tab lists the one
        // seeded post.
        ListView posts = show(new WFgmtDynamic());
        waitFor("posts", () -> posts.getAdapter().getCount() == 1);
        View row = row(posts, 0);
        // The comment button opens an editor inside the row, and the row's send button posts what
        // is typed there.
        row.findViewById(R.id.dyn_btn_comment).performClick();
        ((EditText) row.findViewById(R.id.send_et_content)).setText("谢谢老师");
        row.findViewById(R.id.send_btn_send).performClick();
        // The seeded post already had one reply, so this makes two. The row's expand label then
        // carries the count in parentheses.
        waitFor("reply", () -> zone("今天的班会课，同学们积极发言。").getAsJsonArray("replies").size() == 2);
        waitFor("shown", () -> rowText(posts, 0, R.id.dyn_btn_opencomment).equals("展开评论(2)"));
        ListView videos = show(new WFgmtVideos());
        waitFor("videos", () -> videos.getAdapter().getCount() == 1);
        assertEquals("手工课精彩瞬间", rowText(videos, 0, R.id.gmsg_item_title));
        // A video is a zone row matched by title rather than by content, so the delete is checked
        // on title.
        row(videos, 0).findViewById(R.id.video_btn_del).performClick();
        confirm();
        waitFor("video deleted", () -> server.state.where("zone", z -> z.get("title").getAsString().equals("手工课精彩瞬间")).isEmpty());
    }

    /** A teacher publishes a class video picked in the add dialog; the server keeps it with the file. */
    @Test
    public void classVideoIsPublished() throws IOException {
        loginOld(TEACHER);
        // The videos tab's add button starts the send screen normally, so next can take it.
        click(host(new WFgmtVideos()), R.id.title_btn_right);
        WActSendMsg send = next(WActSendMsg.class);
        chooseClass(send, 0);
        // Item 0 of the picture strip opens the add dialog. Item 2 of that dialog is the choice
        // whose intent uses ACTION_GET_CONTENT.
        shadowOf((AdapterView<?>) send.findViewById(R.id.send_hv_imglist)).performItemClick(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // A three-byte file in the app's files directory is enough here, because only the stored
        // file name is checked.
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "class.mp4");
        Files.write(video.toPath(), new byte[] {1, 2, 3});
        shadowOf(send).receiveResult(forResult(send, i -> Intent.ACTION_GET_CONTENT.equals(i.getAction())), Activity.RESULT_OK,
                new Intent().setData(gallery(video)));
        type(send, R.id.send_et_title, "运动会录像");
        click(send, R.id.send_btn_send);
        // The wait ends once the send screen finishes after its send.
        waitFor("sent", send::isFinishing);
        JsonObject log = server.state.where("zone", z -> z.get("title").getAsString().equals("运动会录像")).get(0);
        assertEquals(6, log.get("type").getAsInt());
        // The file row is joined to the zone row by comparing the two fileCode JSON elements with
        // equals, so both the type and the value must match.
        assertEquals("class.mp4", server.state.where("files", f -> f.get("fileCode").equals(log.get("fileCode"))).get(0).get("fileName").getAsString());
    }

    /** A parent publishes an open self-display with a picture; it is listed, commented, and deleted from my space. */
    @Test
    public void selfDisplayPublishedListedDeleted() throws IOException {
        WActHome home = loginOld(PARENT);
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        waitFor("tab", () -> true);
        click(home, R.id.title_btn_right);
        WActZwzs shows = next(WActZwzs.class);
        ListView list = shows.findViewById(R.id.zwzs_listview);
        // One open show is listed before the parent posts anything.
        waitFor("open shows", () -> list.getAdapter().getCount() == 1);
        click(shows, R.id.title_btn_right);
        Intent toSend = forResult(shows, i -> true);
        WActSendZwzs send = Robolectric.buildActivity(WActSendZwzs.class, toSend).setup().get();
        type(send, R.id.send_et_title, "我的画");
        type(send, R.id.send_et_content, "画了一只猫");
        // select_open_yes makes the show open. The stored row's open field of 1 confirms this
        // below.
        click(send, R.id.select_open_yes);
        shadowOf((AdapterView<?>) send.findViewById(R.id.send_hv_imglist)).performItemClick(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(send).receiveResult(forResult(send, i -> Intent.ACTION_PICK.equals(i.getAction())), Activity.RESULT_OK,
                new Intent().setData(gallery(image(800, 600))));
        // Item 0, clicked above to open the dialog, counts as one of the two items, so the picked
        // picture brings the strip to 2.
        waitFor("picture", () -> ((AdapterView<?>) send.findViewById(R.id.send_hv_imglist)).getAdapter().getCount() == 2);
        click(send, R.id.send_btn_send);
        waitForToast("发布我的展示成功");
        // The send screen's result code is delivered to the list screen by hand before waiting for
        // the list to grow to two rows.
        shadowOf(shows).receiveResult(toSend, shadowOf(send).getResultCode(), null);
        waitFor("listed", () -> list.getAdapter().getCount() == 2);
        JsonObject post = zone("画了一只猫");
        assertEquals(1, post.get("open").getAsInt());
        assertEquals("我的画", rowText(list, 0, R.id.item_zwzs_title));
        // Exactly one file row shares the post's fileCode, namely the one picture that was added.
        assertEquals(1, server.state.where("files", f -> f.get("fileCode").getAsString().equals(post.get("fileCode").getAsString())).size());
        row(list, 0).performClick();
        BanjiKjDetailAc detail = Robolectric.buildActivity(BanjiKjDetailAc.class, forResult(shows, i -> true)).setup().get();
        click(detail, R.id.item_bjkj_sendcommentbtn);
        assertEquals("评论不能为空", toast());
        type(detail, R.id.item_bjkj_commentinfo, "真棒");
        click(detail, R.id.item_bjkj_sendcommentbtn);
        waitFor("comment", () -> post.getAsJsonArray("replies").size() == 1);
        // My space opens WActZwzs again from the home screen's side entry, this time under the
        // "我的空间" title. It lists the parent's own shows, which number two including the new one.
        click(home, R.id.left_myspace);
        WActZwzs mine = next(WActZwzs.class);
        assertEquals("我的空间", text(mine, R.id.title_tv_text));
        ListView own = mine.findViewById(R.id.zwzs_listview);
        waitFor("my space", () -> own.getAdapter().getCount() == 2);
        row(own, 0).findViewById(R.id.item_zwzs_delbtn).performClick();
        confirm();
        waitFor("deleted", () -> own.getAdapter().getCount() == 1);
        assertTrue(server.state.where("zone", z -> z.get("content").getAsString().equals("画了一只猫")).isEmpty());
    }

    /**
     * Switches home to tab 1 and then clicks item 3 of the index list in each attached WFgmtJxt
     * fragment. That click starts the class space, which next returns.
     */
    private static BanjiKjAc openClassSpace(WActHome home) {
        ((TabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        waitFor("tab", () -> true);
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof WFgmtJxt) shadowOf((AdapterView<?>) f.getView().findViewById(R.id.findex_listview)).performItemClick(3);
        return next(BanjiKjAc.class);
    }

    /** Picks the class at this row in the class list the send screen opens for a result. */
    private static void chooseClass(Activity send, int row) {
        // The name button starts the class chooser for a result. The chooser is rebuilt from the
        // captured intent, and its result code and intent are handed back, so the send screen
        // receives the pick as if the chooser had returned.
        click(send, R.id.sent_btn_name);
        Intent toClass = forResult(send, i -> true);
        WActGrageAndClass classes = Robolectric.buildActivity(WActGrageAndClass.class, toClass).setup().get();
        ListView list = classes.findViewById(R.id.gmsg_listview);
        // The chooser lists two classes, so only rows 0 and 1 are valid for row.
        waitFor("classes", () -> list.getAdapter().getCount() == 2);
        shadowOf(list).performItemClick(row);
        shadowOf(send).receiveResult(toClass, shadowOf(classes).getResultCode(), shadowOf(classes).getResultIntent());
    }

    /** Shows a fragment bare and gives its list. */
    private static ListView show(Fragment f) {
        return host(f).findViewById(R.id.gmsg_listview);
    }

    /** A gallery content URI for the picture, answering the path query as a gallery does. */
    private static Uri gallery(File f) {
        // The shadow content resolver below answers queries for this exact URI.
        Uri uri = Uri.parse("content://gallery.test/images/" + f.getName());
        RoboCursor c = new RoboCursor();
        // The cursor has a single MediaStore DATA column and one row holding the file path, which
        // is what a path query on the URI gets back.
        c.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        c.setResults(new Object[][] {{f.getPath()}});
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(uri, c);
        return uri;
    }

    private static View row(ListView list, int i) {
        // Builds a fresh, detached view for row i with no recycled view, so each call reflects the
        // adapter's current data. A view kept from an earlier call does not update.
        return list.getAdapter().getView(i, null, list);
    }

    private static HorizontalListView strip(ListView albums) {
        // The photo strip of the first album row. Because it comes from a newly built row, it
        // carries the adapter set when that row was built.
        return row(albums, 0).findViewById(R.id.gmsg_item_imglay);
    }

    private static void confirm() {
        // Accepts the newest alert dialog, so it must directly follow the click that opened the
        // dialog to be confirmed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static JsonObject zone(String content) {
        // Returns the first zone row whose content equals the text exactly. It fails when no row
        // matches.
        return server.state.where("zone", z -> z.get("content").getAsString().equals(content)).get(0);
    }
}
