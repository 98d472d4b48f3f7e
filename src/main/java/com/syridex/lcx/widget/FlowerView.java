/*
 * Draws twelve circles that fall from top to bottom and wrap around, driven by one endless
 * ValueAnimator. Each circle gets random constants once, in the constructor. The animator only
 * moves the shared fraction, and onDraw turns that fraction into positions. Detaching from the
 * window stops and drops the animator, so calling start() after reattaching builds a new one.
 */
package com.syridex.lcx.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Petals falling down the view, drawn over the story screens. start() may be called again and
 * again; the fall starts once.
 */
public class FlowerView extends View {

    private static final int COUNT = 12;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private final float[] xs = new float[COUNT];
    private final float[] offsets = new float[COUNT];
    private final float[] speeds = new float[COUNT];
    private ValueAnimator animator;
    private float fraction;

    public FlowerView(Context context) {
        this(context, null);
    }

    public FlowerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#f8bbd0"));
        for (int i = 0; i < COUNT; i++) {
            xs[i] = random.nextFloat();
            offsets[i] = random.nextFloat();
            // Speeds fall between 0.5 and 1.5, so in one 20 s cycle a circle crosses the view 1.5
            // to 4.5 times.
            speeds[i] = 0.5f + random.nextFloat();
        }
    }

    public void start() {
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(20000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius grows with the view's height: a 600 px view gives 600 / 60 + 2 = 12 px.
        float radius = getHeight() / 60f + 2;
        for (int i = 0; i < COUNT; i++) {
            // % 1f wraps a circle back to the top. Offset 0.2, speed 1 and fraction 0.5 give 0.2 +
            // 1.5 = 1.7, so y is 0.7 of the height. Before start(), fraction is 0 and each circle
            // sits at its offset.
            float y = ((offsets[i] + fraction * speeds[i] * 3) % 1f) * getHeight();
            canvas.drawCircle(xs[i] * getWidth(), y, radius, paint);
        }
    }
}
