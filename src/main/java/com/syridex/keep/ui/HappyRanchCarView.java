/*
 * Animated car decoration. On construction it inflates its layout, spins three wheel views with
 * one shared Animation and gives the car body a small repeating scale pulse. One second later it
 * starts a particle smoke emitter. The emitter is kept in smokeEmitter so that
 * onDetachedFromWindow can cancel it. Child clipping is turned off so the car and its smoke may
 * draw outside this view's bounds.
 */
package com.syridex.keep.ui;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.plattysoft.leonids.modifiers.AlphaModifier;
import com.plattysoft.leonids.modifiers.ScaleModifier;
import com.plattysoft.leonids.ParticleSystem;
import com.syridex.core.util.AnimationHelper;
import com.syridex.keep.R;

public class HappyRanchCarView extends RelativeLayout{

    public HappyRanchCarView(Context context) {
        super(context);
        initView(context);
    }

    public HappyRanchCarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HappyRanchCarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    ParticleSystem smokeEmitter;


    private void initView(Context context) {
        inflate(context, R.layout.ui_happyranch_car, this);//车和烟雾
        this.setClipChildren(false);

        // One Animation object drives all three wheels, so they turn in lockstep and all begin
        // with the single start() call below.
        Animation animation = AnimationHelper.spin(2000);
        findViewById(R.id.iv_wheel1).setAnimation(animation);
        findViewById(R.id.iv_wheel2).setAnimation(animation);
        findViewById(R.id.iv_wheel3).setAnimation(animation);
        animation.start();
        AnimationHelper.scaleXYOn(1f,0.99f,1f,1.04f,400,findViewById(R.id.iv_car));



        // Smoke setup runs 1000 ms after construction, unless the view has left the window by
        // then. cancel() is called on any earlier instance before it is replaced, and again on
        // detach.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // A view detached during the delay has already run onDetachedFromWindow, which
                // could not cancel an emitter created afterwards, so no particles are made for it.
                if(!ViewCompat.isAttachedToWindow(HappyRanchCarView.this)){
                    return;
                }
                if(smokeEmitter != null){
                    smokeEmitter.cancel();
                }
                // Each of the five smoke particles lives 4000 ms: AlphaModifier fades it from 255
                // to 10 between 2000 and 4000 ms, while ScaleModifier grows it from 1.2 to 1.8
                // over its whole life.
                smokeEmitter = new ParticleSystem(
                        HappyRanchCarView.this, 5, getResources().getDrawable(R.drawable.happyranch_smoke_car), 4000)
                        .setScaleRange(1.2f, 1.8f)
                        .setSpeedByComponentsRange(0.01f, .01f, .05f, .05f)
                        .setAccelerationModuleAndAndAngleRange(-.000003f, -.000003f, 0, 0)
                        .setSpeedModuleAndAngleRange(.01f, .01f, 270, 270)
                .addModifier(new AlphaModifier(255, 10, 2000, 4000))
                .addModifier(new ScaleModifier(1.2f, 1.8f, 0, 4000));
                // Emits from the position of the smoke_view child, at one particle per second.
                smokeEmitter.emit(findViewById(R.id.smoke_view),1);
            }
        },1000);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The emitter is null if the view detaches before the delayed runnable has created it.
        if(smokeEmitter != null){
            smokeEmitter.cancel();
        }
    }
}
