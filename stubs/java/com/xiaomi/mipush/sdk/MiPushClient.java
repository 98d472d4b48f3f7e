// Stand-in for Xiaomi push's com.xiaomi.mipush.sdk.MiPushClient (vendor SDK, not served). There is
// no push server: registerPush only records the app id/token, and the alias and topic calls only
// record their names (read back with getAllAlias/getAllTopic). No command result is sent back; a
// test delivers one to a PushMessageReceiver itself (see there).
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class MiPushClient {

    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String COMMAND_UNSET_ALIAS = "unset-alias";
    public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
    public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscibe-topic";
    public static final String COMMAND_SET_ACCEPT_TIME = "accept-time";

    private static final List<String> aliases = new ArrayList<>();
    private static final List<String> topics = new ArrayList<>();
    private static String appId;
    private static String appToken;

    public static synchronized void registerPush(Context context, String appID, String appToken) {
        MiPushClient.appId = appID;
        MiPushClient.appToken = appToken;
    }

    public static synchronized void setAlias(Context context, String alias, String category) {
        if (!aliases.contains(alias)) {
            aliases.add(alias);
        }
    }

    public static synchronized void subscribe(Context context, String topic, String category) {
        if (!topics.contains(topic)) {
            topics.add(topic);
        }
    }

    public static synchronized void unsubscribe(Context context, String topic, String category) {
        topics.remove(topic);
    }

    public static synchronized List<String> getAllAlias(Context context) {
        return new ArrayList<>(aliases);
    }

    public static synchronized List<String> getAllTopic(Context context) {
        return new ArrayList<>(topics);
    }
}
