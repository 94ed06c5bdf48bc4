/*
 * Robolectric tests for the app's paid features: 微课 sales, event sign-up, follows and gifts, the
 * pay password, coin and integral logs, the payment screen and class fee items. Each test logs in,
 * sometimes edits a table in server.state first, then drives the screens and checks web pay URLs,
 * toasts, dialogs and the rows written to server tables. Prices in pay URLs and server rows are in
 * cents (9.90 yuan becomes orderprice=990). Dialogs and popup windows have no ids the tests can
 * rely on, so views inside them are found by class or shown text through the recursive find
 * helper.
 */
package com.qx.fchj150301.willingox.views.acts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.qx.fchj150301.willingox.JobTest;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.entity.FriendEntity;
import com.qx.fchj150301.willingox.tools.pay.PasswordView;
import com.qx.fchj150301.willingox.views.ActInfoSimple;
import com.qx.fchj150301.willingox.views.ActSmss;
import com.qx.fchj150301.willingox.views.MainAct;
import com.qx.fchj150301.willingox.views.WebAct;
import com.qx.fchj150301.willingox.views.acts.jxt.ActClass;
import com.qx.fchj150301.willingox.views.acts.jxt.ActHuoDong;
import com.qx.fchj150301.willingox.views.acts.pay.ActBeeCloudPay;
import com.qx.fchj150301.willingox.views.acts.wode.ActCount;
import com.qx.fchj150301.willingox.views.acts.wode.ActCounts;
import com.qx.fchj150301.willingox.views.acts.wode.ActCountsRead;
import com.qx.fchj150301.willingox.views.acts.wode.ActMyHd;
import com.qx.fchj150301.willingox.views.acts.wode.ActNiu;
import com.qx.fchj150301.willingox.views.acts.wode.ActPay;
import com.qx.fchj150301.willingox.views.fgmt.JXTFrag;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.beecloud.BCPay;

public class PayJobsTest extends JobTest {

    /** A parent opens a course from the 微课 tile; unpaid, it offers the non-member price page and stays closed. */
    @Test
    public void weikeCourseStaysClosedUntilPaid() {
        MainAct main = login(PARENT, 0);
        // The parent has not bought this course, so the sale shows the original price of 9.90 yuan
        // and a 支付 button.
        View sale = saleOf(openCourse(main));
        assertEquals("原价\n9.90元", text(sale, R.id.price));
        assertEquals("支付", text(sale, R.id.button));
        sale.findViewById(R.id.button).performClick();
        String url = nextWebUrl();
        // The pay page URL carries the user, the order id and orderprice in cents: 9.90 yuan
        // becomes 990.
        assertTrue(url, url.contains("/rzn/include/pay/web_h5_pay.jsp?userid=200&orderid=2301&")
                && url.endsWith("&ordername=微课支付&usetype=8&orderprice=990"));
        // Opening the course again after leaving the pay page still shows 支付, because no payment
        // was recorded.
        assertEquals("支付", text(saleOf(openCourse(main)), R.id.button));
    }

    /** A sale already paid opens the player; a member who has not paid gets the member price. */
    @Test
    public void weikeMemberPriceAndPaidSaleOpensPlayer() {
        MainAct main = login(TEACHER, 0);
        ActWeikeDetail detail = openCourse(main);
        View paid = saleOf(detail);
        assertEquals("标题：古诗词朗读技巧", text(detail, R.id.title));
        assertEquals("观看", text(paid, R.id.button));
        paid.findViewById(R.id.button).performClick();
        WeikePlayActivity play = next(WeikePlayActivity.class);
        assertEquals("微课-古诗词朗读技巧", text(play, R.id.title));
        // A paid sale opens the player, whose url points at the course view for sale 2301.
        assertTrue(play.getIntent().getStringExtra("url").endsWith("/rzn/include/webapp/weike/view.jsp?saleid=2301"));

        // Clearing weikePaid makes the teacher's sale unpaid, so the member price of 5.00 yuan
        // (orderprice=500) is offered.
        server.state.t("weikePaid").clear();
        View unpaid = saleOf(openCourse(main));
        unpaid.findViewById(R.id.button).performClick();
        assertTrue(nextWebUrl().endsWith("&usetype=8&orderprice=500"));
    }

