/*
 * Resets a member's password on ResetPasswordActivity: it requests an SMS code, reads that code
 * back from the server and submits it with a new password. It then checks that the screen finishes
 * with a success toast and leads to LoginActivity. Finally, it signs in with the new password
 * straight through the API.
 */
package com.syridex.core.activity;

import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.syridex.core.R;
import com.syridex.core.bean.Selfinfo;
import com.syridex.host.Accounts;
import com.syridex.host.Host;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The standalone ResetPasswordActivity against the server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {

    @Test
    public void resetWithSmsCodeChangesPasswordAndOpensLogin() {
        String mobile = Accounts.newMobile();
        Accounts.signUp(mobile, "old-pass");
        // Signing out makes the reset run for someone who is not signed in.
        Accounts.signOut();
        ResetPasswordActivity a = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.edt_username)).setText(mobile);
        a.findViewById(R.id.bt_getcode).performClick();
        // The code request is asynchronous, so the test polls the server until a code exists for
        // this mobile.
        assertTrue(Host.runUntil(() -> Accounts.server().smsCode(mobile) != null, 10000));
        ((EditText) a.findViewById(R.id.edt_password)).setText("new-pass");
        ((EditText) a.findViewById(R.id.edt_pin)).setText(Accounts.server().smsCode(mobile));
        a.findViewById(R.id.bt_resetpassword).performClick();

        assertTrue(Host.runUntil(a::isFinishing, 10000));
        assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());
        // After finishing, the activity is expected to have started LoginActivity.
        Host.follow(a, LoginActivity.class);
        // A direct signin call to USER_URL with the new password returns this member's Selfinfo,
        // which shows the password really changed on the server.
        Selfinfo signedIn = Accounts.call(ApiRequest.create(ApiRequest.TYPE_3, ApiConfig.USER_URL), new TypeToken<Selfinfo>() {}.getType(),
                "action", "signin", "identity", mobile, "password", "new-pass");
        assertEquals(mobile, signedIn.mobile);
    }
}
