package com.syridex.core.oss;

import com.a.a.a.b.c.h;
import com.a.a.a.b.c.j;

public class OssErrorHandler {

    /**
     * Prints the stack trace. The two branches separate local failures, such as network errors,
     * from errors reported by the service.
     */
    public static void handleException(h clientExcepion) {
        clientExcepion.printStackTrace();
        if (clientExcepion.a() == h.a_2.LOCAL_EXCEPTION) {

            // 本地异常如网络异常等
            clientExcepion.b();
            clientExcepion.getMessage();
            clientExcepion.d();
        } else if (clientExcepion.a() == h.a_2.OSS_EXCEPTION) {

            clientExcepion.b();
            // 服务异常
            j serviceException = clientExcepion.c();
            serviceException.f();
            serviceException.e();
            serviceException.a();
            serviceException.c();
            serviceException.d();
            serviceException.b();
        }
    }

}
