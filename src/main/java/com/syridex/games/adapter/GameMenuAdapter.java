/*
 * Lays out game menus as a list whose first row is a header and whose later rows each hold up to
 * four menus in a nested GridView backed by GameMenuGridAdapter. Each time it is bound, the header
 * loads a looping animation into its image view. Rows are built from the menus list at
 * construction and rebuilt on every notifyDataSetChanged. Taps in any row grid go to one shared
 * listener, which logs an analytics event and opens GameListActivity for the tapped menu.
 */
package com.syridex.games.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.core.adapter.CommonViewHolder;
import com.syridex.core.adapter.ListBaseAdapter;
import com.syridex.core.analytics.AnalyticsEvents;
import com.syridex.core.util.ImageLoader;
import com.syridex.games.GameResources;
import com.syridex.games.activity.GameListActivity;
import com.syridex.games.bean.GameMenuData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GameMenuAdapter extends ListBaseAdapter<GameMenuAdapter.GameMenuItem> {

  /**
   * The list passed to the constructor; notifyDataSetChanged rebuilds rows from this same object,
   * so edits made to it appear after notifying.
   */
  private List<GameMenuData.GameMenu> menus;
  private Context context;

  public GameMenuAdapter(Context context, List<GameMenuData.GameMenu> menus) {
    super(buildRows(menus));

    this.context = context;
    this.menus = menus;
  }

  // A header row first, then rows of four menus each
  private static List<GameMenuItem> buildRows(List<GameMenuData.GameMenu> menus) {
    List<GameMenuItem> rows = new LinkedList<>();

    rows.add(new GameMenuItem(GameMenuItem.TYPE_HEADER));
    int size = menus.size();

    List<GameMenuData.GameMenu> eachRowMenus = null;
    // A new row starts at every index divisible by four. For example, five menus give a header
    // plus rows of 4 and 1, and an empty list gives only the header.
    for (int i = 0; i < size; i++) {
      if (i % 4 == 0) {
        eachRowMenus = new ArrayList<>();
        rows.add(new GameMenuItem(GameMenuItem.TYPE_ROW, eachRowMenus));
      }
      eachRowMenus.add(menus.get(i));
    }

    return rows;
  }

  @Override
  public int getViewTypeCount() {
    return 2;
  }

  @Override
  public int getItemViewType(int position) {
    // The view type is read from the row item, so it stays in step with getViewTypeCount's two
    // values.
    return ((GameMenuItem) getItem(position)).viewType;
  }

  @Override
  public int getLayoutId(int position) {
    return getItemViewType(position) == GameMenuItem.TYPE_HEADER
        ? GameResources.LayoutResources.game_item_list_header
        : GameResources.LayoutResources.game_item_list_menu_row;
  }

  @Override
  public void convert(CommonViewHolder holder, GameMenuItem item, int position, ViewGroup parent) {
    // Anything that is not a row is the header, which restarts its looping animation each time it
    // is bound.
    if (GameMenuItem.TYPE_ROW == getItemViewType(position)) {
      GridView gameMenus = (GridView) holder.findView(GameResources.IdResources.game_menu_row);
      gameMenus.setAdapter(new GameMenuGridAdapter(item.menus));
      gameMenus.setOnItemClickListener(itemClickListener);
    } else {
      ImageLoader.loadLoopingAnimation((SimpleDraweeView) holder
          .findView(GameResources.IdResources.game_penguin_jump), GameResources.RawResources.iceage_penguin_jump);
    }
  }

  @Override
  public void notifyDataSetChanged() {
    // Rows are recomputed from menus before the base notification, so redrawn views read the new
    // rows.
    getData().clear();
    getData().addAll(buildRows(menus));

    super.notifyDataSetChanged();
  }

  /**
   * One list row: a header carries no menus, and a menu row carries up to four.
   */
  public static class GameMenuItem {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ROW = 1;
    public static final int TYPE_FOOTER = 2;

    public int viewType;
    public List<GameMenuData.GameMenu> menus;

    public GameMenuItem(int viewType) {
      this.viewType = viewType;
    }

    public GameMenuItem(int viewType, List<GameMenuData.GameMenu> menus) {
      this.viewType = viewType;
      this.menus = menus;
    }
  }

  /**
   * Shared by every row grid. parent is the tapped row's grid, so its item is a GameMenu whose id
   * is sent to GameListActivity as "extra_id".
   */
  private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      AnalyticsEvents.logEvent(context, "island_games_group");//行为记录
      Object item = parent.getAdapter().getItem(position);
      GameMenuData.GameMenu menu = (GameMenuData.GameMenu) item;
      Intent intent = new Intent(context.getApplicationContext(), GameListActivity.class);
      intent.putExtra("extra_id", menu.getId());
      context.startActivity(intent);
    }
  };
}
