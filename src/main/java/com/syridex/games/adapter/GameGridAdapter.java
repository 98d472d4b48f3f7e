/*
 * Fills one row's small grid of games: each cell shows an image chosen from the game's activity
 * type and a pass marker once the game has been played.
 */
package com.syridex.games.adapter;

import android.view.ViewGroup;

import com.syridex.core.adapter.CommonViewHolder;
import com.syridex.core.adapter.ListBaseAdapter;
import com.syridex.games.GameResources;
import com.syridex.games.bean.Games;

import java.util.List;

public class GameGridAdapter extends ListBaseAdapter<Games.GameBean> {

  public GameGridAdapter(List<Games.GameBean> data) {
    super(data);
  }

  @Override
  public int getLayoutId(int position) {
    return GameResources.LayoutResources.game_item_grid;
  }

  @Override
  public void convert(CommonViewHolder holder, Games.GameBean item, int position, ViewGroup parent) {
    // Types are matched as exact strings; any other value, including a different case, keeps
    // game_image_coming.
    int imageId = GameResources.DrawableResources.game_image_coming;
    switch (item.getActivity_type()) {
      case "memory":
        imageId = GameResources.DrawableResources.game_image_card;
        break;
        case "quiz":
          imageId = GameResources.DrawableResources.game_image_quiz;
          break;
      case "mole":
        imageId = GameResources.DrawableResources.game_image_mole;
    }
    holder.setImageResource(GameResources.IdResources.game_image, imageId);
    // The pass marker shows only when play_times is above zero.
    holder.setVisibleIf(GameResources.IdResources.game_pass, item.getPlay_times() > 0);

  }
}
