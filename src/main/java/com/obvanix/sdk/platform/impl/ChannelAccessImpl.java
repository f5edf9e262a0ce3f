package com.obvanix.sdk.platform.impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.PDManager;
import com.obvanix.pd.thirdLogin.ThirdManager;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.channel.platform.bean.GoodsItem;
import com.obvanix.sdk.channel.platform.core.PlatformCallbackHandle;
import com.obvanix.sdk.channel.platform.core.PlatformConfig;
import com.obvanix.sdk.channel.platform.core.impl.base.ThirdPluginEmptyImpl;
import com.obvanix.sdk.channel.platform.core.result.Result;
import com.obvanix.sdk.channel.platform.interfaces.ChannelAccessible;
import com.obvanix.utils.CallBack.OnShareCallback;
import com.obvanix.utils.CallBack.PDPayProductListCallback;
import com.obvanix.utils.config.PDPayItem;
import com.obvanix.utils.config.PDPayUserInfo;
import com.obvanix.utils.config.PDShareInfo;

import org.json.JSONObject;

/**
 * The PD channel: the game's jobs run on the PD screens, the login plugins and the pay plugin
 * (through PDManager), and their results come back through PDReflectResult and reach the game
 * through PlatformCallbackHandle. Jobs the PD channel does not have (float window, zdc and service
 * center, ext API and data, resource clear, ad events, pay history) do nothing, as the empty
 * plugin's do.
 */
public class ChannelAccessImpl extends ThirdPluginEmptyImpl implements ChannelAccessible {
    private Activity mActivity;
    /**
     * Only the latest pay order is kept: a PAY result is reported with the order and goods of the
     * last pay call.
     */
    private String mPayOrderId = "";
    private GoodsItem mPayGoods;
    private String mGiftCardOrderId = "";

    @Override
    public void init(Activity activity, PlatformConfig platformConfig) {
        mActivity = activity;
        PDManager.getInstance().init(activity);
        // From here on, the results of PD jobs come back through onPdResult.
        PDReflectResult.setReceiver(this::onPdResult);
    }

    private static int toResult(int resultCode) {
        // Any code but success and cancel, unknown ones included, becomes a failure.
        switch (resultCode) {
            case ResultCode.RESULT_CODE_SUCCESS:
                return Result.SUCCESS;
            case ResultCode.RESULT_CODE_CANCEL:
                return Result.CANCEL;
            default:
                return Result.FAILED;
        }
    }

    /** A result of the PD side, handed to the game; the game's pay results are success or failure. */
    private void onPdResult(String job, int resultCode, Bundle data) {
        int result = toResult(resultCode);
        // Pay results fold cancel into failure, so the game sees only success or failure.
        int paid = result == Result.SUCCESS ? Result.SUCCESS : Result.FAILED;
        switch (job) {
            case PDReflectResult.LOGIN:
                PlatformCallbackHandle.callBackLogin(result, data);
                break;
            case PDReflectResult.BIND_GUEST:
                PlatformCallbackHandle.callBackBindGuest(result);
                break;
            case PDReflectResult.UNBIND_GUEST:
                PlatformCallbackHandle.callBackUnBindGuest(result);
                break;
            case PDReflectResult.QRCODE:
                PlatformCallbackHandle.callBackQrcode(result);
                break;
            case PDReflectResult.PAY:
                PlatformCallbackHandle.callBackPay(paid, mPayOrderId, "", mPayGoods);
                break;
            case PDReflectResult.PAY_OOAP:
                PlatformCallbackHandle.callBackPayGiftCard(paid, mGiftCardOrderId);
                break;
            case PDReflectResult.OOAP_OWNED:
                // This job reads data, so a result of this kind must carry a Bundle that holds the
                // sku.
                PlatformCallbackHandle.callBackGiftCardOwned(data.getString("sku"));
                break;
            // Results of other jobs are dropped.
            default:
                break;
        }
    }

    @Override
    public void login(Activity activity, Boolean isAutoLogin) {
        PDManager.getInstance().login(activity);
    }

    /** Logs in at once with the login plugin of the type (its name, such as google). */
    public void doLoginWithType(Activity activity, String type, Boolean isAutoLogin) {
        PDManager.getInstance().loginWithType(activity, type);
    }

    /** The account stays saved, but the next login asks instead of logging it in by itself. */
    @Override
    public void logout(Activity activity) {
        // The PD account is logged out before the login plugin. The game is always told success,
        // and neither step reports back here.
        PDDBManager.getInstance().logout();
        ThirdManager.getInstance().logout(activity);
        PlatformCallbackHandle.callBackLogout(Result.SUCCESS);
    }

    @Override
    public void exit(Activity activity) {
        // exit only tells the game; this channel shows no screen of its own.
        PlatformCallbackHandle.callBackExit(Result.SUCCESS);
    }

    /** Logs the account out and opens the login screen, where the player picks another. */
    @Override
    public void switchUser(Activity activity) {
        // logout has already told the game of the logout before the login screen opens.
        logout(activity);
        PDManager.getInstance().login(activity);
    }

    @Override
    public void userCenter(Activity activity) {
        PDManager.getInstance().usercenter(activity);
    }

