/*
 * Gives the web view host the URL, layout and WebView of one page, and closes the host activity on
 * exit. The URL is the web URL for the type with extra appended. handleUI must run before
 * handleWebView, since handleUI is what finds mWebView. handleUI also replaces the activity given
 * to the constructor, so exit finishes the activity that built the view. Success, cancel, failure,
 * data and activity results are ignored.
 */
package com.obvanix.pd.UI.Base;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCUnifiedWebViewInterface;
import com.obvanix.utils.config.PDHttpContants;

/**
 * A page of the platform's web site shown in PDUCPaymentActivity: "privacy" or "agreement".
 */
public class UserDefinedWebviewBaseImpl implements PDUCUnifiedWebViewInterface {
    private final String mType;
    private final String mExtra;
    private Activity mActivity;
    private WebView mWebView;

    public UserDefinedWebviewBaseImpl(Activity activity, String type, String extra) {
        mActivity = activity;
        mType = type;
        mExtra = extra;
    }

    @Override
    public String handleUrl(Activity activity) {
        // Plain concatenation, so extra must already carry any separator; e.g. an extra of
        // "?lang=en" is added to the type's URL exactly as it is.
        return PDHttpContants.getWebURL(mType) + mExtra;
    }

    @Override
    public View handleUI(Activity activity) {
        mActivity = activity;
        // The layout and ids are looked up by name in the app package at run time, so they must
        // exist under these names.
        View view = View.inflate(activity, activity.getResources().getIdentifier("pd_sdk_dialog_user_center_webview", "layout", activity.getPackageName()), null);
        mWebView = view.findViewById(activity.getResources().getIdentifier("pd_sdk_user_center_webview", "id", activity.getPackageName()));
        view.findViewById(activity.getResources().getIdentifier("pd_webview_exit_tv", "id", activity.getPackageName()))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleExit();
                    }
                });
        view.findViewById(activity.getResources().getIdentifier("pd_webview_refash_iv", "id", activity.getPackageName()))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mWebView.reload();
                    }
                });
        return view;
    }

    @Override
    public void handleData(Activity activity) {
    }

    @Override
    public WebView handleWebView(Activity activity) {
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        return mWebView;
    }

    @Override
    public void handleSuccess(String msg) {
    }

    @Override
    public void handleCancel() {
    }

    @Override
    public void handleFailed() {
    }

    @Override
    public void handleOnBackPressed() {
        // Back press exits the same way as the exit button, by finishing the activity.
        handleExit();
    }

    @Override
    public void handleExit() {
        mActivity.finish();
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
