// Stand-in for the Leonids particle library (not served): modifiers.AlphaModifier. Fades linearly
// from initialValue to finalValue (0-255) between startMilis and endMilis of a particle's life.
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.Particle;

public class AlphaModifier implements ParticleModifier {

    private final int initialValue;
    private final int finalValue;
    private final long startTime;
    private final long endTime;

    public AlphaModifier(int initialValue, int finalValue, long startMilis, long endMilis) {
        this.initialValue = initialValue;
        this.finalValue = finalValue;
        startTime = startMilis;
        endTime = endMilis;
    }

    @Override
    public void apply(Particle particle, long miliseconds) {
        if (miliseconds < startTime) {
            particle.mAlpha = initialValue;
        } else if (miliseconds > endTime) {
            particle.mAlpha = finalValue;
        } else {
            particle.mAlpha = (int) (initialValue
                    + (finalValue - initialValue) * (miliseconds - startTime) / (float) (endTime - startTime));
        }
    }
}
