/*
 * Shows a set of bitmap flakes falling across the view. A ValueAnimator that repeats forever calls
 * FlowUpdater on each animation frame; FlowUpdater moves every flake by its speed, puts flakes
 * that leave back above the top, and invalidates so onDraw paints each flake. A stop is requested
 * by finish, or by a handler message after duration ms when duration is longer than
 * FRAME_DURATION. After that, flakes that leave are removed, and the animator is cancelled once
 * none remain. start needs the bitmap attribute and a known view size, because it creates and
 * places the flakes.
 */
package com.syridex.core.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.syridex.core.R2;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * This class displays a simple snowflake effect to cover the screen.
 */
public class SnowflakeView extends View {

    /**
     * Length of one animator cycle in ms. Since the cycle repeats forever it does not set the
     * update rate; a duration must exceed it to enable the timed stop.
     */
    public static final long FRAME_DURATION = 300L;

    private final int unitSize = 1;
    private int marginTop, marginLeft, marginRight, marginBottom;
    private float minScale;
    private float maxScale;
    private float xSpeed;
    private float ySpeed;
    private int count;
    private float maxX;
    private float maxY;
    private List<Snowflake> flakes;
    private BitmapDrawable bitmap;

    private Matrix matrix = new Matrix();

    private ValueAnimator animator;

    private Random randomX = new Random();
    private Random randomY = new Random();
    private Handler handler;
    private long duration;
    private boolean stopRequested;
    private boolean delayedStop;

