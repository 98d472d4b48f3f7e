/*
 * A TextView that always reports itself as focused. Marquee scrolling runs only on a focused view,
 * so this lets the text scroll without having real focus.
 */
package com.syridex.core.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 描述:A TextView that shows fully scrolling content (marquee) even if it’s not focused,
 * * 目的：可以使用TextView的文字滚动显示的效果
 */
public class FocusedTextView extends TextView {
    public FocusedTextView(Context context) {
        super(context);
    }

    public FocusedTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FocusedTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * TextView's four-argument constructor exists only from API 21, so this constructor is limited
     * to that level.
     */
    @RequiresApi(api = 21)
    public FocusedTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
