package com.obvanix.sdk.mbi.entity;

/** Kept for the deprecated log of the same name, which sends nothing. */
@Deprecated
public class MBIDuration {
    /**
     * Still reachable through getInstance, but it holds no data to send.
     */
    private static final MBIDuration instance = new MBIDuration();

    public static MBIDuration getInstance() {
        return instance;
    }
}
