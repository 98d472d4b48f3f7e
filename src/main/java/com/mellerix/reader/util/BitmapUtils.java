/*
 * Static helpers that scale, capture, resize, save and release Android bitmaps. The scaling and
 * capture helpers return new bitmaps, recycleImageView recycles the bitmap an image view shows,
 * and saveBitmap writes a PNG file.
 */
package com.mellerix.reader.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils {

    /**
     * Scales uniformly by wantedWidth over the bitmap's width, so the result keeps its aspect
     * ratio whatever wantedHeight is. E.g. a 2000-pixel-wide bitmap with wantedWidth 500 is scaled
     * by 0.25 on both axes.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        float currentWidth = bitmap.getWidth();
        float currentHeight = bitmap.getHeight();
        int inSampleSize = 1;

        while (currentWidth / 2 > wantedWidth) {
            currentWidth /= 2;
            currentHeight /= 2;
            inSampleSize *= 2;
        }

        float desiredScale = (float) wantedWidth / bitmap.getWidth();

        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inSampleSize = inSampleSize;
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Matrix matrix = new Matrix();
        matrix.postScale(desiredScale, desiredScale);
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return scaledBitmap;

    }

    /**
     * Rebuilds the view's drawing cache and copies it into a new bitmap, leaving the cache enabled
     * on the view; returns null if any step throws.
     */
    public static Bitmap getViewBitmap(View view) {
        Bitmap bm = null;
        try {
            view.setDrawingCacheEnabled(true);
            view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            view.destroyDrawingCache();
            view.buildDrawingCache();
            bm = Bitmap.createBitmap(view.getDrawingCache());
        }catch (Exception e) {
            Log.d("BitmapUtils", "problem getting bitmap from view");
        }
        return bm;
    }

    public static Bitmap captureViewBitmap(View view) {
        try {
            // A view with zero width or height makes createBitmap throw, which is logged and gives
            // null.
            Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(returnedBitmap);
            Drawable bgDrawable =view.getBackground();
            // only views with a background are captured
            if (bgDrawable!=null) {
                bgDrawable.draw(canvas);
                // The background is drawn before the view so the view's content lands on top of
                // it.
                view.draw(canvas);
                return returnedBitmap;
            }

        }catch (Exception e) {
            Log.d("BitmapUtils", "problem getting bitmap from view");
        }
        return null;
    }

    /**
     * Clears the image view before recycling so it never draws a recycled bitmap; only
     * BitmapDrawable content is handled.
     */
    public static void recycleImageView(ImageView imageView) {
        if (imageView.getDrawable() instanceof BitmapDrawable) {
            if (((BitmapDrawable) imageView.getDrawable()).getBitmap() != null) {
                Bitmap b = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                imageView.setImageBitmap(null);
                b.recycle();
            }

        }
    }

    /**
     * Stretches bm to fill exactly canvasWidth x canvasHeight, ignoring aspect ratio, by drawing
     * it centered and scaling about the center. E.g. a 100x50 bitmap on a 200x200 canvas is drawn
     * at (50,75) and scaled by 2 and 4 around (100,100), covering 0 to 200 on both axes.
     */
    public static Bitmap resizeBitmap(Bitmap bm, int canvasWidth, int canvasHeight) {
        Bitmap backingBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
        float xScale = (float) canvasWidth / bm.getWidth();
        float yScale = (float) canvasHeight / bm.getHeight();
        float pivotX = canvasWidth / 2f;
        float pivotY = canvasHeight / 2f;
        Matrix m = new Matrix();
        m.setScale(xScale, yScale, pivotX, pivotY);
        Canvas backingCanvas = new Canvas(backingBitmap);
        backingCanvas.setMatrix(m);
        backingCanvas.drawBitmap(bm, pivotX - (bm.getWidth() / 2), pivotY - (bm.getHeight() / 2), new Paint(Paint.FILTER_BITMAP_FLAG));
        return backingBitmap;
    }

    /**
     * Writes a lossless PNG, for which the quality value 100 is ignored. The stream is closed even
     * if compress throws, and failures are only logged.
     */
    public static void saveBitmap(Bitmap bitmap, String imagePath) {
        try {
            FileOutputStream fos = new FileOutputStream(new File(imagePath));
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            Log.d("BitmapUtils", e.getMessage());
        }
    }

}
