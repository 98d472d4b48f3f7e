/*
 * Runs QQ and WeChat sign-in through the app's own screens. The login screen is tested with
 * neither app installed and with QQ installed. WeChat's callback screen, WXEntryActivity, is fed
 * responses directly. Results are read from HimiApplication.isLogin and selfInfo: third_part marks
 * a social sign-in. A cancelled or refused authorisation must leave nobody signed in and the
 * screen still usable.
 */
package com.syridex.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.syridex.core.HimiApplication;
import com.syridex.core.R;
import com.syridex.english.activity.HimiMainActivity;
import com.syridex.english.wxapi.WXEntryActivity;
import com.syridex.host.Accounts;
import com.syridex.host.Host;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * QQ and WeChat sign-in on a phone without those apps (the sign-in SDKs are not rebuilt): the
 * login screen says so or lets the user go on with a phone sign-in, and WeChat's callback screen
 * signs nobody in when WeChat answers that the user cancelled. WeChat's callback screen with an
 * authorisation code signs the WeChat user in through WeChat's web API (its stand-in); with QQ on
 * the phone, the login screen signs in the user that QQ's authorisation answers.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

    @Test
    public void withoutWeChatOrQqLoginScreenTellsOrStaysUsable() {
        String mobile = Accounts.newMobile();
        Accounts.signUp(mobile, "secret1");
        Accounts.signOut();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        login.findViewById(R.id.bt_wechat).performClick();
        // With no WeChat installed the toast appears at once, before any request is made.
        assertEquals("用户未安装微信", ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.bt_qq).performClick();
        Host.settle(300);
        // With no QQ installed, tapping QQ signs nobody in.
        assertFalse(HimiApplication.isLogin());

        // QQ's failed authorisation must not leave the screen "signing in".
        ((EditText) login.findViewById(R.id.edt_username)).setText(mobile);
        ((EditText) login.findViewById(R.id.edt_password)).setText("secret1");
        login.findViewById(R.id.bt_login).performClick();
        // The phone sign-in still completes after the failed QQ attempt.
        assertTrue(Host.runUntil(login::isFinishing, 10000));
        assertEquals(mobile, HimiApplication.selfInfo.mobile);
    }

    @Test
    public void qqOnThePhoneSignsInItsUserAndACancelledAuthorisationNobody() {
        Accounts.signOut();
        // Installing a package under QQ's name makes the login screen start QQ's authorisation.
        Host.install("com.tencent.mobileqq");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // The user goes back from QQ's authorisation screen: QQ answers nothing.
        login.findViewById(R.id.bt_qq).performClick();
        // The login screen starts QQ for a result, which the test reads back and answers itself.
        ShadowActivity.IntentForResult auth = Shadows.shadowOf(login).getNextStartedActivityForResult();
        // The request must carry code 11101 and target the QQ package.
        assertEquals(11101, auth.requestCode);
        assertEquals("com.tencent.mobileqq", auth.intent.getPackage());
        // A cancelled result with no data stands for the user backing out of QQ.
        Shadows.shadowOf(login).receiveResult(auth.intent, Activity.RESULT_CANCELED, null);
        Host.settle(300);
        assertFalse(HimiApplication.isLogin());

        login.findViewById(R.id.bt_qq).performClick();
        auth = Shadows.shadowOf(login).getNextStartedActivityForResult();
        // A successful answer carries the token, expiry and openid extras, and the sign-in that
        // follows must name the user QQ0417.
        Shadows.shadowOf(login).receiveResult(auth.intent, Activity.RESULT_OK, new Intent()
                .putExtra("access_token", "qq-token").putExtra("expires_in", "7776000").putExtra("openid", "QQOPENID0417"));
        assertTrue(Host.runUntil(login::isFinishing, 10000));
        assertTrue(HimiApplication.selfInfo.third_part);
        assertEquals("QQ0417", HimiApplication.selfInfo.nickname);
    }

    @Test
    public void cancelledWeChatAuthorisationSignsNobodyIn() {
        Accounts.signOut();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A response with ERR_USER_CANCEL finishes the callback screen without signing anyone in.
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        Host.settle(300);
        assertFalse(HimiApplication.isLogin());
    }

    @Test
    public void weChatCodeSignsInThirdPartyUserOnceAndARefusedCodeNobody() {
        Accounts.signOut();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // The code is exchanged through WeChat's web API. The resulting user is marked third_part
        // and gets a nickname starting with 微信.
        entry.onResp(auth("wx-code-1"));
        assertTrue(Host.runUntil(entry::isFinishing, 10000));
        assertTrue(HimiApplication.selfInfo.third_part);
        assertTrue(HimiApplication.selfInfo.nickname.startsWith("微信"));
        // A successful WeChat sign-in leads on to HimiMainActivity.
        Host.follow(entry, HimiMainActivity.class);

        // A code is good once: WeChat refuses it again, and the screen says so.
        Accounts.signOut();
        WXEntryActivity again = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        again.onResp(auth("wx-code-1"));
        // Reusing wx-code-1 is refused with errcode 40029, which the screen shows as a toast
        // before it finishes with nobody signed in.
        assertTrue(Host.runUntil(() -> "errcode:40029 msg:invalid code".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(Host.runUntil(again::isFinishing, 10000));
        assertFalse(HimiApplication.isLogin());
    }

    /**
     * Builds a successful SendAuth response carrying the given authorisation code, as WeChat would
     * send to WXEntryActivity.
     */
    private static SendAuth.Resp auth(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        return resp;
    }
}
