package com.tencent.tauth;

/** Stand-in for the QQ SDK's login listener (not served here; no QQ login starts in this program). */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
