/*
 * Shows a full-screen result panel for a card game round, chosen by whether the round was answered
 * correctly. onCreate sizes the window, and populateViews swaps image, texts and button art on
 * isCorrect. The next button reports that same flag back through CardResultListener, and on
 * failure an extra close button cancels the dialog.
 */
package com.syridex.games.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.syridex.file.ScreenUtils;
import com.syridex.games.GameResources;

public class GameCardResultDialog extends Dialog implements View.OnClickListener{
    /**
     * Fixed at construction; it selects the art and texts and is passed back to the listener
     * unchanged.
     */
    private boolean isCorrect;
    private CardResultListener listener;

    public GameCardResultDialog(@NonNull Context context, boolean isCorrect, CardResultListener listener) {
        super(context, GameResources.StyleResources.Game_Word_Dialog);
        this.isCorrect = isCorrect;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(GameResources.LayoutResources.game_activity_card_result);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ScreenUtils.screenHeight;
        params.height = ScreenUtils.screenWidth;
        getWindow().setAttributes(params);
        // Outside touches are ignored, leaving the buttons and the back key as the ways out.
        setCanceledOnTouchOutside(false);

        populateViews();
    }

    private void populateViews() {
        ImageView pumpkin = (ImageView) findViewById(GameResources.IdResources.game_pumpkin);
        TextView tip = (TextView) findViewById(GameResources.IdResources.game_tip);
        TextView prompt = (TextView) findViewById(GameResources.IdResources.game_prompt);
        ImageView btn_next = (ImageView) findViewById(GameResources.IdResources.game_btn_next);

        if (isCorrect){
            pumpkin.setImageResource(GameResources.DrawableResources.game_pumpkin_success);
            tip.setText("棒极了");
            prompt.setText("恭喜你！让我们一起复习你刚才见到的单词吧。");
            btn_next.setImageResource(GameResources.DrawableResources.game_btn_taptosee);
        } else {
            pumpkin.setImageResource(GameResources.DrawableResources.game_pumpkin_failed);
            tip.setText("加油");
            prompt.setText("别放弃!\n再试一次!");
            btn_next.setImageResource(GameResources.DrawableResources.game_btn_retry);

            // Only a failed round shows and wires the close button, so on success
            // game_result_close never reaches onClick.
            View close = findViewById(GameResources.IdResources.game_result_close);
            close.setVisibility(View.VISIBLE);
            close.setOnClickListener(this);
        }
        btn_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(GameResources.IdResources.game_btn_next == id && listener != null){
            // The dialog does not dismiss itself here; the listener decides what to close or
            // restart.
            listener.onResult(isCorrect);
        }else if(GameResources.IdResources.game_result_close == id){
           // cancel() fires any OnCancelListener the caller set, which dismiss() would not.
           cancel();
        }
    }

    public interface CardResultListener{
        void onResult(boolean result);
    }
}
