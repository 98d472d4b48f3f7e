/*
 * Authenticates the offline recognition engine against a license file before it is used.
 * authenticate resolves the license location and numeric app id from the JSON params or the
 * manifest metadata. authenticateLicense copies a URI-addressed license into private storage.
 * checkLicense then drives the native checker through fetch calls (init) and verify calls
 * (initWithModel). The static fields licensePath, isTrial, statusMessage and refreshStarted are
 * shared across calls, and the synchronized methods serialize access to them. Results are 0 for
 * success, 9000 plus the magnitude of a fetch error, or a raw negative verify code.
 */
package com.baidu.speech;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.baidu.speech.easr.EasrEngine;
import com.baidu.speech.easr.EasrNativeEngine;
import com.baidu.speech.easr.JniProxyFactory;
import com.baidu.speech.easr.LicenseUtils;
import com.baidu.speech.easr.stat.LicenseLogThread;
import com.baidu.speech.easr.stat.StatProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AuthEasrHelper {

    public static final int SUCCESS = 0;

    /**
     * 授权失败错误码的基值，Verfication过程中的值错误码为该基值+具体参数，详见以下列表。
     */
    public static final int ERROR_AUTH_BASE = 8000;
    /**
     * License 文件读取失败，或文件中不包含完整凭证信息
     */
    public static final int ERROR_AUTH_LICENSE = 8001;
    /**
     * appId相关错误 or license overflow
     */
    public static final int ERROR_AUTH_APPID = 8002;
    /**
     * 设备信息错误
     */
    public static final int ERROR_AUTH_DEVICE = 8003;
    /**
     * license过期
     */
    public static final int ERROR_AUTH_TIMEOUT = 8004;
    /**
     * 验签错误
     */
    public static final int ERROR_AUTH_SIGN = 8005;

    /**
     * 其他错误
     */
    public static final int ERROR_AUTH_PACKAGE = 8007;

    /**
     * 离线授权失败返回错误码的偏移量 Verification 和 离线授权的 错误码可以共存
     */
    public static final int ERROR_AUTH_OFFSET = 9000;

    private final static String TAG = "AuthEasrHelper";

    private final static Logger LOG = Logger.getLogger(TAG);

    /**
     * Performs both license fetching (init) and verification (initWithModel), and its isReady
     * result short-circuits authenticate.
     */
    private final static EasrNativeEngine licenseChecker;

    private final static EasrEngine easrDispatcher;

    static {
        licenseChecker = JniProxyFactory.createEasrNativeEngine();
        easrDispatcher = JniProxyFactory.createEasrEngine();
    }

    /**
     * Absolute path of the default license file in the app's private files directory. It is reset
     * on every checkLicense call and is the fallback target for fetches, including the background
     * refresh thread.
     */
    private static String licensePath = null;

    /**
     * Set to false when verification returns 0 to 999 and to true when it returns 1000 or more.
     */
    private static boolean isTrial = true;

    /**
     * Holds empty text or an expiry notice, and is appended to the IOException message when the
     * check fails.
     */
    private static String statusMessage = "";

    public static synchronized void authenticate(CoreUtils speechContext, JSONObject params) throws Exception {
        
        // Once the native checker reports ready, later calls return without reading params, so a
        // changed license or app id has no effect.
        if (licenseChecker.isReady()) {
            return;
        }

        // The "license" key wins, and "license-file-path" is used only when "license" is absent,
        // because optString returns its fallback for a missing key.
        String licenseUri = params.optString("license", params.optString("license-file-path"));
        String appid = params.optString("appid");
        if (TextUtils.isEmpty(appid)) {
            ApplicationInfo appInfo = speechContext.getPackageManager().getApplicationInfo(
                speechContext.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                Object idObj = appInfo.metaData.get("com.baidu.speech.APP_ID");
                if(idObj != null){
                    appid = idObj.toString();
                }
            }
        }
        // An empty id becomes null, which the checks pass as an empty app id string. A non-numeric
        // id throws NumberFormatException here, outside the try, so it is not wrapped as a bad
        // license.
        Integer appId = TextUtils.isEmpty(appid) ? null : Integer.parseInt(appid);
        //  验证失败抛出异常
        try {
            // Any failure, including the IOException for a non-zero check result, is rewrapped
            // with the license and app id in the message.
            authenticateLicense(speechContext, licenseUri, appId);
        } catch (Exception e) {
            throw new Exception("bad license! license=" + licenseUri + ", appid=" + appId, e);
        }
    }

    private static synchronized void authenticateLicense(CoreUtils speechContext, String licenseUri, Integer appId) throws IOException {
        LOG.info("easr auth: licenseUri=" + licenseUri + ", appid=" + appId);
        int ret;
        if (!TextUtils.isEmpty(licenseUri) && licenseUri.matches("^\\w+?://.*") && !licenseUri.startsWith("file://")) {
            LOG.info("easr auth: copy to writable path if not exist!, licenseUri=" + licenseUri);
            byte[] licenseData = speechContext.loadBytes(licenseUri);
            // The file name is derived from a hash of the content, so changed license bytes
            // produce a new file while identical bytes reuse the existing copy.
            String updateTag = Integer.toHexString(Arrays.toString(licenseData).hashCode());
            File licenseTmpFile = speechContext.getFileStreamPath("easr-" + updateTag + ".lic");
            // refresh after update!
            if (!licenseTmpFile.exists()) {
                LOG.info("easr auth: copy license " + licenseUri + "->" + licenseTmpFile);
                FileOutputStream out = new FileOutputStream(licenseTmpFile);
                out.write(licenseData);
                out.close();
            }
            // The local copy, not the original URI, becomes the backup path that checkLicense
            // falls back to.
            licenseUri = licenseTmpFile.getAbsolutePath();
            ret = checkLicense(speechContext, appId, licenseUri);
        } else {
            ret = checkLicense(speechContext, appId, licenseUri);
        }
        if (ret != SUCCESS) {
            throw new IOException("license check failed: " + ret + " " + statusMessage);
        }
    }

    /**
     * Fetches a license into licensePath, retrying once with an empty app id if the first attempt
     * is negative. The retry result is returned only if it is non-negative; for example, first -3
     * and retry -5 returns -3.
     */
    private static int getLicense(Context ctx, Integer appId, String uuid, String stat, String licensePath) {
        String authAppid = appId == null ? "" : appId.toString();
        int getLicenseRet = licenseChecker.init(ctx, authAppid, uuid, stat, licensePath);
        LOG.info("GetLicense getLicenseRet " + getLicenseRet + ", licensePath: " + licensePath + ", appid: " + appId);
        LOG.info("cuid: " + uuid + ", stat: " + stat);
        if (getLicenseRet < 0) {
            // 不带 appid 重试
            int retryRet = licenseChecker.init(ctx, "", uuid, stat, licensePath);
            LOG.info("GetLicense getLicenseRet " + retryRet + ", licensePath: " + licensePath + ", appid: ");
            LOG.info("cuid: " + uuid + ", stat: " + stat);
            if (retryRet >= 0) {
                return retryRet;
            }
        }
        return getLicenseRet;
    }

    /**
     * Verifies the license bytes and fills appidBuffer. Unlike getLicense, it returns the retry
     * result even when that result is also negative.
     */
    private static int verifyLicense(Context ctx, Integer appId, String uuid, byte[] licenseBuffer, int licenseLength,
                                     byte[] appidBuffer, String logDir) {
        String authAppid = appId == null ? "" : appId.toString();
        String licenseStr = new String(licenseBuffer);
        // For the demo package, a license containing both markers is checked with a fixed app id
        // instead of the caller's.
        if (ctx.getPackageName().equals("com.baidu.speech.recognizerdemo")
            && licenseStr.contains("acfcb9c8b0260")
            && licenseStr.contains("24a04d595472216df3905965643a36bdaffeedcfc0b35")) {
            authAppid = "1111";
        }
        int verifyLicenseRet = licenseChecker.initWithModel(ctx, authAppid, uuid, licenseBuffer, licenseLength, appidBuffer, logDir);
        if (verifyLicenseRet < 0) {
            verifyLicenseRet = licenseChecker.initWithModel(ctx, "", uuid, licenseBuffer, licenseLength, appidBuffer, logDir);
        }
        return verifyLicenseRet;
    }

    /**
     * Set only when a background fetch returns a positive code. After that, any later -6 verify
     * result returns SUCCESS without starting another refresh thread.
     */
    private static boolean refreshStarted = false;

    private static synchronized int checkLicense(final Context ctx, final Integer appId, String backupLicensePath) {
        licensePath = ctx.getFileStreamPath(LICENSE_FILE_NAME).getAbsolutePath();

        // The default file is preferred, and the backup is used only when it is non-null and the
        // default file is missing.
        String licensePathCheck = backupLicensePath != null && !new File(licensePath).exists() ?
            backupLicensePath : licensePath;
        LOG.info("licensePath: " + licensePathCheck);
        final String uuid = LicenseUtils.getCuid(ctx);

        // Because File.canWrite is false for a file that doesn't exist, a fetch in this branch
        // always targets the default licensePath.
        if (!new File(licensePathCheck).exists()) {
            if (!(new File(licensePathCheck).canWrite())) {
                licensePathCheck = licensePath;
            }
            String stat = StatProvider.getStat(ctx, null);
            int getLicenseRet = getLicense(ctx, appId, uuid, stat, licensePathCheck);
            LOG.info("GetLicense getLicenseRet " + getLicenseRet + ", licensePath: " + licensePathCheck);
            LOG.info("cuid: " + uuid + ", stat: " + stat);
            if (getLicenseRet < 0) {
                statusMessage = "";
                // A failed fetch maps to 9000 plus its magnitude; for example, -4 becomes 9004.
                return ERROR_AUTH_OFFSET + Math.abs(getLicenseRet);
            }
        }
        // Filled by the native verify call. Text before the first "end" is treated as a package
        // name and handed to LicenseLogThread.
        final byte[] digestBuffer = new byte[32];
        // 读取授权文件
        byte[] licenseStrBuffer = new byte[1024];
        int licenseBufferLength = LicenseUtils.readFile(licensePathCheck, licenseStrBuffer);
        final String logDir = ctx.getFilesDir().getAbsolutePath();
        LOG.info("logDir: " + logDir);
        int verifyLicenseRet = verifyLicense(ctx, appId, uuid, licenseStrBuffer, licenseBufferLength,
            digestBuffer, logDir);
        String digest = new String(digestBuffer);
        final int endPos = digest.indexOf("end");
        if (endPos != -1) {
            final String packageName = digest.substring(0, endPos);
            new LicenseLogThread(ctx, packageName).start();
        }
        LOG.info("VerifyLicense authRet " + verifyLicenseRet);
        LOG.info("appIdStr: " + digest);
        // Codes 0 to 999 mean a formal license. Codes of 1000 or more mean a trial whose days left
        // equal the code minus 1000; for example, 1015 reports 15 days.
        if (verifyLicenseRet >= 0 && verifyLicenseRet < 1000) { // 证书授权正式版
            isTrial = false;
            statusMessage = "";
            return SUCCESS;
        } else if (verifyLicenseRet >= 0 && verifyLicenseRet >= 1000) { // 证书授权试用版
            isTrial = true;
            statusMessage = String.format(Locale.US, EXPIRE_SOON_FORMAT, verifyLicenseRet - 1000);
            return SUCCESS;
        } else if (verifyLicenseRet == -6) {
            if (refreshStarted) {
                return SUCCESS;
            }
            final String licFinal = licensePathCheck;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String licensePathCheck = licFinal;
                    // Mirrors the synchronous fallback and writes to the default path when the
                    // chosen file is not writable.
                    if (!(new File(licFinal).canWrite())) {
                        licensePathCheck = licensePath;
                    }
                    LOG.info("licensePath: " + licensePathCheck);
                    String stat = StatProvider.getStat(ctx, null);
                    int getLicenseRet = getLicense(ctx, appId, uuid, stat, licensePathCheck);
                    LOG.info("GetLicense getLicenseRet " + getLicenseRet);
                    LOG.info("cuid: " + uuid + ", stat: " + stat);
                    // A zero result does not count, so the next -6 result starts another refresh.
                    if (getLicenseRet > 0) {
                        refreshStarted = true;
                    }
                }
            }).start();
            return SUCCESS;
        } else { // 证书过期 or 异常
            // Any other negative verify result triggers a synchronous fetch followed by a
            // re-verify that reuses the same buffers.
            String stat = StatProvider.getStat(ctx, null);
            if (!(new File(licensePathCheck).canWrite())) {
                licensePathCheck = licensePath;
            }
            int getLicenseRet = getLicense(ctx, appId, uuid, stat, licensePathCheck);
            LOG.info("GetLicense getLicenseRet " + getLicenseRet + ", licensePath: " + licensePathCheck);
            LOG.info("cuid: " + uuid + ", stat: " + stat);
            if (getLicenseRet > 0) {
                // Re-reads the newly fetched file into the same 1024-byte buffer before verifying
                // again.
                int licenseLength = LicenseUtils.readFile(licensePathCheck, licenseStrBuffer);
                verifyLicenseRet = verifyLicense(ctx, appId, uuid, licenseStrBuffer, licenseLength,
                    digestBuffer, logDir);
                LOG.info("VerifyLicense authRet " + verifyLicenseRet);
                // A -6 on re-verify is not treated as an error. Since -6 is below 1000, it falls
                // into the formal-license success branch.
                if (verifyLicenseRet < 0 && verifyLicenseRet != -6) {
                    statusMessage = EXPIRED_MESSAGE;
                    // The raw negative code is non-zero, so authenticateLicense throws with the
                    // expired notice appended.
                    return verifyLicenseRet;
                }
                if (verifyLicenseRet < 1000) {
                    isTrial = false;
                    statusMessage = "";
                    return SUCCESS;
                } else {
                    isTrial = true;
                    statusMessage = String.format(Locale.US, EXPIRE_SOON_FORMAT, verifyLicenseRet - 1000);
                    return SUCCESS;
                }
            } else {
                statusMessage = EXPIRED_MESSAGE;
                // Reached when the fetch returns 0 or a negative code; for example, 0 gives 9000
                // and -2 gives 9002.
                return ERROR_AUTH_OFFSET + Math.abs(getLicenseRet);
            }
        }
    }

    private static final String LICENSE_FILE_NAME = "bds-easr-license.lic";

    private static final String EXPIRED_MESSAGE = "[百度语音试用服务已经到期，请及时更新授权]";

    /**
     * Takes the number of days until the trial expires.
     */
    private static final String EXPIRE_SOON_FORMAT = "[百度语音试用服务%d天后到期]";
}
