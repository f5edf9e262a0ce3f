/*
 * Wraps one IabHelper in a process-wide singleton to run Google Play billing: setup, purchase
 * flows, inventory queries for product prices and unfinished orders, consumption, and server
 * verification of a purchase. init must run first, because every other call goes through the
 * mHelper it creates. Purchases and consumption cast mContext to Activity, so mContext must be an
 * Activity. Each public request stores its callback in a field that a shared IabHelper listener
 * reads later, so a second request of the same kind sent before the first finishes takes over the
 * callback the first would have received. The host Activity must forward onActivityResult here to
 * finish a purchase.
 */
package com.obvanix.sdk.payplugin.google.IabHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.obvanix.sdk.mbi.manager.MBILogManager;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.utils.CallBack.PDPayCallback;
import com.obvanix.utils.CallBack.PDPayProductListCallback;
import com.obvanix.utils.CallBack.PDPaymentResultCode;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GPPayHelper {

    /**
     * Request code passed to both purchase flows; the same code comes back through
     * onActivityResult into handleActivityResult.
     */
    static final int RC_REQUEST = 10001;
    private IabHelper mHelper;
    private Context mContext;
    private String mProductId;
    /**
     * Raw purchase JSON and signature taken from the result Intent in onActivityResult and passed
     * to onPaySuccess alongside the Purchase.
     */
    private String mPurchaseData;
    private String mDataSignature;
    private ArrayList<String> mRegisterList;
    private PDPayProductListCallback mPDPayProductListCallback;
    private GooglePayListener mGooglePayListener;
    private GoogleOrderPatchListener mGoogleOrderPatchListener;
    private GoogleConsumeListener mGoogleConsumeListener;
    /**
     * Product array parsed in getGoogleProductList, kept so the inventory listener can write
     * prices into these same objects and return the whole array.
     */
    private JSONArray mPorductJsonArry;
    /**
     * Filter for doOrderPatch: null means report every owned purchase, otherwise report only
     * purchases of the listed SKUs.
     */
    private List<String> mProductids;
    /**
     * Null until setup finishes, then true or false according to the setup result.
     */
    public Boolean mHelperInited;


    public interface GooglePayInitListener {

         /**
         * 初始化 google支付成功回调
         */
        void onInitSuccess();

        /**
         * 初始化 google支付失败回调
         */
        void onInitError();
    }

    public interface GooglePayListener {

        /**
         * GMS支付成功
         *
         * @param purchase   信息
         * @param data       信息
         * @param signature  签名
         * @param google_sku goods id
         */
        void onPaySuccess(Purchase purchase, String google_sku, String data, String signature);

        /**
         * 支付失败
         *
         * @param error_code 错误码
         */
        void onPayError(int error_code);
    }

    public interface GoogleOrderPatchListener {

        void onFinish(List<Purchase> purchases);

    }

    public interface GoogleConsumeListener {

        void onConsumeSuccess();

        void onConsumeError();
    }


    /**
     * Created on first use through the holder class, whose static initialiser the JVM runs once,
     * so every caller shares one instance and all of its fields.
     */
    public static GPPayHelper getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static GPPayHelper instance = new GPPayHelper();
    }

    /**
     * Creates the IabHelper from the given key string and starts its asynchronous setup.
     * mHelperInited is set only after the listener returns, so isCanPayment still gives false
     * while onInitSuccess is running.
     */
    public void init(Context context,boolean isDebugLog,String baseCode,
                     final GooglePayInitListener listener){
        this.mContext = context;
        mHelper = new IabHelper(mContext,baseCode);
        mHelper.enableDebugLogging(isDebugLog);

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener(){
            public void onIabSetupFinished(IabResult result){
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    listener.onInitError();
                    mHelperInited = false;
                    return;
                }
                listener.onInitSuccess();
                mHelperInited = true;
            }
        });
    }

    /**
     * Boolean.TRUE.equals treats the null of an unfinished setup as false, so this returns true
     * only after setup succeeds.
     */
    public boolean isCanPayment(){
        return Boolean.TRUE.equals(mHelperInited);
    }

    /**
     * Answers doOrderPatch. A failed query reports an empty list. When mProductids is null, every
     * purchase is copied. For a non-empty list, only SKUs the inventory owns are kept: for
     * example, ["a","b"] with only "b" owned yields one Purchase. An empty non-null list matches
     * neither branch, and the patch listener is not called.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener(){
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory){
            if(result.isFailure()){
                mGoogleOrderPatchListener.onFinish(new ArrayList<Purchase>());
                return;
            }
            if(mProductids == null){
                List<Purchase> list = new ArrayList<Purchase>();
                for(Purchase prochase : inventory.getAllPurchases()){
                    list.add(prochase);
                }
                mGoogleOrderPatchListener.onFinish(list);
            }else if(mProductids != null && !mProductids.isEmpty()){
                List<Purchase> list = new ArrayList<Purchase>();
                for(String productid : mProductids){
                    if(inventory.hasPurchase(productid)){
                        Purchase purchase = inventory.getPurchase(productid);
                        list.add(purchase);
                    }
                }
                mGoogleOrderPatchListener.onFinish(list);
            }
        }
    };


    /**
     * Starts a Play purchase for product_id and passes order_id through to the flow. The outcome
     * arrives later through onActivityResult and mPurchaseFinishedListener. An exception from the
     * launch is only logged, and the listener gets no call in that case.
     */
    public void doPay(String product_id,String order_id,GooglePayListener listener){
        this.mProductId = product_id;
        this.mGooglePayListener = listener;

        // Clears the helper's busy flag before each launch, so an earlier unfinished operation
        // does not stop this one from starting.
        mHelper.mAsyncInProgress = false;
        try {
            if(isSubOrder(product_id)){
                mHelper.launchSubscriptionPurchaseFlow(
                        (Activity)mContext,product_id,RC_REQUEST,mPurchaseFinishedListener,order_id);
            }else{
                mHelper.launchPurchaseFlow(
                        (Activity)mContext,product_id,RC_REQUEST,mPurchaseFinishedListener,order_id);
            }
        }catch (Exception e){
            PDLog.d(e);
        }

    }

    /**
     * Subscriptions are recognised only by their suffix, ignoring case. "vip.SUB" becomes
     * "vip.sub" and counts as a subscription, while "vip_sub" does not.
     */
    private boolean isSubOrder(String product_id){
        return product_id.toLowerCase().endsWith(".sub");
    }

    /**
     * Queries owned purchases asynchronously, and mGotInventoryListener filters them by
     * productids. If the query throws while starting, the listener gets an empty list at once.
     */
    public void doOrderPatch(List<String> productids,GoogleOrderPatchListener listener){
        this.mProductids = productids;
        this.mGoogleOrderPatchListener = listener;
        try{
            mHelper.queryInventoryAsync(mGotInventoryListener);
        }catch(Exception e){
            PDLog.d(e);
            listener.onFinish(new ArrayList<Purchase>());
        }
    }

    /**
     * Consumes the purchase only when its SKU equals product_id; on a mismatch nothing runs and
     * neither consume callback fires. The consume call is posted to the Activity's UI thread. Its
     * result reaches mConsumeFinishedListener, which reports to the listener stored here.
     */
    public void doConsume(final Purchase purchase, String product_id,GoogleConsumeListener listener){
        this.mGoogleConsumeListener = listener;
        if (purchase.getSku().equals(product_id)) {
            // 开启线程消耗商品
            ((Activity)mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                        mGoogleConsumeListener.onConsumeError();
                    }
                }
            });
        }
    }


    /**
     * Answers getGoogleProductList. Each product's goods_register_id is compared, ignoring case,
     * with every returned SKU. On a match, goods_dis_price and goods_dis_currency are added to
     * that object; for example, "gem_1" matches SKU "GEM_1". Objects with no match stay unchanged
     * in the returned array.
     */
    IabHelper.QueryInventoryFinishedListener mProductListInventoryListener= new IabHelper.QueryInventoryFinishedListener(){

        /**
         * @param result        Result of the inventory fetch operation.
         * @param inventory     Inventory of products.
         */
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
                PDLog.e("获取商品信息失败");
                mPDPayProductListCallback.onProductListFailed("获取商品信息失败");
            } else {
                try {
                    for (int i = 0; i < mPorductJsonArry.length(); i++) {
                        JSONObject product_obj = mPorductJsonArry.optJSONObject(i);
                        String target_register_id = product_obj.optString("goods_register_id");
                        for (String register_id : inventory.mSkuMap.keySet()) {
                            if (target_register_id.equalsIgnoreCase(register_id)) {
                                PDLog.d("找到需要处理对应的registerID ：" + register_id);
                                SkuDetails details = inventory.mSkuMap.get(register_id);
                                product_obj.put("goods_dis_price", details.getDisplayAmount());
                                product_obj.put("goods_dis_currency", details.getPriceCode());
                            }
                        }
                    }
                    PDLog.d("处理完的商品列表为 ：" + mPorductJsonArry.toString(1));
                    mPDPayProductListCallback.onProductListSuccess("google商品列表处理成功", mPorductJsonArry.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                    mPDPayProductListCallback.onProductListFailed("在最终拼接json的解析失败");
                } catch (Exception e) {
                    e.printStackTrace();
                    mPDPayProductListCallback.onProductListFailed("在最终拼接json的解析其他");
                }
            }
        }
    };



    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener(){
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {
                mGoogleConsumeListener.onConsumeSuccess();
            } else {
                mGoogleConsumeListener.onConsumeError();
            }
        }
    };



    /**
     * 请求获取google平台商品信息
     */
    public void getGoogleProductList(String jsonObjData,final PDPayProductListCallback callback) {

        // Expects a JSON array of product objects, and only non-empty goods_register_id values are
        // queried. An element that is not an object makes optJSONObject return null, then fails in
        // the generic catch with "其他错误".
        mRegisterList = new ArrayList<>();
        mPDPayProductListCallback = callback;

        try {
            mPorductJsonArry = new JSONArray(jsonObjData);
            for (int i = 0; i < mPorductJsonArry.length(); i++) {
                JSONObject product_obj = mPorductJsonArry.optJSONObject(i);
                String register_id = product_obj.optString("goods_register_id");
                if (!TextUtils.isEmpty(register_id)) {
                    PDLog.d("register list add ：" + register_id);
                    mRegisterList.add(register_id);
                }
            }
            mHelper.queryInventoryAsync(mProductListInventoryListener,mRegisterList);
        } catch (JSONException e) {
            PDLog.e("解析列表失败");
            PDLog.e(e);
            mPDPayProductListCallback.onProductListFailed("解析失败");
        }catch (Exception e){
            PDLog.e("其他错误");
            PDLog.e(e);
            mPDPayProductListCallback.onProductListFailed("其他错误");
        }
    }

    /**
     * A failure reports the billing response code. A success passes the Purchase together with the
     * product ID stored by doPay and the raw data and signature stored by onActivityResult.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener(){
        public void onIabPurchaseFinished(IabResult result, Purchase purchase){
            if (result.isFailure()) {
                mGooglePayListener.onPayError(result.getResponse());
                return;
            }
            mGooglePayListener.onPaySuccess(purchase,mProductId,mPurchaseData,mDataSignature);
        }
    };

    public void onActivityResult(int requestCode, int resultCode, Intent data){
    	// A null Intent, for example when the user backs out, hides the progress HUD and goes to the
    	// helper, which ends the flow and tells the purchase listener.
    	if(data==null)
    	{
    		Log.e("PDPay Error", "onGoogleActivityResult error");
    		PDProgressHelper.getInstance().hideHud();
    		mHelper.handleActivityResult(requestCode,resultCode,data);
    		return;
    	}
        // The extras are read before handleActivityResult because that call can reach
        // mPurchaseFinishedListener, which reads these two fields.
        mPurchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        mDataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        if(!mHelper.handleActivityResult(requestCode,resultCode,data)){

        }
    }

    /**
     * Disposes of the helper and drops it. init must run again before any other method is used,
     * because they all go through mHelper.
     */
    public void doDestroy(){
        if(mHelper != null){
            try {
				mHelper.dispose();
			} catch (IabHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
			}
            mHelper = null;
        }
    }


    /**
     * 开始验证google的订单
     */
    public void doVerifyForServer(final Purchase purchase,final boolean isSHow){

        // Packs the signature, the original JSON and the app version into one JSON object. It then
        // Base64-encodes that object as the receipt and logs the body at each stage under a
        // numeric event code. isSHow decides whether the final outcome reaches PDPayCallback. The
        // progress HUD is hidden when the request listener answers or when an exception is thrown.
        try {
            final JSONObject postBody = new JSONObject();
            postBody.put("sign", purchase.getSignature());///订单支付证明
            postBody.put("data", purchase.getOriginalJson());//订单信息
            postBody.put("version",SystemUtils.getAppVersionName(mContext));
            String receipt = Base64.encode(postBody.toString().getBytes());
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "953", postBody.toString());
            PDPayRequest.PDVerifyGoogleOrder(mContext, receipt,
                    new PDHttpBase.OnRequestListener<HttpMoudleBase>(){
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, HttpMoudleBase result) {
                    PDProgressHelper.getInstance().hideHud();
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "954", postBody.toString());

                    // A subscription is reported as successful without being consumed. A one-time
                    // product is consumed first, and the outcome of the consume decides whether
                    // success or failure is reported.
                    if(isSubOrder(purchase.getSku())){
                        MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "957", postBody.toString());
                        if(isSHow){
                            PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_SUCCESS);
                        }
                    }else{
                        GPPayHelper.getInstance().doConsume(purchase, purchase.getSku(),
                            new GPPayHelper.GoogleConsumeListener() {
                            @Override
                            public void onConsumeSuccess() {
                                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "957", postBody.toString());
                                if(isSHow){
                                    PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_SUCCESS);
                                }
                            }

                            @Override
                            public void onConsumeError() {
                                MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "958", postBody.toString());
                                if(isSHow){
                                    PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_FAIL);
                                }
                            }
                        });
                    }

                }

                @Override
                public void onFailed(int statusCode, String content, Object result) {
                    MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "955", postBody.toString());
                    PDProgressHelper.getInstance().hideHud();
                    if(isSHow){
                        PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_FAIL);
                    }
                }
            });

        } catch (Exception e) {
            PDProgressHelper.getInstance().hideHud();
            MBILogManager.printGameEventLog(MBIServiceManager.getContext(), "956", "");
            if(isSHow) {
                PDPayCallback.callBackPay(PDPaymentResultCode.RESULT_CODE_FAIL);
            }
        }

    }

}
