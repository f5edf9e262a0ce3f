package com.android.billingclient.api;

import java.util.List;

/** Stand-in of Play Billing's listener (see BillingClient): told how a billing flow ended, with the purchases it made. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
