package com.linecorp.linesdk.auth;

import android.content.Intent;

import signin.ProviderSignIn;

/** Stand-in for the LINE SDK's login result (not served here), read from the sign-in answer. */
public class LineLoginResult {
    /**
     * Only two codes here; the LINE SDK also has error codes, e.g. NETWORK_ERROR.
     */
    public enum ResponseCode { SUCCESS, CANCEL }

    private final Intent data;

    LineLoginResult(Intent data) {
        this.data = data;
    }

    public ResponseCode getResponseCode() {
        return data != null && data.hasExtra(ProviderSignIn.EXTRA_TOKEN) ? ResponseCode.SUCCESS : ResponseCode.CANCEL;
    }

    public LineLoginResult getLineCredential() {
        return this;
    }

    public LineLoginResult getLineProfile() {
        return this;
    }

    /** The access token: getLineCredential().getAccessToken().getAccessToken() reads its text. */
    public AccessToken getAccessToken() {
        return new AccessToken(data.getStringExtra(ProviderSignIn.EXTRA_TOKEN));
    }

    public String getDisplayName() {
        return data.getStringExtra(ProviderSignIn.EXTRA_NAME);
    }

    public String getUserId() {
        return data.getStringExtra(ProviderSignIn.EXTRA_ID);
    }

    /**
     * Fixed text; the LINE SDK returns a LineApiError.
     */
    public Object getErrorData() {
        return "no login result";
    }

    public static class AccessToken {
        private final String token;

        AccessToken(String token) {
            this.token = token;
        }

        public String getAccessToken() {
            return token;
        }
    }
}
