/*
 * init must run before the fields are read. Until then screenWidth and screenHeight are 0 and
 * sizeRatio is 1.
 */
package com.syridex.file;

import android.util.DisplayMetrics;

import com.syridex.core2.BaseApplication;

/**
 * Screen size as measured in portrait: screenWidth is the short side, screenHeight the long one.
 * sizeRatio scales the 720-pixel-high landscape design to this screen.
 */
public class ScreenUtils {
    public static int screenWidth;
    public static int screenHeight;
    public static float sizeRatio = 1f;

    public static void init() {
        DisplayMetrics metrics = BaseApplication.instance.getResources().getDisplayMetrics();
        screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
        screenHeight = Math.max(metrics.widthPixels, metrics.heightPixels);
        // A 1080 x 1920 display gives 1080 / 720 = 1.5.
        sizeRatio = screenWidth / 720f;
    }

    public static int dpToPx(int dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: density 2.75 and 10 dp give 27.5
        // + 0.5, which casts to 28.
        return (int) (dp * BaseApplication.instance.getResources().getDisplayMetrics().density + 0.5f);
    }
}
