// Stand-in for the Baidu speech SDK's com.baidu.voicerecognition.android.MJNI (vendor SDK, not
// served): the BV32 speech encoder in Baidu's native library, which is not here. init fails (-1)
// and nothing is encoded.
package com.baidu.voicerecognition.android;

public class MJNI {

    public int bvEncoderInit() {
        return -1;
    }

    public int bvEncoderExit() {
        return 0;
    }

    public int pcm2bv(byte[] pcm, int pcmLength, byte[] out, int outLength, int encodeType, boolean last) {
        return -1;
    }
}
