package com.obvanix.utils.CallBack;

/**
 * Told the goods list with the store's prices, or why it could not be made.
 */
public interface PDPayProductListCallback {
    /**
     * productJson is the goods list with the store's prices added.
     */
    void onProductListSuccess(String msg, String productJson);

    void onProductListFailed(String msg);
}
