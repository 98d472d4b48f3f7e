/*
 * Handles one unit's letters: loadLetters fetches the letter entries and posts them on the RxBus,
 * and onItemClick on an entry view either downloads its archive or opens the word screen. A
 * download saves the archive at the cache zip path, extracts it into the folder keyed by the
 * entry's dataUrl, then deletes the zip. The view state goes from 1 to 2 when a download starts,
 * back to 1 on failure, and to 3 once files are present, and only state 3 opens
 * PhonicsWordActivity.
 */
package com.syridex.phonics.loader;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.gson.reflect.TypeToken;
import com.syridex.file.FileUtils;
import com.syridex.core.util.ZipUtils;
import com.syridex.event.RxBus;
import com.syridex.event.RxSubscriber;
import com.syridex.net.ApiCalls;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.phonics.activity.PhonicsWordActivity;
import com.syridex.phonics.bean.ABCs;
import com.syridex.phonics.bean.MenuItem;
import com.syridex.phonics.cache.PhonicsFileCache;
import com.syridex.phonics.view.AbcItemView;

import cn.edu.zafu.coreprogress.listener.impl.UIProgressResponseListener;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;

public class UnitDownloader {
    public MenuItem item;
    /**
     * Bound to the constructing thread's Looper; the network callbacks post their view changes
     * through it so AbcItemView is changed on that thread.
     */
    Handler handler = new Handler();
    private ABCs abcData;

    public UnitDownloader(MenuItem item) {
        this.item = item;
    }

    /**
     * 加载字母
     */
    public ApiRequest loadLetters() {
        return ApiRequest.create(1, ApiConfig.API_URL)
            .setCache(false)
            .setResponseType(new TypeToken<ABCs>(){}.getType())
            .addParams("action", "spelling_unit_index", "id", String.valueOf(item.id))
            .subscribe(new RxSubscriber<ABCs>() {
                @Override
                public void onNext(ABCs abCs) {
                    handleResult(abCs);
                }

                /**
                 * 解析返回数据
                 */
                public void handleResult(ABCs data) {
                    super.onNext(data);
                    // Stores the response, then posts it so RxBus subscribers for ABCs receive it.
                    abcData = data;
                    RxBus.getInstance().post(data);
                }
            }.setShowLoading(true));
    }

    /**
     * 下载条目
     */
    private void downloadItem(final MenuItem item, final AbcItemView itemView) {
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                resetState(itemView);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.close();
                    resetState(itemView);
                    return;
                }
                // A missing Content-Length header is read as 0, and such a response stops here
                // with nothing written.
                if (Integer.parseInt(response.header("Content-Length", "0")) == 0) return;
                String zipPath = PhonicsFileCache.getInstance().zipPath(String.valueOf(item.id));
                FileUtils.copyStreamToFile(response.body().byteStream(), zipPath);
                // The archive is named by item id but extracted into the folder keyed by dataUrl,
                // which is where isDownloaded and WordListLoader look.
                ZipUtils.unzip(new File(zipPath), PhonicsFileCache.getInstance().unitDir(item.dataUrl));
                FileUtils.deleteFile(zipPath);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With the zip already deleted, this can only pass through hasUnitFiles,
                        // so state 3 is set only when extraction left files.
                        if (isDownloaded(item)) {
                            itemView.setState(3);
                        }
                    }
                });
            }
        };

        UIProgressResponseListener refreshListener = new UIProgressResponseListener() {
            @Override
            public void onUIResponseProgress(long readBytes, long totalBytes, boolean done) {
                if (totalBytes > 0) {
                    // The division is done in long before the cast, so 512 of 2048 bytes gives 25;
                    // a total of 0 or less leaves the progress unchanged.
                    itemView.setProgress((int) (readBytes*100/totalBytes));
                }
            }

            @Override
            public void onUIResponseFinish(long done, long total, boolean done1) {

            }
        };

        ApiCalls.enqueue(item.dataUrl, refreshListener, callback);
    }

    private void resetState(final AbcItemView itemView) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                itemView.setState(1);
            }
        });
    }

    /**
     * 单击单元
     */
    public void onItemClick(Context context, final AbcItemView itemView) {
        // The item comes from the view's tag, not from this downloader's item field.
        MenuItem item = (MenuItem) itemView.getTag();
        // extractCached runs only in state 3 and may first unzip a leftover archive; if it returns
        // false, the tap does nothing.
        if (itemView.getState() == 3 && extractCached(item)) {
            Intent intent = new Intent(context.getApplicationContext(), PhonicsWordActivity.class);
            intent.putExtra("extra_data", item);
            context.startActivity(intent);
        } else if (itemView.getState() == 1) {
            downloadItem(item, itemView);
            itemView.setState(2);
            itemView.setProgress(0);
        }
    }

    /**
     * 单元已下载
     */
    public static boolean isDownloaded(MenuItem item) {
        PhonicsFileCache cache = PhonicsFileCache.getInstance();
        return cache.hasUnitFiles(item.dataUrl) || cache.isZipCached(item.id);
    }

    /**
     * 解压zip文件
     */
    public static boolean extractCached(MenuItem item) {
        PhonicsFileCache cache = PhonicsFileCache.getInstance();
        boolean unzipped = cache.hasUnitFiles(item.dataUrl);
        if (!unzipped && cache.isZipCached(item.id)) {
            String zipPath = cache.zipPath(String.valueOf(item.id));
            try {
                ZipUtils.unzip(new File(zipPath), cache.unitDir(item.dataUrl));
                unzipped = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The archive is deleted even when unzip threw, and in that case the method returns
            // false.
            FileUtils.deleteFile(zipPath);
        }

        return unzipped;
    }
}
