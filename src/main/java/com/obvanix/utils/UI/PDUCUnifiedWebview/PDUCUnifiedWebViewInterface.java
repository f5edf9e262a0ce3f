/*
 * Hooks of one web page for PDUCPaymentActivity. In onCreate it calls handleUI, handleWebView,
 * handleUrl and then handleData, and later it forwards back presses and activity results; it calls
 * none of the other hooks.
 */
package com.obvanix.utils.UI.PDUCUnifiedWebview;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

/**
 * The content of one web page shown by PDUCPaymentActivity.
 */
public interface PDUCUnifiedWebViewInterface {
    String handleUrl(Activity activity);

    View handleUI(Activity activity);

    void handleData(Activity activity);

    WebView handleWebView(Activity activity);

    void handleSuccess(String msg);

    void handleCancel();

    void handleFailed();

    void handleOnBackPressed();

    void handleExit();

    void handleActivityResult(int requestCode, int resultCode, Intent data);
}
