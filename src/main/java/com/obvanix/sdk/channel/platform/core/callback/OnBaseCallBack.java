package com.obvanix.sdk.channel.platform.core.callback;

/**
 * Told how a platform request ended: its result (and a count), or why it failed; then finished.
 */
public interface OnBaseCallBack {
    /**
     * total is a count that goes with result; a failure carries only its reason text.
     */
    void onSuccess(String result, int total);

    void onFailed(String result);

    void onFinish();
}
