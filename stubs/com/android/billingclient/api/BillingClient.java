package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import server.PDServer;

/**
 * Stand-in for Google Play Billing Library 3.x, which is not served here: the members that the
 * Google pay plugin calls, over one store in this process. The store sells the goods of the
 * platform's goods list (server/goods.json: goods_register_id, goods_price, goods_currency,
 * goods_type), keeps the purchases not yet consumed, every purchase made, and what was consumed.
 * It answers as a player who does not pay: a billing flow ends in USER_CANCELED. Only a test's own
 * call makes the player pay (payNext, a purchase or a pending one) or gives the player an item
 * bought outside the game (addPurchase, such as a gift card's .ooap item). Answers arrive on the
 * main thread, as the library's do.
 */
public class BillingClient {
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    private static Map<String, SkuDetails> catalog;
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<Purchase> made = new ArrayList<>();
    private static Integer nextPurchaseState;

    private final PurchasesUpdatedListener listener;
    private final String packageName;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.listener = listener;
        this.packageName = context.getPackageName();
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        Builder(Context context) {
            this.context = context;
        }

        /**
         * Only returns the builder in this stub; in Play Billing 3.x, build() throws unless
         * pending purchases were enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds even with no listener set in this stub, whereas Play Billing 3.x throws when the
         * listener is missing or pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    /** What a test does: the player pays in the next billing flow, with the purchase in this state. */
    public static synchronized void payNext(int purchaseState) {
        nextPurchaseState = purchaseState;
    }

    /** What a test does: the player owns an item bought outside the game; returns its purchase. */
    public static synchronized Purchase addPurchase(String sku, boolean acknowledged, String developerPayload) {
        return newPurchase(sku, Purchase.PurchaseState.PURCHASED, acknowledged, developerPayload, "", "", "");
    }

    /** The purchases that the player owns and that were not consumed. */
    public static synchronized List<Purchase> owned() {
        return new ArrayList<>(owned);
    }

    private static synchronized Map<String, SkuDetails> catalog() {
        if (catalog == null) {
            catalog = new HashMap<>();
            try {
                JSONArray goods = new JSONArray(PDServer.resource("/server/goods.json"));
                for (int i = 0; i < goods.length(); i++) {
                    JSONObject g = goods.getJSONObject(i);
                    String sku = g.getString("goods_register_id");
                    long micros = new BigDecimal(g.getString("goods_price")).movePointRight(6).longValue();
                    catalog.put(sku, new SkuDetails(sku, g.getString("goods_type"), micros, g.getString("goods_currency")));
                }
            } catch (Exception e) {
                throw new IllegalStateException("server/goods.json", e);
            }
        }
        return catalog;
    }

    private static String typeOf(String sku) {
        SkuDetails details = catalog().get(sku);
        return details == null ? SkuType.INAPP : details.type;
    }

    private static Purchase newPurchase(String sku, int state, boolean acknowledged, String payload,
                                        String packageName, String accountId, String profileId) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", state);
            json.put("purchaseToken", UUID.randomUUID().toString());
            json.put("obfuscatedAccountId", accountId);
            json.put("obfuscatedProfileId", profileId);
            json.put("acknowledged", acknowledged);
            json.put("developerPayload", payload);
            Purchase purchase = new Purchase(json.toString(), "");
            owned.add(purchase);
            made.add(purchase);
            return purchase;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "response " + code);
    }

    /**
     * Always reports a successful setup in this stub, and onBillingServiceDisconnected is never
     * called, unlike the library, whose connection can fail or drop.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    /**
     * Answers OK for any feature name in this stub, whereas the library can report
     * FEATURE_NOT_SUPPORTED.
     */
    public BillingResult isFeatureSupported(String feature) {
        return result(BillingResponseCode.OK);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            SkuDetails details = catalog().get(sku);
            if (details != null && details.type.equals(params.type)) {
                found.add(details);
            }
        }
        main.post(() -> detailsListener.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    /** Shows the store's purchase screen; how it ends reaches the PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult end;
        final List<Purchase> bought = new ArrayList<>();
        synchronized (BillingClient.class) {
            String sku = params.skuDetails.getSku();
            boolean ownsIt = false;
            for (Purchase purchase : owned) {
                ownsIt |= purchase.getSku().equals(sku);
            }
            if (ownsIt) {
                end = result(BillingResponseCode.ITEM_ALREADY_OWNED);
            } else if (nextPurchaseState == null) {
                end = result(BillingResponseCode.USER_CANCELED);
            } else {
                bought.add(newPurchase(sku, nextPurchaseState, false, "", packageName, params.accountId, params.profileId));
                nextPurchaseState = null;
                end = result(BillingResponseCode.OK);
            }
        }
        main.post(() -> listener.onPurchasesUpdated(end, end.getResponseCode() == BillingResponseCode.OK ? bought : null));
        return result(BillingResponseCode.OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned) {
                if (typeOf(purchase.getSku()).equals(skuType)) {
                    found.add(purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), found);
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener historyListener) {
        final List<PurchaseHistoryRecord> records = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : made) {
                if (typeOf(purchase.getSku()).equals(skuType)) {
                    records.add(new PurchaseHistoryRecord(purchase));
                }
            }
        }
        main.post(() -> historyListener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), records));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener consumeListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (BillingClient.class) {
            for (Purchase purchase : owned) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    owned.remove(purchase);
                    code = BillingResponseCode.OK;
                    break;
                }
            }
        }
        final BillingResult end = result(code);
        main.post(() -> consumeListener.onConsumeResponse(end, params.purchaseToken));
    }
}
