/*
 * Handles an OSSException from the Alibaba Cloud OSS SDK. It always prints the stack trace first,
 * then branches on the exception type: it reads the object key and message for local errors such
 * as network failures, and the service response details for OSS_EXCEPTION.
 */
package com.syridex.core.oss;

import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.OSSResponseInfo;

public class OssErrorHandler {

    /**
     * A null argument throws NullPointerException on the first call.
     */
    public static void handleException(OSSException clientExcepion) {
        clientExcepion.printStackTrace();
        if (clientExcepion.getExceptionType() == OSSException.ExceptionType.LOCAL_EXCEPTION) {

            // 本地异常如网络异常等
            clientExcepion.getObjectKey();
            clientExcepion.getMessage();
            clientExcepion.getException();
        } else if (clientExcepion.getExceptionType() == OSSException.ExceptionType.OSS_EXCEPTION) {

            clientExcepion.getObjectKey();
            // 服务异常
            OSSResponseInfo serviceException = clientExcepion.getOssRespInfo();
            serviceException.getStatusCode();
            serviceException.getResponseInfoDom();
            serviceException.getCode();
            serviceException.getRequestId();
            serviceException.getHostId();
            serviceException.getMessage();
        }
    }

}
