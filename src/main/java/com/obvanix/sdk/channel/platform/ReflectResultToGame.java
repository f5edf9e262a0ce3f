/*
 * Forwards every OnHandleCallback result unchanged to one receiver, chosen at construction by
 * class name from the channel parameters, so a game can take platform results without being wired
 * in by code. The constructor must run after PlatformConfig.build has stored a context, because
 * before that the lookup returns null and no receiver is made. If construction fails, the field
 * stays null for the object's life and each method drops its call silently.
 */
package com.obvanix.sdk.channel.platform;

import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.callback.OnHandleCallback;
import com.obvanix.sdk.channel.platform.tools.PlatformLog;

/**
 * Hands each result to the game's own receiver, the OnHandleCallback class that common.properties
 * names (game_callback_class), made by name; nothing is handed on when the game has none.
 */
public class ReflectResultToGame implements OnHandleCallback {
    /**
     * The game's receiver, or null when none could be made; every method checks it before
     * forwarding.
     */
    private OnHandleCallback game;

    public ReflectResultToGame() {
        String name = PlatformConfig.getChannelParam("game_callback_class");
        try {
            // Needs a class the class loader can find, with a no-argument constructor that
            // newInstance can reach, implementing OnHandleCallback. A null name, a missing class,
            // a failing constructor or a failed cast all land in the catch below.
            game = (OnHandleCallback) Class.forName(name).newInstance();
        } catch (Exception e) {
            // The failure is only logged and reported to no one, so the game learns of it only
            // from the log.
            PlatformLog.e("no game receiver " + name + ": " + e);
        }
    }

    @Override
    public void onPlatformConfig(PlatformConfig platformConfig) {
        // Forwarding is synchronous, on whichever thread the platform calls from.
        if (game != null) {
            game.onPlatformConfig(platformConfig);
        }
    }

    @Override
    public void callBackInit(int code) {
        if (game != null) {
            game.callBackInit(code);
        }
    }

    @Override
    public void callBackLogin(int code, Bundle data) {
        if (game != null) {
            game.callBackLogin(code, data);
        }
    }

    @Override
    public void callBackLogout(int code) {
        if (game != null) {
            game.callBackLogout(code);
        }
    }

    @Override
    public void callBackExit(int code) {
        if (game != null) {
            game.callBackExit(code);
        }
    }

    @Override
    public void callBackProductData(int code, String goodsJson) {
        if (game != null) {
            game.callBackProductData(code, goodsJson);
        }
    }

    @Override
    public void callBackPay(int code, String orderId, String msg, GoodsItem goodsItem) {
        // The GoodsItem is passed as the same object, so the receiver sees whatever the platform
        // built for the payment.
        if (game != null) {
            game.callBackPay(code, orderId, msg, goodsItem);
        }
    }

    @Override
    public void callbackPayHistory(int code, String data) {
        if (game != null) {
            game.callbackPayHistory(code, data);
        }
    }

    @Override
    public void callBackHost(int code, String data) {
        if (game != null) {
            game.callBackHost(code, data);
        }
    }

    @Override
    public void callbackVerifyToken(int code, String data) {
        if (game != null) {
            game.callbackVerifyToken(code, data);
        }
    }

    @Override
    public void callBackQrcode(int code) {
        if (game != null) {
            game.callBackQrcode(code);
        }
    }

    @Override
    public void callBackBindGuest(int code) {
        if (game != null) {
            game.callBackBindGuest(code);
        }
    }

    @Override
    public void callBackUnBindGuest(int code) {
        if (game != null) {
            game.callBackUnBindGuest(code);
        }
    }

    @Override
    public void callBackNoticeNode(int code, String data, String noticeNode) {
        if (game != null) {
            game.callBackNoticeNode(code, data, noticeNode);
        }
    }

    @Override
    public void callBackPayGiftCard(int code, String orderId) {
        if (game != null) {
            game.callBackPayGiftCard(code, orderId);
        }
    }

    @Override
    public void callBackGiftCardOwned(String sku) {
        // Unlike the other results, this one carries only the product id and no code.
        if (game != null) {
            game.callBackGiftCardOwned(sku);
        }
    }

    @Override
    public void callBackShare(int code, String msg) {
        if (game != null) {
            game.callBackShare(code, msg);
        }
    }

    @Override
    public void callBackImagePath(int code, String imagePath) {
        if (game != null) {
            game.callBackImagePath(code, imagePath);
        }
    }

    @Override
    public void callBackSaveImage(int code) {
        if (game != null) {
            game.callBackSaveImage(code);
        }
    }

    @Override
    public void callBackRequestPermission(int code, String permission, String customParams) {
        if (game != null) {
            game.callBackRequestPermission(code, permission, customParams);
        }
    }

    @Override
    public void callBackVoiceUpload(int code, String fileUrl, String fileId) {
        if (game != null) {
            game.callBackVoiceUpload(code, fileUrl, fileId);
        }
    }
}
