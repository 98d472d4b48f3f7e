/*
 * One answer option of a quiz. setOption fills in its text and index, and showResult or
 * showWrongResult reveal a mark with an arrow sliding in. hideResult restores the plain look so
 * the view can be used again.
 */
package com.syridex.games.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syridex.games.GameResources;

public class QuizTargetView extends LinearLayout{

    private ImageView resultImage;
    private TextView optionText;
    private View arrow;

    /**
     * Set by setOption and read by callers; the view itself never reads it.
     */
    public int index;

    public QuizTargetView(Context context) {
        super(context);
        initViews();
    }

    public QuizTargetView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public QuizTargetView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews()
    {
        setGravity(Gravity.CENTER_HORIZONTAL);
        inflate(getContext(), GameResources.layout.game_quiz_targetview, this);
        resultImage = (ImageView) findViewById(GameResources.id.question_result);
        optionText = (TextView) findViewById(GameResources.id.option);
        arrow = findViewById(GameResources.id.arrow);
    }

    public void setOption(int index, String text){
        this.index = index;
        optionText.setText(text);
    }

    public void showResult(boolean right)
    {
        // The right label is shown in both branches. The flag only decides between playing the
        // arrow now and, with no arrow, changing the option background to
        // game_quiz_option_bound_right after 1500 ms.
        if (right){
            playArrowAnimation();
        }else{
            postDelayed(new Runnable(){

                @Override
                public void run()
                {
                    optionText.setBackgroundResource(GameResources.drawable.game_quiz_option_bound_right);
                }

            }, 1500);
        }
        resultImage.setVisibility(View.VISIBLE);
        resultImage.setImageResource(GameResources.drawable.label_right);
    }

    public void showWrongResult()
    {
        playArrowAnimation();
        resultImage.setVisibility(View.VISIBLE);
        resultImage.setImageResource(GameResources.drawable.label_wrong);
        optionText.setBackgroundResource(GameResources.drawable.game_quiz_option_bound);
    }

    private void playArrowAnimation()
    {
        // Measured against its own size, the arrow starts one width to the left and one height
        // down, then slides to its laid-out place in 500 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f , Animation.RELATIVE_TO_SELF, 0f,Animation.RELATIVE_TO_SELF,  1f ,Animation.RELATIVE_TO_SELF,  0f );
        translateAnimation.setDuration(500);
        arrow.setVisibility(View.VISIBLE);
        arrow.startAnimation(translateAnimation);
    }

    /**
     * Resets the arrow, label and background that the result methods change, so the next result
     * starts from the plain look.
     */
    public void hideResult() {
        arrow.setVisibility(View.GONE);
        resultImage.setVisibility(View.GONE);
        optionText.setBackgroundResource(GameResources.drawable.game_quiz_option_bound);
    }
}
