package com.obvanix.sdk.mbi.entity;

/** Kept for the deprecated log of the same name, which sends nothing. */
@Deprecated
public class MBIItem {
    /**
     * Still reachable through getInstance, but it holds no data to send.
     */
    private static final MBIItem instance = new MBIItem();

    public static MBIItem getInstance() {
        return instance;
    }
}
