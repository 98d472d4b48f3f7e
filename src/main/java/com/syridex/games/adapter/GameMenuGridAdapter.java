/*
 * Renders each menu cell in a row grid with the menu's name and a level image.
 */
package com.syridex.games.adapter;

import android.view.ViewGroup;

import com.syridex.core.adapter.CommonViewHolder;
import com.syridex.core.adapter.ListBaseAdapter;
import com.syridex.games.GameResources;
import com.syridex.games.bean.GameMenuData;

import java.util.List;

public class GameMenuGridAdapter extends ListBaseAdapter<GameMenuData.GameMenu> {

  public GameMenuGridAdapter(List<GameMenuData.GameMenu> data) {
    super(data);
  }

  @Override
  public int getLayoutId(int position) {
    return GameResources.LayoutResources.game_item_grid_menu;
  }

  @Override
  public void convert(CommonViewHolder holder, GameMenuData.GameMenu  menu, int position, ViewGroup parent) {

    holder.setText(GameResources.IdResources.game_menu_name, menu.getName());

    // isComplete() picks the image: game_level_image_complete when true and games_level_image
    // otherwise, so each cell shows whether its menu is finished.
    holder.setImageResource(GameResources.IdResources.game_menu_img,
        menu.isComplete() ? GameResources.DrawableResources.game_level_image_complete
            : GameResources.DrawableResources.games_level_image);

  }


}
