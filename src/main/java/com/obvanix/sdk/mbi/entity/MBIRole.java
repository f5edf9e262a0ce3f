package com.obvanix.sdk.mbi.entity;

/** Kept for the deprecated log of the same name, which sends nothing. */
@Deprecated
public class MBIRole {
    /**
     * Still reachable through getInstance, but it holds no data to send.
     */
    private static final MBIRole instance = new MBIRole();

    public static MBIRole getInstance() {
        return instance;
    }
}
