/*
 * Checks that PushRegistrar.registerPush, after a fresh sign-up, sets the new user id as a
 * MiPushClient alias and moves the topics from the one subscribed beforehand to "member".
 */
package com.syridex.core.util;

import android.content.Context;

import com.syridex.host.Accounts;
import com.syridex.host.Host;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** PushRegistrar: the push register call names the signed-in user's alias and tags. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrarTest {

    @Test
    public void memberGetsItsIdAsAliasAndMemberTag() {
        Context app = RuntimeEnvironment.getApplication();
        // The starting state is subscribed to the first topic and not to "member", so the
        // assertions below can only pass through the changes registerPush makes.
        MiPushClient.subscribe(app, "未登录", null);
        MiPushClient.unsubscribe(app, "member", null);
        String id = Accounts.signUp().user_id;
        PushRegistrar.registerPush();

        assertTrue(Host.runUntil(() -> MiPushClient.getAllTopic(app).contains("member"), 10000));
        assertTrue(MiPushClient.getAllAlias(app).contains(id));
        assertFalse(MiPushClient.getAllTopic(app).contains("未登录"));
    }
}
