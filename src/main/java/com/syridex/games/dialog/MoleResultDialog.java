/*
 * Shows a full-screen result panel for a mole game round, with mole art, label, tip and button
 * image picked by whether the round succeeded. The single action button hands the stored outcome
 * to MoleResultListener. There is no close button, so besides that button only the back key leaves
 * the dialog.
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

public class MoleResultDialog extends Dialog implements View.OnClickListener {
    /**
     * Set once in the constructor and reused both for choosing resources and as the value passed
     * to onResult.
     */
    private boolean isCorrect;
    private MoleResultListener listener;

    public MoleResultDialog(@NonNull Context context, boolean isCorrect, MoleResultListener listener) {
        super(context, GameResources.StyleResources.Game_Word_Dialog);
        this.isCorrect = isCorrect;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(GameResources.LayoutResources.game_dialog_mole_result);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ScreenUtils.screenHeight;
        params.height = ScreenUtils.screenWidth;
        getWindow().setAttributes(params);
        // Touches outside the panel do not cancel it.
        setCanceledOnTouchOutside(false);

        populateViews();
    }

    private void populateViews() {
        ImageView mole = (ImageView) findViewById(GameResources.IdResources.result_mole);
        TextView tip = (TextView) findViewById(GameResources.IdResources.result_tip);
        ImageView btn_next = (ImageView) findViewById(GameResources.IdResources.action_next);
        ImageView label = (ImageView) findViewById(GameResources.IdResources.result_label);

        if (isCorrect){
            mole.setImageResource(GameResources.DrawableResources.game_mole_result_success);
            tip.setText("恭喜你！让我们一起复习\n你刚才见到的单词吧。");
            btn_next.setImageResource(GameResources.DrawableResources.game_mole_taptosee);
            label.setImageResource(GameResources.DrawableResources.game_mole_label_success);
        } else {
            mole.setImageResource(GameResources.DrawableResources.game_mole_result_failed);
            tip.setText("别放弃，再试一次!");
            btn_next.setImageResource(GameResources.DrawableResources.game_mole_retry);
            label.setImageResource(GameResources.DrawableResources.game_mole_label_failed);
        }
        // The button is wired in both branches; only its image differs between retry and review.
        btn_next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(GameResources.IdResources.action_next == id && listener != null){
            // With a null listener the tap does nothing, and the dialog stays open in either case
            // because it never dismisses itself.
            listener.onResult(isCorrect);
        }
    }

    public interface MoleResultListener{
        void onResult(boolean result);
    }
}
