// Stand-in for Tencent QQ Connect's com.tencent.tauth.IUiListener (vendor SDK, not served).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
