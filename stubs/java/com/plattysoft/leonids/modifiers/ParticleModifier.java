// Stand-in for the Leonids particle library (com.plattysoft.leonids, not served):
// modifiers.ParticleModifier.
package com.plattysoft.leonids.modifiers;

import com.plattysoft.leonids.Particle;

public interface ParticleModifier {
    /** miliseconds = time since the particle was emitted. */
    void apply(Particle particle, long miliseconds);
}
