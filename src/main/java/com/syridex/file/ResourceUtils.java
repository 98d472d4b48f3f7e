/*
 * Forwards to the Resources, AssetManager and LayoutInflater of BaseApplication.instance, reading
 * that singleton on every call. Every method therefore relies on BaseApplication.instance being
 * set before its first use.
 */
package com.syridex.file;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;

import com.syridex.core2.BaseApplication;

/**
 * The application's resources, reachable without a Context at hand.
 */
public class ResourceUtils {

    public static Resources getResources() {
        return BaseApplication.instance.getResources();
    }

    /**
     * The inflater is bound to the application context, so inflated views take the application's
     * theme, not an activity's.
     */
    public static LayoutInflater getLayoutInflater() {
        return LayoutInflater.from(BaseApplication.instance);
    }

    public static AssetManager getAssets() {
        return BaseApplication.instance.getAssets();
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    /**
     * getDimension gives pixels as a float, while getDimensionPixelOffset truncates to an int, so
     * 10.7 px becomes 10.
     */
    public static float getDimension(int resId) {
        return getResources().getDimension(resId);
    }

    public static int getDimensionPixelOffset(int resId) {
        return getResources().getDimensionPixelOffset(resId);
    }

    public static Drawable getDrawable(int resId) {
        return getResources().getDrawable(resId);
    }

    public static int getColor(int resId) {
        return getResources().getColor(resId);
    }
}
