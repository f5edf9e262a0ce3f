/*
 * Example receiver for the platform's callbacks. Each interface method hands its own name and its
 * arguments to got. got logs them as one printed line and appends them to the shared received
 * list. StartGame polls that list by name to know when a step has finished, so each string passed
 * to got must match the name the test waits for.
 */
package example;

import android.os.Bundle;

import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.interfaces.callback.OnHandleCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The example game's receiver of the platform's results (common.properties names it as
 * game_callback_class): it prints and keeps each result it gets.
 */
public class GameReceiver implements OnHandleCallback {

    /** Every result the game got, oldest first: its name, then its values. */
    public static final List<Object[]> received = Collections.synchronizedList(new ArrayList<Object[]>());

    /** Each result comes here: the game prints it and keeps it. */
    private void got(String result, Object... values) {
        // The entry holds the result name followed by its values. For example, got("callBackPay",
        // 0, "o1", "m", item) stores [callBackPay, 0, o1, m, item], which is five elements.
        Object[] entry = new Object[values.length + 1];
        entry[0] = result;
        // The values are copied one slot to the right, after the name in slot 0.
        System.arraycopy(values, 0, entry, 1, values.length);
        // The list is synchronized, so adding here is atomic. StartGame still locks the list
        // itself while streaming over it in gameGot.
        received.add(entry);
        StringBuilder line = new StringBuilder("game got ").append(result);
        for (Object value : values) {
            // A GoodsItem prints as its register id and a PlatformConfig as its app key. Any other
            // value goes through StringBuilder.append(Object), so null prints as "null".
            line.append(' ').append(value instanceof GoodsItem ? ((GoodsItem) value).getGoodsRegisterId()
                    : value instanceof PlatformConfig ? ((PlatformConfig) value).getAppKey() : value);
        }
        System.out.println(line);
    }

    @Override
    public void onPlatformConfig(PlatformConfig platformConfig) {
        got("onPlatformConfig", platformConfig);
    }

    @Override
    public void callBackInit(int code) {
        // The int code is boxed to an Integer as it goes into the varargs array.
        got("callBackInit", code);
    }

    @Override
    public void callBackLogin(int code, Bundle data) {
        got("callBackLogin", code, data);
    }

    @Override
    public void callBackLogout(int code) {
        got("callBackLogout", code);
    }

    @Override
    public void callBackExit(int code) {
        got("callBackExit", code);
    }

    @Override
    public void callBackProductData(int code, String goodsJson) {
        got("callBackProductData", code, goodsJson);
    }

    @Override
    public void callBackPay(int code, String orderId, String msg, GoodsItem goodsItem) {
        got("callBackPay", code, orderId, msg, goodsItem);
    }

    @Override
    public void callbackPayHistory(int code, String data) {
        // The string keeps the method's own spelling with a lowercase b, so a lookup by
        // "callBackPayHistory" would not find it.
        got("callbackPayHistory", code, data);
    }

    @Override
    public void callBackHost(int code, String data) {
        got("callBackHost", code, data);
    }

    @Override
    public void callbackVerifyToken(int code, String data) {
        // Same lowercase b as the method name, unlike most of the other result names.
        got("callbackVerifyToken", code, data);
    }

    @Override
    public void callBackQrcode(int code) {
        got("callBackQrcode", code);
    }

    @Override
    public void callBackBindGuest(int code) {
        got("callBackBindGuest", code);
    }

    @Override
    public void callBackUnBindGuest(int code) {
        got("callBackUnBindGuest", code);
    }

    @Override
    public void callBackNoticeNode(int code, String data, String noticeNode) {
        got("callBackNoticeNode", code, data, noticeNode);
    }

    @Override
    public void callBackPayGiftCard(int code, String orderId) {
        got("callBackPayGiftCard", code, orderId);
    }

    @Override
    public void callBackGiftCardOwned(String sku) {
        got("callBackGiftCardOwned", sku);
    }

    @Override
    public void callBackShare(int code, String msg) {
        got("callBackShare", code, msg);
    }

    @Override
    public void callBackImagePath(int code, String imagePath) {
        got("callBackImagePath", code, imagePath);
    }

    @Override
    public void callBackSaveImage(int code) {
        got("callBackSaveImage", code);
    }

    @Override
    public void callBackRequestPermission(int code, String permission, String customParams) {
        got("callBackRequestPermission", code, permission, customParams);
    }

    @Override
    public void callBackVoiceUpload(int code, String fileUrl, String fileId) {
        got("callBackVoiceUpload", code, fileUrl, fileId);
    }
}
