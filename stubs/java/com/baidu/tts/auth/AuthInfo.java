// Stand-in for Baidu TTS's com.baidu.tts.auth.AuthInfo (vendor SDK, not served). There is no
// Baidu licence server to ask, so the answer is always "not authorised".
package com.baidu.tts.auth;

public class AuthInfo {

    public boolean isSuccess() {
        return false;
    }
}
