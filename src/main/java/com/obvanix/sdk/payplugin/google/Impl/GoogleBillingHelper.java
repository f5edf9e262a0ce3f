/*
 * Wraps the Play Billing client as one shared instance that links a game's product list and orders
 * to Play purchases. Product prices are fetched to fill in a caller's product JSON. Purchases are
 * started here, and their results arrive through one PurchasesUpdatedListener. Each bought item is
 * checked with a server through PDNewGooglePayRequest, and non-subscription items are consumed
 * after that. Unfinished purchases are also recovered from owned items or purchase history.
 * initGoogleBillingHelper must run before any other method, since they all use mBillingClient, and
 * most calls wait for a live connection through executeServiceRequest.
 */
package com.obvanix.sdk.payplugin.google.Impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.GooglePayCallback;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.QuerySkuCallBack;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.VerifyPurchase;
import com.obvanix.sdk.payplugin.google.Impl.network.PDNewGooglePayRequest;
import com.obvanix.sdk.payplugin.google.Impl.utils.GoogleSPUtils;
import com.obvanix.utils.CallBack.PDPayCallback;
import com.obvanix.utils.CallBack.PDPayProductListCallback;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoogleBillingHelper {

    /**
     * Built eagerly at class load, so every caller shares the fields below; a new purchase or
     * product-list call replaces the callback and order data of the one before it.
     */
    private static final GoogleBillingHelper ourInstance = new GoogleBillingHelper();

    /**
     * Set in initGoogleBillingHelper and used later by the update listener, by recovery code to
     * read GoogleSPUtils values, and to show the pending dialog.
     */
    private Context mContext;

    /**
     * Holds the product array parsed from the caller's JSON; ChangeSkuListToJsonList adds price
     * fields to these same objects before they are returned.
     */
    private JSONArray mPorductJsonArry;
    private PDPayProductListCallback mPDPayProductListCallback;

    /**
     * True only after a setup callback with response OK, and set back to false when the service
     * disconnects; executeServiceRequest uses it to decide between running a request now or
     * reconnecting first.
     */
    private boolean mIsServiceConnected;

    private BillingClient mBillingClient;
    private List<PurchaseHistoryRecord> mPurchaseHistoryRecords;

    /**
     * mOrderId and mPaySku are written by initiatePurchaseFlow and read by the update listener for
     * event logs, for callbacks and for the ITEM_ALREADY_OWNED history lookup.
     */
    private String mOrderId;
    private String mPaySku;
    private GooglePayCallback mGooglePayCallback;
    /**
     * Kept in a field so that the dialog's own button handler can dismiss it.
     */
    private AlertDialog mPendingAlertDialog;


    /**
     * Collects SkuDetails from both the INAPP and the SUBS query of one product-list request; it
     * is cleared at the start of each request, so results from an earlier list do not mix in.
     */
    private List<SkuDetails> mBillingSkusList = new ArrayList<SkuDetails>();

    public static GoogleBillingHelper getInstance() {
        return ourInstance;
    }

    private GoogleBillingHelper() {
    }

    /**
     * Example: the input [{"goods_register_id":"a"},{"goods_register_id":""}] gives skuList ["a"],
     * because optString returns an empty string for a missing or empty id and that entry is
     * skipped. An element that is not an object makes optJSONObject return null, which ends in the
     * generic catch and a failure callback.
     */
    public void getGoogleProductList(String JsonData, final PDPayProductListCallback callback) {
        final List<String> skuList = new ArrayList<>();
        mPDPayProductListCallback = callback;
        try {
            mPorductJsonArry = new JSONArray(JsonData);
            for (int i = 0; i < mPorductJsonArry.length(); i++) {
                JSONObject object = mPorductJsonArry.optJSONObject(i);
                String goods_register_id = object.optString("goods_register_id");
                if (!TextUtils.isEmpty(goods_register_id)) {
                    PDLog.d("register list add ：" + goods_register_id);
                    skuList.add(goods_register_id);
                }
            }
            mBillingSkusList.clear();
            // The two queries run in turn, SUBS only after INAPP succeeds. The caller hears
            // success only when both have returned, and a failure in either one reports failure
            // and stops the chain.
            this.getGoogleSkulist(skuList, BillingClient.SkuType.INAPP, new QuerySkuCallBack() {
                @Override
                public void onQuerySuccecss(List<SkuDetails> list) {
                    mBillingSkusList.addAll(list);
                                GoogleBillingHelper.this.getGoogleSkulist(skuList, BillingClient.SkuType.SUBS, new QuerySkuCallBack() {
                                    @Override
                                    public void onQuerySuccecss(List<SkuDetails> list) {
                                        mBillingSkusList.addAll(list);
                                        // Both lists are now in mBillingSkusList, so the price
                                        // merge sees INAPP and SUBS products together.
                                        ChangeSkuListToJsonList();
                                    }
                                    @Override
                                    public void onQuertFailed() {
                                        mPDPayProductListCallback.onProductListFailed("查询 subs返回失败");
                                    }
                                });
                }
                @Override
                public void onQuertFailed() {
                    mPDPayProductListCallback.onProductListFailed("查询 inapp返回失败");
                }
            });
        } catch (JSONException e) {
            PDLog.e("解析列表失败");
            PDLog.e(e);
            // A parse error reaches the caller at once; no billing query is sent in that case.
            mPDPayProductListCallback.onProductListFailed("解析失败");
        } catch (Exception e) {
            PDLog.e("其他错误");
            PDLog.e(e);
            mPDPayProductListCallback.onProductListFailed("其他错误");
        }
    }

    /**
     * Goes straight to mBillingClient without checking mIsServiceConnected; callers that need a
     * live connection wrap it in executeServiceRequest, as initiatePurchaseFlow does.
     */
    private void getGoogleSkulist(List<String> skuList, String type, QuerySkuCallBack querySkuCallBack) {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(type);
        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Any response code other than OK becomes a bare failure, and the code and
                        // debug message are not passed on. On OK the list goes on unchanged, so a
                        // query with no known SKUs gives success with no items.
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            // Handle the error.
                            querySkuCallBack.onQuertFailed();

                        } else {
                            querySkuCallBack.onQuerySuccecss(skuDetailsList);
                        }
                    }
                });
    }

    /**
     * Writes the display price and the currency code into each product entry whose
     * goods_register_id matches a returned SKU, ignoring case. Entries with no match keep their
     * original fields. If both an INAPP and a SUBS detail match the same id, the later one in the
     * list overwrites the earlier one.
     */
    private void ChangeSkuListToJsonList() {
        try {
            for (int i = 0; i < mPorductJsonArry.length(); i++) {
                JSONObject object = mPorductJsonArry.optJSONObject(i);
                String registerid = object.optString("goods_register_id");
                for (SkuDetails skuDetails : mBillingSkusList) {
                    if (skuDetails.getSku().equalsIgnoreCase(registerid)) {
                        PDLog.d("找到需要处理对应的registerID ：" + registerid);
                        // getPriceAmountMicros gives the price in millionths of the currency unit,
                        // and GoogleBillingKit turns that into the display amount.
                        object.put("goods_dis_price", GoogleBillingKit.getDisPlayAmount(skuDetails.getPriceAmountMicros()));
                        object.put("goods_dis_currency", skuDetails.getPriceCurrencyCode());
                    }
                }
            }
            // toString(1) indents the JSON for the log only; the callback below gets the compact
            // form.
            PDLog.d("处理完的商品列表为 ：" + mPorductJsonArry.toString(1));
            mPDPayProductListCallback.onProductListSuccess("google商品列表处理成功",mPorductJsonArry.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            mPDPayProductListCallback.onProductListFailed("在最终拼接json的解析失败");
        } catch (Exception e) {
            e.printStackTrace();
            mPDPayProductListCallback.onProductListFailed("在最终拼接json的解析其他");
        }
    }


    /*初始化google sdk启动*/
    public void initGoogleBillingHelper(Context context) {
        try {
            //1.建立一个Billing 实例,注册 Google Play 购买更新的监听器
            PDLog.d("Creating Billing client.");
            mContext = context;
            // The listener field is set during construction, so it is already non-null here.
            // Pending purchases must be enabled before the billing library lets the client be
            // built.
            mBillingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(mPurchasesUpdatedListener).build();
            //2.开启连接，并且注册回调，等待结果
            PDLog.d("Starting setup.");
            // The Runnable runs only if setup ends with OK, and then only logs an event; a failed
            // setup gets no retry here.
            startServiceConnection(new Runnable() {
                @Override
                public void run() {
                    PDLog.d("Setup successful. Querying inventory.");
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "980", "");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Only exceptions thrown while building or starting the client land here; a later
            // setup failure arrives through the listener instead.
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "981", "");
        }
    }

    /**
     * 查询未处理的订单并进行补单，isImm 为 false 时延迟 3 秒执行。
     */
    public void queryPurchases(Boolean isImm) {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                // Recovery needs both the game uid and the server id, so before the player data is
                // set this method does nothing but log.
                if (!TextUtils.isEmpty(PDAppInfoUtils.getInstance().getPayUserInfo().getGameUid()) && !TextUtils.isEmpty(PDAppInfoUtils.getInstance().getPayUserInfo().getServerId())) {
                    long time = System.currentTimeMillis();
                    // This queryPurchases overload returns at once from the library's local cache,
                    // which is why it can be timed inline with currentTimeMillis.
                    Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    if (purchasesResult != null) {
                        PDLog.i("Querying purchases elapsed time: " + (System.currentTimeMillis() - time) + "ms");
                        if (purchasesResult.getPurchasesList() != null) {
                            PDLog.i("purchasesResult: " + purchasesResult.getPurchasesList().toString());
                        }
                    }
                    if (areSubscriptionsSupported()) {
                        Purchase.PurchasesResult subscriptionResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                        if (subscriptionResult != null && subscriptionResult.getPurchasesList() != null) {
                            PDLog.i("Querying purchases and subscriptions elapsed time: " + (System.currentTimeMillis() - time) + "ms");
                            PDLog.i("Querying subscriptions result code: " + subscriptionResult.getResponseCode() + " res: " + subscriptionResult.getPurchasesList().size());
                            if (subscriptionResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // Subscription purchases are appended to the INAPP result's own
                                // list, so the single result passed to onQueryPurchasesFinished
                                // carries both kinds.
                                purchasesResult.getPurchasesList().addAll(subscriptionResult.getPurchasesList());
                            } else {
                                PDLog.e("Got an error response trying to query subscription purchases");
                            }
                        }
                    } else {
                        if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            PDLog.i("Skipped subscription purchases query since they are not supported");
                        } else {
                            PDLog.w("queryPurchases() got an error response code: " + purchasesResult.getResponseCode());
                        }
                    }
                    onQueryPurchasesFinished(purchasesResult);
                } else {
                    PDLog.e("没有找到对应的玩家数据，不进行补单逻辑");
                }
            }
        };
        // The Boolean is unboxed here, so passing null throws a NullPointerException.
        if(isImm){
            executeServiceRequest(queryToExecute);
        } else {
            // The 3000 ms delay only applies when the service is already connected; if it is not,
            // the reconnect path runs the query at once after setup.
            executeServiceRequest(queryToExecute,3000l);
        }

    }

    /**
     * Looks in the INAPP purchase history for records whose SKU equals check_sku exactly and sends
     * each one to server verification again. It is used after ITEM_ALREADY_OWNED, when the owned
     * item has no live purchase result to hand.
     */
    public void queryHistoryPurchases(final Context context, final String check_sku) {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchasesList) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchasesList != null) {

                            for (PurchaseHistoryRecord record : purchasesList) {
                                if (record.getSku().equals(check_sku)) { //找到这个商品的历史状态
                                    PDLog.d("找到这个票据的历史状态");
                                    try {
                                        // The Purchase is rebuilt from the history record's
                                        // original JSON and signature, so doVerifyForServer gets
                                        // the same type it gets from a live purchase; a build
                                        // error only skips that record.
                                        Purchase purchase_temp = new Purchase(record.getOriginalJson(), record.getSignature());
                                        doVerifyForServer(context, purchase_temp);
                                        // mOrderId is whatever the latest initiatePurchaseFlow
                                        // stored, not an order read from the record.
                                        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "998", record.getOriginalJson() +"|"+ mOrderId);
                                    } catch (Exception e) {
                                        PDLog.e("生成票据失败");
                                    }
                                }
                            }
                        }
                    }
                });
            }
        };
        executeServiceRequest(queryToExecute);
    }

    /**
     * Starts handling an item whose SKU ends in ".ooap" for the given order. It checks the items
     * the user already owns instead of opening a purchase flow, then hands the result to
     * onConsumeOOAPPurchases to find skuid.
     */
    public void doPayOOAPP(final String skuid, final String mOrderID, GooglePayCallback googlePayCallback) {
        mGooglePayCallback = googlePayCallback;
        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "913", mOrderID + "|" + skuid);
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                PDLog.i("Querying purchases elapsed time: " + (System.currentTimeMillis() - time) + "ms");
                if (areSubscriptionsSupported()) {
                    Purchase.PurchasesResult subscriptionResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    PDLog.i("Querying purchases and subscriptions elapsed time: " + (System.currentTimeMillis() - time) + "ms");
                    // Unlike queryPurchases, this path does not check the subscription result for
                    // null before using it.
                    PDLog.i("Querying subscriptions result code: " + subscriptionResult.getResponseCode() + " res: " + subscriptionResult.getPurchasesList().size());
                    if (subscriptionResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        purchasesResult.getPurchasesList().addAll(subscriptionResult.getPurchasesList());
                    } else {
                        PDLog.e("Got an error response trying to query subscription purchases");
                    }
                } else {
                    if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        PDLog.i("Skipped subscription purchases query since they are not supported");
                    } else {
                        PDLog.w("queryPurchases() got an error response code: " + purchasesResult.getResponseCode());
                    }
                }
                // The merged INAPP and SUBS list is searched for skuid, and the order id travels
                // along to the server check.
                onConsumeOOAPPurchases(purchasesResult, skuid, mOrderID);
            }
        };
        executeServiceRequest(queryToExecute);
    }

    /**
     * Start a purchase flow
     */
    public void initiatePurchaseFlow(final Activity activity,
                                     final String skuId,
                                     final String billingType, final String developPayload
            , GooglePayCallback googlePayCallback) {
        // These fields are set before the connection check so that the update listener can read
        // them even when this call has to reconnect first.
        mGooglePayCallback = googlePayCallback;
        mOrderId = developPayload;
        mPaySku = skuId;
        // Saves the order id and SKU through GoogleSPUtils; the update listener compares each
        // purchase SKU with this saved value to tell the current purchase from ones that are being
        // recovered.
        GoogleSPUtils.setGoogleSP(activity, mOrderId, mPaySku);
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                List<String> skuIDList = new ArrayList<>();
                skuIDList.add(skuId);
                // The SKU details are fetched again for every purchase, because launchBillingFlow
                // needs a SkuDetails object and billingType chooses between INAPP and SUBS.
                getGoogleSkulist(skuIDList, billingType, new QuerySkuCallBack() {
                    @Override
                    public void onQuerySuccecss(List<SkuDetails> list) {
                        // An unknown SKU gives an empty list, not a query failure, so it is
                        // reported as a failure here with a null purchase.
                        if (list.isEmpty()) {
                            PDLog.e("没有在google找到对应的商品信息");
                            mGooglePayCallback.onFailed(null, developPayload, "");
                        } else {
                            SkuDetails skuDetails = list.get(0);
                            BillingFlowParams purchaseParams =
                                    BillingFlowParams.newBuilder()
                                            .setSkuDetails(skuDetails)
                                            .setObfuscatedAccountId(PDAppInfoUtils.getInstance().getPayUserInfo().getGameUid())
                                            .setObfuscatedProfileId(PDAppInfoUtils.getInstance().getPayUserInfo().getRoleId())
                                            .build();
                            // The return value is not checked; the outcome arrives later in
                            // mPurchasesUpdatedListener.
                            mBillingClient.launchBillingFlow(activity, purchaseParams);
                        }
                    }

                    @Override
                    public void onQuertFailed() {
                        mGooglePayCallback.onFailed(null, developPayload, "");
                    }
                });
            }
        };
        executeServiceRequest(purchaseFlowRequest);
    }

    /**
     * Handle a result from querying of purchases.
     */
    private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        // Bad result code, then quit
        if (result.getBillingResult().getResponseCode() != BillingClient.BillingResponseCode.OK) {
            // A failed query is only logged, and no callback fires for recovery.
            PDLog.e("onQueryPurchasesFinished error ：" + result.getBillingResult().getResponseCode());
            PDLog.e("onQueryPurchasesFinished error ：" + result.getBillingResult().getDebugMessage());
            return;
        }

        List<Purchase> purchaseList = result.getPurchasesList();

        if (purchaseList.isEmpty()) {
            PDLog.d("onQueryPurchasesFinished success! purchaseList is empty,do nothing! ");
        } else {
            for (Purchase purchase : purchaseList) {
                // Items ending in ".ooap" that are acknowledged and carry a developer payload are
                // treated as lost orders and checked again. Any other ".ooap" item is reported
                // through PDPayCallback.callBackOoapCallback. Every other item goes straight to
                // server verification.
                if (purchase.getSku().endsWith(".ooap")) {
                    PDLog.d("查询OOAP商品,查询是否需要补单");
                    if (purchase.isAcknowledged() && !TextUtils.isEmpty(purchase.getDeveloperPayload())) {
                        PDLog.d("发现已经掉单的OOAP商品,再去校验下");
                        doVerifyForServer(mContext, purchase);
                    } else {
                        PDLog.d("查询到OOAP商品:" + purchase.toString());
                        PDPayCallback.callBackOoapCallback(purchase.getSku());
                    }
                } else {
                    doVerifyForServer(mContext, purchase);
                }
            }
        }
    }


    /**
     * 消耗商品
     */
    private void doConsume(Purchase purchase) {
        // Consuming removes ownership, so the same in-app item can be bought again; the result is
        // only logged, and a failed consume is not retried here.
        if (purchase == null) {
            PDLog.d("doConsume purchase is null");
        } else {
            PDLog.d("开始消费：" + purchase.getPurchaseToken());
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String s) {
                    PDLog.d("onConsumeResponse ：" + s + billingResult);
                    PDLog.d("token :" + s);
                }
            };
            mBillingClient.consumeAsync(consumeParams, listener);
        }
    }

    /**
     * OOAP商品的消耗逻辑 找商品
     */
    private void onConsumeOOAPPurchases(Purchase.PurchasesResult result, String sku_id, String orderId) {
        // Bad result code, then quit
        if (result.getBillingResult().getResponseCode() != BillingClient.BillingResponseCode.OK) {
            PDLog.e("onQueryPurchasesFinished error ：" + result.getBillingResult().getResponseCode());
            PDLog.e("onQueryPurchasesFinished error ：" + result.getBillingResult().getDebugMessage());
            return;
        }

        List<Purchase> purchaseList = result.getPurchasesList();

        // The caller hears failure only when nothing at all is owned. A non-empty list without a
        // matching ".ooap" SKU ends with no callback.
        if (purchaseList.isEmpty()) {
            PDLog.d("onQueryPurchasesFinished success! purchaseList is empty,do nothing! ");
            mGooglePayCallback.onFailed(null, orderId, "没有查到对应的OOAP商品");
        } else {

            for (Purchase purchase : purchaseList) {
                if (purchase.getSku().endsWith(".ooap")) {
                    PDLog.d("查询OOAP商品,看是否需要支付");
                    // The suffix is checked first, so a skuid without ".ooap" never matches even
                    // when the rest equals it. Every owned purchase that matches is sent on.
                    if (purchase.getSku().equalsIgnoreCase(sku_id)) {
                        PDLog.d("查询OOAP商品,需要支付OOAP");
                        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "914", orderId + "|" + purchase.getOriginalJson());
                        // getInstance() returns this same object, so this is an ordinary
                        // self-call.
                        getInstance().doConsumeForServer(mContext, purchase, orderId);
                    }
                }
            }
        }
    }

    /**
     * 第一次校验逻辑 里面会调用 doConsume （）；
     */
    public void doVerifyForServer(Context context, Purchase purchase) {
        // Checks a recovered purchase with an empty order id and reports only through event logs;
        // no game callback fires. GoogleBillingKit.isSubOrder keeps subscriptions from being
        // consumed, so they stay owned.
        try {
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "982", "");
            PDNewGooglePayRequest.ReceiptVerifyToBilling(purchase, context, "", new VerifyPurchase() {
                @Override
                public void onverifySuccess(Purchase purchase) {
                    PDLog.d("补单成功 ：" + purchase.getOriginalJson());
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "983", purchase.getSku());
                    if (!GoogleBillingKit.isSubOrder(purchase.getSku())) {
                        doConsume(purchase);
                    }

                }

                @Override
                public void onverifyFailed(Purchase purchase, String ErrorMsg) {
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "984", purchase.getOriginalJson() + "|" + ErrorMsg);
                }
            });
        } catch (Exception e) {
            PDLog.d("billing校验订单异常");
            PDLog.e(e);
            // A synchronous exception from the request setup is logged with the purchase JSON; the
            // purchase is left unconsumed, so a later recovery pass can find it again.
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "996", purchase.getOriginalJson() + "|" + e.toString());
        }
    }

    /**
     * 第2次校验逻辑 里面会调用 doConsume （）
     */
    public void doConsumeForServer(Context context, Purchase purchase, final String orderId) {
        //判断 purchase当前的状态是否是 pending,如果是 pending，则进行弹框提示
        try {
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "985", orderId);
            // A pending payment is not sent to the server or consumed; the user sees a dialog and
            // the caller gets onCancel. The purchase stays owned until a later update or recovery
            // pass finds it in another state.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                showInfoDialog(context);
                mGooglePayCallback.onCancel(purchase, orderId, "支付状态为pending,不在发送billing校验");
            } else {
                PDNewGooglePayRequest.ReceiptVerifyToBilling(purchase, context, orderId, new VerifyPurchase() {
                    @Override
                    public void onverifySuccess(Purchase purchase) {
                        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "999", orderId+"|"+purchase.getSku());
                        // Consumption is async and runs before onSuccess, so the caller is told of
                        // success without waiting for the consume result.
                        if (!GoogleBillingKit.isSubOrder(purchase.getSku())) { //订阅商品不进行消耗
                            doConsume(purchase);
                        }

                        if (mGooglePayCallback != null) {
                            mGooglePayCallback.onSuccess(purchase, orderId, "支付成功");
                        }

                    }

                    @Override
                    public void onverifyFailed(Purchase purchase, String ErrorMsg) {
                        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "986", orderId+"|"+purchase.getOriginalJson() + "|" + ErrorMsg);
                        if (mGooglePayCallback != null) {
                            // On server rejection the purchase is neither consumed nor
                            // acknowledged here, so it still shows up in later queryPurchases
                            // calls.
                            mGooglePayCallback.onFailed(purchase, orderId, "支付失败");
                        }

                    }
                });
            }
        } catch (Exception e) {
            PDLog.e(e);
            if (mGooglePayCallback != null) {
                mGooglePayCallback.onFailed(purchase, orderId, "支付失败");
            }

        }
    }

    private void showInfoDialog(Context context) {
        // AlertDialog needs a context that can host a window, such as an Activity; the message and
        // button text are looked up by resource name at runtime with getIdentifier.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setMessage(context.getResources().
                getString(context.getResources()
                        .getIdentifier("pd_sdk_google_order_isPending_warning_msg", "string", context.getPackageName())));
        dialogBuilder.setPositiveButton(context.getResources().getString(context.getResources().getIdentifier("pd_sdk_google_order_isPending_warning_confirm", "string", context.getPackageName())), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mPendingAlertDialog != null) {
                    mPendingAlertDialog.dismiss();
                }
            }
        });
        // The dialog is stored before show() so that the button handler above can dismiss it.
        mPendingAlertDialog = dialogBuilder.create();
        mPendingAlertDialog.setCanceledOnTouchOutside(false);
        mPendingAlertDialog.show();
    }

    /**
     * Receives every purchase result from launchBillingFlow, and also purchases Play sends on its
     * own. Purchases of the saved SKU go to doConsumeForServer with the saved order id; all others
     * are treated as recovery.
     */
    private PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {
            PDLog.d("onPurchasesUpdated :" + billingResult.getResponseCode());
            // Every non-OK code is logged with the current order id before the branches below
            // choose the callback.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                PDLog.e("上报sdk的错误返回信息");
                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "997", billingResult.getResponseCode() + "|" + mOrderId);
            }
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (list != null) {
                    // An OK result with no purchases is reported as a failure of the current
                    // order.
                    if (list.isEmpty()) {
                        PDLog.e("List<Purchase> is empty!");
                        if (mGooglePayCallback != null) {
                            mGooglePayCallback.onFailed(null,mOrderId,"List<Purchase> is empty!");
                        }
                    } else {
                        for (Purchase purchase : list) {
                            // The SKU and order id come from GoogleSPUtils, not from the fields,
                            // so the order saved by initiatePurchaseFlow is still found after the
                            // fields have changed.
                            if (purchase.getSku().equals(GoogleSPUtils.getGoogleRegisterID(mContext))) { //正常的游戏支付
                                GoogleBillingHelper.getInstance().doConsumeForServer(mContext, purchase,GoogleSPUtils.getPDSDKOrderID(mContext));
                            } else {
                                if (purchase.getSku().endsWith(".ooap")) {
                                    PDLog.d("查询OOAP商品,查询是否需要补单");
                                    // A ".ooap" item that is not yet acknowledged or has no
                                    // payload is skipped; doPayOOAPP handles those for a given
                                    // order.
                                    if (!purchase.isAcknowledged() || TextUtils.isEmpty(purchase.getDeveloperPayload())) {
                                        PDLog.e("onPurchasesUpdated 查到对应OOAP票据,但是没有验证过，不进行任何处理");
                                        continue;
                                    }
                                }
                                PDLog.e("查询到补单票据,进行补单操作");
                                doVerifyForServer(mContext, purchase);
                            }
                        }
                    }
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                PDLog.d("user cancel pay");
                if (mGooglePayCallback != null) {
                    mGooglePayCallback.onCancel(null, mOrderId, "user cancel pay");
                }

            }else if(billingResult.getResponseCode()== BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){ //查询下这个单
                // The item is still owned from an earlier purchase. Its history record is checked
                // with the server again so that it can be consumed, and the current order is
                // reported as failed anyway.
                if(mPaySku != null){
                    queryHistoryPurchases(mContext,mPaySku);
                }
                if(mGooglePayCallback!=null){
                    mGooglePayCallback.onFailed(null,mOrderId,"ITEM_ALREADY_OWNED");
                }
            } else {
                PDLog.d("user pay failed ");
                if (mGooglePayCallback != null) {
                    mGooglePayCallback.onFailed(null, mOrderId, "user pay failed ");
                }

            }
        }
    };

    /**
     * This is a synchronous check on the connected client; any non-OK response counts as not
     * supported.
     */
    public boolean areSubscriptionsSupported() {
        BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            PDLog.d("areSubscriptionsSupported() got an error response: " + billingResult.getResponseCode());
        }
        return billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    /**
     * executeOnSuccess runs only on an OK setup and on the thread the billing library uses for its
     * callbacks. Any other setup code leaves mIsServiceConnected false and drops the Runnable.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                PDLog.d("Setup finished. Response code: " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only the flag is cleared here; the next request through executeServiceRequest
                // starts the reconnect.
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * When connected, the request runs at once on the calling thread. Otherwise it runs from the
     * setup callback, and only if that setup succeeds.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }
    private void executeServiceRequest(Runnable runnable,Long delayTime) {
        if (mIsServiceConnected) {
            // The delayed Runnable runs on the main thread, which the synchronous queryPurchases
            // call inside it then uses.
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(runnable,delayTime);
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }
}
