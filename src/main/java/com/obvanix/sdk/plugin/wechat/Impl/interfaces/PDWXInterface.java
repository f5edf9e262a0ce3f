/*
 * Declares the hooks an entry Activity forwards: its own onCreate and onNewIntent calls, plus the
 * WeChat SDK request and response callbacks.
 */
package com.obvanix.sdk.plugin.wechat.Impl.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface PDWXInterface {
    public void onCreate(Activity activity, Bundle savedInstanceState);

    public void onNewIntent(Activity activity, Intent intent);

    public void onReq(BaseReq baseReq);

    public void onResp(BaseResp resp);
}
