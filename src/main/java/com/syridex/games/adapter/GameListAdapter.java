/*
 * Lays out games as a list whose first row is a header and whose later rows each hold up to four
 * games in a nested GridView backed by GameGridAdapter. Rows are built from the manager's game
 * list at construction and rebuilt on every notifyDataSetChanged. Clicks on any nested cell land
 * in onItemClick here. Memory and mole games go to the manager's cacheGame, quiz games open
 * GameQuizActivity with the game and the manager's bookId, and any other type shows a toast.
 */
package com.syridex.games.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.syridex.core.ToastUtils;
import com.syridex.core.adapter.CommonViewHolder;
import com.syridex.core.adapter.ListBaseAdapter;
import com.syridex.core.analytics.AnalyticsEvents;
import com.syridex.games.GameResources;
import com.syridex.games.activity.GameQuizActivity;
import com.syridex.games.bean.Games;
import com.syridex.games.logic.GameListManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GameListAdapter extends ListBaseAdapter<GameListAdapter.GameListItem> implements
    AdapterView.OnItemClickListener {

  /**
   * The same list object as callback.games at construction, so later edits to that list appear
   * after notifyDataSetChanged, while a list assigned to the field afterwards does not.
   */
  private List<Games.GameBean> games;
  private GameListManager callback;
  private Context context;

  public GameListAdapter(Context context, GameListManager callback) {
    super(buildRows(callback.games));
    this.context = context;
    this.callback = callback;
    this.games = callback.games;
  }

  // A header row first, then rows of four games each
  private static List<GameListItem> buildRows(List<Games.GameBean> games) {
    List<GameListItem> rows = new LinkedList<>();

    rows.add(new GameListItem(GameListItem.TYPE_HEADER));
    int size = games.size();

    List<Games.GameBean> eachRowGames = null;
    // A new row starts at every index divisible by four, so index 0 always creates the list before
    // the first add. For example, nine games give a header plus rows of 4, 4 and 1, and an empty
    // list gives only the header.
    for (int i = 0; i < size; i++) {
      if (i % 4 == 0) {
        eachRowGames = new ArrayList<>();
        rows.add(new GameListItem(GameListItem.TYPE_ROW, eachRowGames));
      }
      eachRowGames.add(games.get(i));
    }

    return rows;
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }

  @Override
  public int getItemViewType(int position) {
    return ((GameListItem) getItem(position)).viewType;
  }

  @Override
  public int getLayoutId(int position) {
    return getItemViewType(position) == GameListItem.TYPE_HEADER
        ? GameResources.LayoutResources.game_item_list_header
        : GameResources.LayoutResources.game_item_list_games_row;
  }

  @Override
  public void convert(CommonViewHolder holder, GameListItem item, int position, ViewGroup parent) {
    // Each time a row is bound it gets a new GameGridAdapter and this adapter as the click
    // listener; header rows need no binding.
    if (GameListItem.TYPE_ROW == getItemViewType(position)) {
      GridView games = (GridView) holder.findView(GameResources.IdResources.games_row);
      games.setAdapter(new GameGridAdapter(item.games));
      games.setOnItemClickListener(this);
    }
  }

  @Override
  public void notifyDataSetChanged() {
    // Rows are recomputed from games before the base notification, so redrawn views read the new
    // rows.
    getData().clear();
    getData().addAll(buildRows(games));

    super.notifyDataSetChanged();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    AnalyticsEvents.logEvent(context, "island_games_play");//行为记录

    // parent is the nested row grid, so its adapter yields the tapped GameBean, not a
    // GameListItem.
    Object item = parent.getAdapter().getItem(position);
    Games.GameBean game = (Games.GameBean) item;
    switch (game.getActivity_type()) {

      case "memory":
      case "mole":
        callback.cacheGame(game);
        break;
      case "quiz":
        Intent intent = new Intent(context.getApplicationContext(), GameQuizActivity.class);
        intent.putExtra("extra_data", game);
        intent.putExtra("extra_id", callback.bookId);
        context.startActivity(intent);
        break;
      default:
        ToastUtils.showToast("即将开启，敬请期待！");
        break;
    }
  }



  /**
   * One list row: a header carries no games, and a game row carries up to four.
   */
  public static class GameListItem {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ROW = 1;
    public static final int TYPE_FOOTER = 2;

    public int viewType;
    public List<Games.GameBean> games;

    public GameListItem(int viewType) {
      this.viewType = viewType;
    }

    public GameListItem(int viewType, List<Games.GameBean> games) {
      this.viewType = viewType;
      this.games = games;
    }
  }
}
