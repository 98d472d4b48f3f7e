// Stand-in for Vitamio's io.vov.vitamio.Vitamio (vendor player with native libs, not served).
// Playback is handed to the Android framework player, which needs no native libraries to unpack.
package io.vov.vitamio;

import android.content.Context;

public class Vitamio {

    public static boolean isInitialized(Context context) {
        // Always true here; Vitamio's own check tells whether its native libraries are ready.
        return true;
    }
}
