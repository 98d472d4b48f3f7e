// Stand-in for iFlytek MSC's com.iflytek.cloud.InitListener (vendor SDK + native libs, not served).
package com.iflytek.cloud;

public interface InitListener {
    /** code 0 = ready. */
    void onInit(int code);
}
