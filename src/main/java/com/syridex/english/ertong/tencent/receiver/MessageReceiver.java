/*
 * Takes push callbacks from the MiPush PushMessageReceiver base and keeps the latest payload,
 * topic, alias, registration id and accept-time window in instance fields. Each message callback
 * stores d() of the message and then either g() or e(). Command callbacks take the first two
 * arguments and change fields only when c() is 0. A register result with c() of 0 also calls
 * MiPushClient.f with the context and a fixed string. Nothing in this file reads the fields back.
 */
package com.syridex.english.ertong.tencent.receiver;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MessageReceiver extends PushMessageReceiver {

    /**
     * Only the latest value is kept in each field; every callback overwrites and never appends.
     */
    private String topic;
    private String startTime;
    private String endTime;
    private String reason;
    private String command;
    private String message;
    private String regId;
    private String alias;
    private long resultCode = -1;

    public MessageReceiver() {
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        // A non-empty g() wins over e(): alias changes only when g() is null or empty, and neither
        // field changes when both are empty.
        this.message = message.d();
        if (!TextUtils.isEmpty(message.g())) {
            this.topic = message.g();
        } else if (!TextUtils.isEmpty(message.e())) {
            this.alias = message.e();
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        // Tapped notifications update the fields the same way as pass-through messages.
        this.message = message.d();
        if (!TextUtils.isEmpty(message.g())) {
            this.topic = message.g();
        } else if (!TextUtils.isEmpty(message.e())) {
            this.alias = message.e();
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        // Arrived notifications follow the same rule: d() always, then g() or else e().
        this.message = message.d();
        if (!TextUtils.isEmpty(message.g())) {
            this.topic = message.g();
        } else if (!TextUtils.isEmpty(message.e())) {
            this.alias = message.e();
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        // a() names the command and b() holds its arguments; a null or short list gives null, so a
        // one-element list leaves cmdArg2 null.
        String cmd = message.a();
        List<String> arguments = message.b();
        String cmdArg1 = ((arguments != null && arguments.size() > 0)
                ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1)
                ? arguments.get(1) : null);
        // Every branch writes only when c() is 0; on register success the first argument becomes
        // regId and MiPushClient.f gets the fixed string and null.
        if ("register".equals(cmd)) {
            if (message.c() == 0L) {
                regId = cmdArg1;
                MiPushClient.f(context, "未登录", null);
            }
        } else if ("set-alias".equals(cmd)) {
            if (message.c() == 0L) {
                alias = cmdArg1;
            }
        } else if ("unset-alias".equals(cmd)) {
            if (message.c() == 0L) {
                alias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(cmd)) {
            if (message.c() == 0L) {
                topic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(cmd)) {
            if (message.c() == 0L) {
                topic = cmdArg1;
            }
        } else if ("accept-time".equals(cmd) && message.c() == 0L) {
            startTime = cmdArg1;
            endTime = cmdArg2;
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // Reads the command and first argument the same way as onCommandResult; only a register
        // command with c() of 0 changes regId.
        String cmd = message.a();
        List<String> arguments = message.b();
        String cmdArg1 = ((arguments != null && arguments.size() > 0)
                ? arguments.get(0) : null);
        if (arguments != null && arguments.size() > 1) {
            String cmdArg2 = arguments.get(1);
        }
        if ("register".equals(cmd) && message.c() == 0L) {
            regId = cmdArg1;
        }
    }
}
