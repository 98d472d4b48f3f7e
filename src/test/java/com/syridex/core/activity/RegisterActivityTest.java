/*
 * Signs out, fills RegisterActivity with a fresh mobile and two matching passwords, then taps
 * register. The test then checks that the app is signed in as a non-guest member with that mobile,
 * and that the server's profile has the same mobile.
 */
package com.syridex.core.activity;

import android.widget.EditText;

import com.syridex.core.HimiApplication;
import com.syridex.core.R;
import com.syridex.host.Accounts;
import com.syridex.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The standalone RegisterActivity against the server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Test
    public void registerSignsInNewMember() {
        Accounts.signOut();
        String mobile = Accounts.newMobile();
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.edt_username)).setText(mobile);
        ((EditText) a.findViewById(R.id.edt_password)).setText("pass77");
        ((EditText) a.findViewById(R.id.edt_password2)).setText("pass77");
        a.findViewById(R.id.bt_register).performClick();

        // Sign-in is waited for through isLogin rather than through the activity finishing.
        // auto_signup being false rules out the guest account.
        assertTrue(Host.runUntil(HimiApplication::isLogin, 10000));
        assertEquals(mobile, HimiApplication.selfInfo.mobile);
        assertFalse(HimiApplication.selfInfo.auto_signup);
        assertEquals(mobile, Accounts.profile().mobile);
    }
}
