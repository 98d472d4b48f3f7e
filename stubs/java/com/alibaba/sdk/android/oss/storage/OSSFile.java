// Stand-in for the Aliyun OSS Android SDK 1.x (vendor jar, not served): storage.OSSFile. No cloud
// storage can be had: upload() copies the file to <oss.stub.dir>/<bucket>/<objectKey>, where the
// system property oss.stub.dir defaults to <java.io.tmpdir>/oss-stub.
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OSSFile {

    private final OSSBucket bucket;
    private final String objectKey;
    private String uploadFilePath;

    public OSSFile(OSSBucket bucket, String objectKey) {
        this.bucket = bucket;
        this.objectKey = objectKey;
    }

    /** The copy is checked by the file system; there is no transfer to check. */
    public void enableUploadCheckMd5sum() {
    }

    /**
     * contentType is ignored in this stub, while the SDK keeps it as the uploaded object's content
     * type. A path that is not a regular file throws FileNotFoundException here, before any
     * upload.
     */
    public void setUploadFilePath(String filePath, String contentType) throws FileNotFoundException {
        if (!new File(filePath).isFile()) {
            throw new FileNotFoundException(filePath);
        }
        uploadFilePath = filePath;
    }

    public void upload() throws OSSException {
        String root = System.getProperty("oss.stub.dir",
                new File(System.getProperty("java.io.tmpdir"), "oss-stub").getPath());
        File target = new File(new File(root, bucket.getBucketName()), objectKey);
        try {
            target.getParentFile().mkdirs();
            InputStream in = new FileInputStream(uploadFilePath);
            try {
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new OSSException(bucket.getBucketName(), objectKey, e);
        }
    }
}
