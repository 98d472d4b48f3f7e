/*
 * Supplies a fixed board of MoleView cells, giving each its position index and, when positive, the
 * show time passed to the constructor.
 */
package com.syridex.games.adapter;

import android.view.ViewGroup;

import com.syridex.core.adapter.CommonViewHolder;
import com.syridex.core.adapter.ListBaseAdapter;
import com.syridex.games.GameResources;
import com.syridex.games.view.MoleView;

import java.util.List;

public class MoleAdapter extends ListBaseAdapter {

  private int moleShowTime;
  public MoleAdapter(List data, int moleShowTime) {
    super(data);
    this.moleShowTime = moleShowTime;
  }

  @Override
  public int getCount() {
    return 9;
  }

  @Override
  public int getLayoutId(int position) {
    return GameResources.LayoutResources.game_item_mole;
  }

  @Override
  public void convert(CommonViewHolder holder, Object object, int position, ViewGroup parent) {
    MoleView moleView = (MoleView) holder.findView(GameResources.IdResources.mole_view);
    moleView.setIndex(position);
    // A show time of zero or less is never passed on, so the view keeps whatever value it already
    // had.
    if (moleShowTime > 0) {
      moleView.setMoleShowTime(moleShowTime);
    }

  }
}
