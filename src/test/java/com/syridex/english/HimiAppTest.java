/*
 * Starts the app under a HostApp subclass that marks the network as connected Wi-Fi before the
 * application's own onCreate runs. It then waits for the config to load and for each book listed
 * in disney_pre_download to appear as a zip whose md5 matches the config.
 */
package com.syridex.english;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syridex.core.HimiApplication;
import com.syridex.core.bean.DSNBookDownloadUrl;
import com.syridex.core.util.StoragePaths;
import com.syridex.file.Md5Utils;
import com.syridex.host.Host;
import com.syridex.host.HostApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Started on Wi-Fi, the app downloads the Disney books that the server's config lists, checked by md5. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HimiAppTest.OnWifi.class)
public class HimiAppTest {

    /** The phone is on Wi-Fi when the app starts. */
    public static class OnWifi extends HostApp {
        @Override
        public void onCreate() {
            // The active network is set before super.onCreate so it is already in place while the
            // application starts.
            Shadows.shadowOf((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                            true, NetworkInfo.State.CONNECTED));
            super.onCreate();
        }
    }

    @Test
    public void downloadsTheBooksThatConfigLists() {
        assertTrue(Host.runUntil(() -> HimiApplication.config != null, 10000));
        assertEquals(2, HimiApplication.config.disney_pre_download.size());
        for (DSNBookDownloadUrl book : HimiApplication.config.disney_pre_download) {
            // The zip path is the book path for its download_url plus ".zip"; each book gets its
            // own 10 s wait until the file exists and its md5 equals file_md5.
            String zip = StoragePaths.getBookPath(book.download_url) + ".zip";
            assertTrue(Host.runUntil(() -> new File(zip).exists() && book.file_md5.equals(Md5Utils.md5File(zip)), 10000));
        }
    }
}
