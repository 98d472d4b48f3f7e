/*
 * Draws falling seed bitmaps over the view. start() builds the seeds and runs an endlessly
 * repeating ValueAnimator. Its FrameUpdater moves every seed by its own dx/dy on each update,
 * respawns seeds that leave the view, and calls invalidate so onDraw paints each seed at its
 * current x/y. stop() and a delayed handler message only set the stopping flag. After that, seeds
 * that leave the view are dropped, and the animator cancels itself once none remain. Seed
 * positions depend on maxX/maxY, so onSizeChanged must run before start().
 */
package com.syridex.wordcard.widget;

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

import com.syridex.wordcard.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DandelionView extends View {

    /**
     * Length of one animator cycle, and also the threshold above which duration schedules a
     * delayed stop.
     */
    public static final long BASE_DURATION = 300;
    private final int mode = 1;
    private float minScale;
    private float maxScale;
    private float xSpeed;
    private float ySpeed;
    private int count;
    private long duration;
    private boolean delayStop;
    /**
     * When set, FrameUpdater removes seeds that leave the view instead of respawning them.
     */
    private boolean stopping;

    private int initBottom;
    private int initLeft;
    private int initRight;
    private int initTop;

    /**
     * Drawable area inside the four insets, computed in onSizeChanged; both stay 0 until the view
     * has been sized.
     */
    private float maxX;
    private float maxY;

    private BitmapDrawable bitmap;

    private List<Seed> seeds;
    private Matrix matrix = new Matrix();
    private Handler handler;
    private ValueAnimator animator;
    private Random xRandom = new Random();
    private Random yRandom = new Random();

    public DandelionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // A Handler built with no looper uses the constructing thread's looper; message 1 is
        // posted by start() to turn on stopping after duration.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    stopping = true;
                }
            }
        };

        readAttributes(context, attrs);
        initAnimator();
    }

    public DandelionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DandelionView);
        int initTo = typedArray.getDimensionPixelSize(R.styleable.DandelionView_dandelion_initTo, 0);
        initTop = typedArray.getDimensionPixelSize(R.styleable.DandelionView_dandelion_initToTop, 0);
        initLeft = typedArray.getDimensionPixelSize(R.styleable.DandelionView_dandelion_initToLeft, 0);
        initBottom = typedArray.getDimensionPixelSize(R.styleable.DandelionView_dandelion_initToBottom, 0);
        initRight = typedArray.getDimensionPixelSize(R.styleable.DandelionView_dandelion_initToRight, 0);
        minScale = typedArray.getFloat(R.styleable.DandelionView_dandelion_minScale, 1);
        maxScale = typedArray.getFloat(R.styleable.DandelionView_dandelion_maxScale, 1);
        xSpeed = typedArray.getFloat(R.styleable.DandelionView_dandelion_xSpeed, 0);
        ySpeed = typedArray.getFloat(R.styleable.DandelionView_dandelion_ySpeed, 100);
        count = typedArray.getInt(R.styleable.DandelionView_dandelion_count, 20);
        duration = typedArray.getInt(R.styleable.DandelionView_dandelion_duration, 0);
        bitmap = (BitmapDrawable) typedArray.getDrawable(R.styleable.DandelionView_dandelion_bitmap);

        // A nonzero initTo overrides all four individual insets.
        if (initTo != 0) {
            initTop = initBottom = initLeft = initRight = initTo;
        }
        // Defaults of 1 and 1 pass; for example, minScale 0.5 with maxScale 0.4 throws.
        if (minScale <= 0 || minScale > maxScale) {
            throw new IllegalArgumentException("The minScale is illegal");
        }

        // The default duration 0 gives no delayed stop; with duration 1000, start() requests a
        // stop 1000 ms later.
        delayStop = duration > BASE_DURATION;

        typedArray.recycle();
    }

    private void initAnimator() {
        setLayerType(View.LAYER_TYPE_NONE, null);

        seeds = new ArrayList<DandelionView.Seed>(count);

        animator = ValueAnimator.ofFloat(0, 1);
        // -1 is ValueAnimator.INFINITE, so the animator runs until cancelled. The update listener
        // fires every frame, not once per 300 ms cycle.
        animator.setRepeatCount(-1);
        animator.setDuration(BASE_DURATION);
        animator.addUpdateListener(new FrameUpdater());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        maxX = getWidth() - initLeft - initRight;
        maxY = getHeight() - initTop - initBottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < seeds.size(); i++) {
            Seed seed = seeds.get(i);
            // The two translations cancel the half-size offsets, both rounded by the same integer
            // division, so the net effect draws the bitmap with its top-left corner at (x, y).
            matrix.setTranslate(-seed.width / 2, -seed.height / 2);

            matrix.postTranslate(seed.width / 2 + seed.x, seed.height / 2 + seed.y);

            canvas.drawBitmap(seed.bitmap, matrix, null);
        }
    }

    /**
     * create the seeds.
     */
    private void createSeeds() {
        seeds.clear();
        for (int i = 0; i < count; i++) {
            //        	切换蒲公英样式
            if (i % 2 == 0) {
                bitmap = (BitmapDrawable) getResources().getDrawable(R.drawable.word_dandelion1);
            } else {
                bitmap = (BitmapDrawable) getResources().getDrawable(R.drawable.word_dandelion2);
            }
            
            // The Seed constructor places the seed with randomX/randomY and so reads maxX/maxY.
            Seed seed = new Seed(xSpeed, ySpeed, bitmap.getBitmap());
            seeds.add(seed);
        }
    }

    /**
     * stop animation.
     */
    public void stop() {
        // Does not halt at once: visible seeds keep falling until they leave the view, then
        // FrameUpdater cancels the animator.
        cancelDelayedStop();
        stopping = true;
    }

    /**
     * clear the animation.
     */
    public void clear() {
        // Unlike stop(), this drops all seeds immediately and cancels the animator.
        cancelDelayedStop();
        seeds.clear();
        invalidate();
        animator.cancel();
    }

    /**
     * start animation.
     */
    public void start() {
        stopping = false;

        // Restarting cancels the current run, and createSeeds then discards the previous seeds.
        if (animator.isRunning()) {
            animator.cancel();
        }

        if (delayStop) {
            cancelDelayedStop();
            handler.sendEmptyMessageDelayed(1, duration);
        }

        createSeeds();
        animator.start();
    }
    
    /**
     * set animation Duration.
     * @param duration delay in milliseconds before the animation stops
     */
    public void setdandelionDuration(long duration) {
    	// Only affects the next start(); a stop message that is already pending keeps its old
    	// delay.
    	this.duration = duration;
        delayStop = duration > BASE_DURATION;
    }

    
    public boolean isAnimating() {
        return animator.isRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes any pending stop message and stops the animator so no update runs after the view
        // is detached.
        cancelDelayedStop();

        if (animator.isRunning()) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    private void cancelDelayedStop() {
        if (handler.hasMessages(1)) {
            handler.removeMessages(1);
        }
    }

    private float randomX(int seedWidth) {
        // With a view 400 wide, no insets and a seed 40 wide, x falls in [0, 360), which keeps the
        // seed inside the horizontal insets.
        return initLeft + xRandom.nextFloat() * (maxX - seedWidth);
    }

    private float randomY(int seedHeight) {
        // Negative result, so the seed starts above the top edge. With a view 800 high, no insets
        // and a seed 40 high, y falls in (-760, 0].
        return -(initTop + yRandom.nextFloat() * (maxY - seedHeight));
    }

    private class FrameUpdater implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            for (int i = 0; i < seeds.size(); i++) {
                Seed seed = seeds.get(i);
                seed.x += seed.dx;
                seed.y += seed.dy;

                // A seed that drifts fully past the left or right edge is respawned at a random x
                // and a random height above the view.
                if (seed.x < -seed.width || seed.x > getWidth()) {
                    if (stopping) {
                        seeds.remove(i);
                    } else {
                        seed.x = randomX(seed.width);
                        seed.y = randomY(seed.height);
                    }
                } else if (seed.y > getHeight()) {
                    if (stopping) {
                        seeds.remove(i);
                    } else {
                        seed.x = randomX(seed.width);
                        seed.y = 0 - seed.height;
                    }
                }
            }

            // Once stopping has emptied the list, the animator is cancelled, so isAnimating()
            // turns false.
            if (seeds.size() <= 0 && animator.isRunning()) {
                animator.cancel();
            }

            invalidate();
        }
    }
    
    //蒲公英特效
    class Seed {

        private float x;
        private float y;

        private float dx;
        private float dy;

        private int width;
        private int height;

        private Bitmap bitmap;
        /**
         * Per-update displacement is the configured speed divided by 100.
         */
        private float speedDivisor = 100;

        Seed(float xSpeed, float ySpeed, Bitmap bitmap) {
            // Scale is uniform in [minScale, maxScale); both size fields are truncated to int.
            float scale = minScale + (float) (Math.random() * (maxScale - minScale));
            height = (int) (bitmap.getHeight() * scale);
            width = (int) (bitmap.getWidth() * scale);
            x = randomX(width);
            y = randomY(height);
            // dx lies in (-xSpeed, xSpeed] / 100, so the default xSpeed 0 gives no drift. dy lies
            // in [ySpeed, 2 * ySpeed) / 100, so the default 100 moves 1 to 2 pixels per update.
            dx = xSpeed * (1 - (float) (Math.random() * 2)) / speedDivisor;
            dy = (ySpeed + (float) Math.random() * ySpeed) / speedDivisor;

            // A scaled copy is kept, so onDraw needs only translations.
            this.bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
    }
}
