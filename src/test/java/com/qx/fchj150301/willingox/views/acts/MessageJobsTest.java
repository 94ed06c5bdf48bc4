/*
 * Robolectric tests that drive the app's messaging screens end to end: they log in as a parent or
 * a teacher, tap through the message centre, the contacts and the chat screens, and check both the
 * rows the adapters build and the tables kept in server.state. Push delivery is simulated by
 * broadcasting a payload to the app's own receiver (push). The tests then read notifications from
 * PushMsgReceiver.manager and the chat rows stored on the device through DbHelper (chats). Loading
 * and sending are asynchronous, so each check on a list, a table or an icon waits on a condition
 * before reading it.
 */
package com.qx.fchj150301.willingox.views.acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.lzy.imagepicker.ui.ImageGridActivity;
import com.qx.fchj150301.willingox.JobTest;
import com.qx.fchj150301.willingox.PushMsgReceiver;
import com.google.gson.JsonObject;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.chosephoto.scane.ImagePagerActivity;
import com.qx.fchj150301.willingox.easemob.ChatActivity;
import com.qx.fchj150301.willingox.entity.ChatInfoEntity;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.tools.UrlPath;
import com.qx.fchj150301.willingox.tools.tool.db.DbHelper;
import com.qx.fchj150301.willingox.views.ActLogIn;
import com.qx.fchj150301.willingox.views.ActWelcom;
import com.qx.fchj150301.willingox.views.MainAct;
import com.qx.fchj150301.willingox.views.WebAct;
import com.qx.fchj150301.willingox.views.acts.jxt.ActQZ;
import com.qx.fchj150301.willingox.views.acts.jxt.ActRelateMe;
import com.qx.fchj150301.willingox.views.acts.jxt.ActZFXX;
import com.qx.fchj150301.willingox.views.acts.wode.ActNiu;
import com.qx.fchj150301.willingox.views.fgmt.JXTFrag;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class MessageJobsTest extends JobTest {

    /** The message centre opens the system page, the payment list and the circle messages. */
    @Test
    public void centreOpensSystemPaymentAndCircleMessages() {
        // The message centre is opened from the message icon of the 家校通 tab; the customer-service
        // test opens it from the 牛圈 tab instead.
        ActChatInfo3 centre = centre(login(PARENT, 0), R.id.rb_jxt);
        click(centre, R.id.rl_xtxx);
        Intent web = started();
        assertEquals(WebAct.class.getName(), web.getComponent().getClassName());
        // The system page is a WebAct whose url_text is UrlPath.xtxx followed directly by the
        // mobile number the test logged in with.
        assertEquals(UrlPath.xtxx + PARENT, web.getStringExtra("url_text"));

        click(centre, R.id.rl_zfxx);
        ActZFXX pay = next(ActZFXX.class);
        // The payment list fills in asynchronously; reading row 0 before the adapter holds both
        // rows would fail.
        waitFor("payments", () -> pay.pullListView.getAdapter().getCount() == 2);
        // getView with a null convertView makes a fresh row from the adapter's data, independent
        // of what is laid out on screen.
        View row = pay.pullListView.getAdapter().getView(0, null, pay.pullListView);
        // Title, balance label and amount are joined with spaces so that one assertion checks all
        // three fields of the row.
        assertEquals("赠送康乃馨 消费 -2.0", text(row, R.id.tv_title) + " " + text(row, R.id.tv_ye) + " " + text(row, R.id.tv_num));

        click(centre, R.id.rl_qzxx);
        ActRelateMe circle = next(ActRelateMe.class);
        waitFor("circle messages", () -> circle.pullListView.getAdapter().getCount() == 1);
        row = circle.pullListView.getAdapter().getView(0, null, circle.pullListView);
        assertEquals("您有新的评论 老师辛苦了！", text(row, R.id.tv_name) + " " + text(row, R.id.tv_content));
        // performItemClick calls the list's item-click listener for position 0 the way a tap
        // would, which starts the circle detail screen.
        shadowOf((ListView) circle.pullListView).performItemClick(0);
        Intent detail = started();
        assertEquals(ActQZ.class.getName(), detail.getComponent().getClassName());
        assertEquals("详情", detail.getStringExtra("title"));
    }

    /** A customer-service chat joins the conversation list, which reopens it and deletes it on a long press. */
    @Test
    public void customerServiceChatJoinsConversationList() {
        ActChatInfo3 centre = centre(login(PARENT, 0), R.id.rb_nq);
        click(centre, R.id.rl_kfxx);
        ChatActivity kf = next(ChatActivity.class);
        assertEquals("示例客服", text(kf, R.id.tv_title));
        ListView rows = kf.findViewById(R.id.lv_chat);
        // Sending with the field still empty must add no row; the count of 0 checks that empty
        // input is ignored.
        click(kf, R.id.bt_send);
        assertEquals(0, rows.getAdapter().getCount());
        type(kf, R.id.et_msg, "请问怎么缴费？");
        click(kf, R.id.bt_send);
        // The sender's own line is prefixed with the account's name here. After the screen is
        // reopened from the list, the same line reads "我:".
        assertEquals("张小明: 请问怎么缴费？", rows.getAdapter().getItem(0));

        // A fresh centre is built so that its conversation list is created after the chat above
        // exists.
        centre = Robolectric.buildActivity(ActChatInfo3.class).setup().get();
        // The conversation list is not looked up by id; it is the first child of chatContainer.
        ListView list = (ListView) ((ViewGroup) centre.findViewById(R.id.chatContainer)).getChildAt(0);
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        ChatActivity again = next(ChatActivity.class);
        assertEquals("示例客服", text(again, R.id.tv_title));
        assertEquals("我: 请问怎么缴费？", ((ListView) again.findViewById(R.id.lv_chat)).getAdapter().getItem(0));
        // The long-click listener is called directly with a null view and position 0; deleting
        // should toast and leave the list empty.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals("删除成功", toast());
        assertEquals(0, list.getAdapter().getCount());
    }

    /**
     * The teacher sees the history and sends a text with a face; the parent's app pulls the
     * push on return to the home tab, stores the chat and shows the message in the chat with the teacher.
     */
    @Test
    public void chatSendsTextWithFaceThatTheParentReceives() {
        // Group 0 of the teacher's contacts holds the parent, so this chat goes to the parent; its
        // history starts with one seeded message.
        ActChat chat = chatFromContacts(login(TEACHER, 0), 0);
        ListView list = chat.findViewById(R.id.pullListView);
        waitFor("history", () -> list.getAdapter().getCount() == 1);
        EditText field = chat.findViewById(R.id.edt_msgsend_text);
        field.requestFocus();
        click(chat, R.id.iv_emjo);
        // The first face of the face grid is inserted as the text [微笑], so the sent content is
        // that token followed by the typed 好的.
        shadowOf((GridView) chat.findViewById(R.id.face_pager).findViewById(R.id.gridview)).performItemClick(0);
        field.append("好的");
        click(chat, R.id.bt_send);
        // Two rows in the server's chats table mean the seeded message plus the one just sent.
        waitFor("sent", () -> server.state.t("chats").size() == 2);
        assertEquals("[微笑]好的", server.state.t("chats").get(1).get("content").getAsString());
        View mine = list.getAdapter().getView(1, null, list);
        // Messages the user sent are shown in the right-hand layout of the row; the received copy
        // is checked in the left one below.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ll_chat_right).getVisibility());
        assertEquals("[微笑]好的", text(mine, R.id.tex_msgitem_text_right));

        // The second login is the parent on the same device, so the push, the local chat table and
        // the home icon are all seen from the receiving side.
        MainAct main = login(PARENT, 0);
        ImageView icon = tab(main, R.id.rb_jxt).getView().findViewById(R.id.iv_add);
        // chats(200) reads the rows stored for user id 200, which is the parent's id in these
        // tests; one row with an unread count of 1 is expected.
        waitFor("pulled chat", () -> chats(200).size() == 1);
        assertEquals("[微笑]好的", chats(200).get(0).getContent());
        assertEquals(1, chats(200).get(0).getNum());
        // The home tab's message icon switches to the chat_info_new drawable once an unread chat
        // is stored.
        waitFor("new-message icon", () -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.chat_info_new);
        ActChat reply = chatFromContacts(main, 0);
        ListView got = reply.findViewById(R.id.pullListView);
        waitFor("both messages", () -> got.getAdapter().getCount() == 2);
        assertEquals("[微笑]好的", text(got.getAdapter().getView(1, null, got), R.id.tex_msgitem_text_left));
    }

    /** A message that failed keeps its resend button while a later one is sent. */
    @Test
    public void failedChatMessageKeepsResendWhileNextIsSent() {
        ActChat chat = chatFromContacts(login(TEACHER, 0), 0);
        ListView list = chat.findViewById(R.id.pullListView);
        waitFor("history", () -> list.getAdapter().getCount() == 1);
        // Removing the parent (user 200) from the users table makes the next send fail on the
        // server side.
        JsonObject parent = server.state.user(200);
        server.state.t("users").remove(parent);
        EditText field = chat.findViewById(R.id.edt_msgsend_text);
        field.append("一");
        click(chat, R.id.bt_send);
        // A failed message shows its resend button on its own row, which is row 1 after the seeded
        // history.
        waitFor("failed", () -> list.getAdapter().getView(1, null, list).findViewById(R.id.btn_msgitem_resend_right).getVisibility() == View.VISIBLE);
        // The parent is put back so that the second message can succeed.
        server.state.t("users").add(parent);
        field.append("二");
        click(chat, R.id.bt_send);
        // Row 2's progress indicator disappearing marks the end of the second send.
        waitFor("sent", () -> list.getAdapter().getView(2, null, list).findViewById(R.id.progress_right).getVisibility() == View.GONE);
        // The earlier failure is not cleared by a later success: row 1 still offers resend.
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.btn_msgitem_resend_right).getVisibility());
    }

    /**
     * A picture from the picker and a recorded voice are uploaded and sent; the picture opens
     * full screen and the voice plays. A record without sound gives the code's message.
     */
    @Test
    public void chatSendsPictureAndVoice() throws Exception {
        ActChat chat = chatFromContacts(login(TEACHER, 0), 0);
        ListView list = chat.findViewById(R.id.pullListView);
        waitFor("history", () -> list.getAdapter().getCount() == 1);
        // A 60×40 PNG is written to the public pictures folder so the image picker has exactly one
        // picture to show.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
                new FileOutputStream(new File(dir, "class.png")));
        click(chat, R.id.iv_more);
        // Item 0 of the "more" grid starts the image picker for a result, which is fetched on the
        // next line.
        shadowOf((GridView) chat.findViewById(R.id.more_pager).findViewById(R.id.gridview)).performItemClick(0);
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        // The picker is built from the same intent the chat started, so its result can be handed
        // back to the chat.
        ImageGridActivity picker = Robolectric.buildActivity(ImageGridActivity.class, pick.intent).setup().get();
        // The picker's views are reached by position: child 1 of its root is the picture grid and
        // child 0 is tapped to confirm the choice.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf((GridView) root.getChildAt(1)).performItemClick(0);
        root.getChildAt(0).performClick();
        // The chat receives the picker's result code and intent as if the picker had finished,
        // which starts the upload and send.
        shadowOf(chat).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor("picture sent", () -> server.state.t("chats").size() == 2);
        String picture = server.state.t("chats").get(1).get("content").getAsString();
        while (started() != null) ;
        Intent[] full = new Intent[1];
        // The tap is repeated inside the wait because the row may not yet show the uploaded
        // picture; the one-element array carries the intent out of the lambda.
        waitFor("picture viewer", () -> {
            list.getAdapter().getView(1, null, list).findViewById(R.id.img_msgitem_image_right).performClick();
            return (full[0] = started()) != null;
        });
        assertEquals(ImagePagerActivity.class.getName(), full[0].getComponent().getClassName());
        // The full-screen viewer gets a list of urls whose first entry is the content stored on
        // the server for the picture message.
        assertEquals(picture, full[0].getStringArrayListExtra("urls").get(0));

        // This control switches the input area from text to voice, which shows the hold-to-record
        // view.
        click(chat, R.id.iv_chose_textorvoice);
        View record = chat.findViewById(R.id.tex_send_voice);
        File voice = new File(UrlPath.voicePath + "chat.mp3");
        press(record, MotionEvent.ACTION_DOWN);
        // Releasing with no file at UrlPath.voicePath + "chat.mp3" produces the storage-permission
        // toast checked next.
        press(record, MotionEvent.ACTION_UP);
        assertEquals("文件存储问题，请检查权限是否正常开启", toast());
        press(record, MotionEvent.ACTION_DOWN);
        // Four bytes written while the button is held stand for the finished recording, so the
        // release that follows uploads and sends it.
        Files.write(voice.toPath(), new byte[]{1, 2, 3, 4});
        press(record, MotionEvent.ACTION_UP);
        waitFor("voice sent", () -> server.state.t("chats").size() == 3);
        // The voice message is the third chat row and is stored with messagetype 2.
        assertEquals(2, server.state.t("chats").get(2).get("messagetype").getAsInt());
        String url = server.state.t("chats").get(2).get("content").getAsString();
        // Before playing, the voice is fetched to voicePath named by the url's hashCode plus
        // ".mp3"; the check at the end expects this file to hold the 4 uploaded bytes.
        String local = UrlPath.voicePath + url.hashCode() + ".mp3";
        // ShadowMediaPlayer needs media info registered for a data source before it will prepare
        // it; a 3000 ms duration leads to the "3'" label.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(3000, 0));
        View bubble = list.getAdapter().getView(2, null, list).findViewById(R.id.mplaybubble_right);
        bubble.findViewById(R.id.layout_bubble_main).performClick();
        waitFor("played", () -> text(bubble, R.id.text_bubble_time).equals("3'"));
        assertEquals(4, new File(local).length());
    }

    /** The device's client id is bound at start; a chat push is stored, notified, and opens the chat. */
    @Test
    public void chatPushIsNotifiedAndOpensTheChat() {
        login(PARENT, 0);
        // Each test waits until the client id saved on the device equals the one the server holds
        // for the account, so that the push goes to this device.
        waitFor("bound", () -> SharePre.getString(SharePre.clientid, "").equals(clientId(PARENT)));
        // msgtype 14 is a chat push; title carries the message id 1901, and the notification text
        // is that message's content as the server holds it.
        push("{\"msgtype\":14,\"toid\":100,\"title\":1901,\"totype\":1,\"sendid\":100,\"sendname\":\"李明\"}");
        waitFor("notified", () -> PushMsgReceiver.manager != null && shadowOf(PushMsgReceiver.manager).size() == 1);
        // The chat notification is posted with the sender's id, 100, as its notification id.
        Notification n = shadowOf(PushMsgReceiver.manager).getNotification(100);
        // A notification's channel has to exist for it to be shown on newer Android versions; this
        // checks that the receiver created it.
        assertNotNull(PushMsgReceiver.manager.getNotificationChannel(n.getChannelId()));
        assertEquals("李明", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("您好，明天家长会请准时参加。", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, chats(200).get(0).getNum());
        // The intent saved in the notification's PendingIntent is used to build the chat exactly
        // as a tap would open it.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        ActChat chat = Robolectric.buildActivity(ActChat.class, open).setup().get();
        assertEquals("李明", text(chat, R.id.tv_title));
        ListView list = chat.findViewById(R.id.pullListView);
        waitFor("history", () -> list.getAdapter().getCount() == 1);
        // Opening the chat resets the stored unread count for that conversation to 0.
        assertEquals(0, chats(200).get(0).getNum());
    }

    /** Chat pushes from two senders give each conversation its own unread count. */
    @Test
    public void chatPushesFromTwoSendersCountPerConversation() {
        // A second message, id 1902 from user 300, is seeded so the second push has content to
        // fetch.
        server.state.t("chats").add(json("{msgid:1902,sendid:300,toid:200,messagetype:0,content:'收到',stime:'2024-05-01 10:00:00'}"));
        login(PARENT, 0);
        waitFor("bound", () -> SharePre.getString(SharePre.clientid, "").equals(clientId(PARENT)));
        push("{\"msgtype\":14,\"toid\":100,\"title\":1901,\"totype\":1,\"sendid\":100,\"sendname\":\"李明\"}");
        waitFor("notified", () -> PushMsgReceiver.manager != null && shadowOf(PushMsgReceiver.manager).size() == 1);
        push("{\"msgtype\":14,\"toid\":300,\"title\":1902,\"totype\":1,\"sendid\":300,\"sendname\":\"王小红\"}");
        // Different senders get different notification ids, so the manager holds two notifications
        // rather than one replaced.
        waitFor("notified twice", () -> shadowOf(PushMsgReceiver.manager).size() == 2);
        assertEquals(2, chats(200).size());
        assertEquals(1, chats(200).get(0).getNum());
        assertEquals(1, chats(200).get(1).getNum());
    }

    /** A chat push for the phone's other identity opens the chat only after switching to that identity. */
    @Test
    public void chatPushForTheOtherIdentityOffersTheSwitch() {
        // The second login argument is 1 here, so the app is using the phone's other identity when
        // the chat for user 200 arrives.
        login(PARENT, 1);
        SharePre.getEditor().putBoolean("ruziniu_isfirst", false).commit(); // the guide pages were seen before
        push("{\"msgtype\":14,\"toid\":100,\"title\":1901,\"totype\":1,\"sendid\":100,\"sendname\":\"李明\"}");
        waitFor("notified", () -> PushMsgReceiver.manager != null && shadowOf(PushMsgReceiver.manager).size() == 1);
        assertEquals(1, chats(200).get(0).getNum());
        // Opening the chat from notification 100 under the wrong identity shows a dialog asking to
        // switch instead of the chat.
        Robolectric.buildActivity(ActChat.class, opens(100)).setup();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<>();
        dialog.findViewsWithText(found, "您查看的信息与当前身份不一致，是否切换身份", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        // findViewsWithText appends to the same list, so the last entry is the 切换 match, found
        // after the message view added above.
        dialog.findViewsWithText(found, "切换", View.FIND_VIEWS_WITH_TEXT);
        found.get(found.size() - 1).performClick();
        // Switching stores user id 200 before the app restarts through ActWelcom and then opens
        // the chat.
        assertEquals(200, SharePre.getLong("userid", 0));
        waitForNext(ActWelcom.class);
        ListView list = waitForNext(ActChat.class).findViewById(R.id.pullListView);
        waitFor("history", () -> list.getAdapter().getCount() == 1);
    }

    /**
     * Gift, follow, payment and system pushes notify and open their screens and count in the
     * message centre; a notice for the other identity says so.
     */
    @Test
    public void pushTypesNotifyAndOpenTheirScreens() {
        login(PARENT, 0);
        // Each type pairs with the screen at the same index; each notification's id equals its
        // msgtype, which is what opens(types[i]) relies on.
        int[] types = {20, 21, 22, 100};
        Class<?>[] screens = {ActMyGift.class, ActNiu.class, ActZFXX.class, WebAct.class};
        for (int i = 0; i < types.length; i++) {
            push("{\"msgtype\":" + types[i] + ",\"toid\":200,\"title\":\"x\",\"totype\":1}");
            assertEquals(screens[i].getName(), opens(types[i]).getComponent().getClassName());
        }
        assertEquals(UrlPath.xtxx + PARENT, opens(100).getStringExtra("url_text"));
        // toid 201 is not the logged-in parent's id 200, so this notice is for the other identity.
        // It is posted with id 99 and its text is prefixed with that fact.
        push("{\"msgtype\":1,\"toid\":201,\"title\":\"明天放假\",\"totype\":1}");
        assertEquals("您有不同的身份收到了明天放假", shadowOf(PushMsgReceiver.manager).getNotification(99).extras.getString(Notification.EXTRA_TEXT));

        ActChatInfo3 centre = Robolectric.buildActivity(ActChatInfo3.class).setup().get();
        // later(100) gives the centre time to load its counts before the badges are read.
        later(100);
        assertEquals("1", text(centre, R.id.tv_red1));
        assertEquals("1", text(centre, R.id.tv_red2));
        // No push in this test counts toward the third badge, so it stays hidden.
        assertEquals(View.GONE, centre.findViewById(R.id.tv_red3).getVisibility());
    }

    /** A forced-logout push logs out at the server and returns to login with the code's message. */
    @Test
    public void forcedLogoutPushEndsTheSession() {
        login(PARENT, 0);
        // the seed holds an earlier client id: wait until the server holds this phone's
        waitFor("bound", () -> SharePre.getString(SharePre.clientid, "").equals(clientId(PARENT)));
        // msgtype 12 is the forced-logout push; its title is empty because only the type matters.
        push("{\"msgtype\":12,\"toid\":200,\"title\":\"\",\"totype\":1}");
        waitForToast("您的密码已被更改，请重新登录");
        waitForNext(ActLogIn.class);
        // A logout stores -1 as the user id, and the server's client id for the account is
        // cleared.
        assertEquals(-1, SharePre.getLong("userid", 0));
        assertEquals("", clientId(PARENT));
    }

    /** Taps the message icon of this home tab. */
    private static ActChatInfo3 centre(MainAct main, int tab) {
        // tab is the id of the home radio button, not an index; the icon of that tab's fragment
        // opens the centre.
        tab(main, tab).getView().findViewById(R.id.iv_add).performClick();
        return waitForNext(ActChatInfo3.class);
    }

    private static Fragment tab(MainAct main, int tab) {
        // Fragments of the home screen are tagged with the checked radio button's id as a string,
        // so the lookup below uses the same value.
        main.rgFucation.check(tab);
        // Checking the button adds the fragment asynchronously; without the wait findFragmentByTag
        // could return null.
        waitFor("tab", () -> main.getSupportFragmentManager().findFragmentByTag(String.valueOf(tab)) != null);
        return main.getSupportFragmentManager().findFragmentByTag(String.valueOf(tab));
    }

    /** Opens the contacts tile and taps the message button of the first contact of this group. */
    private static ActChat chatFromContacts(MainAct main, int group) {
        GridView tiles = ((JXTFrag) tab(main, R.id.rb_jxt)).fragJXT.getView().findViewById(R.id.gv_fucation);
        // Every tile whose adapter item id is 3 is clicked; the contacts screen is expected to
        // open from it.
        for (int i = 0; i < tiles.getAdapter().getCount(); i++)
            if (tiles.getAdapter().getItemId(i) == 3) shadowOf(tiles).performItemClick(i);
        ActTXL txl = waitForNext(ActTXL.class);
        ExpandableListView groups = txl.findViewById(R.id.pullExpandListView);
        // The wait needs more groups than the index asked for, so that getChildView(group, 0, …)
        // below has a group to read.
        waitFor("contacts", () -> groups.getExpandableListAdapter().getGroupCount() > group);
        ExpandableListAdapter a = groups.getExpandableListAdapter();
        // A fresh child view is built for the first contact of the group, and its message button
        // is tapped to start the chat.
        a.getChildView(group, 0, false, null, groups).findViewById(R.id.iv_duanxin).performClick();
        return waitForNext(ActChat.class);
    }

    /** What the push service hands to the app's receiver for a payload. */
    private static void push(String payload) {
        // The broadcast is limited to the app's package and carries the action code 10001 with the
        // payload as bytes, which is what the app's receiver reads.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.igexin.sdk.action.PUSH")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("action", 10001).putExtra("payload", payload.getBytes()));
        // The receiver handles the push asynchronously; later(10) lets the posted work run before
        // the caller checks notifications.
        later(10);
    }

    /** The screen the notification with this id opens. */
    private static Intent opens(int id) {
        // The id is a notification id, not a message id; the saved intent is the screen the
        // notification would open when tapped.
        return shadowOf(shadowOf(PushMsgReceiver.manager).getNotification(id).contentIntent).getSavedIntent();
    }

    private static List<ChatInfoEntity> chats(long userid) {
        // Rows are selected by the userid column, so each identity sees only its own
        // conversations.
        return DbHelper.getInstance(RuntimeEnvironment.getApplication()).query(ChatInfoEntity.class, "userid=?",
                new String[]{String.valueOf(userid)});
    }

    /** The push client id the backend stand-in holds for this account. */
    private static String clientId(String mobile) {
        return account(mobile).get("clientid").getAsString();
    }

    private static Intent started() {
        // Each call takes the next started activity off the application's queue, so two calls
        // never return the same intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void press(View v, int action) {
        // A touch event with zero times and coordinates is enough for the record button, which
        // only reacts to the action.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }
}
