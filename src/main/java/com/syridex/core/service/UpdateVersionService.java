/*
 * Downloads the update package named by HimiApplication.versionInfo and then offers it for
 * install, showing progress in one status-bar notification. onStartCommand first builds the
 * progress notification, then startDownload runs downloadFile on a worker thread. The worker sends
 * a single Message to a Handler, which runs on the thread that called startDownload. The Handler
 * then either opens the installer, posts a "tap to install" notification, or posts a "tap to
 * retry" notification that restarts this service. The notification fields and the static
 * downloading flag are shared between the worker and the Handler.
 */
package com.syridex.core.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.syridex.core2.BaseApplication;
import com.syridex.file.FileUtils;
import com.syridex.file.ResourceUtils;
import com.syridex.core.HimiApplication;
import com.syridex.core.R2;
import com.syridex.core.activity.VersionCheckActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateVersionService extends Service {

    /**
     * Used as both the connect timeout and the read timeout, so a stalled read fails after 10
     * seconds.
     */
    private static final int TIMEOUT_MS = 10000;

    /**
     * MSG_DOWNLOAD_OK is sent when the file size check passes, MSG_DOWNLOAD_FAILED when it fails,
     * and MSG_DOWNLOAD_ERROR when an exception escapes the download. The last two get the same
     * retry notification.
     */
    private static final int MSG_DOWNLOAD_OK = 0;
    private static final int MSG_DOWNLOAD_FAILED = 2;
    private static final int MSG_DOWNLOAD_ERROR = 1;
    /**
     * Static, so it is shared by every instance. downloadFile sets it true and the worker clears
     * it when done, and startDownload does nothing while it is set.
     */
    public static boolean downloading = false;
    /**
     * The custom progress layout held by the notification. downloadFile edits these views and
     * posts the same notification again to refresh the bar.
     */
    RemoteViews remoteViews;
    private PendingIntent pendingIntent;
    private Notification notification;
    private NotificationManager notificationManager;
    /**
     * Every notification here uses id 0, so each one replaces the one before it.
     */
    private int notificationId = 0;
    private Intent progressIntent;

    /**
     * Returning null means the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The order matters, because showDownloadNotification creates notificationManager, remoteViews
     * and notification, and downloadFile uses them. START_NOT_STICKY means the system will not
     * recreate the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        showDownloadNotification();
        startDownload();
        return START_NOT_STICKY;
    }

    public void startDownload() {
        if (!downloading) {
            // The Handler is tied to the current thread's looper. onStartCommand runs on the main
            // thread, so notifications and activity starts happen there while the worker only
            // sends the message.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_DOWNLOAD_OK:
                            // Derives the path from the same URL the worker used, so it points at
                            // the file just downloaded.
                            String url = HimiApplication.versionInfo.download_url;
                            String filename = FileUtils.getFilePath(url);
                            File file = new File(filename);
                            Uri uri = Uri.fromFile(file);
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(uri, "application/vnd.android.package-archive");
                            // On a forced upgrade, the progress notification is removed and the
                            // installer opens at once. FLAG_ACTIVITY_NEW_TASK is required when
                            // starting an activity from a service context.
                            if (HimiApplication.versionInfo != null && HimiApplication.versionInfo.force_upgrade) {
                                notificationManager.cancel(notificationId);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                stopService(progressIntent);
                            } else {
                                // Without a forced upgrade, tapping the notification opens the
                                // installer. Because it reuses id 0, it replaces the progress
                                // notification, and auto-cancel removes it after the tap.
                                pendingIntent = PendingIntent.getActivity(UpdateVersionService.this, 0, intent, 0);
                                //设置 PendingIntent 到 Notification 的 contentIntent
                                notification = new NotificationCompat.Builder(BaseApplication.instance)
                                        .setContentIntent(pendingIntent)
                                        .setContentTitle(ResourceUtils.getString(R2.string.app_name))
                                        .setContentText("下载成功，点击安装")
                                        .setLargeIcon(BitmapFactory.decodeResource(ResourceUtils.getResources(), R2.drawable.ic_launcher))
                                        .setSmallIcon(R2.drawable.ic_launcher)
                                        .setWhen(System.currentTimeMillis())
                                        .setAutoCancel(true)
                                        .build();
                                notificationManager.notify(notificationId, notification);
                                stopService(progressIntent);
                            }
                            break;
                        case MSG_DOWNLOAD_ERROR:
                        case MSG_DOWNLOAD_FAILED:
                            // Tapping starts this service again, which runs onStartCommand and so
                            // shows a fresh progress notification and starts a new download.
                            Intent restartIntent = new Intent(UpdateVersionService.this, UpdateVersionService.class);
                            pendingIntent = PendingIntent.getService(UpdateVersionService.this, 0, restartIntent, 0);
                            notification = new NotificationCompat.Builder(BaseApplication.instance)
                                    .setContentIntent(pendingIntent)
                                    .setContentTitle(ResourceUtils.getString(R2.string.app_name))
                                    .setContentText("下载失败,点击重试!")
                                    .setLargeIcon(BitmapFactory.decodeResource(ResourceUtils.getResources(), R2.drawable.ic_launcher))
                                    .setSmallIcon(R2.drawable.ic_launcher)
                                    .setWhen(System.currentTimeMillis())
                                    .setAutoCancel(true)
                                    .build();
                            notificationManager.notify(notificationId, notification);
                            break;
                        // Reached only for other message codes, which the worker never sends.
                        default:
                            stopService(progressIntent);
                            break;
                    }
                }
            };

            // One Message is created per start, and each path in the worker sends it exactly once.
            final Message message = new Message();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean result = false;
                    try {
                        String url = HimiApplication.versionInfo.download_url;
                        String filename = FileUtils.getFilePath(url);
                        // A false result means the size check failed; any exception jumps to the
                        // catch and becomes MSG_DOWNLOAD_ERROR.
                        result = downloadFile(url, filename);

                        if (result) {
                            message.what = MSG_DOWNLOAD_OK;
                            handler.sendMessage(message);
                        } else {
                            message.what = MSG_DOWNLOAD_FAILED;
                            handler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        message.what = MSG_DOWNLOAD_ERROR;
                        handler.sendMessage(message);
                    }
                    // Cleared after the message is sent, whatever the outcome, so a retry can
                    // start a new download.
                    downloading = false;
                }
            }).start();
        }
    }

    /**
     * Shows "正在下载" with 0% and a bar whose maximum is 100. Tapping it opens VersionCheckActivity,
     * and FLAG_ACTIVITY_SINGLE_TOP reuses that activity if it is already on top.
     */
    public void showDownloadNotification() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        remoteViews = new RemoteViews(this.getPackageName(), R2.layout.notification_item);

        remoteViews.setTextViewText(R2.id.notificationTitle, "正在下载");
        remoteViews.setTextViewText(R2.id.notificationPercent, "0%");
        remoteViews.setProgressBar(R2.id.notificationProgress, 100, 0, false);
        progressIntent = new Intent(UpdateVersionService.this, VersionCheckActivity.class);
        progressIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pendingIntent = PendingIntent.getActivity(UpdateVersionService.this, 0, progressIntent, 0);
        notification = new NotificationCompat.Builder(BaseApplication.instance)
                .setTicker("开始下载")
                .setContentIntent(pendingIntent)
                .setContent(remoteViews)
                .setLargeIcon(BitmapFactory.decodeResource(ResourceUtils.getResources(), R2.drawable.ic_launcher))
                .setSmallIcon(R2.drawable.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .build();
        notificationManager.notify(notificationId, notification);
    }

    /**
     * synchronized serializes calls on this instance. It returns true only when the bytes on disk
     * equal the length the server reported.
     */
    public synchronized boolean downloadFile(String url, String path) throws Exception {
        boolean result;
        downloading = true;
        URL downloadUrl = new URL(url);
        HttpURLConnection connection = null;
        OutputStream out = null;
        InputStream in = null;

        int count = 0;
        int countBase = 0;
        int totalLens = 0;
        int per = 0;
        try {
            connection = (HttpURLConnection) downloadUrl.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // HttpURLConnection returns -1 when the server sends no length, and then the size
            // comparison at the end cannot match.
            totalLens = connection.getContentLength();
            in = connection.getInputStream();
            // append=false truncates any earlier copy of the file at this path.
            out = new FileOutputStream(path, false);
            byte[] buffer = new byte[1024];
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                countBase += count;
                // update the progress notification in steps of 5%
                if (per == 0 || (countBase * 100L / totalLens - 5) >= per) {
                    per += 5;
                    remoteViews.setTextViewText(R2.id.notificationPercent, per + "%");
                    remoteViews.setProgressBar(R2.id.notificationProgress, 100, per, false);
                    notificationManager.notify(notificationId, notification);
                }
            }
        } catch (Exception e) {
        }
        if (connection != null) {
            connection.disconnect();
        }

        in.close();
        out.close();
        File updateFile = new File(path);
        long fileSize = updateFile.length();
        // Compares the length on disk with Content-Length. Example: 20480 written against 20480
        // reported gives true.
        result = fileSize == totalLens;
        return result;
    }


}
