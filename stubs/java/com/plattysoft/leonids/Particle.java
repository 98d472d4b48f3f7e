// Stand-in for the Leonids particle library (com.plattysoft.leonids, not served): Particle. One
// image moved as x = x0 + speed*t + acceleration*t*t (pixels, milliseconds), drawn rotated and
// scaled around its centre.
package com.plattysoft.leonids;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.plattysoft.leonids.modifiers.ParticleModifier;

import java.util.List;

public class Particle {

    public float mScale = 1f;
    public int mAlpha = 255;
    public float mInitialRotation;
    public float mRotationSpeed;
    public float mSpeedX;
    public float mSpeedY;
    public float mAccelerationX;
    public float mAccelerationY;

    private final Drawable mImage;
    private float mInitialX;
    private float mInitialY;
    private float mCurrentX;
    private float mCurrentY;
    private float mRotation;
    private long mStartingMilisecond;
    private long mTimeToLive;
    private List<ParticleModifier> mModifiers;

    Particle(Drawable image) {
        mImage = image;
    }

    /** Starts this particle centred on (emitterX, emitterY) at time miliseconds of the system. */
    void activate(float emitterX, float emitterY, long miliseconds, long timeToLive, List<ParticleModifier> modifiers) {
        mInitialX = emitterX - width() / 2f;
        mInitialY = emitterY - height() / 2f;
        mCurrentX = mInitialX;
        mCurrentY = mInitialY;
        mStartingMilisecond = miliseconds;
        mTimeToLive = timeToLive;
        mModifiers = modifiers;
        mAlpha = 255;
    }

    /** Returns false once the particle has outlived its time to live. */
    boolean update(long miliseconds) {
        long t = miliseconds - mStartingMilisecond;
        if (t > mTimeToLive) {
            return false;
        }
        mCurrentX = mInitialX + mSpeedX * t + mAccelerationX * t * t;
        mCurrentY = mInitialY + mSpeedY * t + mAccelerationY * t * t;
        mRotation = mInitialRotation + mRotationSpeed * t / 1000;
        for (ParticleModifier modifier : mModifiers) {
            modifier.apply(this, t);
        }
        return true;
    }

    void draw(Canvas canvas) {
        int w = width();
        int h = height();
        canvas.save();
        canvas.translate(mCurrentX, mCurrentY);
        canvas.rotate(mRotation, w / 2f, h / 2f);
        canvas.scale(mScale, mScale, w / 2f, h / 2f);
        mImage.setBounds(0, 0, w, h);
        mImage.setAlpha(mAlpha);
        mImage.draw(canvas);
        canvas.restore();
    }

    private int width() {
        return Math.max(1, mImage.getIntrinsicWidth());
    }

    private int height() {
        return Math.max(1, mImage.getIntrinsicHeight());
    }
}
