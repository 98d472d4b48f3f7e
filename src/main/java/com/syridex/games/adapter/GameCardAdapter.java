/*
 * Binds each word of the card game to a CardView in the grid, keeping the game id so each card can
 * be bound with it.
 */
package com.syridex.games.adapter;

import android.view.ViewGroup;

import com.syridex.core.adapter.CommonViewHolder;
import com.syridex.core.adapter.ListBaseAdapter;
import com.syridex.games.GameResources;
import com.syridex.games.bean.Games;
import com.syridex.games.view.CardView;

import java.util.List;
import java.util.Random;

public class GameCardAdapter extends ListBaseAdapter<Games.GameBean.WordsBean> {

  private Random random;
  private int gameId;

  public GameCardAdapter(int gameId, List<Games.GameBean.WordsBean> data) {
    super(data);
    this.gameId = gameId;
    random = new Random();
  }

  @Override
  public int getLayoutId(int position) {
    return GameResources.LayoutResources.game_item_card;
  }

  @Override
  public void convert(CommonViewHolder holder, Games.GameBean.WordsBean word, int position, ViewGroup parent) {
    CardView cardView = (CardView) holder.findView(GameResources.IdResources.game_cardview);
    // Bind a recycled card view whenever its word changes
    if (cardView.word != word) {
      cardView.bind(gameId, word);
    }
  }
}
