package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import signin.ProviderSignIn;

/**
 * Stand-in for the LINE SDK's login entry (not served here): the login screen is the sign-in
 * stand-in, and its answer becomes a LineLoginResult.
 */
public class LineLoginApi {
    /**
     * channelId is ignored, unlike the SDK, which logs in to that channel.
     */
    public static Intent getLoginIntent(Context context, String channelId) {
        return ProviderSignIn.intent(context, "line");
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        return new LineLoginResult(data);
    }
}
