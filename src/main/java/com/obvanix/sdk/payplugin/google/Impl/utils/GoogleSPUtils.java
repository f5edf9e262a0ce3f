/*
 * Keeps both values in one private preferences file. setGoogleSP writes them in a single apply(),
 * so they change together. Each getter returns "" when nothing is stored.
 */
package com.obvanix.sdk.payplugin.google.Impl.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The Google payment in progress, kept across restarts: its SDK order id and product id.
 */
public class GoogleSPUtils {
    private static final String SP_NAME = "pd_google_pay";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void setGoogleSP(Context context, String sdkOrderId, String sku) {
        // The product id is stored under "register_id". apply() returns at once and writes to disk
        // in the background.
        sp(context).edit().putString("order_id", sdkOrderId).putString("register_id", sku).apply();
    }

    public static String getGoogleRegisterID(Context context) {
        return sp(context).getString("register_id", "");
    }

    public static String getPDSDKOrderID(Context context) {
        return sp(context).getString("order_id", "");
    }
}
