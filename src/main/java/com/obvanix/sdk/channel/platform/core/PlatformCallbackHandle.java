/*
 * Acts as a static relay between the platform and one receiver: setCallback stores it, and each
 * callBack method writes a debug line with its name and then forwards the same arguments. Until
 * setCallback runs, or after it is given null, results are only logged and then lost, and nothing
 * is queued for a later receiver. A new receiver replaces the old one, so only the latest gets
 * results.
 */
package com.obvanix.sdk.channel.platform.core;

import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.interfaces.callback.OnHandleCallback;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

/**
 * Hands each of the platform's results to the game's receiver that init set.
 */
public class PlatformCallbackHandle {
    /**
     * Written only by setCallback; it lives as long as the class, across activities.
     */
    private static OnHandleCallback mCallback;

    /**
     * Accepts null, which turns every later call into logging only.
     */
    public static void setCallback(OnHandleCallback callback) {
        mCallback = callback;
    }

    public static void callBackInit(int code) {
        PlatformLog.d("callBackInit " + code);
        if (mCallback != null) {
            mCallback.callBackInit(code);
        }
    }

    public static void callBackLogin(int code, Bundle data) {
        // The login Bundle is forwarded but not logged; only the code is written.
        PlatformLog.d("callBackLogin " + code);
        if (mCallback != null) {
            // Forwarding is synchronous on the caller's thread, so the receiver's work delays the
            // platform code that reported the result.
            mCallback.callBackLogin(code, data);
        }
    }

    public static void callBackLogout(int code) {
        PlatformLog.d("callBackLogout " + code);
        if (mCallback != null) {
            mCallback.callBackLogout(code);
        }
    }

    public static void callBackExit(int code) {
        PlatformLog.d("callBackExit " + code);
        if (mCallback != null) {
            mCallback.callBackExit(code);
        }
    }

    public static void callBackProductData(int code, String goodsJson) {
        PlatformLog.d("callBackProductData " + code);
        if (mCallback != null) {
            mCallback.callBackProductData(code, goodsJson);
        }
    }

    public static void callBackPay(int code, String orderId, String msg, GoodsItem goodsItem) {
        PlatformLog.d("callBackPay " + code);
        if (mCallback != null) {
            // The GoodsItem reaches the receiver as the same object, not a copy.
            mCallback.callBackPay(code, orderId, msg, goodsItem);
        }
    }

    public static void callbackPayHistory(int code, String data) {
        PlatformLog.d("callbackPayHistory " + code);
        if (mCallback != null) {
            mCallback.callbackPayHistory(code, data);
        }
    }

    public static void callBackHost(int code, String data) {
        PlatformLog.d("callBackHost " + code);
        if (mCallback != null) {
            mCallback.callBackHost(code, data);
        }
    }

    public static void callbackVerifyToken(int code, String data) {
        PlatformLog.d("callbackVerifyToken " + code);
        if (mCallback != null) {
            mCallback.callbackVerifyToken(code, data);
        }
    }

    public static void callBackQrcode(int code) {
        PlatformLog.d("callBackQrcode " + code);
        if (mCallback != null) {
            mCallback.callBackQrcode(code);
        }
    }

    public static void callBackBindGuest(int code) {
        PlatformLog.d("callBackBindGuest " + code);
        if (mCallback != null) {
            mCallback.callBackBindGuest(code);
        }
    }

    public static void callBackUnBindGuest(int code) {
        PlatformLog.d("callBackUnBindGuest " + code);
        if (mCallback != null) {
            mCallback.callBackUnBindGuest(code);
        }
    }

    public static void callBackNoticeNode(int code, String data, String noticeNode) {
        PlatformLog.d("callBackNoticeNode " + code);
        if (mCallback != null) {
            // The data and the notice node go through in the order received; only the code is
            // logged.
            mCallback.callBackNoticeNode(code, data, noticeNode);
        }
    }

    public static void callBackPayGiftCard(int code, String orderId) {
        PlatformLog.d("callBackPayGiftCard " + code);
        if (mCallback != null) {
            mCallback.callBackPayGiftCard(code, orderId);
        }
    }

    public static void callBackGiftCardOwned(String sku) {
        // This is the one log line that writes a payload, the sku itself, since this result has no
        // code.
        PlatformLog.d("callBackGiftCardOwned " + sku);
        if (mCallback != null) {
            mCallback.callBackGiftCardOwned(sku);
        }
    }

    public static void callBackShare(int code, String msg) {
        PlatformLog.d("callBackShare " + code);
        if (mCallback != null) {
            mCallback.callBackShare(code, msg);
        }
    }

    public static void callBackImagePath(int code, String imagePath) {
        PlatformLog.d("callBackImagePath " + code);
        if (mCallback != null) {
            mCallback.callBackImagePath(code, imagePath);
        }
    }

    public static void callBackSaveImage(int code) {
        PlatformLog.d("callBackSaveImage " + code);
        if (mCallback != null) {
            mCallback.callBackSaveImage(code);
        }
    }

    public static void callBackRequestPermission(int code, String permission, String customParams) {
        PlatformLog.d("callBackRequestPermission " + code);
        if (mCallback != null) {
            // The permission and customParams strings are forwarded unchanged alongside the code.
            mCallback.callBackRequestPermission(code, permission, customParams);
        }
    }

    public static void callBackVoiceUpload(int code, String fileUrl, String fileId) {
        PlatformLog.d("callBackVoiceUpload " + code);
        if (mCallback != null) {
            // As with the rest, a null receiver makes this a log-only call.
            mCallback.callBackVoiceUpload(code, fileUrl, fileId);
        }
    }
}
