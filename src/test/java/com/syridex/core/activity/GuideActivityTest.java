/*
 * Drives GuideActivity's pager as a new user would, by tapping each page's next button. It then
 * checks the result in two places: on the server through Accounts.profile, and locally in
 * HimiApplication. Every test signs up first and waits for HimiApplication.config, because the
 * avatar page's choices come from config.avatars. shownPage finds the visible page, and next taps
 * its button and waits for the pager to move, so every step happens in order.
 */
package com.syridex.core.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.syridex.core.HimiApplication;
import com.syridex.core.R;
import com.syridex.core.bean.Config;
import com.syridex.core.bean.Selfinfo;
import com.syridex.core.ui.pickerview.view.TimePickerView;
import com.syridex.host.Accounts;
import com.syridex.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The new-user guide: birthday and avatar pages, then update_info changes the user on the server. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    /** The pager's page on screen now. */
    private static View shownPage(ViewPager pager) {
        // ViewPager keeps neighbouring pages as children too, so the visible page is the one whose
        // left edge sits at the current item times the pager width; for example, item 2 in a
        // 480-pixel pager starts at 960.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return page;
            }
        }
        // If no child sits at that offset, for instance before the pager has been laid out, the
        // test fails here rather than clicking a neighbouring page's button.
        throw new AssertionError("no page shown");
    }

    private static void next(ViewPager pager) {
        int page = pager.getCurrentItem();
        shownPage(pager).findViewById(R.id.btn_next).performClick();
        // The result of runUntil is ignored, so a refused step leaves the pager where it was after
        // 1000 ms; the caller then asserts the page itself.
        Host.runUntil(() -> pager.getCurrentItem() != page, 1000);
    }

    @Test
    public void birthdayAndAvatarAreSavedOnServer() {
        Accounts.signUp();
        assertTrue(Host.runUntil(() -> HimiApplication.config != null, 10000));
        List<Config.Avatar> avatars = HimiApplication.config.avatars;
        // The expected photo is taken from the config's last avatar, while the click below is on
        // grid position 0; the final assertion holds the two to the same avatar.
        Config.Avatar last = avatars.get(avatars.size() - 1);
        GuideActivity a = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.viewpager_guide);

        next(pager);
        ((TimePickerView) shownPage(pager).findViewById(R.id.timepicker)).updateDate(2016, 4, 20);
        next(pager);
        GridView grid = shownPage(pager).findViewById(R.id.grid_avatar);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        next(pager);
        // Three taps from page 0 reach page 3, the last page; the fourth tap below finishes the
        // activity.
        assertEquals(3, pager.getCurrentItem());
        next(pager);

        // The server profile is read only after the activity finishes, so that it reflects what
        // the guide sent.
        assertTrue(Host.runUntil(a::isFinishing, 10000));
        Selfinfo onServer = Accounts.profile();
        assertEquals(2016, onServer.birth_year);
        assertEquals(last.url, onServer.getPhoto());
        assertEquals(2016, HimiApplication.selfInfo.birth_year);
    }

    @Test
    public void avatarPageWaitsForAChoice() {
        Accounts.signUp();
        assertTrue(Host.runUntil(() -> HimiApplication.config != null, 10000));
        GuideActivity a = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.viewpager_guide);
        next(pager);
        next(pager);
        next(pager);

        // The third tap, made with no avatar chosen, is refused on page 2 and a toast asks for a
        // choice.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("请选择头像", ShadowToast.getTextOfLatestToast());
    }

    /** Swiping past the pages instead of tapping next: sent back for an avatar, then the picker's birthday is saved. */
    @Test
    public void swipedToTheLastPageAsksForTheAvatarThenSavesThePickersBirthday() {
        Accounts.signUp();
        assertTrue(Host.runUntil(() -> HimiApplication.config != null, 10000));
        GuideActivity a = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.viewpager_guide);
        next(pager);
        ((TimePickerView) shownPage(pager).findViewById(R.id.timepicker)).updateDate(2015, 2, 1);
        // setCurrentItem jumps to page 3 without using page 2's button, so the avatar check can
        // only come from the last page's button; settle gives the pager time to lay out the new
        // page.
        pager.setCurrentItem(3);
        Host.settle(500);
        next(pager);
        // The last page's button sends the user back to the avatar page instead of finishing.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("请选择头像", ShadowToast.getTextOfLatestToast());

        GridView grid = shownPage(pager).findViewById(R.id.grid_avatar);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        pager.setCurrentItem(3);
        Host.settle(500);
        // This tap is done directly rather than through next, because the activity finishes
        // instead of moving the pager.
        shownPage(pager).findViewById(R.id.btn_next).performClick();
        assertTrue(Host.runUntil(a::isFinishing, 10000));
        // The year 2015 set on the picker before swiping is the one the server keeps, even though
        // the pages in between were skipped.
        assertEquals(2015, Accounts.profile().birth_year);
    }
}