    public SnowflakeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SnowflakeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Message 1 only sets stopRequested, so flakes already on screen still fall out before the
        // animation ends.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1)
                    stopRequested = true;
            }
        };
        readAttributes(context, attrs);
        setupAnimator();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R2.styleable.SnowflakeView);
        // A nonzero snowflake_initTo replaces all four separate margins.
        int initToAll = ta.getDimensionPixelSize(R2.styleable.SnowflakeView_snowflake_initTo, 0);
        marginTop = ta.getDimensionPixelSize(R2.styleable.SnowflakeView_snowflake_initToTop, 0);
        marginLeft = ta.getDimensionPixelSize(R2.styleable.SnowflakeView_snowflake_initToLeft, 0);
        marginBottom = ta.getDimensionPixelSize(R2.styleable.SnowflakeView_snowflake_initToBottom, 0);
        marginRight = ta.getDimensionPixelSize(R2.styleable.SnowflakeView_snowflake_initToRight, 0);

        minScale = ta.getFloat(R2.styleable.SnowflakeView_snowflake_minScale, 1F);
        maxScale = ta.getFloat(R2.styleable.SnowflakeView_snowflake_maxScale, 1F);

        xSpeed = ta.getFloat(R2.styleable.SnowflakeView_snowflake_xSpeed, 0F);
        ySpeed = ta.getFloat(R2.styleable.SnowflakeView_snowflake_ySpeed,
                100F);
        count = ta.getInt(R2.styleable.SnowflakeView_snowflake_count, 20);
        duration = ta.getInt(R2.styleable.SnowflakeView_snowflake_duration, 0);
        // The drawable must be a BitmapDrawable, or this cast throws ClassCastException;
        // createFlakes reads its bitmap.
        bitmap = (BitmapDrawable) ta.getDrawable(R2.styleable.SnowflakeView_snowflake_bitmap);
        if (initToAll != 0) {
            marginRight = marginBottom = marginLeft = marginTop = initToAll;
        }
        // The default scales of 1 and 1 pass, while minScale 0.5 with maxScale 0.3 throws.
        if (minScale <= 0 || minScale > maxScale)
            throw new IllegalArgumentException("The minScale is illegal");
        if(duration > FRAME_DURATION)  // ms
            delayedStop = true;
        else
            delayedStop = false;
        ta.recycle();
    }

    private void setupAnimator() {
        setLayerType(LAYER_TYPE_NONE, null);
        flakes = new ArrayList<Snowflake>(count);
        // The animated value is never read; the animator only serves as a per-frame tick for
        // FlowUpdater.
        animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(FRAME_DURATION);
        animator.addUpdateListener(new FlowUpdater());
    }

    /**
     * Determines the area in which new snowflakes are placed, i.e. the view's
     * size minus the configured margins.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        maxX = getWidth() - marginLeft - marginRight;
        maxY = getHeight() - marginTop - marginBottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /* Draw all snowflakes. */
        for (int i = 0; i < flakes.size(); i++) {
            Snowflake flake = flakes.get(i);

            /* Reset the matrix and translate to the proper screen location. */
            matrix.setTranslate(-flake.width / 2, -flake.height / 2);
            // Together with the translation above, the net effect is a shift by (x, y), so the
            // bitmap's top-left lands on the flake position.
            matrix.postTranslate(flake.width / 2 + flake.x, flake.height / 2 + flake.y);
            /* Actually draw the snowflake */
            canvas.drawBitmap(flake.bitmap, matrix, null);
        }
    }

    private void createFlakes() {
        flakes.clear();
        for (int i = 0; i < count; i++) {
            // Each flake gets its own scaled copy, and earlier flakes are cleared first, so
            // repeated starts do not pile up.
            Snowflake flake = new Snowflake(xSpeed, ySpeed, bitmap.getBitmap());
            flakes.add(flake);
        }
    }

    public void finish() {
        // Lets the flakes on screen fall out instead of halting them; a pending timed stop is
        // dropped because the stop is already requested.
        cancelPendingStop();
        stopRequested = true;
    }

    /**
     * Remove all flakes, stop animations, and clear view
     */
    public void reset() {
        cancelPendingStop();
        flakes.clear();
        invalidate();
        animator.cancel();
    }

    /**
     * Starts the animation
     */
    public void start() {
        stopRequested = false;
        if (animator.isRunning()) {
            animator.cancel();
        }
        // A fresh timed stop is scheduled on each start, so a duration set through
        // setsnowflakeDuration takes effect at the next start.
        if(delayedStop){
            cancelPendingStop();
            handler.sendEmptyMessageDelayed(1, duration);
        }
        // Flakes are placed using maxX and maxY, so onSizeChanged must have run for them to spread
        // over the view.
        createFlakes();
        animator.start();
    }

    /**
     * Holds the flakes where they are.
     */
    public void pause() {
        animator.pause();
    }

    /**
     * Goes on after pause(), or starts the flakes if they are not falling yet.
     */
    public void resume() {
        // When the animator is neither paused nor running, this falls back to start, which
        // rebuilds the flakes.
        if (animator.isPaused()) {
            animator.resume();
        } else if (!animator.isRunning()) {
            start();
        }
    }

    public void setsnowflakeDuration(long duration) {
        this.duration = duration;
        this.delayedStop = duration > FRAME_DURATION;
    }

    public boolean isRunning(){
        return animator.isRunning();
    }

    @Override
    protected void onDetachedFromWindow () {
        cancelPendingStop();
        // The flake list is kept, but a later resume finds the animator stopped and calls start,
        // which rebuilds it.
        if (animator.isRunning()) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    private void cancelPendingStop() {
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
    }

    /**
     * Each snowflake gets its own bitmap, scaled from the shared snowflake
     * bitmap by a random factor between minScale and maxScale.
     */
    private class Snowflake {
        private Bitmap bitmap;
        private float speedX, speedY;
        private int height;
        private int width;

        /* X location on screen. */
        private float x = 0;
        /* Y location on screen. */
        private float y = 0;

        private float speedDivisor = 100;

        Snowflake(float speedx, float speedy, Bitmap bitmap) {
            /* Calculate new size of snowflake based on the scale. */
            float scale = minScale + (float) (Math.random() * (maxScale - minScale));

            // The scale lies in [minScale, maxScale) and sets both sides of the flake, e.g. a 40
            // px bitmap at scale 1.5 gives 60.
            height = (int) (bitmap.getHeight() * scale);
            width = (int) (bitmap.getWidth() * scale);

            x = nextX(width);
            y = nextY(height);

            // speedX is xSpeed/100 times a factor in (-1, 1], so the default xSpeed of 0 gives no
            // sideways drift. speedY lies in [ySpeed, 2*ySpeed)/100, which is 1 to 2 px per update
            // for the default of 100.
            speedX = ((1 - (float) (Math.random() * 2)) * speedx) / speedDivisor;
            speedY = ((float) Math.random() * speedy + speedy) / speedDivisor;

            /* Create a new snowflake with the new dimensions. */
            this.bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
    }

    private float nextX(int width) {
        // x falls in [marginLeft, marginLeft + maxX - width), so the flake starts inside the
        // margins.
        return marginLeft + randomX.nextFloat() * (maxX - width);
    }

    private float nextY(int height) {
        // Places the flake above the top, by marginTop up to marginTop + maxY - height, so flakes
        // enter at different times. For example, marginTop 0, maxY 1000 and height 50 give y in
        // (-950, 0].
        return -(marginTop + randomY.nextFloat() * (maxY - height));
    }

    /**
     * Moves the snowflakes on the screen.
     */
    private class FlowUpdater implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            /* Flakes leaving the screen are removed when stopping, otherwise placed anew. */
            Snowflake flake;
            for (int i = 0; i < flakes.size(); i++) {
                flake = flakes.get(i);
                /* Move the snowflake based on its speed. */
                flake.x += flake.speedX;
                flake.y += flake.speedY;

                // The sideways bounds use the full view width, not the margins.
                if (flake.x < -flake.width || flake.x > getWidth()) {
                    if(stopRequested){
                        flakes.remove(i);
                    }
                    else {
                        flake.x = nextX(flake.width);
                        flake.y = nextY(flake.height);
                    }
                }
                else if(flake.y > getHeight()) {
                    if (stopRequested) {
                        flakes.remove(i);
                    }
                    else{
                        flake.x = nextX(flake.width);
                        flake.y = -flake.height;
                    }
                }
            }
            // Ends the animation once a requested stop has removed every flake; with count 0 this
            // happens on the first update.
            if(flakes.size() <= 0 && animator.isRunning()){
                animator.cancel();
            }
            /* Mark the view as dirty so it will be refreshed. */
            invalidate();
        }
    }

}
