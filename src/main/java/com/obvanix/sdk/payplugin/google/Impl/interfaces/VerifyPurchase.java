package com.obvanix.sdk.payplugin.google.Impl.interfaces;

import com.android.billingclient.api.Purchase;

/**
 * Told whether the billing server accepted a purchase.
 */
public interface VerifyPurchase {
    void onverifySuccess(Purchase purchase);

    /**
     * errorMsg is "code:msg" from the billing server, or the exception's text when the request
     * could not be built.
     */
    void onverifyFailed(Purchase purchase, String errorMsg);
}
