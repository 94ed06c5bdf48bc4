package com.qx.fchj150301.willingox.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import com.qx.fchj150301.willingox.JobTest;
import com.qx.fchj150301.willingox.R;
import com.qx.fchj150301.willingox.tools.SharePre;
import com.qx.fchj150301.willingox.ui.custorviews.FaceViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountJobsTest extends JobTest {

    /** B1: a first start shows the guide pages; the last one leads through the splash to login. */
    @Test
    public void firstStartShowsGuideThenLogin() {
        ActWelcom welcome = Robolectric.buildActivity(ActWelcom.class).setup().get();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.ll_face).getVisibility());
        FaceViewPager pager = welcome.findViewById(R.id.face_pager);
        assertEquals(7, pager.getAdapter().getCount());
        pager.setCurrentItem(6);
        ImageView last = (ImageView) pager.getChildAt(pager.getChildCount() - 1);
        last.performClick();
        assertEquals(View.GONE, welcome.findViewById(R.id.ll_face).getVisibility());
        waitFor("splash reply", () -> text(welcome, R.id.tv_stump).startsWith("跳过"));
        later(1000);
        next(ActLogIn.class);
        assertTrue(!SharePre.getBoolean("ruziniu_isfirst", true));
    }

    /** B2: log in with a two-role account, pick the role and reach the home screen. */
    @Test
    public void loginPicksRoleAndReachesHome() {
        MainAct main = login(PARENT, 1);
        assertEquals(201L, SharePre.getLong("userid", -1));
        assertEquals(1, SharePre.getInt("shenfen", -1));
        assertTrue(main.findViewById(R.id.rg_fucation).isShown());
    }

    /** B2: a wrong password gives the code's message. */
    @Test
    public void wrongPasswordIsRefused() {
        ActLogIn login = Robolectric.buildActivity(ActLogIn.class).setup().get();
        type(login, R.id.login_et_zhanghu, PARENT);
        click(login, R.id.bt_login);
        assertEquals("请输入密码", toast());
        type(login, R.id.login_et_pwd, "654321");
        click(login, R.id.bt_login);
        next(ActRoles.class);
        waitForToast("用户名或密码错误");
    }
}
