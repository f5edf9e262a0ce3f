/*
 * Runs the Instagram token login inside a host web view screen and turns the outcome into a
 * ThirdLoginCallback call. handleUrl builds the authorize URL from the client id and redirect URI,
 * and handleUI inflates the layout and wires the exit button. handleWebView then configures the
 * WebView and installs a client that watches each navigation. When a URL starts with the redirect
 * URI, that client takes the access token from it, looks up the user name through InsHttpUtils,
 * reports success or failure, and finishes the activity. handleUI must run before handleWebView,
 * because handleWebView uses the WebView and refresh icon that handleUI finds.
 */
package com.obvanix.sdk.plugin.ins.Impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.ThirdLoginCallback;
import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCUnifiedWebViewInterface;
import com.obvanix.utils.config.PDThirdUserInfo;
import com.obvanix.utils.network.PDHttpBase;

public class InsWebview implements PDUCUnifiedWebViewInterface{
    /**
     * These constants are joined into the authorize URL; response_type=token asks for the token in
     * the redirect URL itself.
     */
    private static final String INS_HTTP_HEAD = "https://api.instagram.com/oauth/authorize/?";
    private static final String INS_HTTP_CLIENT_ID_KEY = "client_id=";
    private static final String INS_HTTP_REDIRECT_URI_KEY  = "&redirect_uri=";
    private static final String INS_HTTP_RESPONSE_TYPE     = "&response_type=token";
    private ThirdLoginCallback mLoginCallback;



    private Activity  mActivity = null;
    private Context  mContext = null;
    private WebView mWebView;
    /**
     * Request codes for the legacy and the newer file chooser launched by the chrome client.
     */
    public static final int FILECHOOSER_RESULTCODE = 1;
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
    /**
     * These fields hold the page's chooser callback while the chooser activity runs.
     */
    private ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> mUploadMessageForAndroid5;
    private ImageView mRefash_iv;

    private View mView;
    private String mIns_clientid;
    private String mIns_redirect_uri;

    /**
     * Filled from the redirect URL and the user name lookup, then read by handleSuccess.
     */
    private String mAccessToken;
    private String mOpenName;
    private TextView mBack2Game_tv;

    /**
     * The activity given here is replaced by the one passed to handleUI.
     */
    public InsWebview(Activity activity, String client_id, String redirect_uri,ThirdLoginCallback callback) {
        mActivity = activity;
        mIns_clientid = client_id;
        mIns_redirect_uri = redirect_uri;
        mLoginCallback = callback;
    }

    /**
     * 编写好URL
     */
    private String getInsWebUrl(String clientid, String red_uri) {
        // Example: with client id abc and redirect URI r, the result is the head followed by
        // client_id=abc&redirect_uri=r&response_type=token.
        StringBuilder url = new StringBuilder(INS_HTTP_HEAD);
        url.append(INS_HTTP_CLIENT_ID_KEY).append(clientid).append(INS_HTTP_REDIRECT_URI_KEY).append(red_uri).append(INS_HTTP_RESPONSE_TYPE);
        PDLog.d("\u8bf7\u6c42ins\u7684uri \uff1a"+url.toString());
        return url.toString();
    }


    @Override
    public String handleUrl(Activity activity) {
        return  getInsWebUrl(mIns_clientid, mIns_redirect_uri);
    }

