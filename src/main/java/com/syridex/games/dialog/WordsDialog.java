/*
 * Shows a full-screen grid of the game's words through a WordListAdapter, with a close button that
 * cancels the dialog. The word list is copied at construction, and the adapter is built from that
 * copy and the game id when the dialog is created.
 */
package com.syridex.games.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;

import com.syridex.file.ScreenUtils;
import com.syridex.games.GameResources;
import com.syridex.games.adapter.WordListAdapter;
import com.syridex.games.bean.Games.GameBean;

import java.util.LinkedList;
import java.util.List;

public class WordsDialog extends Dialog implements View.OnClickListener{
    private int gameId;
    private List<GameBean.WordsBean> words;
    public WordsDialog(@NonNull Context context, int id, List<GameBean.WordsBean> words) {
        super(context, GameResources.StyleResources.Game_Word_Dialog);
        this.gameId = id;
        this.words = new LinkedList<>();
        // The copy keeps later changes to the caller's list out of the grid; a null list throws
        // NullPointerException here.
        this.words.addAll(words);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(GameResources.LayoutResources.game_dialog_words);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ScreenUtils.screenHeight;
        params.height = ScreenUtils.screenWidth;
        getWindow().setAttributes(params);
        // Outside touches do not close it; the close button and the back key do.
        setCanceledOnTouchOutside(false);
        bindViews();
    }

    private void bindViews() {
        GridView grid = (GridView) findViewById(GameResources.IdResources.game_words_grid);
        grid.setAdapter(new WordListAdapter(gameId,words));

        findViewById(GameResources.IdResources.game_word_dialog_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(GameResources.IdResources.game_word_dialog_close == v.getId()){
            // Uses cancel() rather than dismiss(), so an OnCancelListener set by the caller runs.
            cancel();
        }
    }
}
