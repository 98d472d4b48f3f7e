/*
 * Lazily loads three TrueType fonts from the assets folder and keeps each one in a static field.
 * The first call creates the Typeface from the given AssetManager, and later calls return that
 * same object whatever manager is passed.
 */
package com.syridex.core.util;

import android.content.res.AssetManager;
import android.graphics.Typeface;

/**
 * 字体管理器，缓存 assets 中的 Arial、Chinese、Grobold 字体
 */
public class FontManager {

    /**
     * Each field is null until its getter first runs and is never cleared afterwards.
     */
    private static Typeface arialTypeface;
    private static Typeface chineseTypeface;
    private static Typeface groboldTypeface;

    public static Typeface getArialTypeface(AssetManager assetManager) {
        if (arialTypeface == null) {
            arialTypeface = Typeface.createFromAsset(assetManager, "font/arial.ttf");
        }

        return arialTypeface;
    }

    public static Typeface getChineseTypeface(AssetManager assetManager) {
        if (chineseTypeface == null) {
            chineseTypeface = Typeface.createFromAsset(assetManager, "font/chinese.ttf");
        }

        return chineseTypeface;
    }

    public static Typeface getGroboldTypeface(AssetManager assetManager) {
        if (groboldTypeface == null) {
            groboldTypeface = Typeface.createFromAsset(assetManager, "font/grobold.ttf");
        }

        return groboldTypeface;
    }
}
