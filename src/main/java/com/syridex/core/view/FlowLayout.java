/*
 * Places the children left to right in rows and starts a new row when the next view would pass the
 * width left inside the padding. onMeasure measures every child, groups the children into Line
 * objects held in lines, and sizes the view to the summed row heights plus verticalSpacing between
 * rows. onLayout then walks those same lines top to bottom, so it relies on the rows built by the
 * latest onMeasure. currentLine and lineWidth are scratch state for that measure pass.
 */
package com.syridex.core.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.syridex.core.R2;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {

	private int horizontalSpacing = 20;
    private int verticalSpacing = 20;
	private List<Line> lines = new ArrayList<FlowLayout.Line>();
	private Line currentLine;
	/**
	 * Running width of the row being filled: the measured widths of its views plus one
	 * horizontalSpacing after each view. reset and newLine set it back to 0.
	 */
	int lineWidth = 0;
    
    public FlowLayout(Context context) {
        super(context);
    }
 
    public FlowLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        readAttributes(attrs);
    }
 
    public FlowLayout(Context context, AttributeSet attrs, int defaultStyle)
    {
        super(context, attrs, defaultStyle);
        readAttributes(attrs);
    }
    
    @SuppressLint("NewApi")
    public FlowLayout(Context context, AttributeSet attrs, int defaultStyle, int defaultStyleResource) {
    	super(context, attrs, defaultStyle, defaultStyleResource);
    	readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attr)
    {
        // An attribute that is not set reads as 0, so the field default of 20 only holds for views
        // built with the single-argument constructor.
        TypedArray a = getContext().obtainStyledAttributes(attr, R2.styleable.FlowLayout);
        horizontalSpacing  = (int) a.getDimension(R2.styleable.FlowLayout_horizontolSpacing, 0);
        verticalSpacing = (int) a.getDimension(R2.styleable.FlowLayout_verticalSpacing, 0);
        a.recycle();
    }

    /**
     * Only stores the value; it is read at the next measure and layout pass, and this setter does
     * not request one.
     */
    public void setHorizontolSpacing(int horizontolSpacing) {
		this.horizontalSpacing = horizontolSpacing;
	}

	public void setVerticalSpacing(int verticalSpacing) {
		this.verticalSpacing = verticalSpacing;
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = getPaddingLeft();
		int y = getPaddingTop();
		for (int i = 0; i < lines.size(); i++) {
			Line l2 = lines.get(i);
			l2.layoutViews(x, y);
			y = y + l2.getHeight()+ verticalSpacing;
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightSize = MeasureSpec.getSize(heightMeasureSpec)- getPaddingBottom() - getPaddingTop();
		int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()- getPaddingRight();
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		reset();
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			// An exact parent width is passed on as AT_MOST, so a child can stay narrower than the
			// row and share it with others; AT_MOST and UNSPECIFIED pass through unchanged.
			int w = MeasureSpec.makeMeasureSpec(widthSize,widthMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST: widthMode);
			int h = MeasureSpec.makeMeasureSpec(heightSize, heightMode == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST: heightMode);
			v.measure(w, h);
			if (currentLine == null) {
				currentLine = new Line();
			}
			/*
			 * Note that we use the measured width and height for computing line
			 * bounds. If at all possible, avoid using the layout pass
			 * getWidth() and getHeight() methods since those can vary based on
			 * the layout mode and may not be set yet.
			 */
			lineWidth += v.getMeasuredWidth();
			// Example with 300 px available and a spacing of 20: widths 100, 100 and 100 give 100
			// and then 220, both fitting and each followed by +20; the third gives 340, which does
			// not fit, so it opens a second row.
			if (lineWidth <= widthSize) {
				// adding to current line
				currentLine.addView(v);
				lineWidth += horizontalSpacing;
				// A row whose trailing gap reaches the width is closed at once, so a view that
				// ends exactly at 300 px still sends the next view to a new row.
				if (lineWidth > widthSize) {// new line
					newLine();
				}
			} else {
				// lineWidth already includes this view's width, but newLine zeroes it before the
				// view is counted again on the fresh row.
				if (currentLine.getViewCount() > 0) {
					// the view does not fit: start a new line with it
					newLine();
					currentLine.addView(v);
					lineWidth += v.getMeasuredWidth();
                    lineWidth += horizontalSpacing;
				} else {
					//add view and end line;
					currentLine.addView(v);
					newLine();
				}
			}
		}
		// Adds the row still open. With no children this is one empty row, so the height is only
		// the padding; if the last view closed its row, the row added here is empty and adds one
		// more verticalSpacing but no height.
		if ((currentLine != null) && !lines.contains(currentLine))
			lines.add(currentLine);

		int totalHeight = 0;
		for (int i = 0; i < lines.size(); i++) {
			totalHeight += lines.get(i).getHeight();
		}
		int h = totalHeight+verticalSpacing*(lines.size()-1)+ getPaddingBottom()+ getPaddingTop();
		// The width is always the full size the parent offers; the height is the content height
		// bounded by the height spec.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),resolveSize(h, heightMeasureSpec));
	}
	
	private void reset() {
		lines.clear();
		currentLine = new Line();
		lineWidth = 0;
	}
	
	private void newLine() {
		if (currentLine != null) {
			lines.add(currentLine);
		}
		currentLine = new Line();
		lineWidth = 0;
	}
	
	class Line {
		private List<View> views = new ArrayList<View>();
		int width;
		int height;

		public void addView(View v) {
			views.add(v);
			if (height < v.getMeasuredHeight()) {
				height = v.getMeasuredHeight();
			}
			width = 0;
			for (int i = 0; i < views.size(); i++) {
				width += views.get(i).getMeasuredWidth();
			}
            // For example, views of 100 and 100 give a row width of 220.
            width += horizontalSpacing*(views.size()-1);
		}

		public void layoutViews(int x, int y) {
			int _x = x;
			// Leftover row width inside the padding. It only decides whether the views are
			// measured again; positions always come from the measured widths.
			int totalExtraSpace = getMeasuredWidth() - getPaddingLeft()- getPaddingRight() - width;
			int extraSpacePerItem = 0;
			try {
				// A row with no views divides by zero here, and the catch leaves extraSpacePerItem
				// at 0.
				extraSpacePerItem = totalExtraSpace / views.size();
			} catch (Exception e) {
			}
			for (int i = 0; i < views.size(); i++) {
				View v = views.get(i);
				if (extraSpacePerItem > 0) {
					/* Re-measure the view exactly at its measured size */
					int wi = v.getMeasuredWidth();
					int mhe = v.getMeasuredHeight();
					int wSpec = MeasureSpec.makeMeasureSpec(wi,
							MeasureSpec.EXACTLY);
					int hSpec = MeasureSpec.makeMeasureSpec(mhe,
							MeasureSpec.EXACTLY);
					v.measure(wSpec, hSpec);
				}
				v.layout(_x, y, _x + v.getMeasuredWidth(),y + v.getMeasuredHeight());
				_x += v.getMeasuredWidth()+horizontalSpacing;
			}
		}

		public int getHeight() {
			return height;
		}

		public int getViewCount() {
			return views.size();
		}
	}
}
