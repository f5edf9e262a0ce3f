package com.obvanix.sdk.payplugin.google.Impl;

import java.math.BigDecimal;

/**
 * The kinds of Google products by their ids, and the store's prices as the goods list shows them.
 */
public class GoogleBillingKit {

    /** A subscription: its id ends in .sub; it is never consumed. */
    public static boolean isSubOrder(String sku) {
        // Case is ignored, so "X.SUB" counts. A null id is never a subscription.
        return sku != null && sku.toLowerCase().endsWith(".sub");
    }

    /** An item the player buys outside the game, such as with a gift card: its id ends in .ooap. */
    public static boolean isOOAPOrder(String sku) {
        // Case is ignored here too; the suffix is PayAccessImpl's.
        return sku != null && sku.toLowerCase().endsWith(PayAccessImpl.PD_OOAP_SUBIX);
    }

    /** A price in millionths of the currency unit as plain text: 990000 is "0.99". */
    public static String getDisPlayAmount(long priceMicros) {
        // Scale 6 turns micros into units: 1990000 is "1.99", and 1000000 is "1", not "1.000000".
        return BigDecimal.valueOf(priceMicros, 6).stripTrailingZeros().toPlainString();
    }
}
