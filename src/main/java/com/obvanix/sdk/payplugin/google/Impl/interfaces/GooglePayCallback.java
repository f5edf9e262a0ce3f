package com.obvanix.sdk.payplugin.google.Impl.interfaces;

import com.android.billingclient.api.Purchase;

/**
 * Told how one Google payment ended, with its purchase (if any) and the SDK order id.
 */
public interface GooglePayCallback {
    void onSuccess(Purchase purchase, String orderId, String msg);

    void onFailed(Purchase purchase, String orderId, String msg);

    void onCancel(Purchase purchase, String orderId, String msg);
}
