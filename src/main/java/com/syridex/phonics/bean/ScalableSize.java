/*
 * Integer width and height resized in place by scale; each product truncates back to int, so 101
 * times 0.5 gives 50.
 */
package com.syridex.phonics.bean;

public class ScalableSize {
    public int width;
    public int height;

    public ScalableSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void scale(float scale) {
        this.width *= scale;
        this.height *= scale;
    }
}
