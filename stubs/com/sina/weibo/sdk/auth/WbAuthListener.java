package com.sina.weibo.sdk.auth;

/** Stand-in for the Weibo SDK's login listener (not served here; no Weibo login starts in this program). */
public interface WbAuthListener {
    void onSuccess(Oauth2AccessToken token);

    void cancel();

    void onFailure(WbConnectErrorMessage errorMessage);
}
