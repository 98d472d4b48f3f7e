// Stand-in for Xiaomi push's com.xiaomi.mipush.sdk.PushMessageReceiver (vendor SDK, not served).
// With no push server, a test delivers a message by calling onReceive (or sending a broadcast to
// the registered receiver) with an Intent whose Serializable extra "key_message" holds:
//  - a MiPushMessage: passThrough 1 -> onReceivePassThroughMessage; otherwise
//    arrivedMessage true -> onNotificationMessageArrived, false -> onNotificationMessageClicked;
//  - a MiPushCommandMessage: for command "register" onReceiveRegisterResult, then, for every
//    command, onCommandResult.
// Example: MiPushCommandMessage m = new MiPushCommandMessage(); m.setCommand("register");
//   m.setCommandArguments(Arrays.asList("regid")); m.setResultCode(0);
//   receiver.onReceive(context, new Intent().putExtra("key_message", m));
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        Serializable message = intent.getSerializableExtra("key_message");
        if (message instanceof MiPushMessage) {
            MiPushMessage pushMessage = (MiPushMessage) message;
            if (pushMessage.getPassThrough() == 1) {
                onReceivePassThroughMessage(context, pushMessage);
            } else if (pushMessage.isArrivedMessage()) {
                onNotificationMessageArrived(context, pushMessage);
            } else {
                onNotificationMessageClicked(context, pushMessage);
            }
        } else if (message instanceof MiPushCommandMessage) {
            MiPushCommandMessage commandMessage = (MiPushCommandMessage) message;
            if (MiPushClient.COMMAND_REGISTER.equals(commandMessage.getCommand())) {
                onReceiveRegisterResult(context, commandMessage);
            }
            onCommandResult(context, commandMessage);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
