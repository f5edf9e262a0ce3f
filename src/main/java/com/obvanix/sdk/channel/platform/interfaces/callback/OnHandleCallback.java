package com.obvanix.sdk.channel.platform.interfaces.callback;

import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;

/**
 * The game's receiver of the platform's results (codes of Result), one method for each result that
 * PlatformCallbackHandle hands on, and the platform's config once it is built.
 */
public interface OnHandleCallback {
    void onPlatformConfig(PlatformConfig platformConfig);

    /**
     * Every code of this interface is one of Result's: SUCCESS 0, FAILED 1, CANCEL 2.
     */
    void callBackInit(int code);

    void callBackLogin(int code, Bundle data);

    void callBackLogout(int code);

    void callBackExit(int code);

    void callBackProductData(int code, String goodsJson);

    void callBackPay(int code, String orderId, String msg, GoodsItem goodsItem);

    void callbackPayHistory(int code, String data);

    void callBackHost(int code, String data);

    void callbackVerifyToken(int code, String data);

    void callBackQrcode(int code);

    void callBackBindGuest(int code);

    void callBackUnBindGuest(int code);

    /**
     * noticeNode names the node the answer is for.
     */
    void callBackNoticeNode(int code, String data, String noticeNode);

    void callBackPayGiftCard(int code, String orderId);

    /** The player owns a gift card's item (sku) in the store, to be paid out with payGiftCard. */
    void callBackGiftCardOwned(String sku);

    void callBackShare(int code, String msg);

    void callBackImagePath(int code, String imagePath);

    void callBackSaveImage(int code);

    /**
     * permission and customParams tell which request the answer is for.
     */
    void callBackRequestPermission(int code, String permission, String customParams);

    /** A voice recording uploaded: its URL and id play it (PGVPlayServerRecordedFile). */
    void callBackVoiceUpload(int code, String fileUrl, String fileId);
}