    /** The 微课 sub-tab of 牛圈 lists the first kind's courses; a kind with none shows the empty image. */
    @Test
    public void weikeTabInCircleListsCoursesByKind() {
        MainAct main = login(PARENT, 0);
        click(main, R.id.rb_nq);
        // The 微课 sub-tab sits inside the 牛圈 tab, so 牛圈 is selected first.
        click(main, R.id.rb_weike);
        Spinner kinds = main.findViewById(R.id.spanner);
        waitFor("kinds", () -> kinds.getAdapter() != null);
        assertEquals(2, kinds.getAdapter().getCount());
        ViewGroup container = main.findViewById(R.id.fragmentContainer);
        ListView list = container.findViewById(R.id.listViewPlus);
        // The list counts two entries even when a kind has no courses (the empty kind below still
        // shows 2), so more than 2 means courses have loaded.
        waitFor("courses", () -> list.getAdapter().getCount() > 2);
        // Position 1 is the first course, as in openCourse.
        shadowOf(list).performItemClick(1);
        assertEquals("微课-古诗词朗读技巧", waitForNext(ActWeikeDetail.class).getIntent().getStringExtra("title"));
        kinds.setSelection(1);
        View noData = container.findViewById(R.id.no_data);
        waitFor("empty kind", () -> noData.getVisibility() == View.VISIBLE);
        // After switching to the kind without courses the empty image shows and only the two
        // non-course entries remain.
        assertEquals(2, list.getAdapter().getCount());
    }

    /** The 活动 tile's kind grid leads to the kind's events; sign-up asks for the ticket and opens its pay page. */
    @Test
    public void eventSignUpPaysChosenTicket() {
        MainAct main = login(PARENT, 0);
        // image3 on the 家校通 home page is the 活动 tile.
        jxtHome(main).findViewById(R.id.image3).performClick();
        ActHuoDong hd = waitForNext(ActHuoDong.class);
        GridView kinds = hd.findViewById(R.id.gv_fucation);
        waitFor("kinds", () -> kinds.getAdapter().getCount() == 2);
        shadowOf(kinds).performItemClick(0);
        HuodongDetailActivity detail = waitForNext(HuodongDetailActivity.class);
        assertEquals("亲子活动活动", text(detail, R.id.tv_title));
        ListView events = detail.findViewById(R.id.pullListView);
        waitFor("events", () -> events.getAdapter().getCount() == 1);
        View row = events.getAdapter().getView(0, null, events);
        assertEquals("活动名称：春季亲子运动会", text(row, R.id.item_hd_title));
        assertEquals("费用：50.0", text(row, R.id.tvNum));
        row.findViewById(R.id.item_hd_baoming).performClick();
        // The ticket choice is a ListView inside the latest dialog, found by class because it has
        // no id to look up.
        ListView tickets = (ListView) inDialog(ListView.class);
        assertEquals("单人票    ￥30.0", ((TextView) tickets.getAdapter().getView(1, null, tickets)).getText().toString());
        shadowOf(tickets).performItemClick(1);
        String url = nextWebUrl();
        // Choosing the 30.0 ticket sends orderprice=3000, its price in cents, and creates
        // enrollment 1, whose id is the order id.
        assertTrue(url, url.contains("?userid=200&orderid=1&") && url.endsWith("&ordername=活动报名&usetype=2&orderprice=3000"));
        assertEquals(1, server.state.t("enrollments").size());
    }

