/*
 * Signs up a member, opens SettingsActivity and taps sign-out. It then checks that exactly one
 * UserInfoClearedEvent is posted, that the screen closes, and that a new guest account replaces
 * the member both locally and on the server.
 */
package com.syridex.core.activity;

import android.widget.TextView;

import com.syridex.core.HimiApplication;
import com.syridex.core.R;
import com.syridex.core.bean.Selfinfo;
import com.syridex.event.RxBus;
import com.syridex.host.Accounts;
import com.syridex.host.Host;
import com.syridex.rx.event.UserInfoClearedEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** SettingsActivity's sign-out: the member is cleared and the app falls back to a guest. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void signOutClearsMemberAndSignsInAsGuest() {
        Selfinfo member = Accounts.signUp();
        List<Object> cleared = new ArrayList<>();
        // The subscription is made before the tap so that the cleared event cannot be missed.
        Disposable d = RxBus.getInstance().toObservable(UserInfoClearedEvent.class).subscribe(cleared::add);
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The screen shows the member's nickname, which confirms it opened signed in as that
        // member.
        assertEquals(member.nickname, ((TextView) a.findViewById(R.id.tv_name)).getText().toString());
        a.findViewById(R.id.btn_logout).performClick();

        // All three conditions are awaited together, because the guest sign-in completes after the
        // screen starts finishing.
        assertTrue(Host.runUntil(() -> a.isFinishing() && HimiApplication.isLogin() && HimiApplication.selfInfo.auto_signup, 10000));
        d.dispose();
        assertEquals(1, cleared.size());
        // The guest has a different user_id from the member, and the server's current profile is
        // that guest.
        assertNotEquals(member.user_id, HimiApplication.selfInfo.user_id);
        assertEquals(HimiApplication.selfInfo.user_id, Accounts.profile().user_id);
    }
}