    @Override
    public void gameStarted(Activity activity, ChannelGameInfo gameInfo) {
        // Only the uid, the server and the role are passed to PD.
        PDPayUserInfo payUserInfo = new PDPayUserInfo();
        payUserInfo.setGameUid(gameInfo.getGameUid());
        payUserInfo.setServerId(gameInfo.getServerId());
        payUserInfo.setRoleId(gameInfo.getRoleId());
        PDManager.getInstance().doStartGame(activity, payUserInfo);
    }

    private static PDPayItem payItem(String orderId, GoodsItem goodsItem) {
        PDPayItem item = new PDPayItem();
        item.setGoodsName(goodsItem.getGoodsName());
        item.setGoodsPrice(goodsItem.getGoodsPrice());
        item.setGoodsRegisterId(goodsItem.getGoodsRegisterId());
        // The platform's order id travels as the callback info, which ties the PD payment to that
        // order.
        item.setCallbackInfo(orderId);
        return item;
    }

    /** Opens the pay screen for the item of the platform's order. */
    @Override
    public void pay(Activity activity, String orderId, GoodsItem goodsItem) {
        // Saved before the pay screen opens, so the PAY result can name them.
        mPayOrderId = orderId;
        mPayGoods = goodsItem;
        PDManager.getInstance().pay(activity, payItem(orderId, goodsItem));
    }

    /** Pays out the gift card's item (the goods item's register id) that the player owns. */
    public void payGiftCard(Activity activity, String orderId, GoodsItem goodsItem) {
        // Unlike pay, no goods item is kept here; the gift-card result carries only the order id.
        mGiftCardOrderId = orderId;
        Bundle bundle = new Bundle();
        bundle.putSerializable("pdpayItem", payItem(orderId, goodsItem));
        PDManager.getInstance().doPayOoap(activity, bundle);
    }

    /** Adds the store's prices to the goods list and hands it to the game. */
    public void handleGoodsListData(final String goodsJson) {
        PDManager.getInstance().handleProductList(mActivity, goodsJson, new PDPayProductListCallback() {
            @Override
            public void onProductListSuccess(String msg, String productJson) {
                PlatformCallbackHandle.callBackProductData(Result.SUCCESS, productJson);
            }

            @Override
            public void onProductListFailed(String msg) {
                // On failure the game gets back its own goods JSON, without the store's prices.
                PlatformCallbackHandle.callBackProductData(Result.FAILED, goodsJson);
            }
        });
    }

    public void doBindGuest(Activity activity, String bindTypeList) {
        PDManager.getInstance().bindGuest(activity, bindTypeList);
    }

    public void doUnbindGuest(Activity activity) {
        PDManager.getInstance().unbindGuest(activity);
    }

    public void doStartQRLogin(Activity activity, String customParams) {
        PDManager.getInstance().qrLogin(activity, customParams);
    }

    /** The type of the account logged in now (such as em_acc_type), or "" when none is. */
    public String UserLoginType(Activity activity) {
        PdAccBean account = PDDBManager.getInstance().getLoginAcc();
        // Empty, not null, when no account is logged in.
        return account == null ? "" : account.getAccountType();
    }

    /**
     * Shares through WeChat or Twitter: data is JSON with channel ("wechat" or "twitter") and the
     * share's sharePlatform, shareType, title, text, imagePath and url.
     */
    public void doShare(Activity activity, String data) {
        OnShareCallback callback = new OnShareCallback() {
            @Override
            public void onSuccess(int code, String msg) {
                PlatformCallbackHandle.callBackShare(Result.SUCCESS, msg);
            }

            @Override
            public void onFailed(int code, String msg) {
                PlatformCallbackHandle.callBackShare(Result.FAILED, msg);
            }

            @Override
            public void onCancel(int code, String msg) {
                PlatformCallbackHandle.callBackShare(Result.CANCEL, msg);
            }
        };
        try {
            JSONObject json = new JSONObject(data);
            PDShareInfo share = new PDShareInfo();
            // sharePlatform and shareType are 1 when missing; the text fields are empty when
            // missing.
            share.setSharePlatform(json.optInt("sharePlatform", 1));
            share.setShareType(json.optInt("shareType", 1));
            share.setTitle(json.optString("title"));
            share.setText(json.optString("text"));
            share.setImagePath(json.optString("imagePath"));
            share.setUrl(json.optString("url"));
            // Any channel but "twitter", including none, goes to WeChat.
            if ("twitter".equals(json.optString("channel"))) {
                ThirdManager.getInstance().twitterShare(activity, share, callback);
            } else {
                ThirdManager.getInstance().weChatShare(activity, share, callback);
            }
        } catch (Exception e) {
            // Bad JSON, or an exception while starting the share, is reported as a failed share
            // with code 0.
            callback.onFailed(0, e.toString());
        }
    }

    @Override
    public boolean apiAvailable(int api) {
        // No ext API is available on this channel, whatever the api asked for.
        return false;
    }

    @Override
    public boolean payHistory(Activity activity) {
        // false: this channel has no pay history screen.
        return false;
    }

    @Override
    public void onStart(Activity activity) {
        // Each lifecycle call is passed on to PDManager unchanged.
        PDManager.getInstance().onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        PDManager.getInstance().onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        PDManager.getInstance().onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        PDManager.getInstance().onPause(activity);
    }

    @Override
    public void onStop(Activity activity) {
        PDManager.getInstance().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        PDManager.getInstance().onDestroy(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PDManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

}
