package com.android.billingclient.api;

/** Stand-in of Play Billing's listener (see BillingClient): told how a consumption ended. */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
