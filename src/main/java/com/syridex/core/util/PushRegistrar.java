/*
 * Asks the server at ApiConfig.PUSH_URL to register this device for push, and then applies the
 * reply to the MiPush client. It sets the returned alias, drops the "未登录" topic subscription and
 * subscribes to each returned tag. Nothing happens on the MiPush side until the request succeeds.
 */
package com.syridex.core.util;

import com.google.gson.reflect.TypeToken;
import com.syridex.core.HimiApplication;
import com.syridex.core.bean.MiPushResult;
import com.syridex.event.RxSubscriber;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.reflect.Type;

public class PushRegistrar {

    public static void registerPush() {

        // The TypeToken captures MiPushResult so the request layer can parse the response into
        // that class, which is why onNext can cast the result.
        Type resultType = new TypeToken<MiPushResult>() {}.getType();

        ApiRequest.create(2, ApiConfig.PUSH_URL)
                .setResponseType(resultType)
                .addParams(new String[]{"action", "register"})
                .subscribe(new RxSubscriber(){

                    @Override
                    public void onNext(Object result) {
                        super.onNext(result);
                        MiPushResult miPushResult = (MiPushResult) result;
                        // The alias is turned into a string, so a numeric alias becomes its
                        // decimal text.
                        MiPushClient.setAlias(HimiApplication.context, String.valueOf(miPushResult.alias), null);
                        // Dropping this topic first and then subscribing to the server's tags
                        // moves the device onto the topics the server returned.
                        MiPushClient.unsubscribe(HimiApplication.context, "未登录", null);
                        for (int i = 0; i < miPushResult.tags.size(); i++) {
                            MiPushClient.subscribe(HimiApplication.context, miPushResult.tags.get(i), null);
                        }
                    }
                });

    }
}
