/*
 * A ProgressBar that draws its current progress as a white percentage label centred over the bar.
 * setProgress rebuilds the label string before delegating, and onDraw draws the label on top after
 * the bar itself is painted.
 */
package com.syridex.keep.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class KeepDownloadProgress extends ProgressBar {
    String text;
    Paint paint;
    public KeepDownloadProgress(Context context) {
        super(context);
        initPaint();
    }

    public KeepDownloadProgress(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public KeepDownloadProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    @Override
    public synchronized void setProgress(int progress)
    {

        // The text is set before super.setProgress, so any redraw that call triggers already sees
        // the new label.
        setText(progress);
        super.setProgress(progress);

    }

    @Override
    protected synchronized void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        Rect rect=new Rect();
        paint.getTextBounds(this.text, 0, this.text.length(), rect);
        // Text bounds are measured from the baseline origin, so subtracting the text's own centre
        // from the view's midpoint centres the glyphs. For example, a 200-wide view and a 40-wide
        // text starting at 0 give x = 100 - 20 = 80.
        int x = (getWidth() / 2) - rect.centerX();
        int y = (getHeight() / 2) - rect.centerY();
        canvas.drawText(this.text, x, y, this.paint);
    }

    private void initPaint()
    {
        this.paint=new Paint();
        this.paint.setColor(Color.WHITE);
    }

    private void updateText()
    {
        this.setText(this.getProgress());
    }

    private void setText(int progress)
    {
        // Values above 100 are shown as 100, so 150 becomes "100%". Values at or below 100,
        // negatives included, are shown unchanged.
        int max=(progress>100)?100:progress;
        this.text = String.valueOf(max) + "%";
    }
}
