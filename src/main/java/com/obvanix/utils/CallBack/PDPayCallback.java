package com.obvanix.utils.CallBack;

import android.os.Bundle;

import com.obvanix.pd.Callback.PDReflectResult;

/**
 * Hands the pay plugin's results on to the channel, the way PDReflectResult hands those of the PD
 * screens.
 */
public class PDPayCallback {
    public static void callBackPay(int code) {
        // Plain pay results take PDReflectResult's own path.
        PDReflectResult.callBackPay(code);
    }

    public static void callBackPayOOAP(int code) {
        // Only the code is told: the bundle is empty.
        PDReflectResult.deliver(PDReflectResult.PAY_OOAP, code, new Bundle());
    }

    /** Tells that the player owns a gift card's item (sku) not yet paid out in the game. */
    public static void callBackOoapCallback(String sku) {
        Bundle data = new Bundle();
        data.putString("sku", sku);
        // Always sent as success; the sku in the bundle is what matters.
        PDReflectResult.deliver(PDReflectResult.OOAP_OWNED, PDPaymentResultCode.RESULT_CODE_SUCCESS, data);
    }
}
