package com.syridex.english.receiver;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * Push receiver that only records results in its m-prefixed fields. Each callback overwrites them,
 * and nothing here reads them.
 */
public class MessageReceiver extends PushMessageReceiver {

    private String mTopic;
    private String mStartTime;
    private String mEndTime;
    private String mReason;
    private String mCommand;
    private String mMessage;
    private String mRegId;
    private String mAlias;
    private long mResultCode = -1;

    public MessageReceiver() {
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        // A non-empty g() sets mTopic and leaves mAlias as is. Only when g() is empty can e() set
        // mAlias.
        mMessage = message.d();
        if (!TextUtils.isEmpty(message.g())) {
            mTopic = message.g();
        } else if (!TextUtils.isEmpty(message.e())) {
            mAlias = message.e();
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        mMessage = message.d();
        if (!TextUtils.isEmpty(message.g())) {
            mTopic = message.g();
        } else if (!TextUtils.isEmpty(message.e())) {
            mAlias = message.e();
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        mMessage = message.d();
        if (!TextUtils.isEmpty(message.g())) {
            mTopic = message.g();
        } else if (!TextUtils.isEmpty(message.e())) {
            mAlias = message.e();
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        String cmd = message.a();
        List<String> arguments = message.b();
        // Null or short argument lists give null here instead of throwing.
        String cmdArg1 = ((arguments != null && arguments.size() > 0)
                ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1)
                ? arguments.get(1) : null);
        // Every branch requires c() to be 0. Any other result leaves the fields untouched.
        if ("register".equals(cmd)) {
            if (message.c() == 0L) {
                mRegId = cmdArg1;
                MiPushClient.f(context, "未登录", null);
            }
        } else if ("set-alias".equals(cmd)) {
            if (message.c() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(cmd)) {
            if (message.c() == 0L) {
                // unset-alias stores its argument too, so mAlias is the last alias named by either
                // command.
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(cmd)) {
            if (message.c() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(cmd)) {
            if (message.c() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(cmd) && message.c() == 0L) {
            mStartTime = cmdArg1;
            mEndTime = cmdArg2;
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String cmd = message.a();
        List<String> arguments = message.b();
        String cmdArg1 = ((arguments != null && arguments.size() > 0)
                ? arguments.get(0) : null);
        if (arguments != null && arguments.size() > 1) {
            String cmdArg2 = arguments.get(1);
        }
        // mRegId changes only for a register result whose c() is 0.
        if ("register".equals(cmd) && message.c() == 0L) {
            mRegId = cmdArg1;
        }
    }
}
