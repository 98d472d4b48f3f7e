/*
 * Draws a sine wave with three full cycles across the width. setVolume clamps the level, advances
 * the phase and redraws, so each volume update both rescales and shifts the wave.
 */
package com.syridex.core.ui.voiceline;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A wave line across the view whose height follows the recording volume (0 to 30).
 */
public class VoiceLineView extends View {
    private static final int MAX_VOLUME = 30;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int volume;
    private float phase;

    public VoiceLineView(Context context) {
        this(context, null);
    }

    public VoiceLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // A 3 dp stroke, converted to pixels through the display density.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
    }

    public void setVolume(int volume) {
        // Values outside 0..30 are clamped, so 45 becomes 30 and -2 becomes 0.
        this.volume = Math.max(0, Math.min(MAX_VOLUME, volume));
        phase += 0.6f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        float middle = getHeight() / 2f;
        // A quiet microphone still shows a small wave.
        float amplitude = middle * Math.max(0.1f, volume / (float) MAX_VOLUME);
        path.reset();
        path.moveTo(0, middle);
        // Plots a point every 4 px up to the largest multiple of 4 not beyond the width.
        for (int x = 0; x <= width; x += 4) {
            // Math.max(1, width) avoids dividing by zero before layout.
            double angle = 2 * Math.PI * 3 * x / Math.max(1, width) + phase;
            path.lineTo(x, (float) (middle + amplitude * Math.sin(angle)));
        }
        canvas.drawPath(path, paint);
    }
}
