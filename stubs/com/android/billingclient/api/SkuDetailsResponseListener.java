package com.android.billingclient.api;

import java.util.List;

/** Stand-in of Play Billing's listener (see BillingClient): told the store's details of the asked products. */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
