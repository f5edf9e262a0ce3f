package com.android.billingclient.api;

/** Stand-in of Play Billing's answer code and message (see BillingClient). */
public class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    /**
     * Play Billing offers BillingResult.newBuilder(); this stub has none.
     */
    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    @Override
    public String toString() {
        return "BillingResult{" + responseCode + ", " + debugMessage + "}";
    }
}
