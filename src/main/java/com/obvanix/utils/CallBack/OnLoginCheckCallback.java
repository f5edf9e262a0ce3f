/*
 * Told whether a login check passed or failed, with no data.
 */
package com.obvanix.utils.CallBack;

public interface OnLoginCheckCallback {
    void onSuccess();

    void onFailed();
}
