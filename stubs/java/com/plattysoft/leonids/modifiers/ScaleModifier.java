// Stand-in for the Leonids particle library (not served): modifiers.ScaleModifier. Scales linearly
// from initialValue to finalValue between startMilis and endMilis of a particle's life.
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.Particle;

public class ScaleModifier implements ParticleModifier {

    private final float initialValue;
    private final float finalValue;
    private final long startTime;
    private final long endTime;

    public ScaleModifier(float initialValue, float finalValue, long startMilis, long endMilis) {
        this.initialValue = initialValue;
        this.finalValue = finalValue;
        startTime = startMilis;
        endTime = endMilis;
    }

    @Override
    public void apply(Particle particle, long miliseconds) {
        if (miliseconds < startTime) {
            particle.mScale = initialValue;
        } else if (miliseconds > endTime) {
            particle.mScale = finalValue;
        } else {
            particle.mScale = initialValue
                    + (finalValue - initialValue) * (miliseconds - startTime) / (float) (endTime - startTime);
        }
    }
}
