/*
 * Application subclass that, after base initialization, starts the analytics SDK with the app key
 * string resource and the inherited channel value, then runs StatsUploader on a new background
 * thread. When the base class reports book download URLs, each book's zip is fetched only if it is
 * absent locally or its MD5 differs from the server's file_md5.
 */
package com.syridex.english;

import com.syridex.file.Md5Utils;
import com.syridex.file.ResourceUtils;
import com.syridex.stats.StatsUploader;
import com.syridex.core.HimiApplication;
import com.syridex.core.bean.DSNBookDownloadUrl;
import com.syridex.core.util.StoragePaths;
import com.syridex.picbook.download.DownloadManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

public class HimiApp extends HimiApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        //init umeng.
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this,
                    ResourceUtils.getString(R.string.UMENG_APPKEY),
                    channel,
                    MobclickAgent.EScenarioType.E_UM_NORMAL, true));

        new Thread(new StatsUploader(this)).start();
    }

    @Override
    protected void onDownloadUrlsLoaded(List<DSNBookDownloadUrl> bookDownloadUrlList) {
        // A null list means there is nothing to check; an empty list simply skips the loop.
        if (bookDownloadUrlList != null) {
            for (int i = 0, size = bookDownloadUrlList.size(); i < size; i++) {
                DSNBookDownloadUrl book = bookDownloadUrlList.get(i);
                // The existence check, the MD5 check and the download all use this same path: the
                // book path derived from the URL plus ".zip".
                String filePath = StoragePaths.getBookPath(book.download_url) + ".zip";
                File file = new File(filePath);
                // Download when the file is missing or its md5 does not match
                boolean download = !file.exists() || !Md5Utils.md5File(filePath).equals(book.file_md5);
                if (download) {
                    DownloadManager.getInstance().startDownload(book.download_url, filePath, null);
                }
            }
        }
    }
}
