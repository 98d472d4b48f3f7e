// Stand-in for the Leonids particle library (com.plattysoft.leonids, not served): ParticleSystem.
// Up to maxParticles copies of the drawable are emitted from an emitter view into a full-size
// drawing view added to the parent (the activity's content view, or the given ViewGroup). Speeds
// are pixels per millisecond, accelerations pixels per millisecond squared, angles degrees (0 =
// right, 90 = down). Each particle lives timeToLive ms; modifiers then change scale/alpha over its
// life. The system ticks about 30 times a second on the main thread until cancel().
package com.plattysoft.leonids;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.plattysoft.leonids.modifiers.ParticleModifier;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ParticleSystem {

    private static final long TICK_INTERVAL = 33;

    private final ViewGroup mParentView;
    private final long mTimeToLive;
    private final Random mRandom = new Random();
    private final ArrayList<Particle> mParticles = new ArrayList<>();
    private final ArrayList<Particle> mActiveParticles = new ArrayList<>();
    private final List<ParticleModifier> mModifiers = new ArrayList<>();

    // speed: 1 = by components (x min/max, y min/max), 2 = by module (min/max) and angle
    private int mSpeedMode;
    private float mSpeed0, mSpeed1, mSpeed2, mSpeed3;
    private int mSpeedMinAngle, mSpeedMaxAngle;
    private float mMinAcceleration, mMaxAcceleration;
    private int mMinAccelerationAngle, mMaxAccelerationAngle;
    private float mMinScale = 1f, mMaxScale = 1f;
    private int mMinRotation, mMaxRotation;

    private int mEmitterXMin, mEmitterXMax, mEmitterYMin, mEmitterYMax;
    private float mParticlesPerMilisecond;
    private int mActivatedParticles;
    private long mStartTime;
    private View mDrawingView;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mDrawingView != null) {
                onUpdate(SystemClock.uptimeMillis() - mStartTime);
                mDrawingView.postDelayed(this, TICK_INTERVAL);
            }
        }
    };

    public ParticleSystem(Activity a, int maxParticles, Drawable drawable, long timeToLive) {
        this((ViewGroup) a.getWindow().getDecorView().findViewById(android.R.id.content),
                maxParticles, drawable, timeToLive);
    }

    public ParticleSystem(ViewGroup parentView, int maxParticles, Drawable drawable, long timeToLive) {
        mParentView = parentView;
        mTimeToLive = timeToLive;
        Drawable image = drawable.mutate();
        for (int i = 0; i < maxParticles; i++) {
            mParticles.add(new Particle(image));
        }
    }

    public ParticleSystem addModifier(ParticleModifier modifier) {
        mModifiers.add(modifier);
        return this;
    }

    /**
     * This stub uses the speeds given here and in setSpeedModuleAndAngleRange, and the
     * accelerations in setAccelerationModuleAndAndAngleRange, as raw pixels per millisecond.
     * Leonids takes them in dp and multiplies them by the screen density. So on screens denser
     * than the baseline, the same values move particles fewer pixels in this stub than in the
     * library.
     */
    public ParticleSystem setSpeedByComponentsRange(float speedMinX, float speedMaxX, float speedMinY, float speedMaxY) {
        mSpeedMode = 1;
        mSpeed0 = speedMinX;
        mSpeed1 = speedMaxX;
        mSpeed2 = speedMinY;
        mSpeed3 = speedMaxY;
        return this;
    }

    public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        mSpeedMode = 2;
        mSpeed0 = speedMin;
        mSpeed1 = speedMax;
        mSpeedMinAngle = minAngle;
        mSpeedMaxAngle = maxAngle;
        return this;
    }

    public ParticleSystem setAccelerationModuleAndAndAngleRange(float minAcceleration, float maxAcceleration,
            int minAngle, int maxAngle) {
        mMinAcceleration = minAcceleration;
        mMaxAcceleration = maxAcceleration;
        mMinAccelerationAngle = minAngle;
        mMaxAccelerationAngle = maxAngle;
        return this;
    }

    public ParticleSystem setScaleRange(float minScale, float maxScale) {
        mMinScale = minScale;
        mMaxScale = maxScale;
        return this;
    }

    public ParticleSystem setInitialRotationRange(int minAngle, int maxAngle) {
        mMinRotation = minAngle;
        mMaxRotation = maxAngle;
        return this;
    }

    /** Emits particlesPerSecond from the centre of emitter until cancel(). */
    public void emit(View emitter, int particlesPerSecond) {
        emitWithGravity(emitter, Gravity.CENTER, particlesPerSecond);
    }

    /**
     * Emits particlesPerSecond from the side of emitter that gravity names (e.g. Gravity.TOP: along
     * its top edge; a direction without gravity: anywhere across the view) until cancel().
     */
    public void emitWithGravity(View emitter, int gravity, int particlesPerSecond) {
        int[] location = new int[2];
        emitter.getLocationInWindow(location);
        int[] parentLocation = new int[2];
        mParentView.getLocationInWindow(parentLocation);
        int x = location[0] - parentLocation[0];
        int y = location[1] - parentLocation[1];
        int[] xRange = range(x, emitter.getWidth(), gravity, Gravity.LEFT, Gravity.RIGHT, Gravity.CENTER_HORIZONTAL);
        int[] yRange = range(y, emitter.getHeight(), gravity, Gravity.TOP, Gravity.BOTTOM, Gravity.CENTER_VERTICAL);
        mEmitterXMin = xRange[0];
        mEmitterXMax = xRange[1];
        mEmitterYMin = yRange[0];
        mEmitterYMax = yRange[1];
        mParticlesPerMilisecond = particlesPerSecond / 1000f;
        mActivatedParticles = 0;
        if (mDrawingView == null) {
            mDrawingView = new View(mParentView.getContext()) {
                @Override
                protected void onDraw(Canvas canvas) {
                    for (Particle particle : mActiveParticles) {
                        particle.draw(canvas);
                    }
                }
            };
            mParentView.addView(mDrawingView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mDrawingView.removeCallbacks(mTick);
        mStartTime = SystemClock.uptimeMillis();
        mDrawingView.post(mTick);
    }

    /** Stops emitting, drops the particles in flight and removes the drawing view. */
    public void cancel() {
        if (mDrawingView != null) {
            mDrawingView.removeCallbacks(mTick);
            mParentView.removeView(mDrawingView);
            mDrawingView = null;
        }
        mParticles.addAll(mActiveParticles);
        mActiveParticles.clear();
    }

    private void onUpdate(long miliseconds) {
        while (!mParticles.isEmpty() && mActivatedParticles < mParticlesPerMilisecond * miliseconds) {
            activateParticle(miliseconds);
        }
        Iterator<Particle> iterator = mActiveParticles.iterator();
        while (iterator.hasNext()) {
            Particle particle = iterator.next();
            if (!particle.update(miliseconds)) {
                iterator.remove();
                mParticles.add(particle);
            }
        }
        mDrawingView.invalidate();
    }

    private void activateParticle(long miliseconds) {
        Particle p = mParticles.remove(0);
        p.mSpeedX = 0;
        p.mSpeedY = 0;
        if (mSpeedMode == 1) {
            p.mSpeedX = randomFloat(mSpeed0, mSpeed1);
            p.mSpeedY = randomFloat(mSpeed2, mSpeed3);
        } else if (mSpeedMode == 2) {
            float speed = randomFloat(mSpeed0, mSpeed1);
            double angle = Math.toRadians(randomInt(mSpeedMinAngle, mSpeedMaxAngle));
            p.mSpeedX = (float) (speed * Math.cos(angle));
            p.mSpeedY = (float) (speed * Math.sin(angle));
        }
        float acceleration = randomFloat(mMinAcceleration, mMaxAcceleration);
        double accelerationAngle = Math.toRadians(randomInt(mMinAccelerationAngle, mMaxAccelerationAngle));
        p.mAccelerationX = (float) (acceleration * Math.cos(accelerationAngle));
        p.mAccelerationY = (float) (acceleration * Math.sin(accelerationAngle));
        p.mScale = randomFloat(mMinScale, mMaxScale);
        p.mInitialRotation = randomInt(mMinRotation, mMaxRotation);
        p.activate(randomInt(mEmitterXMin, mEmitterXMax), randomInt(mEmitterYMin, mEmitterYMax),
                miliseconds, mTimeToLive, mModifiers);
        mActiveParticles.add(p);
        mActivatedParticles++;
    }

    private float randomFloat(float min, float max) {
        return min + mRandom.nextFloat() * (max - min);
    }

    private int randomInt(int min, int max) {
        return max > min ? min + mRandom.nextInt(max - min) : min;
    }

    /** [from, to] along one axis: the start edge, the end edge, the centre, or the whole size. */
    private static int[] range(int start, int size, int gravity, int startGravity, int endGravity, int centerGravity) {
        if ((gravity & startGravity) == startGravity) {
            return new int[]{start, start};
        }
        if ((gravity & endGravity) == endGravity) {
            return new int[]{start + size, start + size};
        }
        if ((gravity & centerGravity) == centerGravity) {
            return new int[]{start + size / 2, start + size / 2};
        }
        return new int[]{start, start + size};
    }
}
