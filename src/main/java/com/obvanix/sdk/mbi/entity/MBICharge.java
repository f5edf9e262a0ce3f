package com.obvanix.sdk.mbi.entity;

/** Kept for the deprecated log of the same name, which sends nothing. */
@Deprecated
public class MBICharge {
    /**
     * Still reachable through getInstance, but it holds no data to send.
     */
    private static final MBICharge instance = new MBICharge();

    public static MBICharge getInstance() {
        return instance;
    }
}
