/*
 * Shows the full-screen quiz result screen that sits between the last answer and the statistics
 * dialog. Its one button dismisses it and calls QuizResultListener.onResultConfirmed. Cancelling
 * it, as with the back key, goes to the OnCancelListener given in the constructor.
 */
package com.syridex.games.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;

import com.syridex.file.ScreenUtils;
import com.syridex.games.GameResources;

public class QuizResultDialog extends Dialog implements View.OnClickListener{
    private DialogInterface.OnCancelListener cancelListener;
    private QuizResultListener listener;

    public QuizResultDialog(@NonNull Context context, DialogInterface.OnCancelListener listener, QuizResultListener resultListener) {
        super(context, GameResources.StyleResources.Game_Word_Dialog);
        cancelListener = listener;
        this.listener = resultListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(GameResources.LayoutResources.game_dialog_quiz_result);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ScreenUtils.screenHeight;
        params.height = ScreenUtils.screenWidth;
        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(false);
        // Only cancellation reaches this listener; the button path below uses dismiss(), which
        // does not trigger it.
        setOnCancelListener(cancelListener);

        bindViews();
    }

    private void bindViews() {
        findViewById(GameResources.IdResources.tagtosee).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(GameResources.IdResources.tagtosee == id){
            // Dismiss comes first, so this dialog is gone before the listener shows the next one.
            dismiss();
            if (listener!=null)
                listener.onResultConfirmed();
        }
    }

    public interface QuizResultListener{
        void onResultConfirmed();
    }
}
