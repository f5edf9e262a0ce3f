package com.obvanix.sdk.channel.platform.ui.activity;

import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCPaymentActivity;

/**
 * The platform's name for the SDK's one web screen: its CreateWebView (PDUCPaymentActivity's)
 * opens PDUCPaymentActivity with the page, a PDUCUnifiedWebViewInterface, as the PD pages do.
 */
public class PlatformBaseWebActivity extends PDUCPaymentActivity {
}
