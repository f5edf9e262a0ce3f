package com.sina.weibo.sdk.auth;

/** Stand-in for the Weibo SDK's error (not served here). */
public class WbConnectErrorMessage {
    private final String errorCode;

    public WbConnectErrorMessage(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
