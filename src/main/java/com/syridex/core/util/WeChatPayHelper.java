/*
 * Passes a server-created WeChat order to the WeChat SDK. payWithWeChat copies the order's fields
 * into a PayReq, sends it through the app-wide wxApi and logs whether the send was accepted.
 * isWeChatInstalled checks for the WeChat app and shows a toast when it is missing.
 */
package com.syridex.core.util;

import com.syridex.core.log.PrettyLogger;
import com.syridex.core.HimiApplication;
import com.syridex.core.ToastUtils;
import com.syridex.core.bean.WeChatOrder;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class WeChatPayHelper {

    public static void payWithWeChat(WeChatOrder.Orderinfo orderinfo) {
        PayReq req = new PayReq();
        req.appId = orderinfo.appid;
        req.partnerId = orderinfo.mch_id;
        req.prepayId = orderinfo.prepay_id;
        // "Sign=WXPay" is the fixed package value that the WeChat pay request expects.
        req.packageValue = "Sign=WXPay";
        req.nonceStr = orderinfo.nonce_str;
        req.timeStamp = String.valueOf(orderinfo.timestamp);
        req.sign = orderinfo.sign;
        // true only means the request was handed to WeChat, not that the payment succeeded.
        if (HimiApplication.wxApi.sendReq(req)) {
            PrettyLogger.debug("payWeixin sendReq ok");
        } else {
            PrettyLogger.debug("payWeixin sendReq fail");
        }
    }

    /**
     * Has a side effect: the toast is shown whenever it returns false, so call it only where that
     * message fits.
     */
    public static boolean isWeChatInstalled() {

        if (!HimiApplication.wxApi.isWXAppInstalled()) {
            ToastUtils.showToast("抱歉，您未安装微信\n更换方式继续购买哦~");
            return false;
        }

        return true;
    }
}
