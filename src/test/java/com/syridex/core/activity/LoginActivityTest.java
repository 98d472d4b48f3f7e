/*
 * Exercises LoginActivity's one screen, which switches between the sign-in, register and
 * reset-password layouts through tv_register, tv_findpassword and bt_back. Accounts manages the
 * accounts and the StubServer behind them. open signs out and clears toasts first, so each test
 * starts with a null HimiApplication.selfInfo and reads only its own toasts. A success shows as
 * the activity finishing with selfInfo filled in. A refusal shows as a toast, with selfInfo still
 * null. The maintenance test points the static ApiConfig.BASE_URL at a second StubServer, so it
 * must point it back at the shared one in finally.
 */
package com.syridex.core.activity;

import android.view.View;
import android.widget.EditText;

import com.syridex.core.HimiApplication;
import com.syridex.core.R;
import com.syridex.event.RxBus;
import com.syridex.host.Accounts;
import com.syridex.host.Host;
import com.syridex.net.ApiConfig;
import com.syridex.rx.event.ServerStatusEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;
import stubserver.Actions;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** LoginActivity's sign-in, register and reset-password layouts against the server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity open() {
        Accounts.signOut();
        // Clearing earlier toasts means getTextOfLatestToast can only return a toast raised by
        // this test.
        ShadowToast.reset();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void type(LoginActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(LoginActivity a, int id) {
        // Asserting that the view is shown makes a tap on a button from a hidden layout fail the
        // test, and this is how the tests check which layout is active.
        assertTrue(a.findViewById(id).isShown());
        a.findViewById(id).performClick();
    }

    /** An account made earlier, signed out again. */
    private static String existingAccount(String password) {
        String mobile = Accounts.newMobile();
        // open signs out again anyway, so this account is used only through the login form.
        Accounts.signUp(mobile, password);
        return mobile;
    }

    @Test
    public void phoneSignInSignsInAndCloses() {
        String mobile = existingAccount("secret1");
        LoginActivity a = open();
        type(a, R.id.edt_username, mobile);
        type(a, R.id.edt_password, "secret1");
        click(a, R.id.bt_login);

        assertTrue(Host.runUntil(a::isFinishing, 10000));
        assertEquals(mobile, HimiApplication.selfInfo.mobile);
        // auto_signup is false for a phone member, which tells it apart from the guest account
        // made when the screen is closed.
        assertFalse(HimiApplication.selfInfo.auto_signup);
    }

    @Test
    public void registerMakesNewMemberAndCloses() {
        String mobile = Accounts.newMobile();
        LoginActivity a = open();
        click(a, R.id.tv_register);
        type(a, R.id.edt_username, mobile);
        type(a, R.id.edt_password, "pass99");
        // In the register layout, edt_mutifunction holds the repeated password; in the reset
        // layout it holds the SMS code.
        type(a, R.id.edt_mutifunction, "pass99");
        click(a, R.id.bt_register);

        assertTrue(Host.runUntil(a::isFinishing, 10000));
        assertEquals(mobile, HimiApplication.selfInfo.mobile);
        assertTrue(HimiApplication.isLogin());
        assertFalse(HimiApplication.selfInfo.auto_signup);
    }

    @Test
    public void resetPasswordWithSmsCodeThenSignInWithNewPassword() {
        String mobile = existingAccount("old-pass");
        LoginActivity a = open();
        click(a, R.id.tv_findpassword);
        type(a, R.id.edt_username, mobile);
        click(a, R.id.bt_getcode);
        // The SMS code is read from the server's record for this mobile, and it is polled for
        // because the request is sent asynchronously.
        assertTrue(Host.runUntil(() -> Accounts.server().smsCode(mobile) != null, 10000));
        type(a, R.id.edt_password, "new-pass");
        type(a, R.id.edt_mutifunction, Accounts.server().smsCode(mobile));
        click(a, R.id.bt_resetpassword);

        // A successful reset returns the screen to the sign-in layout with the mobile and new
        // password still typed in, so tapping bt_login signs in with the new password.
        assertTrue(Host.runUntil(() -> a.findViewById(R.id.bt_login).isShown(), 10000));
        assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());
        click(a, R.id.bt_login);
        assertTrue(Host.runUntil(a::isFinishing, 10000));
        assertEquals(mobile, HimiApplication.selfInfo.mobile);
    }

    @Test
    public void leavingWithoutSigningInSignsInAsGuest() {
        LoginActivity a = open();
        click(a, R.id.bt_close);

        // Finishing is asserted at once, while the guest sign-in is waited for, so the screen
        // closes before the guest request completes.
        assertTrue(a.isFinishing());
        assertTrue(Host.runUntil(HimiApplication::isLogin, 10000));
        assertTrue(HimiApplication.selfInfo.auto_signup);
        assertTrue(Accounts.profile().auto_signup);
    }

    @Test
    public void wrongPasswordShowsServerTextAndStays() {
        String mobile = existingAccount("secret1");
        LoginActivity a = open();
        type(a, R.id.edt_username, mobile);
        type(a, R.id.edt_password, "secret2");
        click(a, R.id.bt_login);

        // The toast must equal the server's message exactly, and it is polled for because it
        // arrives after the request.
        assertTrue(Host.runUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(a.isFinishing());
        assertNull(HimiApplication.selfInfo);
    }

    @Test
    public void emptyPasswordIsRefusedBeforeAnyRequest() {
        LoginActivity a = open();
        type(a, R.id.edt_username, Accounts.newMobile());
        click(a, R.id.bt_login);
        // settle gives any request a chance to run; a still-null selfInfo shows that nobody was
        // signed in.
        Host.settle(300);

        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(HimiApplication.selfInfo);
    }

    @Test
    public void wrongPhoneNumberIsRefusedBeforeAnySms() {
        // A seven-digit number is refused by the app, and a null smsCode shows that the server
        // never received a code request for it.
        String mobile = "1234567";
        LoginActivity a = open();
        click(a, R.id.tv_findpassword);
        type(a, R.id.edt_username, mobile);
        click(a, R.id.bt_getcode);
        Host.settle(300);

        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        assertNull(Accounts.server().smsCode(mobile));
    }

    @Test
    public void wrongSmsCodeKeepsOldPassword() {
        String mobile = existingAccount("old-pass");
        LoginActivity a = open();
        click(a, R.id.tv_findpassword);
        type(a, R.id.edt_username, mobile);
        click(a, R.id.bt_getcode);
        assertTrue(Host.runUntil(() -> Accounts.server().smsCode(mobile) != null, 10000));
        // Whichever of 0000 and 1111 differs from the issued code is used, so the code sent is
        // wrong whatever the server generated.
        String wrong = Accounts.server().smsCode(mobile).equals("0000") ? "1111" : "0000";
        type(a, R.id.edt_password, "new-pass");
        type(a, R.id.edt_mutifunction, wrong);
        click(a, R.id.bt_resetpassword);

        assertTrue(Host.runUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(a.findViewById(R.id.bt_resetpassword).isShown());
        // bt_back returns to the sign-in layout with the mobile kept, and a successful sign-in
        // with old-pass proves the password did not change.
        click(a, R.id.bt_back);
        type(a, R.id.edt_password, "old-pass");
        click(a, R.id.bt_login);
        assertTrue(Host.runUntil(a::isFinishing, 10000));
    }

    @Test
    public void registerWithDifferentPasswordsIsRefused() {
        LoginActivity a = open();
        click(a, R.id.tv_register);
        type(a, R.id.edt_username, Accounts.newMobile());
        type(a, R.id.edt_password, "pass99");
        type(a, R.id.edt_mutifunction, "pass98");
        click(a, R.id.bt_register);
        Host.settle(300);

        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        assertNull(HimiApplication.selfInfo);
    }

    /** A server in maintenance (status 2000): the app is told, nobody is signed in, and the button works again. */
    @Test
    public void serverStatusDuringSignInPostsEventAndAllowsRetry() throws Exception {
        String mobile = existingAccount("secret1");
        StubServer maintenance = new StubServer(0, new File("stubs/server"));
        // This second server answers signin with ApiError 2000; its other actions come from the
        // same stubs directory.
        maintenance.actions.on("/app/user", "signin", call -> {
            throw new Actions.ApiError(2000, "维护中");
        });
        List<Object> events = new ArrayList<>();
        // The subscription is made before the tap so that the ServerStatusEvent cannot be posted
        // before anyone listens.
        Disposable d = RxBus.getInstance().toObservable(ServerStatusEvent.class).subscribe(events::add);
        ApiConfig.BASE_URL = maintenance.baseUrl();
        ApiConfig.updateUrls();
        try {
            LoginActivity a = open();
            type(a, R.id.edt_username, mobile);
            type(a, R.id.edt_password, "secret1");
            click(a, R.id.bt_login);
            assertTrue(Host.runUntil(() -> !events.isEmpty(), 10000));
            // A short settle lets the failed sign-in finish unwinding before checking that nothing
            // was signed in and the screen stayed open.
            Host.settle(200);
            assertNull(HimiApplication.selfInfo);
            assertFalse(a.isFinishing());

            ApiConfig.BASE_URL = StubServer.shared().baseUrl();
            ApiConfig.updateUrls();
            // The same button is tapped again without retyping, which shows that the failed
            // attempt left the button usable.
            click(a, R.id.bt_login);
            assertTrue(Host.runUntil(a::isFinishing, 10000));
        } finally {
            // The finally block always disposes the subscription, restores the shared server's URL
            // and stops the second server, even when an assertion failed. updateUrls is called
            // after each BASE_URL change so that the request URLs derived from it follow the
            // change.
            d.dispose();
            ApiConfig.BASE_URL = StubServer.shared().baseUrl();
            ApiConfig.updateUrls();
            maintenance.stop();
        }
    }
}
