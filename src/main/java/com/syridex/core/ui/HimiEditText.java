/*
 * An EditText that picks its typeface from the font attribute of the HimiTextView styleable. Font
 * 2 loads chinese.ttf, 3 loads grobold.ttf, and anything else loads arial.ttf. Each call loads the
 * font from assets again.
 */
package com.syridex.core.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.syridex.core.R2;

/**
 * 描述:自定义字体EditText
 */
public class HimiEditText extends EditText {

    public HimiEditText(Context context) {
        super(context);
        applyFontAttributes(context, null);
    }

    public HimiEditText(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyFontAttributes(context, attrs);
    }

    public HimiEditText(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFontAttributes(context, attrs);
    }

    /**
     * Font 3 is the default, so a view created in code (null attrs) or without the attribute gets
     * grobold.ttf.
     */
    private void applyFontAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R2.styleable.HimiTextView);
        int font = a.getInt(R2.styleable.HimiTextView_font, 3);
        a.recycle();
        setFont(font);
    }

    /**
     * Unlike HimiTextView, any value other than 2 or 3 falls back to arial.ttf instead of leaving
     * the typeface unchanged.
     */
    public void setFont(int font) {
        String path;
        switch (font) {
            case 2:
                path = "font/chinese.ttf";
                break;
            case 3:
                path = "font/grobold.ttf";
                break;
            default:
                path = "font/arial.ttf";
                break;
        }
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), path);
        setTypeface(typeface);
    }
}