    @Override
    public View handleUI(Activity activity) {
        mActivity = activity;
        mContext = mActivity.getApplicationContext();
        // The layout, views and drawables are looked up by name at runtime, so they must exist
        // under these names in the host package.
        mView = View.inflate(mActivity,mContext.getResources().getIdentifier("pd_sdk_dialog_user_center_webview", "layout", mContext.getPackageName()), null);
        mWebView  = (WebView) mView.findViewById(mContext.getResources().getIdentifier("pd_sdk_user_center_webview", "id", mContext.getPackageName()));
        mRefash_iv = (ImageView) mView.findViewById(mContext.getResources().getIdentifier("pd_webview_refash_iv", "id", mContext.getPackageName()));
        mBack2Game_tv = (TextView) mView.findViewById(mContext.getResources().getIdentifier("pd_webview_exit_tv", "id", mContext.getPackageName()));

        // The exit text acts like the back key: it reports a cancel, then finishes the activity.
        mBack2Game_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleOnBackPressed();
            }
        });
        return mView;
    }

    @Override
    public void handleData(Activity activity) {

    }

    @Override
    public WebView handleWebView(Activity activity) {
        mWebView.getSettings().setJavaScriptEnabled(true);

        // The refresh icon is wired only when the layout provides one.
        if (mRefash_iv != null) {
            mRefash_iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mWebView.reload();
                }
            });
        }
        mWebView.getSettings().setDomStorageEnabled(true);
        // 触摸焦点起作用
        mWebView.requestFocusFromTouch();
        mWebView.getSettings().setSupportZoom(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setAppCacheEnabled(true);

        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.setWebViewClient(new WebViewClient() {


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The log keeps only the part before access_token=, so the token itself is not
                // logged.
                PDLog.d("\u9700\u8981\u52a0\u8f7d\u7684url :"+(url.contains("access_token=") ? url.substring(0, url.indexOf("access_token=")) : url));
                // Only navigations that start with the redirect URI are handled; every other URL
                // just loads.
                if (url.startsWith(mIns_redirect_uri)) {
                    PDLog.d("\u627e\u56deins\u56de\u8c03\u7684URL\uff0c\u53d6\u51faaccesstoken");
                    // 13 is the length of access_token=, so the substring starts right after it;
                    // for example, a URL ending in #access_token=XYZ yields XYZ.
                    mAccessToken = url.substring(url.lastIndexOf("access_token=")+13);
                    PDLog.d("ins accesstoken received");
                    // The lookup is asynchronous, so success or failure is reported from its
                    // listener, after this method has returned.
                    InsHttpUtils.getInsUserName(mActivity, mAccessToken, new PDHttpBase.OnRequestListener<String>() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(int statusCode, String result) {
                            // The name is stored before handleSuccess reads it.
                            mOpenName = result;
                            handleSuccess("\u83b7\u53d6ins\u76f8\u5173\u4fe1\u606f\u6210\u529f");
                            // The activity is finished only after the callback has received the
                            // result.
                            handleExit();
                        }

                        @Override
                        public void onFailed(int statusCode, String content, Object result) {
                            handleFailed();
                            handleExit();
                        }
                    });
                }
                // Returning false lets the WebView load every URL itself, including the redirect.
                return false;
            }
            @Override
            public void onPageFinished(WebView view, String url) {

                // After a page finishes, automatic image loading is switched on if it was off.
                if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
                    mWebView.getSettings().setLoadsImagesAutomatically(true);
                }
            }
        });

        // Installs the chrome client defined below, which updates the refresh icon and handles
        // file chooser requests.
        mWebView.setWebChromeClient(webBluePayChromeClient);

        mWebView.freeMemory();
        return mWebView;
    }

    @Override
    public void handleSuccess(String msg) {
        if (mLoginCallback != null){
            PDThirdUserInfo thirdUserInfo = new PDThirdUserInfo();
            // Only the token and the name are sent to the callback; openId is not set here.
            thirdUserInfo.setToken(mAccessToken);
            thirdUserInfo.setOpenName(mOpenName);
            mLoginCallback.onSuccess(0,thirdUserInfo);
        }
    }

    @Override
    public void handleCancel() {
        if (mLoginCallback != null){
            // A user cancel is reported with code 2.
            mLoginCallback.onCancel(2,new PDThirdUserInfo());
        }
    }

    @Override
    public void handleFailed() {
        if (mLoginCallback != null){
            // A failure is also reported through onCancel, but with code 1, so the caller tells it
            // apart from a cancel by the code.
            mLoginCallback.onCancel(1,new PDThirdUserInfo());
        }
    }

    @Override
    public void handleOnBackPressed() {
        handleCancel();
        handleExit();
    }

    @Override
    public void handleExit() {
        // mActivity is set by the constructor and again by handleUI.
        if (null != mActivity){
            mActivity.finish();
        }
    }

    /**
     * The field is initialised at construction, but its callbacks read mRefash_iv and mContext,
     * which are set only by handleUI.
     */
    public WebChromeClient webBluePayChromeClient = new WebChromeClient() {
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 90 or more the icon becomes the enabled refresh image. Below 90 it is disabled
            // and shows the close image; for example, 45 gives the disabled close icon.
            if (newProgress >= 90) {
                mRefash_iv.setEnabled(true);
                mRefash_iv.setImageResource(mContext.getResources().getIdentifier("pd_sdk_webview_refash", "drawable", mContext.getPackageName()));
            } else {
                mRefash_iv.setEnabled(false);
                mRefash_iv.setImageResource(mContext.getResources().getIdentifier("pd_sdk_webview_close", "drawable", mContext.getPackageName()));
            }
        }

        // Older WebView versions call these openFileChooser overloads. All three ignore the accept
        // type and capture arguments and share one handler.
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooserImpl(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooserImpl(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooserImpl(uploadMsg);
        }

        // Returning true tells the WebView that the app has taken over filePathCallback.
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            onenFileChooseImpleForAndroid(filePathCallback);
            return true;
        }

        private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
            mUploadMessage = uploadMsg;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            // The chooser offers only openable image content.
            i.setType("image/*");
            mActivity.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);

        }

        private void onenFileChooseImpleForAndroid(ValueCallback<Uri[]> filePathCallback) {
            mUploadMessageForAndroid5 = filePathCallback;
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");

            // The selection intent is wrapped in a system chooser titled Image Chooser.
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");

            mActivity.startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
        }
    };

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
