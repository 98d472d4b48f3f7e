/*
 * Overlay view that inflates pb_ui_book_finish, shows an optional gold count, and animates the
 * inner and outer images plus the himi view. Visibility drives the animations: setVisibility
 * starts them for VISIBLE and clears them for any other value. It consumes every touch, so views
 * beneath it do not react.
 */
package com.syridex.picbook.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syridex.core.util.AnimationHelper;
import com.syridex.picbook.R;

public class BookFinishUi extends RelativeLayout {

    private Animation innerAnimation;
    private Animation outerAnimation;
    private View innerView;
    private View outerView;

    private View goldLayout;
    private TextView goldText;
    private View himiView;

    public BookFinishUi(Context context) {
        super(context);
        initViews(context);
    }

    public BookFinishUi(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BookFinishUi(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Each of the three constructors calls this, so the views and animations are bound before
     * outside calls reach setGold.
     */
    private void initViews(Context context) {
        inflate(getContext(), R.layout.pb_ui_book_finish, this);

        setBackgroundResource(R.drawable.pb_book_finish_bg);

        goldLayout = findViewById(R.id.rl_gold);
        himiView = findViewById(R.id.iv_himi);
        goldText = (TextView) findViewById(R.id.tv_gold);

        // Both animations are loaded once and reused each time the view is shown; the linear
        // interpolator keeps their rate constant instead of easing.
        innerAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.pb_anim_inner);
        outerAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.pb_anim_outter);
        innerAnimation.setInterpolator(new LinearInterpolator());
        outerAnimation.setInterpolator(new LinearInterpolator());

        innerView = findViewById(R.id.iv_inner);
        outerView = findViewById(R.id.iv_outter);

    }

    /**
     * Zero or a negative value hides the count with INVISIBLE, not GONE, so the layout keeps its
     * space. Example: 3 shows the text x 3.
     */
    public void setGold(int gold) {
        if (gold > 0) {
            goldLayout.setVisibility(View.VISIBLE);
            goldText.setText("x "+ gold);
        }else {
            goldLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE){
            startAnimations();
        }else {
            clearAnimations();
        }
    }

    private void clearAnimations() {
        innerView.clearAnimation();
        outerView.clearAnimation();
        himiView.clearAnimation();
    }

    /**
     * setAnimation attaches each animation before start. The effect on the himi view comes from
     * AnimationHelper and is cleared together with the other two views in clearAnimations.
     */
    private void startAnimations() {
        innerView.setAnimation(innerAnimation);
        outerView.setAnimation(outerAnimation);
        innerAnimation.start();
        outerAnimation.start();

        AnimationHelper.scaleXYOn(1.0f, 0.98f, 1.0f, 1.05f, 1000, himiView);
    }

}