    /** My events list what the user signed up for; consulting an ended one gives the code's message. */
    @Test
    public void myEventsListSignUpsAndEndedOneRefusesConsult() {
        login(PARENT, 0);
        // Moving the event's end date into the past makes 咨询 refuse with the ended-event message.
        server.state.one("activities", "actid", 2).addProperty("enddate", "2020-01-31");
        ActMyHd my = Robolectric.buildActivity(ActMyHd.class).setup().get();
        ListView list = my.findViewById(R.id.pullListView);
        waitFor("my events", () -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("活动名称：博物馆研学", text(row, R.id.item_hd_title));
        // The date line joins the begin date and the end date with 至, so the test reads the begin
        // date back from the same table.
        assertEquals("活动时间：" + server.state.one("activities", "actid", 2).get("begindate").getAsString() + "至2020-01-31",
                text(row, R.id.item_hd_date));
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_ishd).getVisibility());
        row.findViewById(R.id.item_hd_zixun).performClick();
        assertEquals("活动已结束，请等待下一次活动", toast());
    }

    /** From the follows list the card shows the user; its menu unfollows and follows again; chat and gift open. */
    @Test
    public void userCardFollowsAndOpensChatAndGift() {
        login(PARENT, 0);
        ActNiu niu = Robolectric.buildActivity(ActNiu.class).setup().get();
        ListView list = niu.findViewById(R.id.pullListView);
        waitFor("follows", () -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("李明(教师)", text(row, R.id.tv_name));
        row.findViewById(R.id.iv_head).performClick();
        ActInfoSimple card = next(ActInfoSimple.class);
        waitFor("card", () -> "LV3".equals(text(card, R.id.tv_lv)));
        assertEquals("阳光实验小学", text(card, R.id.tv_class));
        click(card, R.id.iv_add);
        // The card's add button opens a popup menu. Its first item reads 取消关注 while the user is
        // followed and toggles the follow on each tap.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("取消关注", text(menu, R.id.tv1));
        menu.findViewById(R.id.ll1).performClick();
        waitForToast("取消关注成功");
        // The follows table starts with only this follow, so unfollowing empties it.
        assertTrue(server.state.t("follows").isEmpty());
        menu.findViewById(R.id.ll1).performClick();
        waitForToast("关注成功");
        assertEquals(100, server.state.t("follows").get(0).get("friendid").getAsLong());
        // Following again records a push with msgtype 21, the type that opens the follows screen
        // ActNiu in MessageJobsTest.
        assertEquals(21, server.state.t("push").get(0).get("msgtype").getAsInt());

        click(card, R.id.ll_chat);
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActChat.class.getName(), chat.getComponent().getClassName());
        // Both the chat and the gift screens receive the card's user id, 100.
        assertEquals(100L, chat.getLongExtra("userid", 0));
        click(card, R.id.ll_slw);
        Intent gift = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("送李明礼物", gift.getStringExtra("title"));
        assertEquals(100L, gift.getLongExtra("toid", 0));
    }

    /** An offline followed user cannot be chatted with; a follower is followed back from the fans tab. */
    @Test
    public void followersTabFollowsBack() {
        // A follow from the teacher (100) to user 301 is added; 301 is not online, so tapping it
        // refuses the chat.
        server.state.t("follows").add(json("{userid:100,friendid:301}"));
        login(TEACHER, 0);
        ActNiu niu = Robolectric.buildActivity(ActNiu.class).setup().get();
        ListView list = niu.findViewById(R.id.pullListView);
        waitFor("follows", () -> list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        assertEquals("该用户未在线", toast());
        click(niu, R.id.rb_right);
        waitFor("fans", () -> list.getAdapter().getCount() == 1
                && "张小明".equals(((FriendEntity.ListBean) list.getAdapter().getItem(0)).getUserName()));
        View follow = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_cancel);
        assertEquals("关注", ((TextView) follow).getText().toString());
        follow.performClick();
        waitForToast("已关注");
        // The new follow is the third row: after the seeded one and the one added at the start of
        // the test.
        assertEquals(200, server.state.t("follows").get(2).get("friendid").getAsLong());
    }

    /** A received gift is returned; the pay password is checked before the gift and its coins go out. */
    @Test
    public void giftReturnedAfterPayPassword() {
        login(TEACHER, 0);
        Dialog d = returnRose();
        // tv_add raises the gift count from 1 to 2, so the total shown is 2.0 coins.
        d.findViewById(R.id.tv_add).performClick();
        assertEquals("2.0牛币", ((TextView) d.findViewById(R.id.grid_textview_pay)).getText().toString());
        d.findViewById(R.id.tv_send).performClick();
        payPassword("654321");
        // A wrong password is rejected with the remaining tries in the message, and no gift row is
        // added.
        waitForToast("支付密码错误,还有4次机会");
        assertEquals(1, server.state.t("userGifts").size());
        payPassword("123456");
        waitForToast("赠送成功");
        JsonObject sent = last("userGifts");
        assertEquals(200, sent.get("toid").getAsLong());
        assertEquals(2, sent.get("gcount").getAsInt());
        // The coin log records the payment as -200, which is 2.0 coins in cents.
        assertEquals(-200, last("cash").get("pay_amount_real").getAsInt());
    }

    /** Without a pay password the user is sent to set one; after the last wrong try even the right one is refused. */
    @Test
    public void payPasswordUnsetThenLockedOut() {
        JsonObject account = server.state.t("accounts").get(0);
        // An empty pay password on the first account makes any entry lead to the screen for
        // setting one, ActSmss.
        account.addProperty("paypwd", "");
        login(TEACHER, 0);
        returnRose().findViewById(R.id.tv_send).performClick();
        payPassword("123456");
        waitForToast("您没有设置支付密码");
        assertEquals(ActSmss.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // A pay password is stored again and errcount is set to 1, so one more wrong try is enough
        // to lock the account.
        account.addProperty("paypwd", "e10adc3949ba59abbe56e057f20f883e");
        account.addProperty("errcount", 1);
        payPassword("654321");
        waitForToast("输入错误次数过多，半小时后解锁");
        // Old toasts are cleared so the next wait cannot be satisfied by the lock message already
        // shown.
        ShadowToast.reset();
        payPassword("123456");
        waitForToast("输入错误次数过多，半小时后解锁");
        // Even the right password is refused while locked, so no gift is sent and the table keeps
        // its single seeded row.
        assertEquals(1, server.state.t("userGifts").size());
    }

    /** Received gifts are exchanged for coins; a tip cannot be returned. */
    @Test
    public void receivedGiftsExchangedForCoins() {
        // A tip (give_type 1, amount 500) is added as a second received gift; a tip can be
        // exchanged but cannot be returned.
        server.state.t("userGifts").add(json("{id:1602,toid:100,gift_name:'红包',icon:'',price:500,give_type:1,"
                + "ctime:'2024-05-01 10:00:00',give_userid:200,give_username:'张小明',gcount:1,amount:500,transferred:0}"));
        login(TEACHER, 0);
        ActMyGift my = Robolectric.buildActivity(ActMyGift.class).setup().get();
        GridView grid = my.findViewById(R.id.pullGridView);
        waitFor("gifts", () -> grid.getAdapter().getCount() == 2);
        // 7.0 coins can be exchanged. After the exchange the log gains a row of +700, which is the
        // same 7.0 in cents, and nothing is left to exchange.
        assertEquals("剩余兑换的牛币量为7.0，可立即兑换", text(my, R.id.tv_num));
        // Position 0 is the added tip, so tapping it gives the no-return message instead of
        // opening the gift screen.
        shadowOf(grid).performItemClick(0);
        assertEquals("打赏不能回赠", toast());
        click(my, R.id.tv_change);
        waitForToast("兑换成功");
        assertEquals("暂无可兑换的牛币", text(my, R.id.tv_num));
        assertEquals(700, last("cash").get("pay_amount_real").getAsInt());
    }

    /** Integral and coin logs as the server keeps them; 充值 opens the charge rules. */
    @Test
    public void integralAndCoinLogsAndChargeRules() {
        login(PARENT, 0);
        // The type extra chooses which log ActCount shows: 1 gives the integral log and 0 the coin
        // log.
        ActCount jf = count(ActCount.class, 1);
        waitFor("integral", () -> "15积分".equals(text(jf, R.id.tv_yue)));
        View top = row(jf, 0);
        assertEquals("发布班级圈", text(top, R.id.tv_title));
        assertEquals("+10", text(top, R.id.tv_num));

        ActCount nb = count(ActCount.class, 0);
        waitFor("balance", () -> "98.0牛币".equals(text(nb, R.id.tv_yue)));
        top = row(nb, 0);
        assertEquals("赠送康乃馨 消费 -2.0", text(top, R.id.tv_title) + " " + text(top, R.id.tv_ye) + " " + text(top, R.id.tv_num));
        click(nb, R.id.tv_chongzhi);
        ActPay pay = next(ActPay.class);
        ListView rules = pay.findViewById(R.id.pullListView);
        waitFor("rules", () -> rules.getAdapter().getCount() == 3);
        View rule = rules.getAdapter().getView(1, null, rules);
        // The rule row joins coins, price and button text; the button text spans two lines with
        // the bonus explained on the second.
        assertEquals("55.0牛币 50.0元 立即充值\n(充50元得55牛币)",
                text(rule, R.id.tv_payed) + " " + text(rule, R.id.tv_pay) + " " + text(rule, R.id.tv_payyou));
    }

    /** The presenter screens show level and read integral; the read rules open for the user's role. */
    @Test
    public void presenterScreensShowLevelAndReadIntegral() {
        login(PARENT, 0);
        // ActCounts with type 1 shows the level integral and ActCountsRead with type 3 the read
        // integral; both start with the same extras from count.
        ActCounts level = count(ActCounts.class, 1);
        waitFor("level", () -> "15积分".equals(text(level, R.id.tv_yue)));
        ActCountsRead read = count(ActCountsRead.class, 3);
        waitFor("read", () -> "2积分".equals(text(read, R.id.tv_yue)));
        assertEquals("阅读文章", text(row(read, 0), R.id.tv_title));
        click(read, R.id.tv_guize);
        Intent rules = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("阅读积分规则", rules.getStringExtra(WebAct.TITLE_TEXT));
        // The rules URL ends with 0 for this user.
        assertTrue(rules.getStringExtra(WebAct.URL_TEXT).endsWith("0"));
    }

    /** The payment stand-in answers unpaid, so the order closes unpaid and the coins unlock; a test's own call sets paid. */
    @Test
    public void channelPaymentStaysUnpaidUnlessSet() {
        // PARENT2 is user 300, whose coin account gets a row in the locks table while the payment
        // screen is open.
        login(PARENT2, 0);
        // payTypes 1 offers the list of seven pay ways; payTypes 2, in the next test, shows the
        // coin button.
        ActivityController<ActBeeCloudPay> c = pay("1000", 1);
        ListView ways = c.get().findViewById(R.id.pay_list);
        waitFor("pay ways", () -> ways.getAdapter().getCount() == 7);
        assertNotNull(server.state.one("locks", "userid", 300));
        shadowOf(ways).performItemClick(5);
        waitForToast("未支付");
        // The default of true is used here so that only an explicit false in the result passes.
        assertFalse(shadowOf(c.get()).getResultIntent().getBooleanExtra("isPaySucceed", true));
        // Destroying the screen releases the lock; the wait below checks that the locks table
        // empties.
        c.pause().stop().destroy();
        waitFor("unlocked", () -> server.state.t("locks").isEmpty());

        // setTestResult makes the payment call report success for the rest of this test; the
        // finally block resets it so later tests see the unpaid answer again.
        BCPay.setTestResult("SUCCESS");
        try {
            ActivityController<ActBeeCloudPay> paid = pay("1000", 1);
            waitFor("pay ways", () -> ways(paid).getAdapter().getCount() == 7);
            shadowOf(ways(paid)).performItemClick(5);
            waitFor("closed", () -> paid.get().isFinishing());
            Intent result = shadowOf(paid.get()).getResultIntent();
            assertTrue(result.getBooleanExtra("isPaySucceed", false));
            // A successful channel payment returns payType "2" with the result.
            assertEquals("2", result.getStringExtra("payType"));
        } finally {
            BCPay.setTestResult(null);
        }
    }

    /** Coins pay an order and are deducted; too few coins lead to the charge centre; a locked account is refused. */
    @Test
    public void coinPaymentDeductsBalance() {
        login(PARENT, 0);
        // The price string goes straight into the log: an order of "3000" is recorded as -3000
        // with the order name as its content.
        ActivityController<ActBeeCloudPay> c = pay("3000", 2);
        View coins = c.get().findViewById(R.id.btn_niube);
        waitFor("coins", () -> coins.getVisibility() == View.VISIBLE);
        coins.performClick();
        assertEquals("支付成功!", toast());
        c.pause().stop().destroy();
        waitFor("deducted", () -> server.state.t("locks").isEmpty());
        assertEquals(-3000, last("cash").get("pay_amount_real").getAsInt());
        assertEquals("活动报名", last("cash").get("pay_content").getAsString());

        // 100000 is more than the balance, so a dialog sends the user to the charge screen ActPay.
        ActivityController<ActBeeCloudPay> poor = pay("100000", 2);
        waitFor("too few coins", () -> inDialog("您的账户牛币不足,请到我的->牛币中进行充值后在试!") != null);
        inDialog("确定").performClick();
        assertEquals(ActPay.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The insufficient-funds screen is not destroyed before this third order is opened, which
        // is refused as locked and finishes.
        ActivityController<ActBeeCloudPay> locked = pay("3000", 2);
        waitForToast("您的牛币账户已锁定,请等待解锁!");
        assertTrue(locked.get().isFinishing() && poor.get().isFinishing());
    }

    /** A teacher publishes a fee item to a class (4.20 is 420 cents), sees it listed and deletes it; an item with payments cannot be deleted. */
    @Test
    public void feeItemPublishedListedAndDeleted() {
        login(TEACHER, 0);
        ActXFT xft = Robolectric.buildActivity(ActXFT.class).setup().get();
        waitFor("items", () -> xft.adapter.getCount() == 1);
        click(xft, R.id.iv_add);
        ActXFTEdit edit = next(ActXFTEdit.class);
        // Sending before any recipient is chosen is refused with a toast.
        click(edit, R.id.send_btn_send);
        assertEquals("请选择收缴人员", toast());
        click(edit, R.id.add_btn_name);
        ActClass cls = next(ActClass.class);
        android.widget.ExpandableListView groups = cls.findViewById(R.id.pullExpandListView);
        waitFor("classes", () -> groups.getChildCount() == 2);
        // Checking the first class group selects all of its members as payers.
        groups.getChildAt(0).findViewById(R.id.grouptreeitem_cb).performClick();
        click(cls, R.id.iv_add);
        // answer hands the class screen's result back to the edit screen that started it.
        answer(edit, cls);
        type(edit, R.id.et_title, "校服费");
        // The amount is typed in yuan and stored in cents: 4.20 becomes 420.
        type(edit, R.id.et_amount, "4.20");
        click(edit, R.id.startTime);
        // Each date dialog is accepted with its preset date.
        inDialog("确定").performClick();
        click(edit, R.id.endTime);
        inDialog("确定").performClick();
        click(edit, R.id.send_btn_send);
        waitForToast("发布成功");
        JsonObject item = last("xft");
        assertEquals(420, item.get("amount").getAsInt());
        // The chosen class yields two orders, one per member to pay.
        assertEquals(2, item.getAsJsonArray("orders").size());
        answer(xft, edit);
        waitFor("new item", () -> xft.adapter.getCount() == 2);
        // The new item is listed first, with the amount shown in yuan with two decimals.
        assertEquals("收费金额：4.20元", text(row(xft, 0), R.id.amount));

        // Row 1 is the seeded item, which already has a payment, so deleting it is refused with a
        // dialog.
        row(xft, 1).findViewById(R.id.delete).performClick();
        assertNotNull(inDialog("当前项目已有人支付，不能删除!"));
        row(xft, 0).findViewById(R.id.delete).performClick();
        inDialog("删除").performClick();
        waitFor("deleted", () -> xft.adapter.getCount() == 1);
        // Only the seeded item remains on the server after the new one is deleted.
        assertEquals(1, server.state.t("xft").size());
    }

    /** The item's detail shows who paid; a payment is refunded and the unpaid are reminded. */
    @Test
    public void feeItemDetailRefundsAndReminds() {
        login(TEACHER, 0);
        ActXFT xft = Robolectric.buildActivity(ActXFT.class).setup().get();
        waitFor("items", () -> xft.adapter.getCount() == 1);
        shadowOf(xft.pullListView).performItemClick(0);
        ActXFTDetail detail = next(ActXFTDetail.class);
        // The percentage reads paid members / all members: one of two has paid.
        waitFor("orders", () -> "1人/2人".equals(text(detail, R.id.percentage)));
        ListView list = detail.findViewById(R.id.listView);
        View paid = list.getAdapter().getView(0, null, list);
        assertEquals(" - 刘小刚", text(paid, R.id.name));
        paid.findViewById(R.id.refoundOrNotice).performClick();
        inDialog("确定").performClick();
        // Refunding the one payment leaves 0 of 2 paid.
        waitFor("refunded", () -> "0人/2人".equals(text(detail, R.id.percentage)));
        // buttonRight switches the list to one with three rows, where row 2 holds the one-key
        // reminder.
        click(detail, R.id.buttonRight);
        assertEquals(3, list.getAdapter().getCount());
        list.getAdapter().getView(2, null, list).findViewById(R.id.onekey).performClick();
        inDialog("确定").performClick();
        waitForToast("催收成功");
        // The reminder adds push rows for the unpaid; the title comes from the item's name.
        assertEquals(2, server.state.t("push").size());
        assertEquals("请尽快缴纳春游费用", server.state.t("push").get(0).get("title").getAsString());
    }

    /** A parent sees the item's amount and own pay state, without delete; on its last day it can still be paid. */
    @Test
    public void parentSeesFeeItemPayState() {
        // Setting the end date to today, formatted with the default time zone, tests that the last
        // day still counts as open for payment.
        server.state.t("xft").get(0).addProperty("enddate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        login(PARENT, 0);
        ActXFT xft = Robolectric.buildActivity(ActXFT.class).setup().get();
        waitFor("items", () -> xft.adapter.getCount() == 1);
        View row = row(xft, 0);
        assertEquals("收费金额：80.00元", text(row, R.id.amount));
        assertEquals("缴费状态：未支付", text(row, R.id.state));
        assertEquals(View.VISIBLE, row.findViewById(R.id.payNow).getVisibility());
        // Parents get the pay button but never the delete button, which only the publishing
        // teacher sees.
        assertEquals(View.GONE, row.findViewById(R.id.delete).getVisibility());
    }

    // ---- helpers

    /** The 家校通 tab's home page, as the user opens it from MainAct. */
    private static View jxtHome(MainAct main) {
        click(main, R.id.rb_jxt);
        // The tab's fragment is tagged with the radio button id as a string, as in
        // MessageJobsTest.
        JXTFrag jxt = (JXTFrag) main.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.rb_jxt));
        return jxt.fragJXT.getView();
    }

    /** 微课 tile, then the first course of the list. */
    private static ActWeikeDetail openCourse(MainAct main) {
        // image2 on the 家校通 home page is the 微课 tile.
        jxtHome(main).findViewById(R.id.image2).performClick();
        ActWeiKe weike = waitForNext(ActWeiKe.class);
        ListView list = weike.findViewById(R.id.listViewPlus);
        // As in the circle tab, more than 2 entries means courses have loaded, and position 1 is
        // the first course.
        waitFor("courses", () -> list.getAdapter().getCount() > 2);
        shadowOf(list).performItemClick(1);
        return waitForNext(ActWeikeDetail.class);
    }

    /** From my gifts, 回赠 the giver a rose: the gift dialog it opens. */
    private static Dialog returnRose() {
        ActMyGift my = Robolectric.buildActivity(ActMyGift.class).setup().get();
        GridView grid = my.findViewById(R.id.pullGridView);
        // Only the seeded gift from 张小明 is present, so its tap opens the return screen for that
        // giver.
        waitFor("gifts", () -> grid.getAdapter().getCount() == 1);
        shadowOf(grid).performItemClick(0);
        ActGift gift = next(ActGift.class);
        assertEquals("回赠张小明", text(gift, R.id.tv_title));
        waitFor("kinds", () -> gift.adapter.getCount() == 2);
        // Each gift kind is a row holding its own grid; the first gift of the first kind's grid is
        // tapped to open the amount dialog.
        GridView roses = gift.adapter.getView(0, null, gift.pullListView).findViewById(R.id.customeGridView);
        roses.getAdapter().getView(0, null, roses).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static View saleOf(ActWeikeDetail detail) {
        GridView grid = detail.findViewById(R.id.gridview);
        // getChildAt reads laid-out children, which exist only after the grid has an adapter and
        // has laid out at least one sale.
        waitFor("sales", () -> grid.getAdapter() != null && grid.getChildCount() > 0);
        return grid.getChildAt(0);
    }

    private static String nextWebUrl() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebAct.class.getName(), i.getComponent().getClassName());
        return i.getStringExtra(WebAct.URL_TEXT);
    }

    private static <T extends Activity> T count(Class<T> screen, int type) {
        // Every count screen gets the same title; only the type extra changes what it loads.
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("type", type).putExtra("title", "我的")).setup().get();
    }

    private static ActivityController<ActBeeCloudPay> pay(String price, int payTypes) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActBeeCloudPay.class).putExtra("orderName", "活动报名")
                .putExtra("ordePrice", price).putExtra("payTypes", payTypes).putExtra("itemID", "1");
        return Robolectric.buildActivity(ActBeeCloudPay.class, i).setup();
    }

    private static ListView ways(ActivityController<ActBeeCloudPay> c) {
        // The list is looked up on each call because each controller holds its own activity and
        // views.
        return c.get().findViewById(R.id.pay_list);
    }

    /** Row i of the screen's pull list, as its adapter makes it. */
    private static View row(Activity a, int i) {
        // A fresh row is built from the adapter each time, so it reflects the data after any
        // reload.
        ListView list = a.findViewById(R.id.pullListView);
        return list.getAdapter().getView(i, null, list);
    }

    /** Taps the pay password on the keyboard of the shown PopEnterPassword. */
    private static void payPassword(String pwd) {
        PasswordView view = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pwd_view);
        for (char c : pwd.toCharArray()) {
            // Each digit is tapped on the password view's own keyboard, found by the key's text.
            find(view.getVirtualKeyboardView(), String.valueOf(c)).performClick();
        }
        // Idling the main looper runs the work posted after the last key, which sends the password
        // to the server.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the shown dialog that is of this class or shows this text. */
    private static View inDialog(Object what) {
        // Only the most recent dialog is searched. A null result means no match, which the
        // insufficient-funds wait uses as its condition.
        return find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), what);
    }

    private static View find(View v, Object what) {
        // A Class argument matches views of that class or a subclass; any other value matches a
        // TextView whose text equals it.
        if (what instanceof Class ? ((Class<?>) what).isInstance(v)
                : v instanceof TextView && what.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // The search is depth-first over children in order, so the first match in layout order is
        // returned.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), what);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
