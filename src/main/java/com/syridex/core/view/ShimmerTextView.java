/*
 * Sweeps a white highlight across the text. It puts a LinearGradient shader on the text paint and
 * shifts it a tenth of the view width on each draw, redrawing every 50 ms.
 */
package com.syridex.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.syridex.core.ui.HimiTextView;

public class ShimmerTextView extends HimiTextView{
    private Paint paint;
    private Matrix matrix;
    private LinearGradient gradient;
    private int viewWidth = 0;
    private int offset = 0;
 
    private boolean animating = true;
 
    public ShimmerTextView(Context context, AttributeSet attrs){
        super(context, attrs);
    }
 
 
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh){
        super.onSizeChanged(w, h, oldw, oldh);
        // The shader is built only once, at the first nonzero width; later size changes keep that
        // gradient and width.
        if(viewWidth == 0){
            viewWidth = getMeasuredWidth();
            if(viewWidth > 0){
                paint = getPaint();
                // The gradient spans one view width to the left of the view, with the text colour
                // at both ends and white in the middle; CLAMP extends the end colours past it.
                gradient = new LinearGradient(-viewWidth, 0, 0, 0,
                        new int[]{getCurrentTextColor(),0xffffffff,getCurrentTextColor()},
                        new float[]{0,0.5f,1}, Shader.TileMode.CLAMP);
                paint.setShader(gradient);
                matrix = new Matrix();
            }
        }
    }
 
    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        if(animating && matrix != null){
            // For a width of 200, the band moves 20 px per frame and jumps back to -200 once it
            // passes 400.
            offset += viewWidth/10;
            if(offset > 2*viewWidth)
                offset = -viewWidth;
            matrix.setTranslate(offset, 0);
            gradient.setLocalMatrix(matrix);
            postInvalidateDelayed(50);
        }
    }
}
