package com.obvanix.sdk.channel.platform.network.core.network.core.error;

/**
 * Why a request failed: the HTTP status (0 when no answer came) and the message.
 */
public class HandleError {
    private final int code;
    private final String message;

    public HandleError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        // Code first, then message, e.g. 404 followed by the error's text. A code of 0 means no
        // answer came.
        return code + " " + message;
    }
}
