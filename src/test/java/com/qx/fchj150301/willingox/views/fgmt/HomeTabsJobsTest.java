/*
 * Robolectric tests for MainAct's home, home-school, community and resource tabs, the video
 * players, and the JavaScript bridges of the web screens, checked against seeded server.state
 * records and the intents each action starts. Most tests log in, pick a tab with tab(), which
 * clicks the radio button and fetches the fragment stored under that button's id as its tag, and
 * then click rows, tiles or dialog buttons. tiles and tile click grid items and turn each started
 * intent into "SimpleClassName title", consuming those intents as they go. tap, dialogTap and
 * payPassword idle the main looper after clicking, so posted work runs before the next assertion.
 * The find, dialogShows and dialogTap helpers all search the latest dialog's or popup's view tree
 * by exact text.
 */
package com.qx.fchj150301.willingox.views.fgmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.aspsine.irecyclerview.IRecyclerView;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.qx.fchj150301.willingox.JobTest;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.easemob.ChatActivity;
import com.qx.fchj150301.willingox.entity.FirstEntity;
import com.qx.fchj150301.willingox.tools.pay.PasswordView;
import com.qx.fchj150301.willingox.views.ActSmss;
import com.qx.fchj150301.willingox.views.MainAct;
import com.qx.fchj150301.willingox.views.WebAct;
import com.qx.fchj150301.willingox.views.acts.ActGift;
import com.qx.fchj150301.willingox.views.acts.ShiPinPlayActivity;
import com.qx.fchj150301.willingox.views.acts.ShiPinPlaySpaceActivity;
import com.qx.fchj150301.willingox.views.acts.jxt.ActNiuShi;
import com.qx.fchj150301.willingox.views.acts.wode.ActCountsRead;
import com.qx.fchj150301.willingox.views.acts.wode.ActPay;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class HomeTabsJobsTest extends JobTest {

    /** Kinds, the first kind's banner and news in pages of 10; a row opens its page. */
    @Test
    public void homeTabShowsKindsBannerAndPagedNews() {
        // Adds ten news items of type '2', ids 50 to 59; with the item already on the server the
        // first kind holds eleven, one more than a page of ten.
        for (int i = 0; i < 10; i++) {
            server.state.t("news").add(json("{newsid:" + (50 + i) + ",type:'2',ecid:0,adv:0,title:'n" + i
                    + "',content:'',srcName:'',ctime:'2024-01-01 08:00:00',readCount:0,photo:'',imageurl:'',fileCode:''}"));
        }
        MainAct main = login(PARENT2, 0);
        FirstFrag home = tab(main, R.id.rb_home);
        ViewGroup kinds = home.getView().findViewById(R.id.titlebarContainer);
        ListView list = home.getView().findViewById(R.id.listViewPlus);
        // The first page shows exactly 10 rows, and the banner list holds one item.
        waitFor("news", () -> rows(list) == 10 && home.firstList.size() == 1);
        assertEquals(6, kinds.getChildCount());
        assertEquals("资讯", ((TextView) kinds.getChildAt(0)).getText().toString());
        assertEquals("家校共育讲座报名", home.firstList.get(0).getTitle());

        ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0).performClick();
        waitFor("page 2", () -> rows(list) == 11);
        // Headers come first in the list, so the header count plus 10 is the eleventh row, the
        // news item with id 1.
        shadowOf(list).performItemClick(list.getHeaderViewsCount() + 10);
        WebAct web = next(WebAct.class);
        assertEquals("资讯", text(web, R.id.tv_title));
        assertTrue(page(web), page(web).endsWith("/cms/headline.jsp?newsid=1&preview=1"));

        // a kind without news shows the empty image and no banner
        kinds.getChildAt(2).performClick();
        waitFor("empty kind", () -> rows(list) == 0 && home.firstList.isEmpty()
                && home.getView().findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
    }

    /** The teacher's tiles open their screens; school news, activities and resources show. */
    @Test
    public void teacherTilesAndHomeSchoolPages() {
        MainAct main = login(TEACHER, 0);
        JXTFrag jxt = tab(main, R.id.rb_jxt);
        View page = jxt.fragJXT.getView();
        // Each entry is the started screen's simple class name and its title extra; "null" means
        // none of the three title extras was set.
        assertEquals(Arrays.asList("ActFTZ 发通知", "ActFTZ 发作业", "ActQZ 班级圈", "ActKQ 考勤", "ActFTZ 发评语", "ActCZLC 成绩",
                "ActTXL 通讯录", "ActTeacherTWList null", "ActCZLC 成长历程", "ActQJ 请假记录", "WebAct 问卷调查", "ActOA 教师OA"),
                tiles(page.findViewById(R.id.gv_fucation)));

        ListView news = page.findViewById(R.id.lv_chat);
        // Two school news items load into this list.
        waitFor("school news", () -> news.getAdapter().getCount() == 2);
        shadowOf(news).performItemClick(0);
        WebAct web = next(WebAct.class);
        assertEquals("校园动态", text(web, R.id.tv_title));
        assertTrue(page(web), page(web).endsWith("headline.jsp?newsid=9&preview=1"));

        // rb_right switches the home-school tab to the activity-news fragment hdFrag.
        tap(jxt.getView().findViewById(R.id.rb_right));
        ListView acts = jxt.hdFrag.getView().findViewById(R.id.listView);
        waitFor("activity news", () -> rows(acts) == 1);
        // The adapter item at the header count is the first activity-news row.
        assertEquals("周末亲子活动回顾", ((FirstEntity.ListBean) acts.getAdapter().getItem(acts.getHeaderViewsCount())).getTitle());
        tap(jxt.getView().findViewById(R.id.rb_resource));
        // The resource button hides both sibling fragments before the resource fragment shows.
        assertTrue(jxt.fragJXT.isHidden() && jxt.hdFrag.isHidden());
        ResourceFrag res = child(jxt, ResourceFrag.class);
        assertTrue(res.isVisible());
        // The resource page URL carries the teacher's user id 100.
        assertTrue(loaded(res.getView()), loaded(res.getView()).endsWith("/mall/mall_index.html#/Resources?userid=100"));
    }

    /** The parent's tiles open the parent's screens; a public identity is told the school has no such function. */
    @Test
    public void parentTilesAndPublicIdentity() {
        MainAct main = login(PARENT2, 0);
        JXTFrag jxt = tab(main, R.id.rb_jxt);
        assertEquals(Arrays.asList("ActKQ 考勤", "ActCZLCDatils 通知", "ActCZLCDatils 王小红的作业", "ActQZ 班级圈",
                "ActStuPY 王小红的评语", "ActKCBs 课程表", "ActCZLC 成绩", "ActCZLC 成长历程", "ActTXL 通讯录",
                "ActFQJ 学生请假申请", "WebAct 问卷调查", "ActStuTWList null"), tiles(jxt.fragJXT.getView().findViewById(R.id.gv_fucation)));

        // Adds an account and a user of type 3 with ecid 0 and classid 0, which this test treats
        // as a public identity.
        server.state.t("accounts").add(json("{mobile:'13800000009',pwd:'" + PWD + "',paypwd:'',errcount:5,clientid:''}"));
        server.state.t("users").add(json("{userid:900,mobile:'13800000009',usertype:3,realname:'访客',sex:0,photo:'',ecid:0,classid:0,integral_level:1,members:0}"));
        main = login("13800000009", 0);
        jxt = tab(main, R.id.rb_jxt);
        // Clicking the first tile of the public identity shows the no-function dialog.
        shadowOf((GridView) jxt.fragJXT.getView().findViewById(R.id.gv_fucation)).performItemClick(0);
        assertTrue(dialogShows("您所在的学校没有开放此功能"));
        // No screen was started, so the dialog replaces the tile's normal action.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A 牛圈 post is liked, replied to, opened as its share page and deleted by its author only. */
    @Test
    public void communityPostLikeReplyShareDelete() {
        // Inserts post 1790 by user 100 at index 0 of the zone table, so the list holds both it
        // and post 1702.
        server.state.t("zone").add(0, json("{logid:1790,type:2,sendid:100,classids:[],title:'',content:'春游照片',stime:'2024-01-01 08:00:00',"
                + "fileCode:'',state:1,likes:[],replies:[]}"));
        MainAct main = login(PARENT, 0);
        NQFrag nq = tab(main, R.id.rb_nq);
        View v = nq.getView();
        ListView list = v.findViewById(R.id.listViewPlus);
        waitFor("posts", () -> nq.adapter.getCount() == 2);
        // Row 0 is post 1702, owned by this login, and its server record changes in place as likes
        // and replies arrive.
        JsonObject post = server.state.one("zone", "logid", 1702);

        tap(row(list, 0).findViewById(R.id.cb_zan));
        waitFor("like", () -> post.getAsJsonArray("likes").size() == 1);
        // row() reads the attached row, so the count text is the one actually on screen after the
        // adapter refreshed.
        waitFor("like shown", () -> "共有1人赞".equals(((TextView) row(list, 0).findViewById(R.id.tv_zan_num)).getText().toString()));

        tap(row(list, 0).findViewById(R.id.iv_comment));
        // Sending an empty reply is refused synchronously.
        tap(v.findViewById(R.id.bt_send));
        assertEquals("评论不能发送空数据", toast());
        ((TextView) v.findViewById(R.id.et_content)).setText("风景真好");
        tap(v.findViewById(R.id.bt_send));
        waitFor("reply", () -> nq.adapter.getItem(0).getReplylist().size() == 1);
        assertEquals("风景真好", post.getAsJsonArray("replies").get(0).getAsJsonObject().get("content").getAsString());

        // The header count is added because performItemClick takes a list position, and headers
        // come first.
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        WebAct share = next(WebAct.class);
        assertEquals("预览", text(share, R.id.tv_title));
        assertTrue(page(share), page(share).endsWith("/cms/zone-share.jsp?zoneid=1702&preview=1"));

        // Row 1 is post 1790 by another user, so deleting is refused with a dialog.
        tap(row(list, 1).findViewById(R.id.iv_delete));
        assertTrue(dialogShows("您没有删除的权限"));
        // Row 0 is the user's own post, which asks for confirmation before deleting.
        tap(row(list, 0).findViewById(R.id.iv_delete));
        assertTrue(dialogShows("您确定要删除这条消息吗？"));
        dialogTap("删除");
        waitFor("deleted", () -> nq.adapter.getCount() == 1);
        assertEquals(null, server.state.one("zone", "logid", 1702));
        // Only post 1702 is removed; the other post stays.
        assertNotNull(server.state.one("zone", "logid", 1790));
    }

    /** A pushed leave reply badges the parent's leave tile, which then opens the records and clears. */
    @Test
    public void leaveBadgeOpensRecordsAndClears() {
        // A push record of message type 11 addressed to user 300 gives this login's leave tile its
        // badge.
        server.state.t("push").add(json("{to:300,msgtype:11,toid:300,totype:1,title:'请假已批准'}"));
        MainAct main = login(PARENT2, 0);
        JXTFrag jxt = tab(main, R.id.rb_jxt);
        GridView grid = jxt.fragJXT.getView().findViewById(R.id.gv_fucation);
        // Integer.valueOf(1).equals avoids a NullPointerException while the badge value is still
        // absent.
        waitFor("badge", () -> Integer.valueOf(1).equals(((Map<?, ?>) grid.getAdapter().getItem(9)).get("menunum")));
        assertEquals("请假", ((Map<?, ?>) grid.getAdapter().getItem(9)).get("menuText"));
        assertEquals("ActQJ 王小红", tile(grid, 9));
        // Opening the tile resets the badge to 0.
        assertEquals(0, ((Map<?, ?>) grid.getAdapter().getItem(9)).get("menunum"));
    }

    /** The video list opens a video, which is liked, commented on and whose author is followed. */
    @Test
    public void videoLikeCommentFollow() {
        MainAct main = login(PARENT2, 0);
        NQFrag nq = tab(main, R.id.rb_nq);
        // The video radio button switches the community tab to the video list.
        tap(nq.getView().findViewById(R.id.rb_shipin));
        IRecyclerView grid = nq.getView().findViewById(R.id.iRecyclerView);
        // The first video sits at adapter position 2, after the two positions IRecyclerView keeps
        // before its data.
        waitFor("videos", () -> ShiPinFragment.mData.size() == 1 && grid.findViewHolderForAdapterPosition(2) != null);
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        dialogTap("确定"); // the test device's network is not Wi-Fi
        ShiPinPlayActivity play = next(ShiPinPlayActivity.class);
        View header = ((IRecyclerView) play.findViewById(R.id.recyclerView)).getHeaderContainer();
        assertEquals("手工课精彩瞬间", ((TextView) header.findViewById(R.id.title)).getText().toString());
        JsonObject video = server.state.one("zone", "logid", 1705);

        click(play, R.id.zan);
        waitFor("like", () -> "1个赞".equals(((TextView) header.findViewById(R.id.zanAmount)).getText().toString()));
        // The like is stored under this login's user id 300.
        assertEquals(300, video.getAsJsonArray("likes").get(0).getAsJsonObject().get("userid").getAsLong());
        shadowOf(play).setCurrentFocus(play.findViewById(R.id.editText)); // the user taps into the field
        type(play, R.id.editText, "做得真好");
        click(play, R.id.send);
        waitFor("comment", () -> "1条评论".equals(((TextView) header.findViewById(R.id.commentAmount)).getText().toString()));
        assertEquals("做得真好", video.getAsJsonArray("replies").get(0).getAsJsonObject().get("content").getAsString());

        // Clicking sceneRoot follows the video's author, user 100, and the list item's focused
        // flag turns to 1.
        click(play, R.id.sceneRoot);
        waitFor("follow", () -> ShiPinFragment.mData.get(0).getFocused() == 1);
        // Exactly one follow record links user 300 to user 100.
        assertEquals(1, server.state.where("follows", f -> f.get("userid").getAsLong() == 300 && f.get("friendid").getAsLong() == 100).size());
    }

    /** The mall page, then the partner apps; an app's tap is logged and opens its page. */
    @Test
    public void mallAndPartnerApps() {
        MainAct main = login(PARENT2, 0);
        ZYHDFrag zy = tab(main, R.id.rb_zy);
        // The mall fragment is the child shown when the tab opens.
        SCFrag mall = child(zy, SCFrag.class);
        assertTrue(mall.isVisible());
        assertTrue(loaded(mall.getView()), loaded(mall.getView()).endsWith("/mall/mall_index.jsp?userid=300"));
        ((SCFrag.JsInterface) shadowOf((WebView) mall.getView().findViewById(R.id.pullWebView)).getJavascriptInterface("willingox")).chongzhi();
        assertEquals(ActPay.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // A single back press only shows the press-again toast; it does not finish the app.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次 退出程序", toast());

        // rb_right switches to the partner-apps fragment zyFrag.
        tap(zy.getView().findViewById(R.id.rb_right));
        GridView apps = zy.zyFrag.getView().findViewById(R.id.gv_zy);
        waitFor("apps", () -> apps.getAdapter().getCount() == 1 && ZYFrag.zyList.size() == 1);
        assertEquals("精品资源推荐", ZYFrag.zyList.get(0).getTitle());
        shadowOf(apps).performItemClick(0);
        WebAct web = next(WebAct.class);
        assertEquals("作业帮手", text(web, R.id.tv_title));
        assertTrue(page(web), page(web).endsWith("/coop/app.jsp?appid=1"));
        // Opening the app also logs a record with the user id and app id on the server, which
        // arrives asynchronously.
        waitFor("app log", () -> server.state.where("coopLogs", l -> l.get("userid").getAsLong() == 300 && l.get("appid").getAsLong() == 1).size() == 1);
    }

    /** An activity page from the 活动 tab; enrolment picks a fee and opens the pay page; its bridge reaches its screens. */
    @Test
    public void webPageEnrolsAndBridgeReachesScreens() {
        MainAct main = login(PARENT2, 0);
        JXTFrag jxt = tab(main, R.id.rb_jxt);
        tap(jxt.getView().findViewById(R.id.rb_right));
        ListView acts = jxt.hdFrag.getView().findViewById(R.id.listView);
        // Adapter position 1 holds the banner view whose pager opens the activity page.
        View header = acts.getAdapter().getView(1, null, acts);
        View pager = header.findViewById(R.id.viewPager);
        waitFor("banner", () -> ((androidx.viewpager.widget.ViewPager) pager).getAdapter() != null);
        pager.performClick();
        WebAct web = next(WebAct.class);
        assertEquals("活动详情", text(web, R.id.tv_title));
        assertTrue(page(web), page(web).endsWith("/activity/detail.jsp?actid=1"));
        click(web, R.id.item_hd_baoming);
        // The fee row is found by its displayed text, spacing included, and its enclosing ListView
        // is taken from its parent.
        View fee = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "单人票    ￥30.0");
        ListView fees = (ListView) fee.getParent();
        shadowOf(fees).performItemClick(fees.getPositionForView(fee));
        WebAct pay = next(WebAct.class);
        assertEquals("活动报名", text(pay, R.id.tv_title));
        // The dialog showed 30.0 and the URL carries orderprice=3000, so the pay page gets the
        // price in hundredths.
        assertTrue(page(pay).contains("orderid=1&") && page(pay).endsWith("&usetype=2&orderprice=3000"));

        // The bridge of the first page is used, not that of the pay page opened after it.
        WebAct.JsInterface js = (WebAct.JsInterface) shadowOf((WebView) web.findViewById(R.id.pullWebView)).getJavascriptInterface("willingox");
        assertEquals(300L, js.getcuruserid());
        js.chongzhi();
        next(ActPay.class);
        js.dashang(100, "李明");
        assertEquals("给李明打赏", waitForNext(ActGift.class).getIntent().getStringExtra("title"));
        js.onlinekf("{}");
        assertEquals(ChatActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // viewActivity with a known id loads that activity into the same WebAct and changes its
        // title.
        js.viewActivity(2);
        waitFor("activity 2", () -> page(web).endsWith("detail.jsp?actid=2") && "活动".equals(text(web, R.id.tv_title)));
        // An unknown id, 99, only shows the no-data toast.
        js.viewActivity(99);
        waitForToast("无数据");
        WebView view = web.findViewById(R.id.pullWebView);
        // Navigating to a URL outside the app's server removes the willingox interface, so that
        // page cannot call the bridge.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://elsewhere.example/page");
        assertNull(shadowOf(view).getJavascriptInterface("willingox"));
    }

    /** The user's own videos (ShiPinSpaceFragment, hosted here as NQFrag would): the player offers no like or tip;
     *  an own comment is deleted by long press, another's is not; a long-pressed video is deleted. */
    @Test
    public void ownVideoCommentAndVideoDeletedByLongPress() {
        // Adds reply 1791 from user 200 to video 1705 before the teacher, user 100, logs in, so
        // that reply belongs to someone else.
        JsonObject video = server.state.one("zone", "logid", 1705);
        video.getAsJsonArray("replies").add(json("{replyid:1791,sendid:200,content:'真棒',stime:'2024-01-01 08:00:00'}"));
        MainAct main = login(TEACHER, 0);
        ShiPinSpaceFragment space = ShiPinSpaceFragment.newInstance(null, null);
        // The fragment is attached to MainAct's content view with commitNow, so its view exists
        // right after this line.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, space).commitNow();
        IRecyclerView grid = space.getView().findViewById(R.id.iRecyclerView);
        waitFor("videos", () -> ShiPinSpaceFragment.mDataSpace.size() == 1 && grid.findViewHolderForAdapterPosition(2) != null);
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        dialogTap("确定"); // the test device's network is not Wi-Fi
        ShiPinPlaySpaceActivity play = next(ShiPinPlaySpaceActivity.class);
        IRecyclerView replies = play.findViewById(R.id.recyclerView);
        View header = replies.getHeaderContainer();
        assertEquals("手工课精彩瞬间", ((TextView) header.findViewById(R.id.title)).getText().toString());
        assertTrue(shadowOf((VideoView) header.findViewById(R.id.videoView)).getVideoPath().endsWith("/files/demo.mp4"));
        // In the own-video player the like and tip buttons are hidden.
        assertTrue(play.findViewById(R.id.zan).getVisibility() == View.GONE && play.findViewById(R.id.shang).getVisibility() == View.GONE);

        shadowOf(play).setCurrentFocus(play.findViewById(R.id.editText));
        type(play, R.id.editText, "谢谢");
        click(play, R.id.send);
        // Two comments: the seeded one plus the one just sent.
        waitFor("comment", () -> "2条评论".equals(((TextView) header.findViewById(R.id.commentAmount)).getText().toString()));
        // Scrolling makes position 3 exist; positions 2 and 3 hold the two comments, with the
        // user's new one at 2 and reply 1791 at 3.
        replies.scrollToPosition(3);
        waitFor("rows", () -> replies.findViewHolderForAdapterPosition(3) != null);
        replies.findViewHolderForAdapterPosition(3).itemView.performLongClick();
        // Long-pressing the other user's comment shows no delete prompt.
        assertFalse(dialogShows("是否删除此条评论？"));
        replies.findViewHolderForAdapterPosition(2).itemView.performLongClick();
        dialogTap("确定");
        waitFor("comment deleted", () -> "1条评论".equals(((TextView) header.findViewById(R.id.commentAmount)).getText().toString()));
        // After deleting the own comment, reply 1791 is the only one left.
        assertEquals(1791, video.getAsJsonArray("replies").get(0).getAsJsonObject().get("replyid").getAsLong());
        assertEquals(1, video.getAsJsonArray("replies").size());

        // A long press on the video in the grid asks to delete the whole video.
        grid.findViewHolderForAdapterPosition(2).itemView.performLongClick();
        assertTrue(dialogShows("您确定要删除这条视频吗？"));
        dialogTap("确定");
        waitFor("video deleted", () -> ShiPinSpaceFragment.mDataSpace.isEmpty());
        assertEquals(null, server.state.one("zone", "logid", 1705));
    }

    /** 牛市 (ActNiuShi, started by nothing) shows the user's market page; its bridge opens charging and the pay
     *  password, where a user without one is sent to set it. */
    @Test
    public void niuShiMarketPageAndBridge() {
        login(PARENT2, 0);
        ActNiuShi niu = Robolectric.buildActivity(ActNiuShi.class).setup().get();
        assertEquals("牛市", text(niu, R.id.tv_title));
        WebView web = niu.findViewById(R.id.pullWebView);
        // The market page URL is built from the willingox.baseUrl system property and carries user
        // id 300.
        assertEquals(System.getProperty("willingox.baseUrl") + "/rzn/include/webapp/rznwebapp_index.html#/mall/ShoppingMall?userid=300",
                shadowOf(web).getLastLoadedUrl());
        NiuShiNewScFrag.JsInterface js = (NiuShiNewScFrag.JsInterface) shadowOf(web).getJavascriptInterface("willingox");
        js.chongzhi();
        next(ActPay.class);
        fromPage(() -> js.payPwd(1500));
        // payPwd(1500) shows ￥15.0, so the amount is passed in hundredths.
        payPassword("￥15.0", "123456");
        // This account has no pay password, so entering one leads to the screen for setting it.
        waitForToast("您没有设置支付密码");
        assertEquals("设置支付密码", next(ActSmss.class).getIntent().getStringExtra("title"));
    }

    /** WebFrag (the read-integral rules of ActCountsRead) where its bridge differs from WebAct's: the pay password
     *  pops over the fragment and tells the page, help chat sends the product card first, an unknown activity is told. */
    @Test
    public void webFragBridgeReachesScreens() {
        login(PARENT, 0);
        ActCountsRead read = Robolectric.buildActivity(ActCountsRead.class, new Intent(RuntimeEnvironment.getApplication(), ActCountsRead.class)
                .putExtra("type", 3).putExtra("title", "我的")).setup().get();
        // The web view belongs to the fragment in frameLayout, not to the activity.
        WebView web = read.getSupportFragmentManager().findFragmentById(R.id.frameLayout).getView().findViewById(R.id.pullWebView);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("/rzn/include/mobile/readintegral-memo.html?usertype=0"));
        WebFrag.JsInterface js = (WebFrag.JsInterface) shadowOf(web).getJavascriptInterface("willingox");
        fromPage(() -> js.payPwd(1500));
        payPassword("￥15.0", "123456");
        // After the password is accepted, the fragment calls the page's success function by
        // loading a javascript: URL.
        waitFor("paid", () -> "javascript:payPwdSuccess()".equals(shadowOf(web).getLastLoadedUrl()));

        js.onlinekf("{productName:'绘本',productPrice:'30',productNumber:'P1',orderNumber:'O1',url:'',productImgUrl:''}");
        waitFor("chat", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName() + " 在线客服", chat.getComponent().getClassName() + " " + chat.getStringExtra("title"));
        // The last message in the support001 conversation is the product card, whose text is the
        // product name.
        List<EMMessage> sent = EMClient.getInstance().chatManager().getConversation("support001").getAllMessages();
        assertEquals("绘本", sent.get(sent.size() - 1).getText());
        js.viewActivity(99);
        waitForToast("无数据");
    }

    // ---- helpers

    private static void tap(View v) {
        // Idling runs the click's posted work before the caller continues.
        v.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T tab(MainAct main, int button) {
        click(main, button);
        return (T) main.getSupportFragmentManager().findFragmentByTag(String.valueOf(button));
    }

    /**
     * Returns the first child fragment of the given type, or fails the test if there is none.
     */
    private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Taps each tile and names the screen it started and its title. */
    private static List<String> tiles(GridView grid) {
        // Each tile click consumes its started intent, so this leaves no pending intents behind.
        List<String> opened = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) opened.add(tile(grid, i));
        return opened;
    }

    private static String tile(GridView grid, int i) {
        // Clicks the tile and takes the intent it started; a tile that starts nothing makes in
        // null and this throws.
        shadowOf(grid).performItemClick(i);
        Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The title extra is tried first, then title_text, then name, so "null" appears only when
        // all three are missing.
        String title = in.getStringExtra("title") != null ? in.getStringExtra("title")
                : in.getStringExtra("title_text") != null ? in.getStringExtra("title_text") : in.getStringExtra("name");
        // The regex strips everything up to the last dot, so a class named a.b.ActKQ becomes
        // "ActKQ".
        return in.getComponent().getClassName().replaceAll(".*\\.", "") + " " + title;
    }

    /** The list's own rows, without its header and footer views. */
    private static int rows(ListView list) {
        // The cast holds only when the list wraps its adapter for header or footer views; the
        // wrapped adapter counts only data rows.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** The shown view of the list's own row i. */
    private static View row(ListView list, int i) {
        // Child indexes count only attached views, so the header count is added and the first
        // visible position subtracted to reach data row i.
        View row = list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
        assertNotNull("row " + i + " not shown", row);
        return row;
    }

    private static String page(Activity web) {
        return shadowOf((WebView) web.findViewById(R.id.pullWebView)).getLastLoadedUrl();
    }

    private static String loaded(View fragmentView) {
        return shadowOf((WebView) fragmentView.findViewById(R.id.pullWebView)).getLastLoadedUrl();
    }

    /** Checks the amount the shown PopEnterPassword asks for and taps the password on its keyboard. */
    private static void payPassword(String amount, String pwd) {
        // Takes the most recent popup window, which is expected to be the password pop-up just
        // opened.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertNotNull(amount, find(pop, amount));
        PasswordView view = pop.findViewById(R.id.pwd_view);
        // Keys are found by their digit text on the virtual keyboard and clicked one by one, as a
        // user would type.
        for (char c : pwd.toCharArray()) find(view.getVirtualKeyboardView(), String.valueOf(c)).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static View find(View v, String text) {
        // Exact, whole-text match; buttons count because they extend TextView.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static boolean dialogShows(String text) {
        // Needs a latest dialog to exist; with none, getLatestDialog returns null and this throws
        // instead of returning false.
        return ShadowDialog.getLatestDialog().isShowing() && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text) != null;
    }

    private static void dialogTap(String label) {
        View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        // Fails with the label named when the latest dialog has no such view, instead of a bare
        // NullPointerException.
        assertNotNull("no " + label, v);
        v.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
