/*
 * Lists a game's words, each with its image loaded from the local game cache and the English word
 * beside it.
 */
package com.syridex.games.adapter;

import android.net.Uri;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.syridex.core.adapter.CommonViewHolder;
import com.syridex.core.adapter.ListBaseAdapter;
import com.syridex.games.GameResources;
import com.syridex.games.bean.Games;
import com.syridex.games.download.GameCacheManager;

import java.util.List;

public class WordListAdapter extends ListBaseAdapter<Games.GameBean.WordsBean> {

  private int gameId;

  public WordListAdapter(int gameId, List<Games.GameBean.WordsBean> data) {
    super(data);
    this.gameId = gameId;
  }

  @Override
  public int getLayoutId(int position) {
    return GameResources.LayoutResources.game_item_dialog_words;
  }

  @Override
  public void convert(CommonViewHolder holder, Games.GameBean.WordsBean word, int position, ViewGroup parent) {
    SimpleDraweeView imageView = (SimpleDraweeView) holder.findView(GameResources.IdResources.gamen_word_img);
    imageView.setImageURI(Uri.parse("file://" + GameCacheManager.getInstance().getFilePath(gameId, word.getRes().getImage())));
    holder.setText(GameResources.IdResources.game_word_english, word.getWord());
  }
}
