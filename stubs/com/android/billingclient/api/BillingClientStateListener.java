package com.android.billingclient.api;

/** Stand-in of Play Billing's listener (see BillingClient): told when the connection to the store is set up or lost. */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
