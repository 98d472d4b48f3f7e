/*
 * Shows the final quiz statistics, using the correct and wrong counts passed in by the caller,
 * with a light strip that sweeps across again and again. startLightAnimation and handleMessage
 * form a loop: each sweep ends by hiding the strip and posting a message one second later, and
 * that message starts the next sweep. Both buttons and the back key end up in the given cancel
 * listener.
 */
package com.syridex.games.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.syridex.file.ScreenUtils;
import com.syridex.core.anim.AnimationListenerAdapter;
import com.syridex.games.GameResources;

public class QuizStatementDialog extends Dialog implements Handler.Callback, View.OnClickListener{
    /**
     * Bound to this dialog as its callback, so its messages arrive in handleMessage on the thread
     * that created the dialog.
     */
    private Handler handler = new Handler(this);
    private Context context;

    private int correctCount;
    /**
     * Supplied by the caller rather than computed here.
     */
    private int wrongCount;
    private DialogInterface.OnCancelListener cancelListener;

    private View lightView;

    public QuizStatementDialog(Context context, int correct, int wrong, DialogInterface.OnCancelListener cancelListener) {
        super(context, GameResources.StyleResources.Game_Word_Dialog);
        this.context = context;
        this.correctCount = correct;
        this.wrongCount = wrong;
        this.cancelListener = cancelListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(GameResources.LayoutResources.game_dialog_quiz_statement);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ScreenUtils.screenHeight;
        params.height = ScreenUtils.screenWidth;
        getWindow().setAttributes(params);
        setCanceledOnTouchOutside(false);
        setOnCancelListener(cancelListener);
        bindViews();
    }

    private void bindViews() {
        findViewById(GameResources.IdResources.dialog_close).setOnClickListener(this);
        findViewById(GameResources.IdResources.next).setOnClickListener(this);

        ((TextView)findViewById(GameResources.IdResources.correct_count)).setText(String.valueOf(correctCount));
        ((TextView)findViewById(GameResources.IdResources.wrong_count)).setText(String.valueOf(wrongCount));

        lightView = findViewById(GameResources.IdResources.text_light);
        startLightAnimation();
    }

    private void startLightAnimation() {
        // Moves the view from its own position across one full parent width horizontally, with no
        // vertical movement, over one second.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        animation.setDuration(1000);
        animation.setAnimationListener(new AnimationListenerAdapter(){
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                // Hidden between sweeps, giving one second of sweep and one second of pause in
                // each cycle.
                lightView.setVisibility(View.INVISIBLE);

                handler.sendMessageDelayed(handler.obtainMessage(), 1000);//闪动效果
            }
        });
        // Made visible again at each start, because the previous sweep hid it.
        lightView.setVisibility(View.VISIBLE);
        lightView.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(GameResources.IdResources.dialog_close == id || GameResources.IdResources.next == id){
            // Cancelling runs the cancel listener, which finishes the game once.
            onBackPressed();
        }
    }

    // Restarts the light sweep after the delay posted at the end of the previous one
    @Override
    public boolean handleMessage(Message msg) {
        startLightAnimation();
        // Returning false passes the message on to the Handler's own handleMessage, which does
        // nothing for a plain Handler.
        return false;
    }
}
