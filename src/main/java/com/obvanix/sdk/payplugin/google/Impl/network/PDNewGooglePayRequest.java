package com.obvanix.sdk.payplugin.google.Impl.network;

import android.content.Context;
import android.util.Base64;

import com.android.billingclient.api.Purchase;
import com.obvanix.sdk.payplugin.google.Impl.interfaces.VerifyPurchase;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The billing server's check of a Google purchase, for the SDK order it pays ("" when a purchase
 * left in the store is recovered). The body is {order_id, receipt}, the receipt the Base64 of
 * {sign, data}: the store's signature and the purchase's JSON.
 */
public class PDNewGooglePayRequest extends PDHttpBase {

    public static void ReceiptVerifyToBilling(final Purchase purchase, Context context, String orderId, final VerifyPurchase verifyPurchase) {
        try {
            JSONObject receipt = new JSONObject();
            receipt.put("sign", purchase.getSignature());
            receipt.put("data", purchase.getOriginalJson());
            JSONObject body = new JSONObject();
            // When a purchase is recovered, the empty order id is sent as it is.
            body.put("order_id", orderId);
            // NO_WRAP keeps the Base64 on one line, with no line breaks inside the JSON value.
            body.put("receipt", Base64.encodeToString(receipt.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
            String url = PDHttpContants.getVerifyDomian(PDAppInfoUtils.getInstance().getPDAppKey(),
                    PDHttpContants.PD_VERIFY_ORDER_PLATFORM_NEW_GOOLE) + "?timeseed=" + System.currentTimeMillis();
            PDDoPostBilling(context, url, body, new OnRequestListener<HttpMoudleBase>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int code, HttpMoudleBase result) {
                    // Every reply that reaches onSuccess counts as accepted; result is not read.
                    verifyPurchase.onverifySuccess(purchase);
                }

                @Override
                public void onFailed(int code, String msg, Object obj) {
                    // The code and the message are joined as "code:msg", such as "500:error".
                    verifyPurchase.onverifyFailed(purchase, code + ":" + msg);
                }
            });
        } catch (Exception e) {
            // A failure before the request is sent also reaches onverifyFailed, with the
            // exception's text.
            PDLog.e(e);
            verifyPurchase.onverifyFailed(purchase, e.toString());
        }
    }
}
