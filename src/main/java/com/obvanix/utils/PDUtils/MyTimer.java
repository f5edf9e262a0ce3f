package com.obvanix.utils.PDUtils;

public class MyTimer {
    /** How long a screen ignores a repeated tap on a button that sends a request, in ms. */
    public static long getTimer() {
        // Two seconds between accepted taps of the same button.
        return 2000;
    }
}
