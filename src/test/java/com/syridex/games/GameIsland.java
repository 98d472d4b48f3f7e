/*
 * Helpers the game tests share for reaching a game through the UI. They open the games menu from
 * the main screen's island and find a book cell by its shown name, loading more pages if needed.
 * Tapping the book leads to GameListActivity, where a game cell is found by its bound id and
 * tapped. The activity the list started is then built from the captured intent. Every wait is a
 * Host.runUntil poll. plays reads a game's play count back through the game_list call, so tests
 * can check what a finished game recorded.
 */
package com.syridex.games;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.syridex.games.activity.GameListActivity;
import com.syridex.games.activity.GameMainActivity;
import com.syridex.games.bean.Games;
import com.syridex.host.Accounts;
import com.syridex.host.Host;
import com.syridex.host.Screen;
import com.syridex.net.ApiConfig;
import com.syridex.net.ApiRequest;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The way to a game as a player takes it: the main screen's games island, a book, a game. */
public final class GameIsland {
    private GameIsland() {
    }

    /** Lets ms of the main thread's clock pass, at the pace Host.runUntil keeps (however slow the machine). */
    public static void pass(long ms) {
        // The target is on SystemClock.uptimeMillis, which under Robolectric is the main looper's
        // clock; the assertion fails if it has not reached the target within the 60000 bound.
        long end = SystemClock.uptimeMillis() + ms;
        assertTrue(Host.runUntil(() -> SystemClock.uptimeMillis() >= end, 60000));
    }

    /** Taps a grid cell as a finger would: the grid's item click for that cell. */
    public static void tapCell(View cell) {
        // Climbs to the direct child of the AdapterView, because getPositionForView and
        // performItemClick need that child; the loop expects such an ancestor to exist.
        while (!(cell.getParent() instanceof AdapterView)) {
            cell = (View) cell.getParent();
        }
        AdapterView<?> grid = (AdapterView<?>) cell.getParent();
        // The row id passed is always 0, so item listeners see only the position.
        grid.performItemClick(cell, grid.getPositionForView(cell), 0);
    }

    /** The games menu, opened from the main screen's games island. */
    public static GameMainActivity openMenu() {
        return Host.island(7, GameMainActivity.class);
    }

    /** The menu's cell of the named book, pulling the list up for more pages until it shows. */
    public static View book(GameMainActivity menu, String name) {
        View root = menu.getWindow().getDecorView();
        // At most 20 rounds: the first only waits for the initial load, and later rounds pull up
        // for another page. Each round waits up to 10 s until the name shows or the list grows
        // past the count read before the pull. The wait's own result is ignored, because the
        // assertNotNull below decides.
        for (int page = 0; page < 20 && Screen.text(root, name) == null; page++) {
            int rows = ((AdapterView<?>) menu.findViewById(GameResources.IdResources.game_list)).getCount();
            if (page > 0) {
                menu.onPullUpToRefresh(menu.findViewById(GameResources.IdResources.game_list));
            }
            Host.runUntil(() -> Screen.text(root, name) != null
                    || ((AdapterView<?>) menu.findViewById(GameResources.IdResources.game_list)).getCount() > rows, 10000);
        }
        View cell = Screen.text(root, name);
        assertNotNull("no book " + name, cell);
        // Returns the text view's parent as the cell, which tapCell climbs from and in which
        // callers look up game_menu_img.
        return (View) cell.getParent();
    }

    public static GameListActivity openBook(String name) {
        GameMainActivity menu = openMenu();
        tapCell(book(menu, name));
        return Host.follow(menu, GameListActivity.class);
    }

    /** The list's cell of the game with this id, once the list has loaded. */
    public static View game(GameListActivity list, int gameId) {
        View root = list.getWindow().getDecorView();
        // A view matches only as a direct child of an AdapterView whose item at its position is a
        // GameBean with this id, so the match goes by the bound data, not by the text shown.
        Predicate<View> isGame = v -> {
            if (!(v.getParent() instanceof AdapterView)) {
                return false;
            }
            AdapterView<?> grid = (AdapterView<?>) v.getParent();
            Object item = grid.getItemAtPosition(grid.getPositionForView(v));
            return item instanceof Games.GameBean && ((Games.GameBean) item).getId() == gameId;
        };
        // Waits for the list to load, then searches once more to return the match.
        assertTrue("no game " + gameId, Host.runUntil(() -> Screen.find(root, isGame) != null, 10000));
        return Screen.find(root, isGame);
    }

    /** Taps the game in its book's list and starts the screen it opens (after its download). */
    public static <T extends Activity> ActivityController<T> play(GameListActivity list, int gameId, Class<T> screen) {
        tapCell(game(list, gameId));
        // The tap must start an activity within 10 s; getNextStartedActivity consumes that intent,
        // its class must be screen, and the same intent builds the new activity, so the list's
        // extras reach it.
        assertTrue("not started", Host.runUntil(() -> Shadows.shadowOf(list).peekNextStartedActivity() != null, 10000));
        Intent started = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup();
    }

    /** The user's plays of each game of a book, as the server's stand-in keeps them. */
    public static int plays(int bookId, int gameId) {
        // Fetches the book's game list through Accounts.call and returns the matching game's play
        // count, failing with AssertionError if the book does not list it.
        Games games = Accounts.call(ApiRequest.create(1, ApiConfig.BASE_URL), new TypeToken<Games>() {}.getType(),
                "action", "game_list", "id", String.valueOf(bookId));
        for (Games.GameBean game : games.getGame()) {
            if (game.getId() == gameId) {
                return game.getPlay_times();
            }
        }
        throw new AssertionError("no game " + gameId);
    }
}
