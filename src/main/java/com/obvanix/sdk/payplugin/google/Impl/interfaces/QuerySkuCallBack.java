package com.obvanix.sdk.payplugin.google.Impl.interfaces;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * Told the store's details of the products asked for, or that the query failed.
 */
public interface QuerySkuCallBack {
    void onQuerySuccecss(List<SkuDetails> list);

    /**
     * No reason is passed; the caller learns only that the query failed.
     */
    void onQuertFailed();
}
