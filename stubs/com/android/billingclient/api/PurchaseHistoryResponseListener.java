package com.android.billingclient.api;

import java.util.List;

/** Stand-in of Play Billing's listener (see BillingClient): told the purchases made of one type, consumed ones too. */
public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseHistoryRecordList);
}
