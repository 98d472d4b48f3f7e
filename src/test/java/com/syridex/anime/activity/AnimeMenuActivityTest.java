/*
 * Drives the cartoon island through its screens. A new account opens the menu and taps a cartoon,
 * and each episode plays in the player its play type picks until the island result screen follows.
 * Another case checks that an unknown play type only shows a toast. The last case pages through
 * the whole list and compares the ids on screen with the server's.
 */
package com.syridex.anime.activity;

import android.view.ViewGroup;
import android.widget.Adapter;
import android.webkit.WebView;
import android.widget.VideoView;

import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.syridex.anime.R;
import com.syridex.anime.adapter.MenuAdapter;
import com.syridex.anime.bean.AnimeMenuData;
import com.syridex.core.activity.AliyunVideoActivity;
import com.syridex.core.activity.IslandResultActivity;
import com.syridex.core.activity.WebActivity;
import com.syridex.core.activity.YoukuVideoActivity;
import com.syridex.core.bean.AliyunVideo;
import com.syridex.core.bean.HimiVideoImp;
import com.syridex.host.Accounts;
import com.syridex.host.Host;
import com.syridex.host.Screen;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The cartoon island: the list, its pages, a cartoon's episodes and each player to its end. */
@RunWith(RobolectricTestRunner.class)
public class AnimeMenuActivityTest {

    private static AnimeMenuActivity fromIsland() {
        // Every test starts from a newly signed-up account and opens island 0 as
        // AnimeMenuActivity.
        Accounts.signUp();
        return Host.island(0, AnimeMenuActivity.class);
    }

    private static <T extends android.app.Activity> T played(android.app.Activity detail, String episode, Class<T> player) {
        // Taps the row with that episode title and returns the player activity the tap started.
        Screen.tap(detail, episode);
        return Host.follow(detail, player);
    }

    private static IslandResultActivity result(android.app.Activity player) {
        // The player must finish by itself within 10 seconds before the result screen it started
        // is taken.
        assertTrue(Host.runUntil(player::isFinishing, 10000));
        return Host.follow(player, IslandResultActivity.class);
    }

    @Test
    public void episodesPlayToTheirEndAndTheIslandResult() {
        AnimeMenuActivity menu = fromIsland();
        Screen.tap(menu, "Pet Friends");
        AnimeDetailActivity detail = Host.follow(menu, AnimeDetailActivity.class);

        AliyunVideoActivity aliyun = played(detail, "Cat and Dog", AliyunVideoActivity.class);
        // The Aliyun player passes its video to the result screen as "extra_data": here id 1 with
        // video type 3.
        AliyunVideo video = result(aliyun).getIntent().getParcelableExtra("extra_data");
        assertEquals(1, video.getId());
        assertEquals(3, video.getVideoType());

        YoukuVideoActivity youku = played(detail, "Dog Walk", YoukuVideoActivity.class);
        VideoView view = youku.findViewById(com.syridex.core.R.id.videoView);
        // Waits until the player has given its VideoView a URI, then checks that it ends with the
        // episode's file.
        assertTrue(Host.runUntil(() -> Shadows.shadowOf(view).getVideoURIString() != null, 10000));
        assertTrue(Shadows.shadowOf(view).getVideoURIString().endsWith("/cartoon1.mp4"));
        // Robolectric's VideoView plays nothing: the test gives its end, as Android would.
        Shadows.shadowOf(view).getOnCompletionListener().onCompletion(null);
        // Only after the completion does the player finish and pass episode 3 on to the result
        // screen.
        HimiVideoImp played = result(youku).getIntent().getParcelableExtra("extra_data");
        assertEquals(3, played.getId());

        Screen.pullUntilNoMore(detail.findViewById(R.id.anime_prlv_episodes), 10);
        // "Cat Nap" is tapped only after the later pages of the episode list have been loaded.
        WebActivity web = played(detail, "Cat Nap", WebActivity.class);
        // The web player's page is the first child of its content view, and it is given the video
        // URL itself.
        WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(Shadows.shadowOf(page).getLastLoadedUrl().endsWith("/cartoon1.mp4"));
    }

    @Test
    public void unknownPlayTypeOnlyToasts() {
        AnimeMenuActivity menu = fromIsland();
        Screen.tap(menu, "Fruit Fun");
        AnimeDetailActivity detail = Host.follow(menu, AnimeDetailActivity.class);
        Screen.pullUntilNoMore(detail.findViewById(R.id.anime_prlv_episodes), 10);
        Screen.tap(detail, "Old Tape");
        assertEquals("不支持的视频类型", ShadowToast.getTextOfLatestToast());
        // Besides the toast, no activity may have been started.
        assertNull(Shadows.shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void pullingUpLoadsEveryPageThenSaysNoMore() {
        AnimeMenuActivity menu = fromIsland();
        PullToRefreshListView list = menu.findViewById(R.id.anime_lv_menu);
        List<Integer> server = new ArrayList<>();
        AnimeMenuData page = null;
        do {
            // Fetches the list from the server, first with p 0 and then with each page's p, until
            // has_more is false; pages returning p 1, then p 2 with has_more false, stop after
            // three requests.
            page = Accounts.call(ApiRequest.create(ApiRequest.TYPE_1, ApiConfig.APP_URL), new TypeToken<AnimeMenuData>() {}.getType(),
                    "action", "cartoon_list", "p", String.valueOf(page == null ? 0 : page.getP()));
            page.getCartoons().forEach(c -> server.add(c.getId()));
        } while (page.isHas_more());
        // The server's first page replaces the bundled one.
        assertTrue(Host.runUntil(() -> Screen.text(list, "Pet Friends") != null, 10000));

        // One pull for each server page, plus one more, is allowed to reach the end.
        Screen.pullUntilNoMore(list, server.size() + 1);
        List<Integer> shown = new ArrayList<>();
        Adapter rows = list.getRefreshableView().getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Only rows that carry cartoons add ids, and the ids must match the server's in count
            // and order, so no page is lost or loaded twice.
            if (rows.getItem(i) instanceof MenuAdapter.MenuRow && ((MenuAdapter.MenuRow) rows.getItem(i)).cartoons != null) {
                ((MenuAdapter.MenuRow) rows.getItem(i)).cartoons.forEach(c -> shown.add(c.getId()));
            }
        }
        assertEquals(server, shown);
    }
}
