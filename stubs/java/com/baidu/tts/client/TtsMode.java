// Stand-in for Baidu TTS's com.baidu.tts.client.TtsMode (vendor SDK, not served).
package com.baidu.tts.client;

public enum TtsMode {
    /**
     * Only MIX exists here, while Baidu's TtsMode also has ONLINE.
     */
    MIX
}
