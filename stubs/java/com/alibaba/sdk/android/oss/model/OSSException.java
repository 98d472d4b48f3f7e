// Stand-in for the Aliyun OSS Android SDK 1.x (vendor jar, not served): model.OSSException. The
// local stand-in only raises LOCAL_EXCEPTION (a local I/O failure, kept as getException()).
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {

    public enum ExceptionType {
        LOCAL_EXCEPTION, OSS_EXCEPTION
    }

    private final String bucketName;
    private final String objectKey;
    private final Exception localException;

    public OSSException(String bucketName, String objectKey, Exception localException) {
        super(localException);
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.localException = localException;
    }

    public ExceptionType getExceptionType() {
        return ExceptionType.LOCAL_EXCEPTION;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public Exception getException() {
        return localException;
    }

    /** Only set for OSS_EXCEPTION; always null here. */
    public OSSResponseInfo getOssRespInfo() {
        return null;
    }
}
