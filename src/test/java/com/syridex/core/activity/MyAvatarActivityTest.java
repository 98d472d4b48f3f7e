/*
 * Buys avatars with stars on MyAvatarActivity for a freshly signed-up member, and checks the stars
 * and owned avatars on the server and in HimiApplication. choose waits for the config, opens the
 * screen and taps the avatar with the given id on the first pager page. Avatar 4 costs 10 of the
 * starting 20 stars, while avatar 7 is refused and leaves all 20.
 */
package com.syridex.core.activity;

import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.syridex.core.HimiApplication;
import com.syridex.core.R;
import com.syridex.core.bean.Config;
import com.syridex.core.bean.Selfinfo;
import com.syridex.host.Accounts;
import com.syridex.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Buying an avatar with stars on MyAvatarActivity (a new member has 20 stars). */
@RunWith(RobolectricTestRunner.class)
public class MyAvatarActivityTest {

    /** Opens the screen and taps the avatar with this id on the first page. */
    private static MyAvatarActivity choose(int avatarId) {
        assertTrue(Host.runUntil(() -> HimiApplication.config != null, 10000));
        ShadowToast.reset();
        MyAvatarActivity a = Robolectric.buildActivity(MyAvatarActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.viewpager_avatar);
        // The pager's first child is the grid of the first page, and avatars are matched by
        // Config.Avatar id rather than by grid position.
        GridView grid = (GridView) pager.getChildAt(0);
        for (int i = 0; i < grid.getCount(); i++) {
            if (((Config.Avatar) grid.getAdapter().getItem(i)).id == avatarId) {
                grid.performItemClick(grid.getChildAt(i), i, i);
                return a;
            }
        }
        // An id that is not among the first page's items fails the test, rather than tapping some
        // other avatar.
        throw new AssertionError("avatar " + avatarId + " not on the first page");
    }

    @Test
    public void buyingAvatarSpendsStarsOnServerAndWearsIt() {
        Accounts.signUp();
        MyAvatarActivity a = choose(4);
        a.findViewById(R.id.btn_done).performClick();

        assertTrue(Host.runUntil(a::isFinishing, 10000));
        Selfinfo onServer = Accounts.profile();
        // 20 stars minus avatar 4's price leaves 10, and the app's local selfInfo must agree with
        // the server below.
        assertEquals(10, onServer.getStars());
        assertTrue(onServer.buy_avatars.contains(4));
        assertTrue(onServer.getPhoto().endsWith("/avatar4.png"));
        assertEquals(10, HimiApplication.selfInfo.getStars());
    }

    @Test
    public void notEnoughStarsIsRefused() {
        Accounts.signUp();
        MyAvatarActivity a = choose(7);
        a.findViewById(R.id.btn_done).performClick();
        Host.settle(300);

        // The refusal is a toast about too few coins; the activity stays open and the server's
        // star count is unchanged at 20.
        assertEquals("你的金币数不够，请选择其他头像", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals(20, Accounts.profile().getStars());
    }
}
