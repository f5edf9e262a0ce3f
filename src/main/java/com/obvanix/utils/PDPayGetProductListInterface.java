package com.obvanix.utils;

import android.app.Activity;

import com.obvanix.utils.CallBack.PDPayProductListCallback;

/**
 * A pay plugin that adds the store's prices to the platform's goods list.
 */
public interface PDPayGetProductListInterface {
    /**
     * JsonData is the platform's goods list; the priced list goes to callback.
     */
    String handleProductList(Activity activity, String JsonData, PDPayProductListCallback callback);
}
