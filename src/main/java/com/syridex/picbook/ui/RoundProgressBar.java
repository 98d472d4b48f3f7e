/*
 * Circular progress view: it draws a full ring in roundColor, then a progress arc starting at
 * twelve o'clock, either as a stroked arc with a centred percent label or as a filled pie.
 * Colours, sizes, max, label visibility and style come from XML attributes read once in the
 * constructor. setProgress clamps the value to 0..max and posts a redraw, so it can be called off
 * the UI thread; the getters and setters are synchronized.
 */
package com.syridex.picbook.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.syridex.picbook.R;

/**
 * 环形进度条
 */
public class RoundProgressBar extends View {
	/**
	 * 画笔对象
	 */ 
    private Paint paint;  
          
    /** 
     * 圆环的颜色 
     */  
    private int roundColor;  
      
    /** 
     * 圆环进度的颜色 
     */  
    private int roundProgressColor;  
      
    /** 
     * 中间进度百分比的字符串的颜色 
     */  
    private int textColor;  
      
    /** 
     * 中间进度百分比的字符串的字体 
     */  
    private float textSize;  
      
    /** 
     * 圆环的宽度 
     */  
    private float roundWidth;  
      
    /** 
     * 最大进度 
     */  
    private int max;  
      
    /** 
     * 当前进度 
     */  
    private int progress;  
    /** 
     * 是否显示中间的进度 
     */  
    private boolean textIsDisplayable;  
      
    /** 
     * 进度的风格，实心或者空心 
     */  
    private int style;  
    
    /**
     * 空心
     */
    public static final int STYLE_STROKE = 0;
    
    /**
     * 实心
     */
    public static final int STYLE_FILL = 1;

	public RoundProgressBar(Context context) {
		this(context, null);
	}
	
	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Attribute defaults: red ring, green arc and text, 15 px text, 5 px ring, max 100, label
	 * shown, and style 0, which is STYLE_STROKE. The TypedArray is recycled once it has been read.
	 */
	@SuppressWarnings("deprecation")
	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();

		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);

		// 获取自定义属性和默认值
		roundColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundColor, Color.RED);
		roundProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		textColor = mTypedArray.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
		textSize = mTypedArray.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = mTypedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = mTypedArray.getInt(R.styleable.RoundProgressBar_style, 0);

		mTypedArray.recycle();
	}

	@Override 
    protected void onDraw(Canvas canvas) {  
        super.onDraw(canvas);
  
        // Only the width is used for both centre coordinates, so the circle fits a square view.
        // Example: width 100 and roundWidth 10 give centre 50 and radius 45, so the stroke spans
        // 40 to 50 from the centre and stays inside the view.
        int centre = getWidth() / 2; // 获取圆心的x坐标     
        int radius = (int) (centre - roundWidth / 2); // 圆环的半径  
        paint.setColor(roundColor); // 设置圆环的颜色  
        paint.setStyle(Paint.Style.STROKE); // 设置空心  
        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度  
        paint.setAntiAlias(true); // 消除锯齿  
        canvas.drawCircle(centre, centre, radius, paint); // 画出圆环  
          
        /*
         * 画进度百分比
         */ 
        paint.setStrokeWidth(0f); 
        paint.setColor(textColor);  
        paint.setTextSize(textSize);  
        paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体  
        // Example: progress 30 of 120 gives 25. With max 0 and progress 0, 0f / 0f is NaN and the
        // int cast gives 0.
        int percent = (int)(((float)progress / (float)max) * 100);  // 中间的进度百分比，先转换成float在进行除法运算，不然都为0  
        // 测量字体宽度
        float textWidth = paint.measureText(percent + "%");
        if(textIsDisplayable && style == STYLE_STROKE){  
            // The baseline sits half the text size below the centre so the digits are roughly
            // centred vertically; the label is drawn only in stroke style.
            canvas.drawText(percent + "%", centre - textWidth / 2, centre + textSize / 2, paint); // 画出进度百分比  
        }  
          
          
        /*
         * 画圆弧 ，画圆环的进度
         */ 
        // 设置进度是实心还是空心  
        paint.setStrokeWidth(roundWidth); // 设置圆环的宽度  
        paint.setColor(roundProgressColor);  // 设置进度的颜色  
        RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);  // 用于定义的圆弧的形状和大小的界限  
          
        // Any style value other than the two constants draws only the base ring.
        switch (style) {
        case STYLE_STROKE: { 
            paint.setStyle(Paint.Style.STROKE);  
            // Angle 270 is twelve o'clock, and the sweep runs clockwise. Progress 30 of 120 sweeps
            // 90 degrees. A max of 0 draws no arc.
            canvas.drawArc(oval, 270, max > 0 ? 360 * progress / max : 0, false, paint);  // 根据进度画圆弧  
            break;
        }
        case STYLE_FILL:{  
            paint.setStyle(Paint.Style.FILL_AND_STROKE);  
            // A zero-progress fill would draw nothing, so it is skipped, as is a max of 0.
            if(progress !=0 && max > 0)  
                canvas.drawArc(oval, 270, 360 * progress / max, true, paint);  // 根据进度画圆弧  
            break;  
        }
        default:
        }
          
    }  
      
    public synchronized int getMax() {  
        return max;  
    }  
  
    /** 
     * 设置进度的最大值 
     * @param max 
     */  
    public synchronized void setMax(int max) {  
        // Zero is allowed. This neither redraws nor re-clamps the current progress.
        if(max < 0){  
            throw new IllegalArgumentException("max not less than 0");  
        }  
        this.max = max;  
    }  
  
    public synchronized int getProgress() {  
        return progress;  
    }  
  
    /** 
     * 设置当前进度 
     * @param progress 
     */  
    public synchronized void setProgress(int progress) {  
        // Example with max 100: -5 becomes 0 and 150 becomes 100; the clamped value is stored and
        // a redraw is posted.
        if(progress < 0){  
            progress = 0;  
        }  
        if (progress > max) {  
            progress = max;  
        }  
        if (progress <= max) {  
            this.progress = progress;  
            postInvalidate();  
        }  
    }  
}
