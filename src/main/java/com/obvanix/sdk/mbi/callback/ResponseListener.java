package com.obvanix.sdk.mbi.callback;

/** The answer of an analytics upload: the body, or the error that stopped it. */
public interface ResponseListener {
    /**
     * Check error before reading result.
     */
    void onResponse(Object result, Exception error);
}
