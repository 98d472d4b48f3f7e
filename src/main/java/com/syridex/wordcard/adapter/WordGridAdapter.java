/*
 * Fills a grid of word cards through ListBaseAdapter's convert hook, using the same layout for
 * every position. Each card shows the word's image plus its name_en and name_cn text.
 */
package com.syridex.wordcard.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.syridex.core.adapter.CommonViewHolder;
import com.syridex.core.adapter.ListBaseAdapter;
import com.syridex.core.util.ImageLoader;
import com.syridex.wordcard.R;
import com.syridex.wordcard.bean.WordList;

import java.util.List;

public class WordGridAdapter extends ListBaseAdapter<WordList.Word> {

    public WordGridAdapter(List<WordList.Word> list) {
        super(list);
    }

    @Override public int getLayoutId(int position) {
        return R.layout.wordcard_word_grid_item;
    }

    @Override
    public void convert(CommonViewHolder holder, WordList.Word word, int position, ViewGroup parent) {
        ImageView imageView = (ImageView) holder.findView(R.id.iv_word_image);
        ImageLoader.loadImageUri(word.image, imageView);
        holder.setText(R.id.tv_word_en, word.name_en);
        holder.setText(R.id.tv_word_cn, word.name_cn);
    }
}
