/*
 * Drives the update check that VersionCheckActivity runs on creation against the stub server,
 * first clearing the shared HimiApplication.versionInfo so each test waits for a fresh reply. One
 * test accepts the offered update, builds UpdateVersionService from the intent the OK button
 * queued, waits for the finished-download notification and compares the saved file with the stub's
 * apk byte for byte. The other rewrites the stub's reply in place so the latest version code
 * equals the running one, then checks that no dialog appears and puts the old code back.
 */
package com.syridex.core.activity;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.syridex.core.HimiApplication;
import com.syridex.core.R;
import com.syridex.core.service.UpdateVersionService;
import com.syridex.core2.BaseApplication;
import com.syridex.file.FileUtils;
import com.syridex.host.Accounts;
import com.syridex.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import stubserver.Actions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update check (app_version) on VersionCheckActivity, the base of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckActivityTest {

    /**
     * versionInfo and the recorded dialogs are cleared first because runUntil polls for
     * versionInfo to become non-null, and a value left by an earlier test would end the wait at
     * once; the 100 ms settle then passes before the dialog is read.
     */
    private static VersionCheckActivity check() {
        HimiApplication.versionInfo = null;
        ShadowDialog.reset();
        VersionCheckActivity a = Robolectric.buildActivity(VersionCheckActivity.class).setup().get();
        assertTrue(Host.runUntil(() -> HimiApplication.versionInfo != null, 10000));
        Host.settle(100);
        return a;
    }

    @Test
    public void newerVersionIsOfferedAndDownloadedFromServer() throws Exception {
        VersionCheckActivity a = check();
        Dialog dialog = Host.latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Faster book downloads\nNew songs on the space island",
                ((TextView) dialog.findViewById(R.id.simple_content)).getText().toString());
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());

        // Under Robolectric, clicking OK only records a startService intent, so the service is
        // built from that intent by hand to run the download.
        Intent start = shadowOf(a.getApplication()).getNextStartedService();
        assertEquals(UpdateVersionService.class.getName(), start.getComponent().getClassName());
        // downloading is static state on the service that outlives a single test, so it is cleared
        // before the service starts.
        UpdateVersionService.downloading = false;
        Robolectric.buildService(UpdateVersionService.class, start).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The text of the first notification changes while the service works; this waits up to 10
        // s for the finished-download message.
        assertTrue(Host.runUntil(() -> "下载成功，点击安装".equals(shadowOf(notifications).getAllNotifications().get(0)
                .extras.getCharSequence(Notification.EXTRA_TEXT)), 10000));
        File apk = new File(FileUtils.getDownloadPath(HimiApplication.versionInfo.download_url));
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/app-update.apk").toPath()), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void sameVersionIsNotOffered() throws Exception {
        // content is a private field of stubserver.Actions, so it is opened through reflection to
        // edit the JSON reply the server object holds.
        Field content = Actions.class.getDeclaredField("content");
        content.setAccessible(true);
        JsonObject version = ((JsonObject) content.get(Accounts.server())).getAsJsonObject("version");
        int latest = version.get("latest_version_code").getAsInt();
        // Making latest_version_code equal BaseApplication.versionCode leaves the server no newer
        // version, so has_new_version must come back false.
        version.addProperty("latest_version_code", BaseApplication.versionCode);
        try {
            check();
            assertFalse(HimiApplication.versionInfo.has_new_version);
            assertNull(Host.latestDialog());
        } finally {
            version.addProperty("latest_version_code", latest);
        }
    }
}
