/*
 * A ProgressBar that draws a glow bitmap at the leading edge of both the primary and the secondary
 * progress, on top of the normal bar. The bitmap is decoded once in the three-argument
 * constructor, which both shorter constructors chain into.
 */
package com.syridex.keep.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.syridex.keep.R;

public class LightProgressBar extends ProgressBar {

    private Bitmap thumbBitmap;
    private Paint paint;

    public LightProgressBar(Context context) {
        this(context, null);
    }

    public LightProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LightProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.keep_progress_light);
        paint = new Paint();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect bounds = getProgressDrawable().getBounds();
        // Maps progress onto the drawable's bounds and centres the bitmap there. For example,
        // bounds 0..400 with progress 25 of max 100 give 100, minus half of a 20-px bitmap gives
        // 90. Multiplying before dividing keeps integer truncation to one step.
        int x = bounds.left + bounds.width() * getProgress() / getMax() - thumbBitmap.getWidth() / 2;
        canvas.drawBitmap(thumbBitmap, x, bounds.top, paint);
        // The same mapping is applied to the secondary progress, so two glows appear whenever the
        // two values differ.
        x = bounds.left + bounds.width() * getSecondaryProgress() / getMax() - thumbBitmap.getWidth() / 2;
        canvas.drawBitmap(thumbBitmap, x, bounds.top, paint);
    }
}
