/*
 * load() has an empty body, so calling it, any number of times, has no effect.
 */
package com.syridex.dubbing.audio.core.codec;

/**
 * The codecs are the platform's MediaCodec ones, which Android loads by itself, so there is no
 * library of the app's own to load.
 */
public class NativeLoader {

    public static void load() {
    }
}
