/*
 * Shows web content handed over by CreateWebView. The content waits in a static field until
 * onCreate takes it, sets its layout and loads its address; after that, back presses and activity
 * results go to it alone.
 */
package com.obvanix.utils.UI.PDUCUnifiedWebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * The SDK's web page screen: shows the view, web view and address that its content gives.
 */
public class PDUCPaymentActivity extends Activity {
    /**
     * Holds only the latest content, so a second CreateWebView before the screen is created
     * replaces the first.
     */
    private static PDUCUnifiedWebViewInterface sPending;
    private PDUCUnifiedWebViewInterface mContent;

    public static void CreateWebView(Context context, PDUCUnifiedWebViewInterface content) {
        sPending = content;
        Intent intent = new Intent(context, PDUCPaymentActivity.class);
        // A non-Activity context has no task to start the screen in, so it needs a new one.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContent = sPending;
        // With no content, as after a process restart empties the static, the screen closes at
        // once.
        if (mContent == null) {
            finish();
            return;
        }
        setContentView(mContent.handleUI(this));
        mContent.handleWebView(this).loadUrl(mContent.handleUrl(this));
        mContent.handleData(this);
    }

    @Override
    public void onBackPressed() {
        mContent.handleOnBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mContent.handleActivityResult(requestCode, resultCode, data);
    }
}
