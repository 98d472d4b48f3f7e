// Stand-in for the Aliyun OSS Android SDK 1.x (vendor jar, not served): OSSService, got from
// OSSServiceProvider.getService(). The settings are only kept; files are stored locally (see
// storage.OSSFile).
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.StsTokenGetter;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;

public class OSSService {

    private Context context;
    private String hostId;
    private AccessControlList acl;
    private AuthenticationType authenticationType;
    private StsTokenGetter stsTokenGetter;
    private long standardTimeEpochSec;
    private ClientConfiguration configuration;

    OSSService() {
    }

    public void setApplicationContext(Context context) {
        this.context = context;
    }

    public void setGlobalDefaultHostId(String hostId) {
        this.hostId = hostId;
    }

    public void setGlobalDefaultACL(AccessControlList acl) {
        this.acl = acl;
    }

    public void setAuthenticationType(AuthenticationType type) {
        authenticationType = type;
    }

    public void setGlobalDefaultStsTokenGetter(StsTokenGetter getter) {
        stsTokenGetter = getter;
    }

    public void setCustomStandardTimeWithEpochSec(long epochSec) {
        standardTimeEpochSec = epochSec;
    }

    public void setClientConfiguration(ClientConfiguration configuration) {
        this.configuration = configuration;
    }

    public OSSBucket getOssBucket(String bucketName) {
        return new OSSBucket(bucketName);
    }

    public OSSFile getOssFile(OSSBucket bucket, String objectKey) {
        return new OSSFile(bucket, objectKey);
    }
}
