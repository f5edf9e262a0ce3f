/*
 * Static relay for the results of the PD screens. Each callBack method tags its result with a job
 * name and goes through deliver. deliver logs the result and passes it to the single receiver set
 * by setReceiver, if there is one.
 */
package com.obvanix.pd.Callback;

import android.os.Bundle;

import com.obvanix.utils.LogUtils.PDLog;

/**
 * Hands each result of the PD screens, and of the pay plugin through PDPayCallback, on to the
 * receiver that the channel registers at init.
 */
public class PDReflectResult {
    /**
     * These job names are the first argument the receiver gets, so it can tell one result from
     * another.
     */
    public static final String LOGIN = "login";
    public static final String BIND_GUEST = "bindGuest";
    public static final String UNBIND_GUEST = "unbindGuest";
    public static final String PAY = "pay";
    public static final String QRCODE = "qrcode";
    public static final String PAY_OOAP = "payOOAP";
    public static final String OOAP_OWNED = "ooapOwned";

    public interface Receiver {
        void onResult(String job, int resultCode, Bundle data);
    }

    /**
     * There is a single shared slot, so a later setReceiver replaces the earlier receiver.
     */
    private static Receiver mReceiver;

    public static void setReceiver(Receiver receiver) {
        mReceiver = receiver;
    }

    public static void deliver(String job, int resultCode, Bundle data) {
        PDLog.d("result " + job + ": " + resultCode);
        // When no receiver is set yet, the result is only logged and then dropped.
        if (mReceiver != null) {
            mReceiver.onResult(job, resultCode, data);
        }
    }

    public static void callBackLogin(int resultCode, Bundle data) {
        deliver(LOGIN, resultCode, data);
    }

    public static void callBackBindGuest(int resultCode, Bundle data) {
        deliver(BIND_GUEST, resultCode, data);
    }

    public static void callBackUnbindGuest(int resultCode, Bundle data) {
        deliver(UNBIND_GUEST, resultCode, data);
    }

    public static void callBackPay(int resultCode) {
        // A pay result carries no data, but the receiver still gets an empty Bundle rather than
        // null.
        deliver(PAY, resultCode, new Bundle());
    }

    public static void callBackQrcode(int resultCode, Bundle data) {
        deliver(QRCODE, resultCode, data);
    }
}
