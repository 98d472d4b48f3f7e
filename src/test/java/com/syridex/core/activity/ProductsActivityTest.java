/*
 * Opens ProductsActivity, taps the first diamond card and confirms in the pay dialog. This makes
 * an order on the server and hands it to WeChat pay through HimiApplication.wxApi. payResponse
 * plays WeChat's callback into WXPayEntryActivity, then waits for the reloaded profile. The
 * order-paid test installs a WeChat package and wraps wxApi in a Proxy so that it can read the
 * PayReq that was sent. The diamond count comes from that PayReq and from marking the order paid
 * on the server. The other test leaves WeChat uninstalled and expects a refusal.
 */
package com.syridex.core.activity;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.syridex.core.HimiApplication;
import com.syridex.core.R;
import com.syridex.core.bean.Selfinfo;
import com.syridex.english.wxapi.WXPayEntryActivity;
import com.syridex.host.Accounts;
import com.syridex.host.Host;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Buying diamonds: the order is made on the server and handed to WeChat pay, which pays nothing
 * here; the diamonds shown after a pay response are the server's, so they grow only once the test
 * itself marks the order paid.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductsActivityTest {

    private static ProductsActivity openAndBuyFirstProduct() {
        ShadowToast.reset();
        ProductsActivity a = Robolectric.buildActivity(ProductsActivity.class).setup().get();
        GridView grid = a.findViewById(R.id.grid_diamond);
        // The grid fills in asynchronously, so the test waits until the three product cards exist.
        assertTrue(Host.runUntil(() -> grid.getChildCount() == 3, 10000));
        View card = grid.getChildAt(0).findViewById(R.id.rl_product_card);
        long t = SystemClock.uptimeMillis();
        // The card is tapped with a raw DOWN and then UP event at point (2,2), 50 ms apart, rather
        // than with performClick.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, 2, 0));
        Dialog payDialog = Host.latestDialog();
        assertTrue(payDialog.isShowing());
        // The first product is priced ￥6 in the pay dialog.
        assertEquals("￥6", ((TextView) payDialog.findViewById(R.id.tv_pay_price)).getText().toString());
        payDialog.findViewById(R.id.rl_pay).performClick();
        return a;
    }

    /** Hands WXPayEntryActivity a pay response, as WeChat would, and waits for the profile it reloads. */
    private static Selfinfo payResponse() {
        // The old selfInfo object is kept so the wait below can detect its replacement by
        // reference; this works even when the new profile holds equal values.
        Selfinfo before = HimiApplication.selfInfo;
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        entry.onResp(new PayResp());
        assertTrue(entry.isFinishing());
        assertTrue(Host.runUntil(() -> HimiApplication.selfInfo != before, 10000));
        return HimiApplication.selfInfo;
    }

    @Test
    public void orderStaysUnpaidUntilMarkedPaid() {
        Accounts.signUp();
        // A package named com.tencent.mm, with an application info and one signature, is added to
        // the shadow package manager so that the app finds WeChat installed.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        wechat.signatures = new Signature[]{new Signature("0123")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        IWXAPI real = HimiApplication.wxApi;
        List<PayReq> sent = new ArrayList<>();
        // The Proxy forwards every IWXAPI call to the real object, and records any PayReq passed
        // to sendReq.
        HimiApplication.wxApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq") && args[0] instanceof PayReq) {
                        sent.add((PayReq) args[0]);
                    }
                    return method.invoke(real, args);
                });

        openAndBuyFirstProduct();
        assertTrue(Host.runUntil(() -> !sent.isEmpty(), 10000));
        assertEquals(HimiApplication.wechatAppId, sent.get(0).appId);
        // A new member has 5 diamonds, and the pay response alone leaves the count at 5 while the
        // order is unpaid.
        assertEquals(5, payResponse().getDiamonds());

        // The prepayId is the order id prefixed with "prepay-", so the prefix is cut off; for
        // example, prepay-42 marks order 42 paid.
        Accounts.server().markPaid(sent.get(0).prepayId.substring("prepay-".length()));
        // Once the order is paid, the same response raises 5 to 15, so the first product gives 10
        // diamonds.
        assertEquals(15, payResponse().getDiamonds());
    }

    @Test
    public void withoutWeChatNoOrderIsMade() {
        Accounts.signUp();
        openAndBuyFirstProduct();
        Host.settle(300);

        assertEquals("您还没有安装微信，请先去安装微信", ShadowToast.getTextOfLatestToast());
        // Without WeChat a toast says so, and the server still shows the starting 5 diamonds.
        assertEquals(5, Accounts.profile().getDiamonds());
    }
}
