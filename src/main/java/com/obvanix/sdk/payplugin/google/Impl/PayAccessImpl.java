/*
 * Google Play billing plug-in for the payment framework. It forwards product queries, regular and
 * subscription purchases, and OOAP purchases to the GoogleBillingHelper singleton. Each outcome is
 * reported through the static methods of PDPayCallback. Most steps also send numbered game events
 * through MBILogManager carrying the CP order ID and product ID. init() must run first to store
 * the context and config and to set up the helper. doStartGame and onResume re-query purchases,
 * and the other lifecycle hooks do nothing.
 */
package com.obvanix.sdk.payplugin.google.Impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.GooglePayCallback;
import com.obvanix.utils.CallBack.PDPayCallback;
import com.obvanix.utils.CallBack.PDPayProductListCallback;
import com.obvanix.utils.CallBack.PDPaymentResultCode;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDPayGetProductListInterface;
import com.obvanix.utils.PDPayOOAPInterface;
import com.obvanix.utils.PDPayPluginInterface;
import com.obvanix.utils.config.PDPayItem;
import com.obvanix.utils.config.PDPayPluginConfig;
import com.obvanix.utils.config.PDPayUserInfo;

public class PayAccessImpl implements PDPayGetProductListInterface, PDPayOOAPInterface, PDPayPluginInterface {

    public static final String PD_OOAP_SUBIX = ".ooap";


    private PDPayPluginConfig paymentConfig;
    private BillingClient billingClient;
    private Context mContext;

    /**
     * @param activity
     * @param JsonData 商品列表
     */
    @Override
    public String handleProductList(Activity activity, String JsonData, PDPayProductListCallback callback) {

        PDLog.d("调用到google的handleProductList start！");

        //调用商品查询接口
        GoogleBillingHelper.getInstance().getGoogleProductList(JsonData, callback);

        PDLog.d("调用到google的handleProductList end！");

        // Always returns null; the product list reaches the caller only through the callback
        // passed to the helper.
        return null;
    }

    /**
     * 购买OOAP商品
     * @param activity
     * @param payBundle
     */
    @Override
    public void doPayOoap(Activity activity, Bundle payBundle) {
        PDLog.d("调用google doPayOoap start！");
        // The bundle must hold a PDPayItem under "pdpayItem"; its goodsRegisterId is used as the
        // SKU and its callbackInfo as the order ID.
        PDPayItem mpdPayItem = (PDPayItem) payBundle.getSerializable("pdpayItem");
        final String mSKu = mpdPayItem.getGoodsRegisterId();//这里拿到商品ID

        final String mOrderID = mpdPayItem.getCallbackInfo();//拿到cp侧订单号。

        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "991", mOrderID+"|"+mSKu);

        //为google的购买OOAP产品
        if (mSKu != null && !GoogleBillingKit.isOOAPOrder(mSKu)) {
            PDLog.d(("传入的商品类型不是OOAp"));
            PDPayCallback.callBackPayOOAP(PDPaymentResultCode.RESULT_CODE_FAIL);
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "992", mOrderID+"|"+mSKu);

            return;
        }
        //mOrderID 是订单号
        // mSKu 是商品ID

        GoogleBillingHelper.getInstance().doPayOOAPP(mSKu, mOrderID, new GooglePayCallback() {
            @Override
            public void onSuccess(Purchase purchase, String mOrderId, String msg) {
                // All three outcomes log the order ID taken from the item (mOrderID), not the
                // mOrderId that the helper passes back.
                PDPayCallback.callBackPayOOAP(PDPaymentResultCode.RESULT_CODE_SUCCESS);
                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "993", mOrderID);
            }

            @Override
            public void onFailed(Purchase purchase, String mOrderId, String msg) {
                PDPayCallback.callBackPayOOAP(PDPaymentResultCode.RESULT_CODE_FAIL);
                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "994", mOrderID);
            }

            @Override
            public void onCancel(Purchase purchase, String mOrderId, String msg) {
                PDPayCallback.callBackPayOOAP(PDPaymentResultCode.RESULT_CODE_CANCEL);
                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "995", mOrderID);
            }
        });

    }

    @Override
    public void init(Context context, boolean isDebug, Bundle bundle) {
        mContext = context;
        // The bundle must hold the plugin config under "pdpaypluginconfig"; the helper is
        // initialized here, so pay and query calls depend on init() running first.
        paymentConfig = (PDPayPluginConfig) bundle.getSerializable("pdpaypluginconfig");
        GoogleBillingHelper.getInstance().initGoogleBillingHelper(context);
    }

    /**
     * 发起支付，订阅商品与普通商品按商品ID区分类型
     *
     * @param context
     * @param bundle
     */
    @Override
    public void doPay(Context context, Bundle bundle) {
        PDPayItem mpdPayItem = (PDPayItem) bundle.getSerializable("pdpayItem");
        String skuType;
        try {
            // The context must be an Activity. A failed cast, a missing item or any other
            // exception before the flow starts is caught, logged as event 990 with the exception
            // text, and reported as a failure.
            Activity activity = (Activity) context;
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "987", mpdPayItem.getCallbackInfo()+"|"+mpdPayItem.getGoodsRegisterId());
            // The product ID alone chooses the type: IDs that isSubOrder accepts use SUBS, and all
            // others use INAPP.
            if (GoogleBillingKit.isSubOrder(mpdPayItem.getGoodsRegisterId())) {
                skuType = BillingClient.SkuType.SUBS;
            } else {
                skuType = BillingClient.SkuType.INAPP;
            }
            PDLog.d("skutype is :" + skuType);
            GoogleBillingHelper.getInstance().initiatePurchaseFlow(activity, mpdPayItem.getGoodsRegisterId(), skuType, mpdPayItem.getCallbackInfo(), new GooglePayCallback() {
                @Override
                public void onSuccess(Purchase purchase, String mOrderId, String msg) {
                    // Success reports only the result code; unlike failure and cancel, no game
                    // event is sent.
                    PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_SUCCESS);
                }

                @Override
                public void onFailed(Purchase purchase, String mOrderId, String msg) {
                    PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_FAIL);
                    // After a failure, purchases are queried again with false, the same flag that
                    // onResume uses.
                    GoogleBillingHelper.getInstance().queryPurchases(false);
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "988", mOrderId);
                }

                @Override
                public void onCancel(Purchase purchase, String mOrderId, String msg) {
                    PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_CANCEL);
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "989", mOrderId);
                }
            });
        } catch (Exception e) {

            PDLog.e(e);
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "990", e.toString());
            PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_FAIL);

        }
    }

    @Override
    public void doStartGame(Activity activity, PDPayUserInfo pdPayUserInfo) {

        PDLog.d("收到startGame ，" + " google billing sdk 开始查询OOAP信息");
        // Purchases are re-queried with true here and with false on each resume;
        // GoogleBillingHelper decides what the flag changes.
        GoogleBillingHelper.getInstance().queryPurchases(true);

    }

    @Override
    public void onResume(Activity activity) {

        PDLog.d("onResume Time :" + System.currentTimeMillis());
        GoogleBillingHelper.getInstance().queryPurchases(false);

    }
    @Override
    public void onPause(Activity activity) {

    }
    @Override
    public void onStop(Activity activity) {

    }
    @Override
    public void onDestroy(Activity activity) {

    }
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }
    @Override
    public void onRestart(Activity activity) {

    }
    @Override
    public void onStart(Activity activity) {

    }



}
