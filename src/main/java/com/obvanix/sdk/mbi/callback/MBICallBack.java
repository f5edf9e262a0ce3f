package com.obvanix.sdk.mbi.callback;

/** Told once analytics has started. */
public interface MBICallBack {
    /**
     * Carries no result; it only marks that start-up is done.
     */
    void onFinished();
}
