package com.obvanix.sdk.mbi.callback;

/** Gets the device's advertising id, or "" when it cannot be had. */
public interface GoogleIdCallBack {
    /**
     * Empty text, not a separate failure call, marks an id that could not be had.
     */
    void postGoogleID(String googleID);
}
