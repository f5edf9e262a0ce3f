package com.obvanix.sdk.channel.platform.core.callback;

/**
 * Told the platform's order for a payment, or the server's refusal, each with the request's time
 * seed; then finished.
 */
public interface OnCreateOrderCallBack {
    void onSuccess(String orderId, String timeseed);

    /**
     * On failure only the refusal text and the seed come back, with no order id.
     */
    void onFailed(String result, String timeseed);

    void onFinish();
}
