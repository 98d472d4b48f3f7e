/*
 * Animates falling leaf bitmaps across the view. DandelionView attributes set the insets, the
 * scale range, the speeds, the leaf count and an optional auto-stop duration. start() builds
 * leafCount leaves from four rotating bitmaps and runs an endlessly repeating ValueAnimator. On
 * each update FrameUpdater moves every leaf by its step, recycles leaves that leave the view, and
 * redraws. Stopping is gradual: stop() or the delayed handler message sets stopRequested, after
 * which exiting leaves are removed instead of recycled, and the animator cancels itself once none
 * remain. stopImmediately clears everything at once.
 */
package com.syridex.keep.ui;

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

import com.syridex.keep.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SkyCityLeafView extends View {

    /**
     * Length of one animator cycle. Leaves move a fixed step per update, so this value does not
     * set their speed. It is also the threshold: an auto-stop duration of 300 ms or less schedules
     * no stop.
     */
    public static final long ANIMATION_DURATION = 300L;
    private int initTop;
    private int initLeft;
    private int initBottom;
    private int initRight;
    private float minScale;
    private float maxScale;
    /**
     * Raw attribute speeds; each leaf divides them by 100 to get its per-update step.
     */
    private float xSpeed;
    private float ySpeed;
    private int leafCount;
    private long duration;
    private List<Leaf> leaves;
    private BitmapDrawable leafBitmap;
    private ValueAnimator animator;
    /**
     * Once true, leaves that leave the view are removed instead of being placed back above the
     * top.
     */
    private boolean stopRequested;
    /**
     * True only when duration exceeds ANIMATION_DURATION; start() then schedules the message that
     * sets stopRequested after duration ms.
     */
    private boolean delayedStop;
    /**
     * Size of the inset area, computed in onSizeChanged. Both are 0 before the first size change.
     */
    private float maxX;
    private float maxY;
    /**
     * The message code used when sending, matching and removing the delayed-stop message.
     */
    private final int fixedOne = 1;
    private Matrix matrix = new Matrix();
    private Random randomX = new Random();
    private Random randomY = new Random();

    /**
     * The leaf images; pickLeafDrawable cycles through them by leaf index.
     */
    BitmapDrawable leafDrawable1 = (BitmapDrawable)getResources().getDrawable(R.drawable.skycity_leaf1);
    BitmapDrawable leafDrawable2 = (BitmapDrawable)getResources().getDrawable(R.drawable.skycity_leaf2);
    BitmapDrawable leafDrawable3 = (BitmapDrawable)getResources().getDrawable(R.drawable.skycity_leaf3);
    BitmapDrawable leafDrawable4 = (BitmapDrawable)getResources().getDrawable(R.drawable.skycity_leaf4);

    /**
     * The delayed message only raises stopRequested, so leaves already on screen finish their fall
     * before the animation ends.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == fixedOne)
            {
                stopRequested = true;
            }
        }
    };

    public SkyCityLeafView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkyCityLeafView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
        initAnimator();
    }

    private void readAttributes(Context ctx, AttributeSet attrs) {
        TypedArray arr = ctx.obtainStyledAttributes(attrs, R.styleable.DandelionView);
        int initTo = arr.getDimensionPixelSize(R.styleable.DandelionView_dandelion_initTo, 0);
        initTop = arr.getDimensionPixelSize(R.styleable.DandelionView_dandelion_initToTop, 0);
        initLeft = arr.getDimensionPixelSize(R.styleable.DandelionView_dandelion_initToLeft, 0);
        initBottom = arr.getDimensionPixelSize(R.styleable.DandelionView_dandelion_initToBottom, 0);
        initRight = arr.getDimensionPixelSize(R.styleable.DandelionView_dandelion_initToRight, 0);
        minScale = arr.getFloat(R.styleable.DandelionView_dandelion_minScale, 1);
        maxScale = arr.getFloat(R.styleable.DandelionView_dandelion_maxScale, 1);
        xSpeed = arr.getFloat(R.styleable.DandelionView_dandelion_xSpeed, 0);
        ySpeed = arr.getFloat(R.styleable.DandelionView_dandelion_ySpeed, 100);
        leafCount = arr.getInt(R.styleable.DandelionView_dandelion_count, 20);
        duration = arr.getInt(R.styleable.DandelionView_dandelion_duration, 0);
        leafBitmap = (BitmapDrawable) arr.getDrawable(R.styleable.DandelionView_dandelion_bitmap);

        // A nonzero initTo overrides all four individual insets; for example, initTo of 16 px sets
        // every inset to 16.
        if (initTo != 0) {
            initRight = initTo;
            initBottom = initTo;
            initLeft = initTo;
            initTop = initTo;
        }

        // Both scales default to 1, so the defaults pass this check. Any zero or negative
        // minScale, or one above maxScale, throws.
        if (minScale <= 0 || minScale > maxScale) {
            throw new IllegalArgumentException("The minScale is illegal");
        }

        delayedStop = duration > ANIMATION_DURATION;

        arr.recycle();
    }

    private void initAnimator() {
        setLayerType(View.LAYER_TYPE_NONE, null);
        leaves = new ArrayList<Leaf>(leafCount);

        // The animated value is never read; the animator only serves as a per-frame tick for
        // FrameUpdater.
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new FrameUpdater());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For example, a width of 1080 with left and right insets of 40 gives maxX = 1000.
        maxX = getWidth() - initLeft - initRight;
        maxY = getHeight() - initTop - initBottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < leaves.size(); i++) {
            Leaf leaf = leaves.get(i);

            // The -w/2 and +w/2 terms cancel, so the net effect draws the bitmap with its top-left
            // corner at (leaf.x, leaf.y).
            matrix.setTranslate(-leaf.width / 2, -leaf.height / 2);
            matrix.postTranslate(leaf.width / 2 + leaf.x, leaf.height / 2 + leaf.y);
            canvas.drawBitmap(leaf.bitmap, matrix, null);
        }
    }

    private void createLeaves() {
        leaves.clear();
        for (int i = 0; i < leafCount; i++) {
            // Images are chosen by i % 4, so the default 20 leaves get five of each bitmap.
            Leaf leaf = new Leaf(xSpeed, ySpeed, pickLeafDrawable(i).getBitmap());
            leaves.add(leaf);
        }
    }

    private BitmapDrawable pickLeafDrawable(int index)
    {
        switch (index % 4)
        {
            case 1:
                return leafDrawable2;
            case 2:
                return leafDrawable3;
            case 3:
                return leafDrawable4;
            case 0:
            default:
                return leafDrawable1;
        }
    }

    /**
     * The animator keeps running; leaves drain out as they leave the view, and FrameUpdater
     * cancels it when the list is empty.
     */
    public void stop() {
        cancelStopMessage();
        stopRequested = true;
    }

    /**
     * Clears the leaves before invalidating, so the next draw is blank even though the animator is
     * cancelled afterwards.
     */
    public void stopImmediately() {
        cancelStopMessage();
        leaves.clear();
        invalidate();
        animator.cancel();
    }

    /**
     * Any leaves still falling are replaced by createLeaves. A pending stop message is removed
     * before the new one is scheduled, so only the latest duration applies.
     */
    public void start() {
        stopRequested = false;
        if (animator.isRunning()) {
            animator.cancel();
        }
        if (delayedStop) {
            cancelStopMessage();
            handler.sendEmptyMessageDelayed(fixedOne, duration);
        }
        createLeaves();
        animator.start();
    }

    /**
     * Only affects the next start(); a stop message that is already scheduled keeps its old delay.
     */
    public void setdandelionDuration(long milliseconds) {
        duration = milliseconds;
        delayedStop = duration > ANIMATION_DURATION;
    }

    public boolean isAnimating() {
        return animator.isRunning();
    }

    /**
     * The leaf list is left intact, so a later start() rebuilds it anyway.
     */
    @Override
    protected void onDetachedFromWindow() {
        cancelStopMessage();
        if (animator.isRunning()) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    private void cancelStopMessage() {
        if (handler.hasMessages(fixedOne)) {
            handler.removeMessages(fixedOne);
        }
    }

    private class FrameUpdater implements ValueAnimator.AnimatorUpdateListener {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            for (int i = 0; i < leaves.size(); i++) {
                Leaf l = leaves.get(i);
                l.x += l.xStep;
                l.y += l.yStep;

                // A leaf that drifts past either side gets a new random position above the top
                // edge.
                if (l.x < -l.width || l.x > getWidth()) {
                    if (stopRequested) {
                        leaves.remove(i);
                    } else {
                        l.x = randomLeafX(l.width);
                        l.y = randomLeafY(l.height);
                    }
                } else if(l.y > getHeight()) {
                    if(stopRequested) {
                        leaves.remove(i);
                    } else {
                        l.x = randomLeafX(l.width);
                        l.y = 0 - l.height;
                    }
                }
            }
            // Ends the animation once a requested stop has drained every leaf; a leafCount of 0
            // also ends it on the first update.
            if (leaves.size() <= 0 && animator.isRunning()) {
                animator.cancel();
            }
            invalidate();
        }
    }

    private float randomLeafX(int width) {
        // Returns a value in [initLeft, initLeft + maxX - width). For example, initLeft 40, maxX
        // 1000 and width 100 give 40 up to 940.
        return initLeft + randomX.nextFloat() * (maxX - width);
    }

    private float randomLeafY(int height) {
        // Always returns a value above the top edge, between initTop and initTop + maxY - height
        // above it. This makes new leaves enter the view at staggered times.
        return 0.0f - (initTop + randomY.nextFloat() * (maxY - height));
    }

    class Leaf {
        private float x;
        private float y;
        private float xStep;
        private float yStep;
        private float speedDivisor = 100f;
        private Bitmap bitmap;
        private int width;
        private int height;

        Leaf(float xSpeed, float ySpeed, Bitmap bitmap) {
            // The scale is drawn uniformly from [minScale, maxScale).
            float scale = minScale + (float)(Math.random() * (maxScale - minScale));
            height = (int)(bitmap.getHeight() * scale);
            width = (int)(bitmap.getWidth() * scale);
            x = randomLeafX(width);
            y = randomLeafY(height);
            // Math.random() is in [0, 1), so xStep lies in (-xSpeed/100, xSpeed/100] and a leaf
            // may drift either way. yStep lies in [ySpeed/100, 2*ySpeed/100); with the default
            // ySpeed of 100, that is 1 to 2 px per update.
            xStep = (1 - (float)(Math.random() * 2)) * xSpeed / speedDivisor;
            yStep = (((float)Math.random()) * ySpeed + ySpeed) / speedDivisor;
            // A pre-scaled copy is stored, so onDraw only translates and never scales, and width
            // and height match the stored bitmap.
            this.bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
    }
}
