/*
 * Sends Xiaomi push payloads to MessageReceiver as a broadcast of the push SDK's receive action,
 * limited to the app's own package, as the push service delivers them. A register command with
 * result code 0 must make the receiver subscribe the topic. A following pass-through message must
 * leave its content and topic, along with the registration id, in the receiver's private fields,
 * which are read by reflection. The topic is unsubscribed before anything is sent, so a
 * subscription left from an earlier run cannot satisfy the check.
 */
package com.syridex.english.receiver;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;

import com.syridex.host.Host;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Xiaomi push results and messages delivered to the manifest's MessageReceiver, as the push service would. */
@RunWith(RobolectricTestRunner.class)
public class MessageReceiverTest {

    /**
     * The payload rides under "key_message"; settling 100 ms afterwards lets the receiver run
     * before the caller checks its effects.
     */
    private static void deliver(Serializable message) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra("key_message", message));
        Host.settle(100);
    }

    @Test
    public void registerResultSubscribesSignedOutTopicAndMessageIsKept() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MiPushClient.unsubscribe(app, "未登录", null);
        MiPushCommandMessage registered = new MiPushCommandMessage();
        registered.setCommand(MiPushClient.COMMAND_REGISTER);
        // The test later expects this argument in mRegId.
        registered.setCommandArguments(Collections.singletonList("reg-1"));
        // Result code 0 is the successful-registration case.
        registered.setResultCode(0);
        deliver(registered);
        assertTrue(MiPushClient.getAllTopic(app).contains("未登录"));

        MiPushMessage message = new MiPushMessage();
        message.setPassThrough(1);
        message.setContent("New songs today");
        message.setTopic("member");
        deliver(message);
        BroadcastReceiver receiver = null;
        // Picks the MessageReceiver among the receivers registered with the application; if
        // several match, the last one wins, and if none matches, receiver stays null.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof MessageReceiver) {
                receiver = w.broadcastReceiver;
            }
        }
        assertEquals("New songs today", field(receiver, "mMessage"));
        assertEquals("member", field(receiver, "mTopic"));
        assertEquals("reg-1", field(receiver, "mRegId"));
    }

    private static Object field(Object receiver, String name) throws Exception {
        // getDeclaredField looks only at fields declared by MessageReceiver itself, not inherited
        // ones; setAccessible lets the private fields be read.
        Field f = MessageReceiver.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(receiver);
    }
}
