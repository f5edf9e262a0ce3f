package example;

import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.callback.OnHandleCallback;

/**
 * The example game's receiver of the platform's results (common.properties names it as
 * game_callback_class): it prints each result it gets.
 */
public class GameReceiver implements OnHandleCallback {

    private static void print(String result, Object... values) {
        StringBuilder line = new StringBuilder("game got ").append(result);
        for (Object value : values) {
            line.append(' ').append(value instanceof GoodsItem ? ((GoodsItem) value).getGoodsRegisterId()
                    : value instanceof PlatformConfig ? ((PlatformConfig) value).getAppKey() : value);
        }
        System.out.println(line);
    }

    @Override
    public void onPlatformConfig(PlatformConfig platformConfig) {
        print("onPlatformConfig", platformConfig);
    }

    @Override
    public void callBackInit(int code) {
        print("callBackInit", code);
    }

    @Override
    public void callBackLogin(int code, Bundle data) {
        print("callBackLogin", code, data);
    }

    @Override
    public void callBackLogout(int code) {
        print("callBackLogout", code);
    }

    @Override
    public void callBackExit(int code) {
        print("callBackExit", code);
    }

    @Override
    public void callBackProductData(int code, String goodsJson) {
        print("callBackProductData", code, goodsJson);
    }

    @Override
    public void callBackPay(int code, String orderId, String msg, GoodsItem goodsItem) {
        print("callBackPay", code, orderId, msg, goodsItem);
    }

    @Override
    public void callbackPayHistory(int code, String data) {
        print("callbackPayHistory", code, data);
    }

    @Override
    public void callBackHost(int code, String data) {
        print("callBackHost", code, data);
    }

    @Override
    public void callbackVerifyToken(int code, String data) {
        print("callbackVerifyToken", code, data);
    }

    @Override
    public void callBackQrcode(int code) {
        print("callBackQrcode", code);
    }

    @Override
    public void callBackBindGuest(int code) {
        print("callBackBindGuest", code);
    }

    @Override
    public void callBackUnBindGuest(int code) {
        print("callBackUnBindGuest", code);
    }

    @Override
    public void callBackNoticeNode(int code, String data, String noticeNode) {
        print("callBackNoticeNode", code, data, noticeNode);
    }

    @Override
    public void callBackPayGiftCard(int code, String orderId) {
        print("callBackPayGiftCard", code, orderId);
    }

    @Override
    public void callBackGiftCardOwned(String sku) {
        print("callBackGiftCardOwned", sku);
    }

    @Override
    public void callBackShare(int code, String msg) {
        print("callBackShare", code, msg);
    }

    @Override
    public void callBackImagePath(int code, String imagePath) {
        print("callBackImagePath", code, imagePath);
    }

    @Override
    public void callBackSaveImage(int code) {
        print("callBackSaveImage", code);
    }

    @Override
    public void callBackRequestPermission(int code, String permission, String customParams) {
        print("callBackRequestPermission", code, permission, customParams);
    }
}
