/*
 * Robolectric tests of the songs island. The first opens one song list and taps each song in turn:
 * the Aliyun player runs to its result screen, the VideoView player is driven by hand through
 * prepared and completed, one song opens WebActivity, and an unsupported one only shows a toast.
 * The second reads every song_list page straight from the server, then pulls the menu's list until
 * nothing more loads and compares the song ids shown with the server's, in order. fromIsland signs
 * up and opens the menu; tapped taps a text and returns the intent it started.
 */
package com.syridex.songs.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.Adapter;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syridex.core.activity.AliyunVideoActivity;
import com.syridex.core.activity.HimiVideoActivity_1;
import com.syridex.core.activity.IslandResultActivity;
import com.syridex.core.activity.WebActivity;
import com.syridex.core.bean.AliyunVideo;
import com.syridex.host.Accounts;
import com.syridex.host.Host;
import com.syridex.host.Screen;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;
import com.syridex.songs.R;
import com.syridex.songs.adapter.SongMenuAdapter;
import com.syridex.songs.bean.SongMenuData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The songs island: the list, its pages, a song's videos and each player to its end. */
@RunWith(RobolectricTestRunner.class)
public class SongMenuActivityTest {

    private static SongMenuActivity fromIsland() {
        Accounts.signUp();
        return Host.island(1, SongMenuActivity.class);
    }

    /**
     * Returns null when the tap started nothing. getNextStartedActivity also takes the intent off
     * the queue, so each call sees only what its own tap started.
     */
    private static Intent tapped(Activity screen, String text) {
        Screen.tap(screen, text);
        return Shadows.shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void songsPlayToTheirEnd() {
        SongMenuActivity menu = fromIsland();
        Screen.tap(menu, "Fruit Songs");
        SongDetailActivity detail = Host.follow(menu, SongDetailActivity.class);

        Screen.tap(detail, "Pear Song");
        AliyunVideoActivity aliyun = Host.follow(detail, AliyunVideoActivity.class);
        // The Aliyun player must close itself and open IslandResultActivity. That screen's
        // extra_data carries the AliyunVideo played, which is checked by its id and type.
        assertTrue(Host.runUntil(aliyun::isFinishing, 10000));
        AliyunVideo video = Host.follow(aliyun, IslandResultActivity.class).getIntent().getParcelableExtra("extra_data");
        assertEquals(3, video.getId());
        assertEquals(4, video.getVideoType());

        // The Vitamio player's VideoView: the test gives its prepared and completed events. With no
        // task it stays on the player (the code's own comment says so).
        Screen.tap(detail, "Apple Song");
        HimiVideoActivity_1 vitamio = Host.follow(detail, HimiVideoActivity_1.class);
        // The VideoView's shadow records the URI and listeners, so the test fires the prepared and
        // completion callbacks itself with a new MediaPlayer.
        ShadowVideoView view = Shadows.shadowOf((android.widget.VideoView) vitamio.findViewById(com.syridex.core.R.id.buffer));
        // The URI is set only after the activity has loaded the song, hence the wait before
        // reading it.
        assertTrue(Host.runUntil(() -> view.getVideoURIString() != null, 10000));
        assertTrue(view.getVideoURIString().endsWith("/song1.mp4"));
        MediaPlayer player = new MediaPlayer();
        view.getOnPreparedListener().onPrepared(player);
        view.getOnCompletionListener().onCompletion(player);
        // After completion the player neither finishes nor starts another activity.
        assertFalse(vitamio.isFinishing());
        assertNull(Shadows.shadowOf(vitamio).getNextStartedActivity());

        // Pulls at most 10 times until the episode list says there is no more, so Banana Song and
        // Odd Song are in the list before they are tapped.
        Screen.pullUntilNoMore(detail.findViewById(R.id.song_prlv_episodes), 10);
        Intent web = tapped(detail, "Banana Song");
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // This song goes to WebActivity with its video URL as the url extra rather than to a
        // player.
        assertTrue(web.getStringExtra("url").endsWith("/song1.mp4"));

        assertNull(tapped(detail, "Odd Song"));
        // An unsupported song starts nothing; the only trace is this toast text.
        assertEquals("不支持的视频类型", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aOneVideoSongOpensItsPageAndPullingUpLoadsEveryPageThenSaysNoMore() {
        SongMenuActivity menu = fromIsland();
        PullToRefreshListView list = menu.findViewById(R.id.song_lv_menu);
        List<Integer> server = new ArrayList<>();
        SongMenuData page = null;
        do {
            // The first request sends p=0. Each later one sends the p the previous reply gave,
            // until has_more is false, collecting every song id in the server's order.
            page = Accounts.call(ApiRequest.create(ApiRequest.TYPE_1, ApiConfig.BASE_URL), new TypeToken<SongMenuData>() {}.getType(),
                    "action", "song_list", "p", String.valueOf(page == null ? 0 : page.getP()));
            page.getSongs().forEach(s -> server.add(s.getId()));
        } while (page.isHas_more());
        // The server's first page replaces the bundled one.
        assertTrue(Host.runUntil(() -> Screen.text(list, "Fruit Songs") != null, 10000));
        // A song opened from the menu must start WebActivity with a url ending in song2.mp4.
        Intent web = tapped(menu, "Hello Song");
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").endsWith("/song2.mp4"));

        // The cap allows one pull per page as long as no page is empty, plus one more for the pull
        // that finds nothing.
        Screen.pullUntilNoMore(list, server.size() + 1);
        List<Integer> shown = new ArrayList<>();
        Adapter rows = list.getRefreshableView().getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Only SongMenuItem rows with songs hold ids. Other rows of the adapter, and items
            // whose songs is null, are skipped.
            if (rows.getItem(i) instanceof SongMenuAdapter.SongMenuItem && ((SongMenuAdapter.SongMenuItem) rows.getItem(i)).songs != null) {
                ((SongMenuAdapter.SongMenuItem) rows.getItem(i)).songs.forEach(s -> shown.add(s.getId()));
            }
        }
        // List equality, so a page shown twice, missing or out of order fails, not only a
        // different set of ids.
        assertEquals(server, shown);
    }
}
