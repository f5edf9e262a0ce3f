package com.obvanix.sdk.channel.platform.interfaces.callback;

/**
 * Told whether the player may go on after the EU data-protection (GDPR) check.
 */
public interface OnHandleGPDRCallback {
    void onSuccess();

    void onFailed();
}
