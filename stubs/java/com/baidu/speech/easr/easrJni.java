// Stand-in for the Baidu speech SDK's com.baidu.speech.easr.easrJni (vendor SDK, not served): the
// JNI class of the offline grammar recognizer, which is not here. Nothing calls it; it declares no
// method, so a call through JniProxyFactory.createEasrEngine() fails with NoSuchMethodException.
package com.baidu.speech.easr;

public class easrJni {
}
