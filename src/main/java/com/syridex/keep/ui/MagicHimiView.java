/*
 * Shows the magic castle scene. It inflates the layout, starts a looping animated mantle, and one
 * second later starts a particle system that sprinkles blue star images from emit_view. The
 * emitter is kept in a field so that both the delayed setup and onDetachedFromWindow can cancel
 * it, which stops particles once the view leaves its window.
 */
package com.syridex.keep.ui;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.plattysoft.leonids.ParticleSystem;
import com.plattysoft.leonids.modifiers.ScaleModifier;
import com.syridex.file.ResourceUtils;
import com.syridex.core.util.ImageLoader;
import com.syridex.keep.KeepResources;

/**
 * 魔幻城堡view
 */

public class MagicHimiView extends RelativeLayout {
    public MagicHimiView(Context context) {
        super(context);
        initViews(context);
    }

    public MagicHimiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MagicHimiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    ParticleSystem particleEmitter;

    private void initViews(Context context) {
        inflate(context, KeepResources.layout.ui_magic_himi, this);
        ImageLoader.loadLoopingAnimation(
                (SimpleDraweeView) findViewById(KeepResources.id.iv_mantle), KeepResources.raw.magiccastle_mantle);
        setClipChildren(false);
        // The emitter is created one second after construction and anchored on emit_view, unless
        // the view has left the window by then.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!ViewCompat.isAttachedToWindow(MagicHimiView.this)) {
                    return;
                }
                // Cancels any earlier emitter before replacing it, so the replaced one does not
                // keep running.
                if(particleEmitter != null) {
                    particleEmitter.cancel();
                }
                // Allows at most 20 particles, each living 1500 ms. The modifier scales each
                // particle from 0.4 to full size over its first 1000 ms.
                particleEmitter = new ParticleSystem(
                        MagicHimiView.this, 20,
                        ResourceUtils.getDrawable(KeepResources.drawable.magiccastle_bluestar), 1500)
                        .setSpeedByComponentsRange(-0.01f, 0.01f, -0.01f, 0.002f)
                        .setScaleRange(0.4f, 1f)
                        .setAccelerationModuleAndAndAngleRange(0.000000002f, 0.000000003f, 0, 0)
                        .setSpeedModuleAndAngleRange(0.015f, 0.04f, 160, 200)
                        .addModifier(new ScaleModifier(0.4f, 1f, 0, 1000));
                // Emits continuously from emit_view at 10 particles per second until the emitter
                // is cancelled.
                particleEmitter.emitWithGravity(findViewById(KeepResources.id.emit_view), 5, 10);
            }
        }, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(particleEmitter != null) {
            particleEmitter.cancel();
        }
    }
}
