/*
 * A TextView that chooses its typeface from the font attribute of the HimiTextView styleable. The
 * Typeface objects come from FontManager, given the app's assets, rather than being created here.
 * Font 1 is arial, 2 is chinese, and 3 is grobold.
 */
package com.syridex.core.ui;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syridex.core.R2;
import com.syridex.core.util.FontManager;

/**
 * 描述:自定义字体TextView
 */
public class HimiTextView extends TextView {

    public HimiTextView(Context context) {
        super(context);
        applyFontAttributes(context, null);
    }

    public HimiTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyFontAttributes(context, attrs);
    }

    public HimiTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFontAttributes(context, attrs);
    }

    /**
     * Font 3 is the default, so a view created in code (null attrs) or without the attribute gets
     * grobold.
     */
    private void applyFontAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R2.styleable.HimiTextView);
        int font = a.getInt(R2.styleable.HimiTextView_font, 3);
        a.recycle();
        setFont(font);
    }

    /**
     * Any value other than 1, 2 or 3 leaves typeface null, so the view keeps whatever typeface it
     * already had.
     */
    public void setFont(int font) {
        AssetManager assets = getContext().getAssets();
        Typeface typeface = null;

        switch (font) {
            case 1:
                typeface = FontManager.getArialTypeface(assets);
                break;
            case 2:
                typeface = FontManager.getChineseTypeface(assets);
                break;
            case 3:
                typeface = FontManager.getGroboldTypeface(assets);
                break;
            default:
                break;
        }
        // Also skips setTypeface if FontManager returns null for a font.
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

}
