/*
 * Collects MiPush callbacks into instance fields. Each delivered, arrived or clicked message
 * supplies its content plus a topic or an alias. Command results cover register, alias, topic and
 * accept-time operations. A successful register subscribes this client to a fixed topic through
 * MiPushClient.subscribe. State lives only in this receiver object, and nothing in the file reads
 * it back.
 */
package com.syridex.english.receiver;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MessageReceiver extends PushMessageReceiver {

    /**
     * Only the latest value is kept in each field; every callback overwrites it rather than adding
     * to it.
     */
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
        // A non-empty getTopic() sets mTopic and leaves mAlias as is. Only when getTopic() is empty
        // can getAlias() set mAlias.
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        // Clicked notifications update the fields exactly like pass-through messages.
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        // Arrived notifications use the same topic-before-alias rule, and the content is always
        // stored.
        mMessage = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        // The first two arguments are taken by position, with null when the list is null or too
        // short; ["a"] gives cmdArg1 "a" and cmdArg2 null.
        String cmd = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0)
                ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1)
                ? arguments.get(1) : null);
        // Every branch requires getResultCode() to be 0. Any other result leaves the fields untouched.
        if ("register".equals(cmd)) {
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                // Right after a successful registration the client subscribes to a fixed topic,
                // with null as the last argument.
                MiPushClient.subscribe(context, "未登录", null);
            }
        } else if ("set-alias".equals(cmd)) {
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("unset-alias".equals(cmd)) {
            // unset-alias stores its first argument in mAlias, the same way set-alias does.
            if (message.getResultCode() == 0L) {
                mAlias = cmdArg1;
            }
        } else if ("subscribe-topic".equals(cmd)) {
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("unsubscibe-topic".equals(cmd)) {
            // The topic branch for this command stores its first argument in mTopic, the same way
            // subscribe-topic does.
            if (message.getResultCode() == 0L) {
                mTopic = cmdArg1;
            }
        } else if ("accept-time".equals(cmd) && message.getResultCode() == 0L) {
            // The first and second arguments become the start and end of the accepted window; a
            // single argument leaves mEndTime null.
            mStartTime = cmdArg1;
            mEndTime = cmdArg2;
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // The command and first argument are read the same way as in onCommandResult.
        String cmd = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0)
                ? arguments.get(0) : null);
        if (arguments != null && arguments.size() > 1) {
            String cmdArg2 = arguments.get(1);
        }
        // mRegId changes only for a register result whose getResultCode() is 0.
        if ("register".equals(cmd) && message.getResultCode() == 0L) {
            mRegId = cmdArg1;
        }
    }
}
