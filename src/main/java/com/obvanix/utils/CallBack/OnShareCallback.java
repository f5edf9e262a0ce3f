/*
 * Told how a share ended; each outcome carries a code and message.
 */
package com.obvanix.utils.CallBack;

public interface OnShareCallback {
    void onSuccess(int code, String msg);

    void onFailed(int code, String msg);

    void onCancel(int code, String msg);
}
